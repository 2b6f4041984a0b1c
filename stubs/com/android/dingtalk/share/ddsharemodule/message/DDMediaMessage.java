// Stand-in for the DingTalk share SDK (not served here): the share service finds no DingTalk app.
package com.android.dingtalk.share.ddsharemodule.message;

public class DDMediaMessage {
    public IMediaObject mMediaObject;

    public interface IMediaObject {
    }
}
