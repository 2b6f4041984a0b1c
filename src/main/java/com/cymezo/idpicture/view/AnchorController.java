/*
 * Resizes an IMGStickerView by dragging a handle view: the constructor makes itself the handle's
 * touch listener, and each move passes scaleBy the ratio of the finger's new to previous distance
 * from the sticker's centre.
 */
package com.cymezo.idpicture.view;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 调整按钮：拖动时按手指到贴纸中心的距离变化缩放贴纸
 */
public class AnchorController implements View.OnTouchListener {
    private final IMGStickerView sticker;
    private float lastDistance;

    @SuppressLint("ClickableViewAccessibility")
    public AnchorController(IMGStickerView sticker, View anchor) {
        this.sticker = sticker;
        anchor.setOnTouchListener(this);
    }

    /**
     * Both the touch and the sticker location are in screen coordinates, so where the handle sits
     * does not matter.
     */
    private float distanceToCenter(MotionEvent event) {
        int[] location = new int[2];
        sticker.getLocationOnScreen(location);
        float dx = event.getRawX() - (location[0] + sticker.getWidth() / 2f);
        float dy = event.getRawY() - (location[1] + sticker.getHeight() / 2f);
        return (float) Math.hypot(dx, dy);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastDistance = distanceToCenter(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                float distance = distanceToCenter(event);
                if (lastDistance > 0 && distance > 0) {
                    // E.g. going from 100 px to 120 px passes 1.2; a zero distance is skipped
                    // rather than divided by.
                    sticker.scaleBy(distance / lastDistance);
                }
                lastDistance = distance;
                return true;
        }
        return false;
    }
}
