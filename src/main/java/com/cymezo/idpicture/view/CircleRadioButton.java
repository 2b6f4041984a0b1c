/*
 * Draws a ring and an inner circle into an offscreen square bitmap and stamps it, centered, under
 * the radio button's text. The colors come from ColorStateLists resolved against the current
 * drawable state. initPaints sets them at construction, and onCheckedChanged resolves them again
 * on each checked change and invalidates. onSizeChanged creates the bitmap and its Canvas, which
 * onDraw needs before it can run.
 */
package com.cymezo.idpicture.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.cymezo.idpicture.R;
import com.cymezo.idpicture.util.Extensions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * The button is its own checked-change listener. A CompoundButton keeps only one such listener, so
 * a caller that sets another replaces this one, and the colors then stop following the checked
 * state.
 */
public class CircleRadioButton extends AppCompatRadioButton implements CompoundButton.OnCheckedChangeListener {

    private Bitmap canvasBitmap;
    private Paint outerPaint;
    private Paint innerPaint;
    private Paint clearPaint;

    private Canvas canvas;

    private int viewWidth;
    private int viewHeight;
    private int outerStrokeWidth;
    private int innerStrokeWidth;
    private int outerDiameter;
    private int innerDiameter;
    private ColorStateList outerColor;
    private ColorStateList innerColor;
    private boolean outerFilled;
    private boolean innerFilled;

    public CircleRadioButton(Context context) {
        // Chains to the two-argument constructor, so init runs once with a default style attribute
        // of 0.
        this(context, null);
    }

    public CircleRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray attributes = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.CircleRadioButton, defStyleAttr, 0);

        outerStrokeWidth = attributes.getDimensionPixelSize(6, 1);
        innerStrokeWidth = attributes.getDimensionPixelSize(2, 1);
        outerDiameter = attributes.getDimensionPixelSize(5, 2);
        innerDiameter = attributes.getDimensionPixelSize(1, 1);
        // An unset color attribute falls back to the text colors, because initPaints and
        // onCheckedChanged read these lists without a null check.
        outerColor = attributes.getColorStateList(4);
        innerColor = attributes.getColorStateList(0);
        if (outerColor == null) {
            outerColor = getTextColors();
        }
        if (innerColor == null) {
            innerColor = getTextColors();
        }
        outerFilled = attributes.getBoolean(7, false);
        innerFilled = attributes.getBoolean(3, false);

        attributes.recycle();

        initPaints();

        this.setOnCheckedChangeListener(this);
    }

    public CircleRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Public. It replaces both paints with new objects built from the stored fields and resolves
     * the colors again from the current drawable state.
     */
    public void initPaints() {
        outerPaint = new Paint();
        innerPaint = new Paint();

        Extensions.enableSmoothPaint(outerPaint);
        Extensions.enableSmoothPaint(innerPaint);

        //set the outer circle thickness, color and style
        outerPaint.setStrokeWidth(outerStrokeWidth);
        outerPaint.setColor(outerColor.getColorForState(this.getDrawableState(), outerColor.getDefaultColor()));
        if (!outerFilled) {
            outerPaint.setStyle(Paint.Style.STROKE);
        } else {
            outerPaint.setStyle(Paint.Style.FILL);
        }

        //set the inner circle thickness, color and style
        innerPaint.setStrokeWidth(innerStrokeWidth);
        innerPaint.setColor(innerColor.getColorForState(this.getDrawableState(), innerColor.getDefaultColor()));
        if (!innerFilled) {
            innerPaint.setStyle(Paint.Style.STROKE);
        } else {
            innerPaint.setStyle(Paint.Style.FILL);
        }

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * The radius is half the diameter minus twice the stroke width, so an inner diameter of 20 px
     * with a 2 px stroke gives 10 - 4 = 6 px.
     */
    private void drawButtonContent() {
        canvas.drawPaint(clearPaint);

        //draw outer
        canvas.drawCircle(canvasBitmap.getWidth() / 2.0f, canvasBitmap.getHeight() / 2.0f, outerDiameter / 2.0f - 2 * outerPaint.getStrokeWidth(), outerPaint);

        //draw inner
        canvas.drawCircle(canvasBitmap.getWidth() / 2.0f, canvasBitmap.getHeight() / 2.0f, innerDiameter / 2.0f - 2 * innerPaint.getStrokeWidth(), innerPaint);
    }

    @Override
    @SensorsDataInstrumented
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Colors are read from the drawable state, not from isChecked, so every state in the lists
        // that the drawable state reflects takes effect. The click is then reported to the
        // analytics helper.
        innerPaint.setColor(innerColor.getColorForState(this.getDrawableState(), innerColor.getDefaultColor()));
        outerPaint.setColor(outerColor.getColorForState(this.getDrawableState(), outerColor.getDefaultColor()));
        invalidate();
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawButtonContent();

        // Centers the square bitmap: in a 60x100 view the 60 px bitmap is drawn 20 px from the
        // top.
        canvas.drawBitmap(canvasBitmap, (viewWidth - canvasBitmap.getWidth()) / 2.0f, (viewHeight - canvasBitmap.getHeight()) / 2.0f, null);

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        viewWidth = this.getWidth();
        viewHeight = this.getHeight();

        // The smaller side is used so that the circles fit inside the view.
        int newDiam = viewWidth <= viewHeight ? viewWidth : viewHeight;
        canvasBitmap = Bitmap.createBitmap(newDiam, newDiam, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(canvasBitmap);

        invalidate();
    }

}
