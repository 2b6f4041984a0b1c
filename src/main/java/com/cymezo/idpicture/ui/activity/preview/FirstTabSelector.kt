/*
 * Zero-argument action that makes the given activity select tab index 0.
 */
package com.cymezo.idpicture.ui.activity.preview

class FirstTabSelector(private val activity: SavePhotoActivity): ()-> Unit
{
    override fun invoke() {
        activity.selectTab(0)
    }
}
