/*
 * Moves a view with the finger: the owner forwards touches to handleTouch, which keeps the last
 * raw point and, on each move, adds the change since then to the view's x and y.
 */
package com.cymezo.idpicture.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * 拖动贴纸：按下后按手指移动的距离平移视图
 */
public class DragHelper {
    private final View view;
    private float lastX, lastY;

    public DragHelper(View view) {
        this.view = view;
    }

    /**
     * Uses raw screen coordinates, so moving the view does not change the reference point.
     */
    public boolean handleTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // E.g. raw x going from 200 to 230 moves the view 30 px right.
                view.setX(view.getX() + event.getRawX() - lastX);
                view.setY(view.getY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
        }
        return false;
    }
}
