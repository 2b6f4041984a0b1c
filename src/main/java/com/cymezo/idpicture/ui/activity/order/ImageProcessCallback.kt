/*
 * ImageProcess.actionBack implementation whose success and failure handlers both do nothing.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.util.ImageProcess

class ImageProcessCallback : ImageProcess.actionBack {
    override fun onSuccess() {

    }

    override fun onFailure() {

    }
}
