// Stand-in for the DingTalk share SDK (not served here): the share service finds no DingTalk app.
package com.android.dingtalk.share.ddsharemodule;

import android.content.Intent;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;

public interface IDDShareApi {
    /** No DingTalk app answers, so there is no request or response to hand on. */
    default boolean handleIntent(Intent intent, IDDAPIEventHandler handler) {
        return false;
    }

    default boolean isDDAppInstalled() {
        return false;
    }

    default boolean isDDSupportAPI() {
        return false;
    }

    default boolean sendReq(BaseReq req) {
        return false;
    }

    default boolean sendReqToDing(BaseReq req) {
        return false;
    }
}
