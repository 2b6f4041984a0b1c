// Stand-in for the DingTalk share SDK (not served here): the share service finds no DingTalk app.
package com.android.dingtalk.share.ddsharemodule.message;

public abstract class BaseReq {
    public String mTransaction;

    public abstract int getType();
}
