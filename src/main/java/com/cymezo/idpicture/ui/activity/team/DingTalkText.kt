/*
 * Adds one call to the DingTalk share api that wraps plain text in the SDK's message layers and
 * sends it.
 */
package com.cymezo.idpicture.ui.activity.team

import com.android.dingtalk.share.ddsharemodule.IDDShareApi
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage
import com.android.dingtalk.share.ddsharemodule.message.DDTextMessage
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD

/** Sends a text message to DingTalk, as a DING when sendDing is true. */
fun IDDShareApi.sendText(sendDing: Boolean, text: String): Boolean {
    // The text goes into a DDTextMessage, that goes into a DDMediaMessage, and that goes into the
    // request.
    val textObject = DDTextMessage()
    textObject.mText = text
    val mediaMessage = DDMediaMessage()
    mediaMessage.mMediaObject = textObject
    val req = SendMessageToDD.Req()
    req.mMediaMessage = mediaMessage
    // The SDK's Boolean is returned as is; TeamDetailActivity.shareText and sendDingTalkMessage
    // drop it.
    return if (sendDing) sendReqToDing(req) else sendReq(req)
}
