package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.App
import com.cymezo.idpicture.R

/**
 * This top-level list is built when the file's members are first accessed, so App must be able to
 * supply a context by then.
 */
val beautifyItems = App.run {
    listOf(
            BeautifyItem(R.drawable.icon_beaufity_thin, context().getString(R.string.facelift), "facelift", 0, 5),
            BeautifyItem(R.drawable.icon_beautify_white, context().getString(R.string.skinwhite), "skinwhite", 0, 5),
            BeautifyItem(R.drawable.icon_beautify_soft, context().getString(R.string.skinsoft), "skinsoft", 0, 5),
            BeautifyItem(R.drawable.icon_beautify_eye, context().getString(R.string.eye), "", 0, 5, children = listOf(
                    BeautifyItem(R.drawable.icon_beautify_eye, context().getString(R.string.leyelarge), "leyelarge", 0, 5),
                    BeautifyItem(R.drawable.icon_beautify_eye, context().getString(R.string.reyelarge), "reyelarge", 0, 5)
            )),
            BeautifyItem(R.drawable.icon_beautify_mouth, context().getString(R.string.mouthlarge), "mouthlarge", 0, 5),
            BeautifyItem(R.drawable.icon_beautify_coseye, context().getString(R.string.coseye), "coseye", 0, 5)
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
