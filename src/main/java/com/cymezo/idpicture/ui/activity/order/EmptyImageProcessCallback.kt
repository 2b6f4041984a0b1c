/*
 * Implements ImageProcess.actionBack with empty success and failure handlers, so the processing
 * outcome is ignored.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.util.ImageProcess

class EmptyImageProcessCallback internal constructor() : ImageProcess.actionBack {
    override fun onSuccess() {
        // do nothing
    }

    override fun onFailure() {
        // do nothing
    }
}
