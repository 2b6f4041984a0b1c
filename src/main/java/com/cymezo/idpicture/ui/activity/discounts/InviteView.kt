package com.cymezo.idpicture.ui.activity.discounts

import com.cymezo.idpicture.bean.ShareInvite
import com.cymezo.idpicture.bean.TuringModel
import com.cymezo.idpicture.ui.BaseView2

/**
 * What InvitePresenter reports: the user's codes, a bound retouch code, the retouch templates, and
 * any failure.
 */
interface InviteView : BaseView2 {
    fun showInviteInfo(shareInvite: ShareInvite)

    fun showInviteAdded(shareInvite: ShareInvite)

    fun showTuringTemplates(model: TuringModel)

    fun showError(e: Throwable)
}
