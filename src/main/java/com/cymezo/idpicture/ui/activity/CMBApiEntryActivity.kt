/*
 * Activity that shows activity_cmbapi_entry; every override only calls through to the base class,
 * except onNewIntent, which also stores the new intent.
 */
package com.cymezo.idpicture.ui.activity

import android.content.Intent
import android.os.Bundle
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.BaseActivity

class CMBApiEntryActivity: BaseActivity() {
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Stores it so later getIntent calls return the newest intent instead of the one that
        // started the activity.
        setIntent(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cmbapi_entry
    }

}
