/*
 * A sticker view whose content is an ImageView, carrying an optional mask bitmap, an integer type
 * and a ZoomListener. createContentView builds the ImageView with the launcher icon and stores it.
 * The image setters and getImageDrawable all act on that stored view, so createContentView must
 * have run first. The onDelete, onAdd and onAdjust hooks pass this view to the listener's
 * onZoomStart, onZoomChange and onZoomEnd respectively.
 */
package com.cymezo.idpicture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cymezo.idpicture.R;

import androidx.annotation.Nullable;

public class Zoom1ImageView extends IMGStickerView {
    private final static int DEFAULT_STROKE = 26;
    private Bitmap maskBitmap = null;
    private ImageView imageView;// 源
    private ZoomListener zoomTextViewInterface;
    private int type;
    private Context context;

    /**
     * Goes through the three-argument constructor with null attributes and style 0, so type stays
     * 0.
     */
    public Zoom1ImageView(Context context) {
        this(context,null, 0);
        this.context = context;
    }

    /**
     * The only constructor that sets type; it calls the one-argument super constructor directly.
     */
    public Zoom1ImageView(Context context,int type){
        super(context);
        this.type = type;
        this.context = context;
    }

    public Zoom1ImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public Zoom1ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
    /**
     * Throws ClassCastException unless the current drawable is a BitmapDrawable, such as one set
     * through setImageBitmap.
     */
    public Bitmap getImageDrawable() {
        return ((BitmapDrawable)(imageView.getDrawable())).getBitmap();
    }
    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public int getType() {
        return type;
    }

    public ZoomListener getZoomTextViewInterface() {
        return zoomTextViewInterface;
    }

    public void setImageBitmap(@Nullable Bitmap bm) {
        imageView.setImageBitmap(bm);
    }
    public void setImageDrawable(@Nullable Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }
    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }
    public void setMaskBitmap(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setZoomTextViewInterface(ZoomListener zoomTextViewInterface) {
        this.zoomTextViewInterface = zoomTextViewInterface;
    }

    @Override
    public View createContentView(final Context context) {
        imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_launcher);
        return imageView;
    }

    /**
     * Each hook uses the listener without a null check, so setZoomTextViewInterface must be called
     * before any of these hooks runs.
     */
    @Override
    public void onDelete() {
        zoomTextViewInterface.onZoomStart(this);
    }

    @Override
    public void onAdd() {
        zoomTextViewInterface.onZoomChange(this);
    }

    @Override
    public void onAdjust() {
        zoomTextViewInterface.onZoomEnd(this);
    }

    public interface ZoomListener {
        void onZoomStart(Zoom1ImageView zoomTextView);

        void onZoomEnd(Zoom1ImageView zoomTextView);

        void onZoomChange(Zoom1ImageView zoomTextView);
    }
}
