/*
 * Shows a long toast in the centre of the screen through the application instance, telling the
 * user they must agree before continuing.
 */
package com.cymezo.idpicture.ui.activity

import android.view.Gravity
import android.widget.Toast
import com.cymezo.idpicture.App

/**
 * 没有同意时提示
 */
internal object DisagreeToast : Runnable {
    override fun run() {
        val toast = Toast.makeText(App.instance, "您需同意后，才能继续使用证件照服务!", Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
