/*
 * Image-loading contract: loadImage reports through a listener, while loadBitmap returns the
 * bitmap directly and may return null.
 */
package com.cymezo.idpicture.util;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public interface UnicornImageLoader {
   void loadImage(String url, int width, int height, ImageLoaderListener loaderListener);

   @Nullable
   Bitmap loadBitmap(String url, int width, int height);
}
