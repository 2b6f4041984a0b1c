package com.cymezo.idpicture.view.maskEdit

/**
 * Steps of an edit job and of the dialog that confirms it; implementers override the ones they
 * need.
 */
interface ActionCallback {

    /** The job started, e.g. images are loading. */
    fun onStarted() {}

    /** The job finished. */
    fun onFinished() {}

    /** The job failed. */
    fun onFailed() {}

    /** The user confirmed. */
    fun onConfirm() {}

    /** The result is to be saved. */
    fun onSave() {}

    /** The dialog went away. */
    fun onDismiss() {}
}
