package com.cymezo.idpicture.ui.activity.main

/**
 * What the spec lists report to their screen when a spec row or one of its buttons is tapped.
 * Positions are item positions in the list the adapter was given. A screen that only takes photos
 * implements onSpecSelected; the others fall back to it.
 */
interface PictureView {

    /** The spec was chosen for a photo. */
    fun onSpecSelected(position: Int)

    /** The row itself was tapped. */
    fun onSpecClick(position: Int) = onSpecSelected(position)

    /** A row was selected in a list that only picks a spec. */
    fun onItemSelected(position: Int) = onSpecSelected(position)

    /** The row's camera button was tapped. */
    fun onCameraSelected(position: Int) = onSpecSelected(position)

    fun onCameraClick(position: Int) = onCameraSelected(position)

    fun onTakePhoto(position: Int) = onCameraSelected(position)
}
