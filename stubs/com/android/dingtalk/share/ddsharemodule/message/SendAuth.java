// Stand-in for the DingTalk share SDK (not served here): the share service finds no DingTalk app.
package com.android.dingtalk.share.ddsharemodule.message;

public class SendAuth {
    public static final int TYPE = 100;

    public static class Resp extends BaseResp {
        public String code;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
