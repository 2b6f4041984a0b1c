package com.elvera.mugshot.ui.activity.takephoto

// Callback that does nothing.
internal object QQTakePhotoActivityNoOpActionB : () -> Unit {
    /**
     * Has no state, so one shared instance serves every subscriber.
     */
    override fun invoke() { }
}
