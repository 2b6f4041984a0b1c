/*
 * Holds everything one batch row needs, fixed at construction in final fields, so an RxJava stream
 * can deliver its result later without losing which row, views, path and size index it belongs to.
 * When the stream emits, accept forwards the stored values and the emitted ChangeBitmap to the
 * static BatchUploadAdapter.changeBitmapResult, which does the actual work.
 */
package com.cymezo.idpicture.ui.activity.batchwork;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.idpicture.bean.photo.ChangeBitmap;
import com.cymezo.idpicture.bean.photo.PhotoSpec;
import com.cymezo.idpicture.view.MyProgressView;

import io.reactivex.functions.Consumer;

public final class ChangeBitmapConsumer implements Consumer {
    public final BatchUploadAdapter presenter;
    public final Integer photoId;
    public final PhotoSpec photoSpec;
    public final int position;
    public final ImageView imageView;
    public final TextView textView;
    public final MyProgressView progressView;
    public final View container;
    public final String path;
    public final int sizeIndex;

    public ChangeBitmapConsumer(BatchUploadAdapter presenter, Integer photoId, PhotoSpec photoSpec, int position, ImageView imageView,
                         TextView textView, MyProgressView progressView, View container, String path, int sizeIndex) {
        this.presenter = presenter;
        this.photoId = photoId;
        this.photoSpec = photoSpec;
        this.position = position;
        this.imageView = imageView;
        this.textView = textView;
        this.progressView = progressView;
        this.container = container;
        this.path = path;
        this.sizeIndex = sizeIndex;
    }

    @Override
    public final void accept(Object result) {
        // The emitted object is cast to ChangeBitmap, so a stream emitting any other type throws
        // ClassCastException here, while null passes the cast unchanged.
        BatchUploadAdapter.changeBitmapResult(this.presenter, this.photoId, this.photoSpec, this.position, this.imageView,
                this.textView, this.progressView, this.container, this.path, this.sizeIndex, (ChangeBitmap)result);
    }
}
