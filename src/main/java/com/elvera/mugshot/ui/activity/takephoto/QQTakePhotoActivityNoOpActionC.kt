package com.elvera.mugshot.ui.activity.takephoto

// Callback that does nothing.
internal object QQTakePhotoActivityNoOpActionC : () -> Unit {
    /**
     * Stateless, so reusing this single instance across subscriptions is harmless.
     */
    override fun invoke() { }
}
