package com.cymezo.idpicture.ui.activity.drafts

import com.cymezo.idpicture.ui.BasePresenter2

/**
 * Holds the drafts screen while it is attached; the screen makes its requests itself.
 */
class DraftsPresenter : BasePresenter2<DraftBitmapView>()
