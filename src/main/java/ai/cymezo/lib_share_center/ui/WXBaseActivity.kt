/*
 * Base activity for WeChat's callbacks: onCreate sets up an IWXAPI under the configured app id and
 * passes it the launching intent, and onNewIntent passes each later intent; subclasses receive the
 * results in onReq and onResp.
 */
package ai.cymezo.lib_share_center.ui

import ai.cymezo.lib_share_center.manager.WeChatConfig
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat hands its results over in the launching intent; handleIntent passes them to onReq or
 * onResp.
 */
abstract class WXBaseActivity : AppCompatActivity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, WeChatConfig.getAppId(), false)
        // If the SDK cannot handle the intent, the activity closes at once.
        if (!api.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent pointing at the newest intent.
        setIntent(intent)
        api.handleIntent(intent, this)
    }
}
