/*
 * Receives callbacks from the DingTalk share SDK and turns each result into a toast. onCreate
 * builds the SDK API object with the app id and hands it the launching intent, with this activity
 * as the event handler, so the SDK can deliver a response to onResp. onResp picks a message by
 * response kind and error code, then closes the activity; onReq only logs.
 */
package com.cymezo.idpicture.ddshare;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.cymezo.idpicture.R;

public class DDShareActivity extends Activity implements IDDAPIEventHandler {
    public static final String APP_ID = "YOUR_DINGTALK_APP_ID";
    private IDDShareApi shareApi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DDShare", "onCreate==========>");
        // Failures while creating the API or handling the intent are only logged, and the activity
        // stays open because finish is called only from onResp.
        try {
            shareApi = DDShareApiFactory.createDDShareApi(this, APP_ID, false);
            shareApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("DDShare", "e===========>" + e.toString());
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int errorCode = baseResp.mErrCode;
        Log.d("DDShare", "errorCode==========>" + errorCode);
        Log.d("DDShare", "errMsg==========>" + baseResp.mErrStr);
        // Authorization messages are used only when the type is 100 and the object is a
        // SendAuth.Resp; any other response falls through to the share messages.
        if (baseResp.getType() == 100 && baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            // Code 0 shows success with the returned code appended, -2 shows cancellation, and any
            // other code shows failure with the SDK error text appended.
            switch (errorCode) {
                case -2:
                    Toast.makeText(this, this.getString(R.string.authorize_Cancel), Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    Toast.makeText(this, this.getString(R.string.authorize_Success) + resp.code, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(this, this.getString(R.string.authorize_Fail) + baseResp.mErrStr, Toast.LENGTH_SHORT).show();
            }
        } else {
            switch (errorCode) {
                case -2:
                    Toast.makeText(this, this.getString(R.string.share_Cancel), Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    Toast.makeText(this, this.getString(R.string.share_Success), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(this, this.getString(R.string.share_Fail) + baseResp.mErrStr, Toast.LENGTH_SHORT).show();
            }
        }

        this.finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("DDShare", "onReq=============>");

    }


}
