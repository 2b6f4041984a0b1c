/*
 * Presenter callbacks carrying either the loaded data or the error for each request; read and
 * reply-info successes echo the send id.
 */
package com.cymezo.idpicture.ui.activity.orderemail

import com.cymezo.idpicture.bean.EmailList
import com.cymezo.idpicture.bean.ReplyInfo
import com.cymezo.idpicture.ui.BaseView2

interface OrderEmailView: BaseView2 {
  fun onReadSuccess(emailSendId: Int)
  fun onEmailListLoaded(emailListEntity: EmailList)
  fun onEmailInfoLoaded(emailSendId: Int, replyInfo: ReplyInfo)
  fun onReadError(t: Throwable)
  fun onEmailListError(t: Throwable)
  fun onEmailInfoError(t: Throwable)
}
