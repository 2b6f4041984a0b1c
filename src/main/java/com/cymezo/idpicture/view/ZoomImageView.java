/*
 * Shows an image inside a movable, resizable frame whose corners carry delete, add and adjust
 * icons, and tracks its placement as a working rectangle (lastLeft, lastTop, lastRight,
 * lastBottom) in parent coordinates. The view is its own touch listener: a press records the
 * bounds and picks a mode from where the finger landed, and single-finger moves go through
 * dragView, which shifts the rectangle or scales it through zoomTo. Two-finger gestures reach
 * onTouchEvent, which runs after onTouch because the listener returns false. Each change is
 * applied with layout() and copied into RelativeLayout params so later layout passes keep it.
 */
package com.cymezo.idpicture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.cymezo.idpicture.R;
import com.cymezo.idpicture.util.LogUtil;

/**
 * Image view that draws its own selection frame and handles its own dragging and pinch scaling; a
 * ZoomTextViewInterface must be set before the first touch, since both touch paths call it without
 * a null check.
 */
public class ZoomImageView extends AppCompatImageView implements View.OnTouchListener {
    private Bitmap maskBitmap = null, addIcon = null, deleteIcon, adjustIcon;
    private Bitmap picBitmap, frameBitmap;
    /**
     * Touch modes chosen by findTouchMode on a press; the eight edge and corner modes are listed
     * first, and MODE_MOVE covers the rest of the view.
     */
    private static final int MODE_TOP = 0x01;
    private static final int MODE_LEFT = 0x02;
    private static final int MODE_BOTTOM = 0x03;
    private static final int MODE_RIGHT = 0x04;
    private static final int MODE_TOP_LEFT = 0x05;
    private static final int MODE_TOP_RIGHT = 0x06;
    private static final int MODE_BOTTOM_LEFT = 0x07;
    private static final int MODE_BOTTOM_RIGHT = 0x08;
    private static final int MODE_MOVE = 0x09;

    /**
     * Shared by onTouch and zoomTo; zoomTo replaces its contents with setScale, so nothing set on
     * a press carries into a zoom.
     */
    private Matrix matrix = new Matrix();
    private float maxScale = 20, imageRadius;
    private double rotation, lastDistance;
    /**
     * lastScale holds the finger spacing at the previous two-finger event, so each pinch step
     * scales by the ratio of new spacing to old.
     */
    private float lastAngle, scaleX, lastScale, touchX, touchY;
    private Bitmap originBitmap = null;
    private Paint borderPaint = new Paint();
    private int borderOffset, iconWidth, iconHeight, touchMode, spacing, lineColor, centerX, pivotX, minSize, grayColor;
    /**
     * Working bounds in parent coordinates, written by moveView, zoomTo and setLastBounds and read
     * back by onMeasure and setLayoutToLast.
     */
    private int lastLeft, lastTop, lastRight, lastBottom;
    /**
     * Screen position of the last handled event, reset after every drag step so each delta covers
     * one step only.
     */
    private int downRawX, downRawY;
    /**
     * scaling is true while a second finger is down and stops onTouch from dragging during a
     * pinch.
     */
    private boolean focusable, scaling = false, circle;
    private ZoomTextViewInterface zoomListener;
    private Context context;
    private int type;

    /**
     * Last factor given to zoomTo after the clamp to 5.
     */
    float scale;

    public ZoomImageView(Context context, int type) {
        super(context);
        scale = 1;
        focusable = true;
        this.type = type;
        this.context = context;
        initPaint();
    }

    public ZoomImageView(Context context) {
        super(context);
        scale = 1;
        this.context = context;
        focusable = true;
        initPaint();
    }

    /**
     * Returns the atan2 of the first argument over the second, in degrees; callers pass y first,
     * so (1, 1) gives 45.
     */
    private static double angle(float touchX, float touchY) {
        return Math.toDegrees(Math.atan2(touchX, touchY));
    }

