/*
 * Base for WeChat callback screens: on creation and on each new intent, it passes the intent to
 * iwxapi with itself as the handler, ignores incoming requests and leaves onResp to subclasses.
 */
package com.cymezo.idpicture.wxapi

import android.content.Intent
import android.os.Bundle
import com.cymezo.idpicture.ui.BaseActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

abstract class WXActivity : BaseActivity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        iwxapi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent returning the newest intent instead of the one that created the screen.
        setIntent(intent)
        iwxapi.handleIntent(intent, this)
    }

    override fun getLayoutId(): Int = 0

    override fun onReq(req: BaseReq) {
        // Requests sent by WeChat are not handled.
    }
}
