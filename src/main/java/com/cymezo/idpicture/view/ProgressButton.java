/*
 * Draws a filled progress bar inside a button, sized by where `progress` falls between
 * `minProgress` and `maxProgress`, on top of a background drawable. XML attributes set the stroke
 * inset, corner radius, colours and range. `setProgress` stores the value, puts `backDrawable`
 * back as the background and invalidates, so `onDraw` paints the bar before the button text. When
 * progress reaches the maximum, `onDraw` swaps in `finishDrawable` and sets `finished`. That flag
 * blocks further `setProgress` calls until `reset` or `setmFinish(false)` clears it.
 */
package com.cymezo.idpicture.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.cymezo.idpicture.R;

public class ProgressButton extends androidx.appcompat.widget.AppCompatButton  {
    /**
     * Pixel sizes from `getDimension`. The bar is inset by `strokeWidth` on each side, so the
     * background shows around it as a border of that width.
     */
    private float cornerRadius = 0;
    private float strokeWidth = 0;

    private int maxProgress = 100;
    private int minProgress = 0;
    private int progress;

    private int backColor = 0x00000000;
    private int progressBackColor = 0x00000000;

    private GradientDrawable progressDrawable;
    private GradientDrawable backDrawable;
    private GradientDrawable finishDrawable;

    /**
     * Set in `onDraw` once progress hits the maximum; while true, both the bar fill and
     * `setProgress` are skipped.
     */
    private boolean finished;

    @TargetApi(23)
    public ProgressButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(context, attributeSet);
    }

    @TargetApi(23)
    public ProgressButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initAttributes(context, attributeSet);
    }

    @TargetApi(23)
    private void initAttributes(Context context, AttributeSet attributeSet) {
        backDrawable = new GradientDrawable();
        progressDrawable = new GradientDrawable();
        finishDrawable = new GradientDrawable();

        int grayColor = getResources().getColor(R.color.colorGray, null);
        int greenColor = getResources().getColor(R.color.colorGreen, null);
        int whiteColor = getResources().getColor(R.color.colorGray, null);

        // The `TypedArray` is recycled in the `finally` block, so it is released even if a read
        // throws.
        TypedArray attr = context.obtainStyledAttributes(attributeSet, R.styleable.ProgressButton);
        try {
            strokeWidth = attr.getDimension(R.styleable.ProgressButton_strokeWidth, strokeWidth);
            cornerRadius = attr.getDimension(R.styleable.ProgressButton_radius, cornerRadius);

            progressBackColor = attr.getColor(R.styleable.ProgressButton_progressBackColor, grayColor);
            finishDrawable.setColor(progressBackColor);

            backColor = attr.getColor(R.styleable.ProgressButton_backColor, whiteColor);
            backDrawable.setColor(backColor);
            progressDrawable.setColor(attr.getColor(R.styleable.ProgressButton_progressColor, greenColor));
            progress = attr.getInteger(R.styleable.ProgressButton_progress, progress);
            minProgress = attr.getInteger(R.styleable.ProgressButton_minProgress, minProgress);
            maxProgress = attr.getInteger(R.styleable.ProgressButton_maxProgress, maxProgress);
        } finally {
            attr.recycle();
        }

        finishDrawable.setCornerRadius(cornerRadius);
        backDrawable.setCornerRadius(cornerRadius);
        // The inner radius shrinks by the inset so the bar's corners follow the outer curve, e.g.
        // radius 20 and stroke 4 give 16.
        progressDrawable.setCornerRadius(cornerRadius - strokeWidth);
        finished = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Progress equal to `minProgress`, or outside the range, draws no bar. If min equals max,
        // both tests cannot hold, so the division below never sees zero.
        if (progress > minProgress && progress <= maxProgress && !finished) {
            // Fraction of the measured width, e.g. width 300, range 0..100, progress 40 gives
            // 120px.
            float pWidth = getMeasuredWidth() * ((progress - minProgress) / (float) (maxProgress - minProgress)); // Define the width of current progress
            // Keeps the bar at least two radii wide so its rounded ends are not squashed, e.g.
            // radius 10 turns 8px into 20px.
            if(pWidth<cornerRadius*2){
                pWidth = cornerRadius*2;
            }
            progressDrawable.setBounds((int) strokeWidth, (int) strokeWidth, (int) (pWidth - strokeWidth), getMeasuredHeight() - (int) strokeWidth); // Set bounds for current progress
            progressDrawable.draw(canvas);

            // At the maximum the finish background replaces the normal one, and `finished` stops
            // later draws from filling again.
            if (progress == maxProgress) {
                setBackgroundDrawable(finishDrawable);
                finished = true;
            }
        }
        // The button's own drawing comes last, so its text is painted over the bar.
        super.onDraw(canvas);
    }


    /**
     * Each accepted call puts `backDrawable` back as the background, replacing `finishDrawable`.
     * Calls made while `finished` is set are dropped.
     */
    public void setProgress(int newProgress) {
        if(!finished) {
            progress = newProgress;
            setBackgroundDrawable(backDrawable);
            invalidate();
        }
    }

    /**
     * Does not invalidate, so the new range shows on the next draw.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
    }

    public void setmFinish(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setprogressBackColor(int c){
        progressBackColor = c;
        finishDrawable.setColor(c);
        invalidate();
    }

    /**
     * Progress returns to the minimum, which `onDraw` treats as empty. The background is not
     * changed here.
     */
    public void reset(){
        finished = false;
        progress = minProgress;
        invalidate();
    }

}
