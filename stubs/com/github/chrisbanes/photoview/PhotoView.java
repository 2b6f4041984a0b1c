// Stand-in for the PhotoView library (zoomable ImageView, not served here): a plain ImageView that
// reports taps outside the drawn photo; pinch zoom is not rebuilt.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private OnOutsidePhotoTapListener outsideListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        outsideListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && outsideListener != null && getDrawable() != null) {
            RectF bounds = new RectF(getDrawable().getBounds());
            getImageMatrix().mapRect(bounds);
            if (!bounds.contains(event.getX(), event.getY())) outsideListener.onOutsidePhotoTap(this);
        }
        return true;
    }
}
