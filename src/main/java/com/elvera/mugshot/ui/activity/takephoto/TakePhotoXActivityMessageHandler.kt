package com.elvera.mugshot.ui.activity.takephoto

import android.os.Handler
import android.os.Message

// Handler callback that reports every message as handled.
internal object TakePhotoXActivityMessageHandler : Handler.Callback {
    /**
     * Returning true stops the Handler from calling its own handleMessage.
     */
    override fun handleMessage(msg: Message): Boolean = true
}
