// Stand-in for the PhotoView library (not served here): the tap-outside-the-photo callback.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView imageView);
}
