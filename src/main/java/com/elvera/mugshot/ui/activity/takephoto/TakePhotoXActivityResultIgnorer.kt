package com.elvera.mugshot.ui.activity.takephoto

import io.reactivex.functions.Consumer

// RxJava consumer that ignores the emitted Unit.
internal object TakePhotoXActivityResultIgnorer : Consumer<Unit> {
    /**
     * Handles only onNext values; errors need their own consumer at subscribe.
     */
    override fun accept(result: Unit) { /* Intentionally ignored */ }
}
