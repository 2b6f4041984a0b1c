// Stand-in for the DingTalk share SDK (not served here): the share service finds no DingTalk app.
package com.android.dingtalk.share.ddsharemodule.message;

public class SendMessageToDD {
    public static class Req extends BaseReq {
        public DDMediaMessage mMediaMessage;

        @Override
        public int getType() {
            return 1;
        }
    }
}
