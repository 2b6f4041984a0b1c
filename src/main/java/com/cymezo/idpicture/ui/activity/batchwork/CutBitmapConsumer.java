/*
 * Captures one row's adapter, photo id, spec, position, views and file path in final fields so
 * that a later RxJava emission can be routed back to that row. accept hands the stored values and
 * the emitted dealcutBitmap to the static BatchUploadAdapter.cutBitmapResult; unlike the
 * change-bitmap consumer it carries no size index.
 */
package com.cymezo.idpicture.ui.activity.batchwork;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.idpicture.bean.photo.PhotoSpec;
import com.cymezo.idpicture.bean.photo.dealcutBitmap;
import com.cymezo.idpicture.view.MyProgressView;

import io.reactivex.functions.Consumer;

public final class CutBitmapConsumer implements Consumer {
    public final BatchUploadAdapter presenter;
    public final Integer photoId;
    public final PhotoSpec photoSpec;
    public final int position;
    public final ImageView imageView;
    public final TextView textView;
    public final MyProgressView progressView;
    public final View container;
    public final String path;

    public CutBitmapConsumer(BatchUploadAdapter presenter, Integer photoId, PhotoSpec photoSpec, int position, ImageView imageView,
                      TextView textView, MyProgressView progressView, View container, String path) {
        this.presenter = presenter;
        this.photoId = photoId;
        this.photoSpec = photoSpec;
        this.position = position;
        this.imageView = imageView;
        this.textView = textView;
        this.progressView = progressView;
        this.container = container;
        this.path = path;
    }

    @Override
    public final void accept(Object result) {
        // Casts the emission to dealcutBitmap; any other type throws ClassCastException, while
        // null is passed on as is.
        BatchUploadAdapter.cutBitmapResult(this.presenter, this.photoId, this.photoSpec, this.position, this.imageView,
                this.textView, this.progressView, this.container, this.path, (dealcutBitmap)result);
    }
}
