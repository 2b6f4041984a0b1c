/*
 * Draws a circular button face into an offscreen square bitmap and stamps it, centered, under the
 * button's own text. onSizeChanged sizes that bitmap and wraps it in a Canvas. onDraw then clears
 * it, draws the outer ring and either the inner circle or a source image, and copies the result
 * onto the view. The setters only change the shared paints or the source image and call
 * invalidate, so onSizeChanged must have run before any draw.
 */
package com.cymezo.idpicture.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatButton;

import com.cymezo.idpicture.R;
import com.cymezo.idpicture.util.AppUtil;
import com.cymezo.idpicture.util.Extensions;

public class CircleButton extends AppCompatButton {

    private Bitmap canvasBitmap;

    private Paint outerPaint;
    private Paint innerPaint;
    private Paint clearPaint;
    private int innerDiameter;
    private int viewWidth;
    private int viewHeight;
    private Canvas canvas;

    private Bitmap sourceBitmap = null;

    private int outerDiameter;

    public CircleButton(Context context) {
        super(context);
        init(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleButton, 0, 0);

        // Sizes and colors are read by position from the CircleButton styleable array. Unset
        // entries fall back to the second argument, which is in pixels for the dimensions.
        int outerThickness = attributes.getDimensionPixelSize(6, 1);
        int innerThickness = attributes.getDimensionPixelSize(2, 1);
        outerDiameter = attributes.getDimensionPixelSize(5, 4);
        innerDiameter = attributes.getDimensionPixelSize(1, 1);
        int outerInitColor = attributes.getColor(4, 0xff0000ff);
        int innerInitColor = attributes.getColor(0, 0xffff0000);
        boolean outerInitFilled = attributes.getBoolean(7, false);
        boolean innerInitFilled = attributes.getBoolean(3, false);

        attributes.recycle();

        // 外环和内部图像通过paint画出来
        outerPaint = new Paint();
        innerPaint = new Paint();

        Extensions.enableSmoothPaint(outerPaint);
        Extensions.enableSmoothPaint(innerPaint);

        //set the outer circle thickness, color and style
        outerPaint.setStrokeWidth(outerThickness);
        outerPaint.setColor(outerInitColor);
        if (!outerInitFilled) {
            outerPaint.setStyle(Paint.Style.STROKE);
        } else {
            outerPaint.setStyle(Paint.Style.FILL);
        }

        //set the inner circle thickness, color and style
        innerPaint.setStrokeWidth(innerThickness);
        innerPaint.setColor(innerInitColor);
        if (!innerInitFilled) {
            innerPaint.setStyle(Paint.Style.STROKE);
        } else {
            innerPaint.setStyle(Paint.Style.FILL);
        }

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Repaints the offscreen bitmap from scratch on each draw, and the CLEAR pass wipes the last
     * frame so a removed image leaves no trace. The radius is half the diameter minus twice the
     * stroke width: a 40 px outer diameter with a 2 px stroke gives 20 - 4 = 16 px.
     */
    private void drawButtonContent() {
        canvas.drawPaint(clearPaint);

        //draw outer
        canvas.drawCircle(canvasBitmap.getWidth() / 2.0f, canvasBitmap.getHeight() / 2.0f, outerDiameter / 2.0f - 2 * outerPaint.getStrokeWidth(), outerPaint);

        if (sourceBitmap == null) {
            //draw inner
            canvas.drawCircle(canvasBitmap.getWidth() / 2.0f, canvasBitmap.getHeight() / 2.0f, innerDiameter / 2.0f - 2 * innerPaint.getStrokeWidth(), innerPaint);
        } else {
            // The image is scaled into the square that bounds the inner circle, not clipped to it.
            // With a 30 px diameter and a 1 px stroke the radius is 13, so on a 40 px bitmap dst
            // is (7, 7, 33, 33), truncated to int.
            float radius = innerDiameter / 2.0f - 2 * innerPaint.getStrokeWidth();

            Rect src = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            float centerX = canvasBitmap.getWidth() / 2.0f;
            float centerY = canvasBitmap.getHeight() / 2.0f;
            Rect dst = new Rect((int) (centerX - radius), (int) (centerY - radius), (int) (centerX + radius), (int) (centerY + radius));

            canvas.drawBitmap(sourceBitmap, src, dst, innerPaint);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Needs the bitmap and canvas from onSizeChanged. The circles are drawn before
        // super.onDraw so the button text lands on top.
        drawButtonContent();

        canvas.drawBitmap(canvasBitmap, (viewWidth - canvasBitmap.getWidth()) / 2.0f, (viewHeight - canvasBitmap.getHeight()) / 2.0f, null);

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);

        viewWidth = this.getWidth();
        viewHeight = this.getHeight();

        // The square side is the smaller dimension, so a 120x80 view gets an 80x80 bitmap drawn 20
        // px from the left. Bitmap.createBitmap throws for a zero side.
        int newDiam = viewWidth <= viewHeight ? viewWidth : viewHeight;
        canvasBitmap = Bitmap.createBitmap(newDiam, newDiam, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(canvasBitmap);

        invalidate();
    }

    public void setOutCircleColor(int color) {
        outerPaint.setColor(color);
        invalidate();
    }

    public void setInCircleColor(@ColorInt int... colors) {
        // The shader supplies the colors, while the white paint color keeps the alpha opaque. The
        // gradient runs down from the bitmap top over 35 dp and mirrors beyond that. Colors are
        // evenly spaced, and LinearGradient rejects fewer than two.
        innerPaint.setColor(Color.WHITE);

        LinearGradient shader = new LinearGradient(0, 0, 0, AppUtil.INSTANCE.dpToPx(35.0f), colors, null, Shader.TileMode.MIRROR);
        innerPaint.setShader(shader);
        invalidate();
    }

    /**
     * A resource id of 0 removes the image and returns to drawing the inner circle. Any other id
     * is decoded on every call.
     */
    public void setInSrc(int src) {
        if (src != 0) {
            sourceBitmap = BitmapFactory.decodeResource(this.getResources(), src);
        } else {
            sourceBitmap = null;
        }
        invalidate();
    }
}
