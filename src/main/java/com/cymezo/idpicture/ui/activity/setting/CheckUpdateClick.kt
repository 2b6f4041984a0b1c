/*
 * Singleton click handler that records click code 035 and sends a tracking event with a fixed page
 * label and a fixed action label.
 */
package com.cymezo.idpicture.ui.activity.setting

import android.view.View
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.trackEventWithDetail

internal object CheckUpdateClick : (View) -> Unit {

    override fun invoke(p1: View) = onClick(p1)

    fun onClick(it: View) {
        recordClick("035")
        trackEventWithDetail("\u8bbe\u7f6e\u9875", "\u68c0\u67e5\u66f4\u65b0")
    }

}
