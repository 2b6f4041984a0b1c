/*
 * Shows search tips with two buttons. The positive button just closes the dialog. The negative
 * button first stores false under the "auto show dialog" preference and then closes.
 */
package com.cymezo.idpicture.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.setOnThrottledClickListener

class SearchTipsDialog(val activity:Context): Dialog(activity,R.style.normal_dialog) {



    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_search_tips)

        // Closes without touching the preference, so the stored setting stays as it was.
        findViewById<TextView>(R.id.positive).setOnThrottledClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.negative).setOnThrottledClickListener {
            // stop showing this dialog automatically
            SharedPreferenceHelper.putBoolean("auto show dialog",false)
            dismiss()
        }
    }
}