    /**
     * Scales by how far the finger is from the pivot now compared with the previous event:
     * lastDistance 100 and a new distance of 150 give a factor of 1.5. A lastDistance of 0 gives
     * an infinite factor, which zoomTo caps at 5.
     */
    private void zoomFromTouch(View v, int x, int y, int downX, int downY) {
        float touch[] = {x, y};
        touchX = touch[0];
        touchY = touch[1];
        double distance = distance(getPivotX(), getPivotY(), touchX, touchY);
        float scaleFactor = (float) (distance / lastDistance);
        LogUtil.d(scaleFactor + ":" + scale);
        zoomTo(scaleFactor, v);
        lastDistance = distance;
    }

    /**
     * Draws a rounded rectangle with corner radius imageRadius, then draws the bitmap with SRC_IN,
     * so only its pixels inside that shape stay visible; the bitmap is placed at the origin and
     * not scaled.
     */
    private Bitmap roundBitmap(Bitmap bitmap, int width, int height) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap output = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final RectF rectF = new RectF(0, 0, width, height);

        canvas.drawRoundRect(rectF, imageRadius, imageRadius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * Moves the left edge by dx, no further left than -borderOffset, and keeps the inner width
     * (width minus both border offsets) at least minSize: with lastRight 300, borderOffset 20 and
     * minSize 100 the left edge stops at 160.
     */
    private void addWidth(int dx) {
        lastLeft += dx;
        if (lastLeft < -borderOffset) {
            lastLeft = -borderOffset;
        }
        int temp = lastRight - lastLeft - borderOffset * 2;
        if (temp < minSize) {
            lastLeft = lastRight - 2 * borderOffset - minSize;
        }
    }

    /**
     * Draws only while focusable: four lines inset by borderOffset, half an icon width, so each
     * corner icon is centred on a frame corner, then delete at top left, add at top right and
     * adjust at bottom right.
     */
    private void drawFrame(Canvas canvas, int color) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int paddingTop = getPaddingTop();
        Bitmap bitmap = drawableToBitmap(getDrawable());

        if (focusable) {
            borderPaint.setColor(color);
            canvas.drawLine(borderOffset, borderOffset, getWidth() - borderOffset, borderOffset, borderPaint);
            canvas.drawLine(borderOffset, getHeight() - borderOffset, getWidth() - borderOffset, getHeight() - borderOffset, borderPaint);
            canvas.drawLine(borderOffset, borderOffset, borderOffset, getHeight() - borderOffset, borderPaint);
            canvas.drawLine(getWidth() - borderOffset, borderOffset, getWidth() - borderOffset, getHeight() - borderOffset, borderPaint);
            canvas.drawBitmap(deleteIcon, 0f, 0f, borderPaint);
            canvas.drawBitmap(addIcon, getWidth() - iconWidth, 0, borderPaint);
            canvas.drawBitmap(adjustIcon, getWidth() - iconWidth, getHeight() - iconHeight, borderPaint);
        }
    }

    /**
     * Shifts the view by a raw delta while keeping its size, letting at most half of it pass the
     * left or top edge and half pass the limits from setCenter. Width 200 at left 10 dragged by
     * -150 gives -140, which is clamped to left -100 and right 100.
     */
    private void moveView(View v, int rawdx, int rawdy) {
        int left = v.getLeft() + rawdx;
        int top = v.getTop() + rawdy;
        int right = v.getRight() + rawdx;
        int bottom = v.getBottom() + rawdy;
        if (left < -v.getWidth() / 2) {
            left = -v.getWidth() / 2;
            right = left + v.getWidth();
        }
        if (right > centerX + (v.getWidth() / 2)) {
            right = centerX + (v.getWidth() / 2);
            left = right - v.getWidth();
        }
        if (top < -v.getHeight() / 2) {
            top = -v.getHeight() / 2;
            bottom = top + v.getHeight();
        }
        if (bottom > pivotX + (v.getHeight() / 2)) {
            bottom = pivotX + (v.getHeight() / 2);
            top = bottom - v.getHeight();
        }
        lastLeft = left;
        lastTop = top;
        lastRight = right;
        lastBottom = bottom;
    }

