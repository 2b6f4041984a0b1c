/*
 * Circular percentage indicator. onDraw paints a grey ring, a blue arc starting at 180° that
 * sweeps progress/maxProgress of a full turn, and the percentage text centred in the ring. Drawing
 * uses the fixed size field in pixels, not the view's measured width or height. setProgress wraps
 * values above the maximum and redraws.
 */
package com.cymezo.idpicture.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cymezo.idpicture.util.AppUtil;

public class MyProgressView extends View {
  private static final String TAG = MyProgressView.class.getSimpleName();

  /**
   * Android arcs measure 0° at 3 o'clock and turn clockwise, so 180 starts the arc at 9 o'clock.
   */
  private int startingDegree = 180;
  private int progress;
  private int maxProgress = 100;

  private Paint progressPaint, textPaint, trackPaint;

  /**
   * Diameter in pixels of the drawn ring, whatever size the view is laid out at.
   */
  private int size = AppUtil.INSTANCE.dpToPx(48f);

  public MyProgressView(Context context) {
    this(context, null);
  }

  public MyProgressView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MyProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initPaints();
  }

  /**
   * 初始化画笔
   */
  private void initPaints() {
    textPaint = new Paint();
    textPaint.setColor(Color.parseColor("#9B9B9B"));
    textPaint.setTextSize(32);
    textPaint.setAntiAlias(true);

    trackPaint = new Paint();
    progressPaint = new Paint();

    progressPaint.setStrokeWidth(8);
    progressPaint.setColor(Color.parseColor("#233CFF"));

    trackPaint.setColor(Color.parseColor("#9B9B9B"));

    trackPaint.setStrokeWidth(8);

    trackPaint.setAntiAlias(true);
    trackPaint.setStyle(Paint.Style.STROKE);

    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setAntiAlias(true);
  }

  /**
   * 绘画
   */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    //画圆弧的轨迹
    canvas.drawCircle(size / 2, size / 2, size / 2 - 10,trackPaint);

    final RectF progressBounds = new RectF(10, 10, size - 10, size - 10);
    //画文字的方法
    float textHeight = textPaint.descent() + textPaint.ascent();
    String progressString = getProgress() + "%";
    canvas.drawText(progressString,size/2 - textPaint.measureText(progressString)/2, size/2 -textHeight/2, textPaint);
    canvas.drawArc(progressBounds, getStartingDegree(), getProgressAngle(), false, progressPaint);
  }

  /**
   * 设置进度
   */
  public void setProgress(int progress) {
    this.progress = progress;
    if (progress > maxProgress) {
      // Values above the maximum wrap: 150 becomes 50 and 200 becomes 0, while exactly 100 stays
      // 100 and draws a full circle.
      this.progress = progress % maxProgress;
      invalidate();
    } else {
      invalidate();
    }
  }

  /**
   * 获取进度角度
   */
  private float getProgressAngle() {
    // Example: 25 of 100 gives a 90° sweep.
    return ((float) getProgress() / maxProgress) * 360;
  }

  public int getProgress() {
    return progress;
  }

  public int getStartingDegree() {
    return startingDegree;
  }
}
