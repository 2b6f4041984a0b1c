/*
 * Zero-argument action whose invoke does nothing when it is called.
 */
package com.cymezo.idpicture.ui.activity.preview

object NoOpAction: ()-> Unit
{
    override fun invoke() {

    }

}
