package com.cymezo.idpicture.ui.activity.share

import com.cymezo.idpicture.bean.ShareInvite
import com.cymezo.idpicture.ui.BaseView2

/**
 * What InvitePresenter reports: the invite info (loadInvites), a bound code (inviteAdd) and a
 * claimed reward code (fetchInviteCode), each with its failure.
 */
interface PromotionCodeView : BaseView2 {
    fun showInvites(shareInvite: ShareInvite)

    fun showError(s: Throwable)

    fun onInviteAdded(shareInvite: ShareInvite)

    fun onSubmitError(s: Throwable)

    fun onInviteLoaded(shareInvite: ShareInvite)

    fun onFetchError(s: Throwable)
}
