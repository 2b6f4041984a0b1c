/*
 * Zero-argument action that calls changeTab(1) on the given activity.
 */
package com.cymezo.idpicture.ui.activity.preview

class SecondTabSelector(private val activity: SavePhotoActivity): ()-> Unit
{
    override fun invoke() {
        activity.changeTab(1)
    }
}
