/*
 * Carries one image sticker's bitmap, fixed at construction and returned as is by getBitmap.
 */
package com.cymezo.idpicture.view;

import android.graphics.Bitmap;

/**
 * 图片贴纸的内容
 */
public class ImageStickerData {
    private final Bitmap bitmap;

    public ImageStickerData(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
