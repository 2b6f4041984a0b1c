package com.cymezo.idpicture.ui.dialog

import android.content.Context
import com.cymezo.idpicture.bean.photo.PhotoSpec

/**
 * A bottom dialog that may carry the spec it shows and a spec to compare it with.
 */
open class BaseDialog2(
    activity: Context,
    val currentPhotoSpec: PhotoSpec? = null,
    val referenceSpec: PhotoSpec? = null
) : BaseDialog(activity)
