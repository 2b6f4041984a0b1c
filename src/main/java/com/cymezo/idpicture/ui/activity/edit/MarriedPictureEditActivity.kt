/*
 * Turning singlePerson off hides the cloth and beautify tabs. keepInstance fills this class's
 * instance and leaves PictureEditActivity.instance unset.
 */
package com.cymezo.idpicture.ui.activity.edit

/**
 * 多人规格（如结婚登记照）的编辑页：只换背景色，不提供换装和美颜，其余同 PictureEditActivity。
 */
class MarriedPictureEditActivity : PictureEditActivity() {

    override val singlePerson = false

    override fun keepInstance(alive: Boolean) {
        instance = if (alive) this else null
    }

    companion object {
        var instance: MarriedPictureEditActivity? = null
            private set
    }
}
