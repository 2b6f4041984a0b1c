/*
 * Draws a row or column of evenly spaced dash segments. onMeasure stores the length along the dash
 * direction, less padding, and sizes the cross axis to the stroke thickness. onDraw then picks the
 * horizontal or vertical loop, which draws one dash and shifts the canvas by the dash length plus
 * the gap, again and again.
 */
package com.cymezo.idpicture.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cymezo.idpicture.R;

/**
 * 实现了水平和垂直虚线的自定义View，可设置虚线方向、颜色、长度、间隔、线段粗细
 */
public class DashView extends View {

    private static final String TAG = "DashView";

    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;

    public static final int DEFAULT_GAP = 100;
    public static final int DEFAULT_THICKNESS = 10;
    public static final int DEFAULT_LENGTH = 100;
    /**
     * This value includes a full alpha byte, so the default color is opaque.
     */
    public static final int DEFAULT_COLOR = 0xFF9E9E9E;
    public static final int DEFAULT_ORIENTATION = 0;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width;
    private int height;

    private float gap;
    private float thickness;
    private float length;
    private int color;
    private int orientation;

    public DashView(Context context) {
        this(context, null);
    }

    public DashView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DashView);

        // getDimension returns the fallback unconverted, so the defaults are raw pixels, not dp.
        gap = typedArray.getDimension(1, DEFAULT_GAP);
        thickness = typedArray.getDimension(4, DEFAULT_THICKNESS);
        length = typedArray.getDimension(2, DEFAULT_LENGTH);
        color = typedArray.getColor(3, DEFAULT_COLOR);
        orientation = typedArray.getInteger(0, DEFAULT_ORIENTATION);

        paint.setColor(color);
        paint.setStrokeWidth(thickness);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (orientation == ORIENTATION_VERTICAL) {
            drawVerticalDashes(canvas);
        } else {
            drawHorizontalDashes(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width and height exclude padding, and the measured size along the dash axis is set to
        // that reduced value, so padding shrinks the view itself.
        width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        if (orientation == ORIENTATION_HORIZONTAL) {
            setMeasuredDimension(width, (int) thickness);
        } else {
            setMeasuredDimension((int) thickness, height);
        }
    }

    public void drawHorizontalDashes(Canvas canvas) {
        canvas.save();
        float[] ptsHor = new float[]{0f, 0f, length, 0f};
        // Shifting down by half the thickness centers the stroke inside a view exactly one stroke
        // tall.
        canvas.translate(0f, thickness / 2);
        // A dash starts at every multiple of length + gap up to width, so the last one can run
        // past the edge. With width 400, length 100 and gap 100, dashes start at 0, 200 and 400.
        for (float i = 0f; i <= width; i += (length + gap)) {
            canvas.drawLines(ptsHor, paint);
            canvas.translate(length + gap, 0f);
        }
        canvas.restore();
    }

    public void drawVerticalDashes(Canvas canvas) {
        canvas.save();
        float[] ptsVerti = new float[]{0f, 0f, 0f, length};
        // Uses the same stepping as the horizontal loop, down the height, shifted right by half
        // the thickness.
        canvas.translate(thickness / 2, 0f);
        for (float i = 0f; i <= height; i += (length + gap)) {
            canvas.drawLines(ptsVerti, paint);
            canvas.translate(0f, length + gap);
        }
        canvas.restore();
    }
}
