/*
 * Implements the ImageProcess.actionBack callbacks; onSuccess and onFailure both do nothing.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.util.ImageProcess

class BackActionListener : ImageProcess.actionBack {
    override fun onSuccess() {

    }

    override fun onFailure() {

    }

}
