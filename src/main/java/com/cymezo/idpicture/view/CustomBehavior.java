package com.cymezo.idpicture.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

/**
 * App bar behavior that stops a running fling when a new nested scroll begins.
 */
public class CustomBehavior extends AppBarLayout.Behavior {

    private OverScroller scroller;

    /**
     * With this constructor scroller stays null, and onNestedPreScroll checks for that.
     */
    public CustomBehavior() {
    }

    public CustomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    // Replaces the scroller of the base behavior by reflection so that it can be stopped here
    private void initScroller(Context context) {
        if (scroller != null)
            return;
        scroller = new OverScroller(context);

        try {
            // Looks up the base scroller in the superclasses of the runtime class. If it is not found, the
            // error is ignored and aborting this scroller has no effect on the base fling.
            Field f = null;
            for (Class<?> c = getClass().getSuperclass(); f == null && c != null; c = c.getSuperclass()) {
                try {
                    f = c.getDeclaredField("scroller");
                } catch (NoSuchFieldException notHere) {
                }
            }
            f.setAccessible(true);
            f.set(this, scroller);
        } catch (Exception ignore) {
        }
    }


    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        ev.getActionMasked();
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout parent, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // Stops the app bar's own fling as soon as content scrolling starts.
        if (scroller != null && scroller.computeScrollOffset()) {
            scroller.abortAnimation();
        }
        // A non-touch (fling) scroll is stopped once the offset reaches 0.
        if (type == ViewCompat.TYPE_NON_TOUCH && getTopAndBottomOffset() == 0) {
            ViewCompat.stopNestedScroll(target, type);
        }
        super.onNestedPreScroll(parent, child, target, dx, dy, consumed, type);
    }

}
