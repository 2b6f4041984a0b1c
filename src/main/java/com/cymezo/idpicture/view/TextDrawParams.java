/*
 * Holds the inputs for drawing one text view onto a canvas: the view, the target canvas, an
 * enabled flag, a target rectangle and a line limit, plus scale and position arrays set after
 * construction. The rectangle and line limit are fixed once constructed, while the view, canvas,
 * flag and arrays can be replaced through setters.
 */
package com.cymezo.idpicture.view;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.widget.TextView;

public class TextDrawParams {
    private TextView textView;
    private Canvas c;
    private boolean enabled;
    private final RectF rect;
    private final int maxLines;
    /**
     * Null until setScaleValues is called; the setter stores the caller's array itself and
     * enforces no length.
     */
    private float[] scaleValues;
    private float[] positionValues;

    public TextDrawParams(TextView textView, Canvas canvas, boolean enabled, RectF rect, int maxLines) {
        this.rect = rect;
        this.textView = textView;
        this.c = canvas;
        this.enabled = enabled;
        this.maxLines = maxLines;
    }

    public Canvas getCanvas() {
        return c;
    }

    public TextView getTextView() {
        return textView;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPositionValues(float[] positionValues) {
        this.positionValues = positionValues;
    }

    public float[] getPositionValues() {
        return positionValues;
    }

    public void setCanvas(Canvas c) {
        this.c = c;
    }

    public void setScaleValues(float[] scaleValues) {
        this.scaleValues = scaleValues;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public float[] getScaleValues() {
        return scaleValues;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public RectF getRect() {
        return rect;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
