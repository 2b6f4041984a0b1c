package com.elvera.mugshot.ui.activity.takephoto

// Callback that does nothing.
internal object QQTakePhotoActivityNoOpAction : () -> Unit {
    /**
     * Stateless singleton, so every caller can share this one instance.
     */
    override fun invoke() { }
}
