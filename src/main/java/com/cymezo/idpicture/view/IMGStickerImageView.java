/*
 * A sticker whose content is an ImageView built in createContentView. setImage keeps the sticker
 * data and shows its bitmap stretched to the view's bounds inside a fixed padding.
 */
package com.cymezo.idpicture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 需要显示的图片
 */
public class IMGStickerImageView extends IMGStickerView {

    private static final int PADDING = 26;
    private Context context;
    private ImageView imageView;
    private ImageStickerData image;

    public IMGStickerImageView(Context context) {
        this(context, null, 0);
        this.context = context;
    }

    public IMGStickerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public IMGStickerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * The bitmap is applied only if createContentView has already built the image view. Otherwise
     * the data is kept, but nothing in this class shows it later.
     */
    public void setImage(ImageStickerData image) {
        this.image = image;
        if (image != null && imageView != null) {
            imageView.setImageBitmap(image.getBitmap());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    @Override
    public void onDelete() {

    }

    @Override
    public void onAdd() {

    }

    @Override
    public void onAdjust() {

    }

    @Override
    public View createContentView(Context context) {
        imageView = new ImageView(context);
        // The padding is in raw pixels and leaves a 26 px margin on each side of the image.
        imageView.setPadding(PADDING, PADDING, PADDING, PADDING);
        return imageView;
    }

    public ImageStickerData getImage() {
        return image;
    }
}
