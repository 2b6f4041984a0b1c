/*
 * Draws a stroked rectangle along the bottom edge of the button, with its thickness and color
 * taken from styled attributes. The view registers itself as its own checked-change listener, so
 * the line's color follows the checked state. onSizeChanged computes the strip bounds from the
 * current size, and onDraw paints them over the normal button drawing.
 */
package com.elvera.mugshot.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.r;

import com.elvera.mugshot.R;
import com.elvera.mugshot.common.PaintUtils;

/**
 * A styled button with a line in the bottom.
 */
public class BottomLineButton extends r implements CompoundButton.OnCheckedChangeListener {
    /**
     * Paint, stroke width and bounds are set only by the constructors and
     * onSizeChanged, so onDraw relies on both having run.
     */
    private Paint paint;
    /**
     * Thickness of the bottom line in pixels. It is 0 when the attribute is absent, which gives a
     * zero-height strip.
     */
    private int strokeWidth;
    private Rect bounds;
    /**
     * Optional per-state colors; when null, the line takes the button's current text color.
     */
    private ColorStateList colorStateList = null;

    public BottomLineButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    public BottomLineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    /**
     * Attribute index 1 is read as the stroke width and index 0 as the color list; the TypedArray
     * is recycled before the paint is built from those values.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.BottomLineButton, defStyle, 0);

        strokeWidth = a.getDimensionPixelSize(1, 0);
        colorStateList = a.getColorStateList(0);
        a.recycle();

        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(getColor());
        paint.setStyle(Paint.Style.STROKE);
        PaintUtils.applyStyle(paint);

        setOnCheckedChangeListener(this);
    }

    public BottomLineButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Resolves the color for the current drawable state, falling back to the list's default color
     * when no state entry matches.
     */
    private int getColor() {
        if(colorStateList == null) return getCurrentTextColor();
        return colorStateList.getColorForState(getDrawableState(), colorStateList.getDefaultColor());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checked flag changes the drawable state, so the color is resolved again and a redraw
        // is requested.
        paint.setColor(getColor());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(bounds, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The strip spans the full width and the bottom strokeWidth pixels: with a height of 48
        // and a stroke of 4 it runs from y=44 to y=48.
        bounds = new Rect(0, getHeight() - strokeWidth, getWidth(), getHeight());
    }
}
