package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.App
import com.cymezo.idpicture.R

object BeautifyItems {

/**
 * This list is built when BeautifyItems is first accessed, so App must be able to
 * supply a context by then.
 */
val beautifyItems = App.instance.run {
    listOf(
            BeautifyItem(R.drawable.icon_beaufity_thin, getString(R.string.facelift), "facelift", 0, 5),
            BeautifyItem(R.drawable.icon_beautify_white, getString(R.string.skinwhite), "skinwhite", 0, 5),
            BeautifyItem(R.drawable.icon_beautify_soft, getString(R.string.skinsoft), "skinsoft", 0, 5),
            BeautifyItem(R.drawable.icon_beautify_eye, getString(R.string.eye), "", 0, 5, children = listOf(
                    BeautifyItem(R.drawable.icon_beautify_eye, getString(R.string.leyelarge), "leyelarge", 0, 5),
                    BeautifyItem(R.drawable.icon_beautify_eye, getString(R.string.reyelarge), "reyelarge", 0, 5)
            )),
            BeautifyItem(R.drawable.icon_beautify_mouth, getString(R.string.mouthlarge), "mouthlarge", 0, 5),
            BeautifyItem(R.drawable.icon_beautify_coseye, getString(R.string.coseye), "coseye", 0, 5)
    )
}

// Every leaf key mapped to 0; grouped items contribute their children's keys instead of their own
fun getBeautifyKeys() = HashMap<String, Int>().also {
    for (beautifyItem in beautifyItems) {
        // forEach returns Unit, so the elvis branch runs only when children is null. A non-null
        // empty list adds nothing, and this list yields seven keys.
        beautifyItem.children?.forEach { child ->
            it.put(child.key, 0)
        } ?: beautifyItem.run { it.put(this.key, 0) }
    }
}

// A fresh map on every read, like getBeautifyKeys.
val beautifyKeys: HashMap<String, Int>
    @JvmName("beautifyKeys") get() = getBeautifyKeys()
}