    /**
     * Icon size comes from the adjust icon; padding of half its width keeps the image inside the
     * frame lines. minSize takes getWidth(), which is 0 here because the view has not been laid
     * out yet.
     */
    private void initPaint() {
        setWillNotDraw(false);//允许绘制
        setClickable(true);//可以点击
        setOnTouchListener(this);//设置触摸监听

        adjustIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_img_adjust);//加载调整按钮
        deleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_img_delete);//加载删除按钮
        addIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_img_add);//加载添加按钮
        iconWidth = adjustIcon.getWidth();
        iconHeight = adjustIcon.getHeight();
        borderOffset = iconWidth / 2;
        lineColor = Color.parseColor("#2E7DF6");
        grayColor = getResources().getColor(R.color.gray);

        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);//设置画笔属性
        borderPaint.setStrokeWidth(5);

        minSize = getWidth();//最小宽度
        setPadding(borderOffset, borderOffset, borderOffset, borderOffset);//填充ImageView
    }

    /**
     * Moves the top edge by dy, no higher than -borderOffset, and pulls it back when the inner
     * height would drop below minSize.
     */
    private void addY(int dy) {
        lastTop += dy;
        if (lastTop < -borderOffset) {
            lastTop = -borderOffset;
        }
        int temp = lastBottom - lastTop - borderOffset * 2;
        if (temp < minSize)
            lastTop = lastBottom - borderOffset * 2 - minSize;
    }

    /**
     * Scales to exactly w by h, each axis separately, so proportions can change: 200x100 into
     * 100x100 uses factors 0.5 and 1.
     */
    private Bitmap scaleBitmap(Bitmap temp, int w, int h) {
        int newWidth = temp.getWidth();
        int newHeight = temp.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = ((float) w / newWidth);
        float scaleHeight = ((float) h / newHeight);
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(temp, 0, 0, newWidth, newHeight, matrix, true);
        return bitmap;
    }

    /**
     * Keeps only a centred circle whose diameter is the smaller destination side; the bitmap is
     * centred unscaled, so any part outside the circle is cut off.
     */
    private Bitmap circleBitmap(Bitmap bitmap, int destWidth, int destHeight) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap output = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawCircle(destWidth / 2, destHeight / 2, Math.min(destWidth, destHeight) / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (destWidth - bitmap.getWidth()) / 2, (destHeight - bitmap.getHeight()) / 2, paint);

        return output;
    }

    /**
     * A BitmapDrawable gives up its own bitmap; other drawables are rendered at their intrinsic
     * size, and createBitmap throws for drawables that report no size (-1).
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    /**
     * Moves the right edge by dx and pushes it back out when the inner width would fall below
     * minSize; unlike addWidth there is no outer limit.
     */
    private void addIconWidth(int dx) {
        lastRight += dx;
        int temp = lastRight - lastLeft - borderOffset * 2;
        if (temp < minSize) {
            lastRight = lastLeft + borderOffset * 2 + minSize;
        }
    }

    /**
     * The cast needs a RelativeLayout parent. Margins and size hold the bounds set by layout(), so
     * the next layout pass does not move the view back.
     */
    private void setLayoutToLast() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.leftMargin = lastLeft;
        layoutParams.topMargin = lastTop;
        layoutParams.width = lastRight - lastLeft;
        layoutParams.height = lastBottom - lastTop;
        setLayoutParams(layoutParams);
    }

    /**
     * Moves the bottom edge by dy, keeping the inner height at least minSize, with no outer limit.
     */
    private void addBottom(int dy) {
        lastBottom += dy;
        int temp = lastBottom - lastTop - borderOffset * 2;
        if (temp < minSize)
            lastBottom = lastTop + minSize + borderOffset * 2;
    }

    /**
     * Copies the bitmap unscaled when it is at least 2 pixels smaller than the target on both
     * axes; otherwise it scales uniformly by the width ratio for a wider image and by the height
     * ratio otherwise. For example, 400x200 into 300x300 gives a factor of 0.75 and a 300x150
     * result.
     */
    private Bitmap fitBitmap(Bitmap temp, int w, int h) {
        int newWidth = temp.getWidth();
        int newHeight = temp.getHeight();
        int dx = (w - newWidth) / 2;
        int dy = (h - newHeight) / 2;
        Bitmap bitmap;
        if (dx > 0 && dy > 0) {
            bitmap = Bitmap.createBitmap(temp, 0, 0, newWidth, newHeight, null, true);
        } else {
            float scale = newWidth > newHeight ? ((float) w / newWidth) : ((float) h / newHeight);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(temp, 0, 0, newWidth, newHeight, matrix, true);
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The gray colour is passed when not focused, but drawFrame draws nothing in that state.
        if (focusable) {
            drawFrame(canvas, lineColor);
        } else {
            drawFrame(canvas, grayColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once bounds are recorded, the measured size is forced to their width and height; while
        // they are all 0 the parent's specs pass through unchanged.
        int width = lastRight - lastLeft;
        int height = lastBottom - lastTop;
        int widthMeasure = widthMeasureSpec;
        int heightMeasure = heightMeasureSpec;
        if ((lastRight - lastLeft) != 0)
            widthMeasure = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (lastBottom != 0)
            heightMeasure = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasure, heightMeasure);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Starts the gesture from the view's current placement, so later moves and zooms
                // build on where it is now.
                lastLeft = v.getLeft();
                lastRight = v.getRight();
                lastTop = v.getTop();
                lastBottom = v.getBottom();
                downRawY = (int) event.getRawY();
                downRawX = (int) event.getRawX();

                touchMode = findTouchMode(v, (int) event.getX(), (int) event.getY());

                final float x = event.getX();
                final float y = event.getY();
                lastAngle = 0;
                scaleX = 0;
                touchX = x;
                touchY = y;
                // Distance from the pivot, the view centre by default, which zoomFromTouch uses as
                // the baseline for the first bottom-right drag step.
                lastDistance = distance(getPivotX(), getPivotY(), touchX, touchY);
                rotation = angle(touchY, touchX);
                matrix.setTranslate(touchX - x, touchY - y);
                matrix.postRotate((float) -angle(touchY, touchX), scaleX, lastAngle);
                if (touchMode == MODE_TOP_LEFT)
                    zoomListener.onTopLeftTouch(this);
                if (touchMode == MODE_TOP_RIGHT)
                    zoomListener.onTopRightTouch(this);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only single-finger moves drag; two-finger moves and moves during a pinch are
                // left to onTouchEvent.
                if (event.getPointerCount() != 2) {
                    if (!scaling)
                        dragView(v, event);
                }
                break;
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                break;
        }
        this.invalidate();
        // Returning false lets onTouchEvent see the same event.
        return false;
    }

    /**
     * Plain Euclidean distance: (0,0) to (3,4) gives 5.
     */
    private static double distance(float x0, float y0, float x1, float y1) {
        float distanceX = x0 - x1;
        float distanceY = y0 - y1;
        return Math.sqrt(distanceX * distanceX + distanceY * distanceY);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every single-pointer event notifies the listener. The first press on an unfocused view
        // only turns its frame on and consumes the event.
        if (event.getPointerCount() != 2) {
            zoomListener.onTouched(this);
            if (!focusable && event.getAction() == MotionEvent.ACTION_DOWN) {
                setIsFocusableDrawRect(true);
                invalidate();
                return true;
            }
        } else {
            // ANDing the action with its masked form leaves just the action code, without the
            // pointer index bits, so pointer up and down match their cases.
            switch (event.getAction() & event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 2) {
                        float scaleTemp = (float) distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                        // Each step scales the current bounds by the change in finger spacing
                        // since the last step: spacing from 200 to 220 gives 1.1. A stored spacing
                        // of 0 gives a factor of 1.
                        zoomTo(lastScale != 0 ? scaleTemp / lastScale : 1, this);
                        lastScale = scaleTemp;
                        layout(lastLeft, lastTop, lastRight, lastBottom);
                        setLayoutToLast();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    scaling = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    scaling = false;
                    // The remaining finger becomes the drag reference, so a following drag starts
                    // from where it is now.
                    int keep = event.getActionIndex() == 0 ? 1 : 0;
                    // getRawX() minus getX() is the view's screen offset for the first pointer;
                    // adding the kept pointer's local x converts its position to screen
                    // coordinates.
                    downRawX = (int) (event.getRawX() - event.getX() + event.getX(keep));
                    downRawY = (int) (event.getRawY() - event.getY() + event.getY(keep));
                    lastDistance = distance(getPivotX(), getPivotY(), event.getX(keep), event.getY(keep));
                    break;
                // Sets the spacing baseline when the second finger lands, so the first pinch move
                // does not jump.
                case MotionEvent.ACTION_POINTER_DOWN:
                    scaling = true;
                    lastScale = (float) distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    break;
            }
        }
        // An unfocused view passes nothing to the base class, so clicks and long presses only fire
        // while the frame is shown.
        return isFrameFocusable() && super.onTouchEvent(event);
    }

    /**
     * Unlike setFrameFocusable, this also requests a redraw so the frame appears or disappears at
     * once.
     */
    public void setIsFocusableDrawRect(boolean focusable) {
        this.focusable = focusable;
        invalidate();
    }

    public boolean isFocusableDrawRect() {
        return focusable;
    }

    /**
     * Uses 80-pixel bands in view-local coordinates, checking corners before edges so a corner
     * wins. On a 400-wide view, x 350 and y 20 leave 50 to the right edge, which gives
     * MODE_TOP_RIGHT.
     */
    protected int findTouchMode(View v, int x, int y) {
        if (x < 80 && y < 80)
            return MODE_TOP_LEFT;
        if (y < 80 && v.getRight() - v.getLeft() - x < 80)
            return MODE_TOP_RIGHT;
        if (x < 80 && v.getBottom() - v.getTop() - y < 80)
            return MODE_BOTTOM_LEFT;
        if (v.getRight() - v.getLeft() - x < 80 && v.getBottom() - v.getTop() - y < 80)
            return MODE_BOTTOM_RIGHT;
        if (x < 80)
            return MODE_LEFT;
        if (y < 80)
            return MODE_TOP;
        if (v.getRight() - v.getLeft() - x < 80)
            return MODE_RIGHT;
        if (v.getBottom() - v.getTop() - y < 80)
            return MODE_BOTTOM;
        return MODE_MOVE;
    }

    /**
     * Stores the right and bottom limits that moveView uses.
     */
    public void setCenter(int width, int height) {
        centerX = width;
        pivotX = height;
    }

    /**
     * Scales the view's rectangle about its centre and stores the rounded result as the working
     * bounds without laying out; callers apply it. Factors above 5 are capped with no lower limit.
     * A view from 100 to 300 scaled by 1.5 becomes 50 to 350.
     */
    public void zoomTo(float scale, View view) {
        LogUtil.d(scale + ":AA" + this.scale);
        if (scale > 5) {
            scale = 5;
        }
        this.scale = scale;
        RectF rectF = new RectF();
        // Addition binds tighter than the shift, so this is the midpoint of left and right.
        int left = view.getLeft() + view.getRight() >> 1;
        int top = view.getTop() + view.getBottom() >> 1;
        LogUtil.d("le" + left + ":" + top);
        rectF.set(left, top, left, top);
        rectF.inset(-(view.getMeasuredWidth() >> 1), -(view.getMeasuredHeight() >> 1));
        matrix.setScale(scale, scale, rectF.centerX(), rectF.centerY());
        matrix.mapRect(rectF);
        Rect rect = new Rect();
        rectF.round(rect);
        lastLeft = rect.left;
        lastTop = rect.top;
        lastRight = rect.right;
        lastBottom = rect.bottom;
    }

    /**
     * Lets a caller seed the bounds that onMeasure will force before any touch has happened.
     */
    public void setLastBounds(int left, int top, int right, int bottom) {
        lastLeft = left;
        lastTop = top;
        lastRight = right;
        lastBottom = bottom;
    }

    /**
     * Applies one step of a single-finger drag using the screen delta since the previous event.
     * The corner with the adjust icon scales, the top-left corner with delete leaves placement
     * unchanged, and every other mode translates.
     */
    protected void dragView(View view, MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        int addX = rawX - downRawX, addY = rawY - downRawY;
        switch (touchMode) {
            case MODE_TOP:
                moveView(view, addX, addY);
                break;
            case MODE_LEFT:
                moveView(view, addX, addY);
                break;
            case MODE_BOTTOM:
                moveView(view, addX, addY);
                break;
            case MODE_RIGHT:
                moveView(view, addX, addY);
                break;
            case MODE_MOVE:
                moveView(view, addX, addY);
                break;
            case MODE_BOTTOM_RIGHT:
                // zoomFromTouch takes view-local coordinates, matching the pivot it measures from.
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                zoomFromTouch(view, x, y, downRawX, downRawY);
                break;
            case MODE_TOP_LEFT:
                break;
            case MODE_TOP_RIGHT:
                moveView(view, addX, addY);
                break;
            case MODE_BOTTOM_LEFT:
                moveView(view, addX, addY);
                break;
        }
        view.layout(lastLeft, lastTop, lastRight, lastBottom);
        setLayoutToLast();
        // Resetting the reference makes the next delta cover only the next step.
        downRawX = (int) event.getRawX();
        downRawY = (int) event.getRawY();
    }

    public int getLastBottom() {
        return lastBottom;
    }

    public int getLastLeft() {
        return lastLeft;
    }

    public int getLastRight() {
        return lastRight;
    }

    public int getLastTop() {
        return lastTop;
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public Bitmap getOriginBitmap() {
        return originBitmap;
    }

    public int getType() {
        return type;
    }

    public ZoomTextViewInterface getZoomTextViewInterface() {
        return zoomListener;
    }

    public float getmImageRadius() {
        return imageRadius;
    }

    public boolean isCircle() {
        return circle;
    }

    public boolean isFrameFocusable() {
        return focusable;
    }

    public void setFrameFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    /**
     * Stored only for callers to read back.
     */
    public void setMaskBitmap(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
    }

    public void setOriginBitmap(Bitmap originBitmap) {
        this.originBitmap = originBitmap;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setZoomTextViewInterface(ZoomTextViewInterface zoomListener) {
        this.zoomListener = zoomListener;
    }

    /**
     * Corner radius used by roundBitmap.
     */
    public void setmImageRadius(float imageRadius) {
        this.imageRadius = imageRadius;
    }

    public void setmIsCircle(boolean isCircle) {
        this.circle = isCircle;
    }

    /**
     * Callbacks: onTouched fires for every single-pointer event, and onTopLeftTouch and
     * onTopRightTouch fire when a press lands in those corner bands.
     */
    public interface ZoomTextViewInterface {
        void onTouched(ZoomImageView v);

        void onTopLeftTouch(ZoomImageView v);

        void onTopRightTouch(ZoomImageView v);
    }
}
