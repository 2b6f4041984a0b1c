/*
 * A text view that the user can drag, resize and scale inside a RelativeLayout parent, with a
 * frame and handle icons drawn around the text. A single-finger touch goes first through onTouch,
 * which sorts the touch point into an edge, corner or middle area; each move then goes through
 * onDragMove, which edits the leftBound/topBound/rightBound/bottomBound frame and lays the view
 * out and stores its margins from it. Two-finger pinches go through onTouchEvent and scale the
 * text size by the ratio of finger distances. onMeasure reads the same bound fields, so the frame
 * is the state shared by touch handling, scaling and measuring.
 */
package com.cymezo.idpicture.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.cymezo.idpicture.R;
import com.cymezo.idpicture.util.AppUtil;

public class ZoomTextView extends AppCompatTextView implements View.OnTouchListener {

    // Interfacing
    private ZoomTextListener listener;

    public void setZoomTextViewInterface(ZoomTextListener gestureListener) {
        listener = gestureListener;
    }

    public ZoomTextListener getZoomTextViewInterface() {
        return listener;
    }

    /**
     * Top-left and top-right fire from onTouch on a down inside that corner area, and
     * onViewTouched fires from onTouchEvent for every single-pointer event; the listener is called
     * without a null check, so it must be set before the view gets touches.
     */
    public interface ZoomTextListener {
        void onTopLeftTouched(ZoomTextView zoomTextView);

        void onViewTouched(ZoomTextView zoomTextView);

        void onTopRightTouched(ZoomTextView zoomTextView);
    }


    private Context context;

    /**
     * Decoded once in initView; bitmapWidth and bitmapHeight come from bottomRightIcon only and
     * are used to place every icon.
     */
    private Bitmap topLeftIcon, bottomRightIcon, topRightIcon, leftBarIcon, rightBarIcon;
    private int bitmapWidth, bitmapHeight;
    private int grayColor, borderColor;
    /**
     * Raw screen coordinates of the last processed drag point; onDragMove takes its delta from
     * them and then overwrites them, so each move applies only the change since the previous
     * event.
     */
    private int downX, downY;
    /**
     * Right and bottom limits for moveInBounds, set through setCenter and 0 until then.
     */
    private int centerX, centerY;

    /**
     * The view's frame in parent coordinates, copied from the view on each down and then edited by
     * drags and scaling; onMeasure, the layout calls and updateLayoutParams all read it.
     */
    private int leftBound, rightBound, topBound, bottomBound;

    /**
     * One of the MODE_ constants picked by getTouchArea on down and reset to 0 on up; it selects
     * the branch in onDragMove.
     */
    private int touchMode;
    private static final int MODE_TOP = 1;
    private static final int MODE_LEFT = 2;
    private static final int MODE_BOTTOM = 3;
    private static final int MODE_RIGHT = 4;
    private static final int MODE_TOP_LEFT = 5;
    private static final int MODE_TOP_RIGHT = 6;
    private static final int MODE_BOTTOM_LEFT = 7;
    private static final int MODE_BOTTOM_RIGHT = 8;
    private static final int MODE_MOVE = 9;

    /**
     * Finger distance at the previous pinch event, so each scale step is relative to the last one.
     */
    private float previousDistance;

    /**
     * Half the icon width, used as the view padding on every side and as the inset of the drawn
     * frame.
     */
    private int padding;

    private Paint borderPaint;


    private int typefaceStyle = 0;//文字字体
    private int textColor = 0;//文字颜色
    private boolean isZooming = false;//是否缩放中  是 true 否 false
    private boolean isFixedHeightFlag = false;// 记录此时是否是 不可调整大小的状态  是 true 否 false

    private PointF midPoint = new PointF();

    private int textWidthEms = 1;
    private int gravity;
    /**
     * Distance from the pivot to the touch point at the last bottom-right drag step;
     * rotateAndScale divides by it.
     */
    private double pivotDistance;
    private boolean focusableDrawRect = true;

    /**
     * Lower limit on content height for resizeTop and resizeBottom, read from getWidth() while the
     * view is being built.
     */
    private int minSize;

    /**
     * Width kept by setTextwidth so that turning the ems mode off and on again restores it.
     */
    private int textWidth;
    private double baseDistance;
    private int lastAngle;
    private float originY;
    private float originX;


    private float textPadding = 20;
    /**
     * Reused for each scale step by scaleTextSize; updateMidPoint reads its last values.
     */
    private Matrix scaleMatrix = new Matrix();

    public ZoomTextView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        // Lets onDraw run so the frame and icons are painted over the text; the touch listener
        // sends single-finger input through onTouch before onTouchEvent.
        setWillNotDraw(false);
        setClickable(true);

        setOnTouchListener(this);
        borderPaint = new Paint();
        bottomRightIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_img_adjust);
        topLeftIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_img_delete);
        topRightIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_img_add);
        leftBarIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_img_bar);
        rightBarIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_img_bar);

        bitmapWidth = bottomRightIcon.getWidth();
        bitmapHeight = bottomRightIcon.getHeight();
        // Half an icon of padding on all sides keeps the text clear of the handles and puts each
        // corner handle's centre on the frame line.
        padding = (int) (bitmapWidth / 2);

        borderColor = Color.parseColor("#2E7DF6");
        grayColor = getResources().getColor(R.color.gray);


        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5);

        minSize = getWidth();
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("viewon", "onDraw");

        if (focusableDrawRect) {
            drawBorder(canvas, borderColor);
        } else {
            drawBorder(canvas, grayColor);
        }
    }

    private void drawBorder(Canvas canvas, int color) {
        if (focusableDrawRect) {
            borderPaint.setColor(color);
            // The frame is inset by half an icon so that icons drawn at the view's corners sit
            // centred on the frame's corners.
            int offset = padding;

            canvas.drawLine(offset, offset, getWidth() - offset, offset,
                    borderPaint);
            canvas.drawLine(offset, getHeight() - offset, getWidth() - offset,
                    getHeight() - offset, borderPaint);
            canvas.drawLine(offset, offset, offset, getHeight() - offset,
                    borderPaint);
            canvas.drawLine(getWidth() - offset, offset, getWidth() - offset,
                    getHeight() - offset, borderPaint);


            canvas.drawBitmap(this.leftBarIcon, (padding / 2) + 9, getPivotY() - 22, borderPaint);
            canvas.drawBitmap(this.rightBarIcon, (getWidth() - bitmapWidth / 2) - 11, getPivotY() - 22, borderPaint);

            // These corners lie in the corner areas getTouchArea tests, so touching an icon
            // selects that corner's mode.
            canvas.drawBitmap(this.topLeftIcon, 0, 0, borderPaint);
            canvas.drawBitmap(this.topRightIcon, getWidth() - bitmapWidth, 0,
                    borderPaint);
            canvas.drawBitmap(this.bottomRightIcon, getWidth() - bitmapWidth,
                    getHeight() - bitmapHeight, borderPaint);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Width is always exact: while right equals left, as before any touch, it is the measured
        // text plus an icon, 10 px and 30 dp; afterwards it is the frame width. Height is forced
        // to the frame height only while isFixedHeightFlag is set; otherwise the parent's spec
        // passes through.
        int widthMeasure = rightBound - leftBound == 0 ? View.MeasureSpec.makeMeasureSpec((int) (getPaint().measureText(getText().toString()) + bitmapWidth + 10 + AppUtil.INSTANCE.dpToPx(30)), View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(rightBound - leftBound, View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasure, isFixedHeightFlag ? View.MeasureSpec.makeMeasureSpec(bottomBound - topBound, View.MeasureSpec.EXACTLY) : heightMeasureSpec);
        Log.d("viewon", "onMeasure");
    }

    /**
     * The x value is given to atan2 as its first argument, so the angle is measured from the y
     * axis: (1, 0) gives 90 degrees and (0, 1) gives 0.
     */
    private static double computeAngle(float x, float y) {
        return Math.toDegrees(Math.atan2(x, y));
    }


    /**
     * 按下时的触摸坐标
     */
    private float touchX;
    private float touchY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // A single-pointer down ends any pinch so drags handled by onTouch can resume.
                if (event.getPointerCount() != 2) {
                    isZooming = false;
                }

                // Start from the view's actual position so the drag edits the frame it is laid out
                // at.
                leftBound = v.getLeft();
                rightBound = v.getRight();
                topBound = v.getTop();
                bottomBound = v.getBottom();

                // Raw coordinates are used for drag deltas because the view moves during the drag,
                // which would shift local coordinates.
                downY = (int) event.getRawY();
                downX = (int) event.getRawX();

                // Local coordinates classify the touch and seed the scaling distance.
                touchMode = getTouchArea(v, (int) event.getX(), (int) event.getY());

                touchX = event.getX();
                touchY = event.getY();

                touchPointX = touchX;
                touchPointY = touchY;

                pivotDistance = pointDistance(getPivotX(), getPivotY(), touchPointX, touchPointY);

                // Corner callbacks fire on down only, not on move or up.
                if (touchMode == MODE_TOP_LEFT)
                    listener.onTopLeftTouched(this);
                if (touchMode == MODE_TOP_RIGHT)
                    listener.onTopRightTouched(this);

                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored while two fingers are down or a pinch is still marked active,
                // so a pinch and a drag never both change the frame.
                if (event.getPointerCount() != 2 && !isZooming) {
                    onDragMove(v, event);
                }
                break;
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                break;
            default:
                break;
        }
        // Returning false lets the same event reach onTouchEvent, which handles pinches and the
        // focus switch.
        invalidate();
        return false;
    }


    /**
     * 存储触摸了后的xy
     */
    float touchPointX = 0;
    float touchPointY = 0;


    /**
     * 根据触摸点到中心点距离的变化缩放文字
     */
    private void rotateAndScale(View v, float x, float y, int downX, int downY,
                                float rawX, float rawY) {

        float[] eventCoords = new float[]{x, y};
        touchPointX = eventCoords[0];
        touchPointY = eventCoords[1];
        double currentDistance = pointDistance(getPivotX(), getPivotY(), touchPointX, touchPointY);

        // Only x and y are used. Example: a pivot distance of 100 followed by 110 gives a factor
        // of 1.1.
        float scaleSize = (float) (currentDistance / pivotDistance);
        scaleTextSize(scaleSize, v);

        // Storing the new distance makes each step relative to the previous event, not to the down
        // point.
        pivotDistance = currentDistance;
    }


    /**
     * 计算两点之间的距离
     */
    private static double pointDistance(float x1, float y1, float x2, float y2) {
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * 计算两点之间的距离
     */
    private float distance(float x1, float y1, float x2, float y2) {
        double distance = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2)
                * (y1 - y2));

        return (float) distance;
    }

    /**
     * 计算中心点距离
     */
    private float distanceFromPivot(float x, float y) {
        float centerToX = x - midPoint.x;
        float centerToY = y - midPoint.y;
        return (float) Math.sqrt(centerToX * centerToX + centerToY * centerToY);
    }

    /**
     * 更新中心点
     */
    private void updateMidPoint(float x, float y) {
        // Maps (originX, originY) through scaleMatrix's current values and takes the midpoint
        // between that result and (x, y).
        final float[] tmp = new float[9];
        scaleMatrix.getValues(tmp);

        float tmpX = tmp[Matrix.MSCALE_X] * originX + tmp[Matrix.MSKEW_X]
                * originY + tmp[Matrix.MTRANS_X];
        float tmpY = tmp[Matrix.MSKEW_Y] * originX + tmp[Matrix.MSCALE_Y]
                * originY + tmp[Matrix.MTRANS_Y];
        midPoint.set((tmpX + x) / 2, (tmpY + y) / 2);
    }

    /**
     * 设置是否能编辑
     *
     * @param focusableDrawRect true 可编辑 false 不可编辑
     */
    public void setIsFocusableDrawRect(boolean focusableDrawRect) {
        // Redraw so the frame appears or disappears at once.
        this.focusableDrawRect = focusableDrawRect;
        invalidate();
    }

    private void resizeLeft(int changeto) {
        // The one-character floor is tested on the width before this move's offset is applied;
        // when the frame is already narrower, leftBound snaps to one character width left of
        // rightBound and the offset is not applied.
        if (rightBound - leftBound < measureTextWidth("证")) {
            leftBound = (int) (rightBound - measureTextWidth("证"));
        } else {
            leftBound += changeto;
        }
    }

    private void resizeRight(int changeto) {
        // Same floor as resizeLeft, but rightBound is moved to one character width right of
        // leftBound.
        if (rightBound - leftBound < measureTextWidth("证")) {
            rightBound = (int) (leftBound + measureTextWidth("证"));
        } else {
            rightBound += changeto;
        }
    }

    private void resizeTop(int changeto) {
        // Top may sit at most one padding above the parent's top, and the content height (frame
        // minus both paddings) is kept at least minSize by raising top again.
        topBound += changeto;

        if (topBound < -padding) {
            topBound = -padding;
        }

        if (bottomBound - topBound - padding * 2 < minSize) {
            topBound = bottomBound - padding * 2 - minSize;
        }
    }

    private void resizeBottom(int changeto) {
        // Content height is kept at least minSize by pushing bottom down.
        bottomBound += changeto;

        if (bottomBound - topBound - padding * 2 < minSize) {
            bottomBound = topBound + padding * 2 + minSize;
        }
    }

    protected void onDragMove(View v, MotionEvent event) {

        // Delta since the last processed event, in raw screen pixels.
        int offsetX = (int) event.getRawX() - downX;
        int offsetY = (int) event.getRawY() - downY;

        // Top, bottom, top-right, bottom-left and middle translate the frame; left and right
        // change only its width; bottom-right scales the text.
        switch (touchMode) {
            case MODE_TOP:
            case MODE_BOTTOM:
            case MODE_TOP_RIGHT:
            case MODE_BOTTOM_LEFT:
            case MODE_MOVE:
                moveInBounds(v, offsetX, offsetY);
                break;
            case MODE_LEFT:
                resizeLeft(offsetX);
                break;
            case MODE_RIGHT:
                resizeRight(offsetX);
                break;
            case MODE_BOTTOM_RIGHT:
                rotateAndScale(v, event.getX(), event.getY(), downX, downY,
                        event.getRawX(), event.getY());
                break;
        }

        v.layout(leftBound, topBound, rightBound, bottomBound);
        // A translation pins the height to the frame while ems mode is on (textWidthEms not 0), so
        // onMeasure keeps it; resizing or scaling lets the height follow the text again.
        if (touchMode == MODE_BOTTOM || touchMode == MODE_TOP
                || touchMode == MODE_TOP_RIGHT || touchMode == MODE_BOTTOM_LEFT
                || touchMode == MODE_MOVE) {
            if (textWidthEms == 0) {
                isFixedHeightFlag = false;
            } else {
                isFixedHeightFlag = true;
            }
        } else {
            isFixedHeightFlag = false;
        }
        updateLayoutParams();
        // Rebase for the next move event.
        downX = (int) event.getRawX();
        downY = (int) event.getRawY();
    }

    protected int getTouchArea(View v, int x, int y) {
        // An 80 px band along each edge in view-local coordinates; corners are tested first so
        // they win where two bands overlap. Example: a 300x200 view touched at (290, 190) leaves
        // 10 px to the right and bottom edges and returns MODE_BOTTOM_RIGHT.
        final int margin = 80;
        // Only the view size matters; left and top cancel out.
        int left = v.getLeft();
        int right = v.getRight();
        int bottom = v.getBottom();
        int top = v.getTop();

        if (x < margin && y < margin) {
            return MODE_TOP_LEFT;
        } else if (y < margin && right - left - x < margin) {
            return MODE_TOP_RIGHT;
        } else if (x < margin && bottom - top - y < margin) {
            return MODE_BOTTOM_LEFT;
        } else if (right - left - x < margin && bottom - top - y < margin) {
            return MODE_BOTTOM_RIGHT;
        } else if (x < margin) {
            return MODE_LEFT;
        } else if (y < margin) {
            return MODE_TOP;
        } else if (right - left - x < margin) {
            return MODE_RIGHT;
        } else if (bottom - top - y < margin) {
            return MODE_BOTTOM;
        }
        return MODE_MOVE;
    }

    private void moveInBounds(View v, int offsetX, int offsetY) {
        // Clamps so at most half the view goes past the parent's left and top edges and its right
        // and bottom edges stay within half a view beyond centerX and centerY. Example: a 200-wide
        // view moved to left -150 is clamped to left -100, right 100.
        int left = v.getLeft() + offsetX;
        int top = v.getTop() + offsetY;

        int right = rightBound + offsetX;
        int bottom = bottomBound + offsetY;

        if (left < -(v.getWidth() / 2)) {
            left = -(v.getWidth() / 2);
            right = left + v.getWidth();
        }

        if (right > centerX + (v.getWidth() / 2)) {
            right = centerX + (v.getWidth() / 2);
            left = right - v.getWidth();
        }

        if (top < -(v.getHeight() / 2)) {
            top = -(v.getHeight() / 2);
            bottom = top + v.getHeight();
        }

        if (bottom > centerY + (v.getHeight() / 2)) {
            bottom = centerY + (v.getHeight() / 2);
            top = bottom - v.getHeight();
        }

        // Each clamp moves the opposite edge too, so the frame size is kept.
        leftBound = left;
        topBound = top;
        rightBound = right;
        bottomBound = bottom;
    }


    float scaleX = 1;

    /**
     * 按比例缩放文字并更新边界
     */
    public void scaleTextSize(float scroll, View v) {
        // Shrinking runs only while the text size is above 35 px and growing only while below 200
        // px, tested before multiplying, so one step can end past a limit: 190 px times 1.1 gives
        // 209 px. A factor of exactly 1 changes nothing.
        if (scroll < 1) {
            if (getTextSize() > 35) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * scroll);
                RectF rect = new RectF();
                // The shift binds after the addition, so this is the midpoint (left + right) / 2.
                float centerX = v.getLeft() + v.getRight() >> 1;
                float centerY = v.getTop() + v.getBottom() >> 1;
                rect.set(centerX, centerY, centerX, centerY);
                // Rebuilds the current frame from its centre and measured size, then scales it
                // about that centre. Example: left 100, right 300, measured width 200 and factor
                // 1.1 give 90 to 310.
                rect.inset(-(v.getMeasuredWidth() >> 1),
                        -(v.getMeasuredHeight() >> 1));
                scaleMatrix.setScale(scroll, scroll, rect.centerX(),
                        rect.centerY());
                scaleMatrix.mapRect(rect);

                Rect newLocation = new Rect();
                // The rounded result becomes the new frame; the caller must lay the view out from
                // it.
                rect.round(newLocation);
                leftBound = newLocation.left;
                topBound = newLocation.top;
                rightBound = newLocation.right;
                bottomBound = newLocation.bottom;
            }
        } else if (scroll > 1) {
            if (getTextSize() < 200f) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * scroll);
                RectF rect = new RectF();
                float centerX = v.getLeft() + v.getRight() >> 1;
                float centerY = v.getTop() + v.getBottom() >> 1;
                rect.set(centerX, centerY, centerX, centerY);
                rect.inset(-(v.getMeasuredWidth() >> 1),
                        -(v.getMeasuredHeight() >> 1));
                scaleMatrix.setScale(scroll, scroll, rect.centerX(),
                        rect.centerY());
                scaleMatrix.mapRect(rect);

                Rect newLocation = new Rect();
                rect.round(newLocation);
                leftBound = newLocation.left;
                topBound = newLocation.top;
                rightBound = newLocation.right;
                bottomBound = newLocation.bottom;
            }

        }
    }

    /**
     * 测量文字宽度
     */
    public float measureTextWidth(String strTxt) {
        // A fresh Paint gets only the text size, so this view's typeface and style do not change
        // the width.
        Paint p = new Paint();
        p.setTextSize(getTextSize());
        return p.measureText(strTxt);
    }


    /**
     * 測量文字的高度
     *
     * @return 文字的高度
     */
    public int measureTextHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize((fontSize));
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height from the font's top to its descent, rounded up, plus the font size again.
        return (int) (Math.ceil(fm.descent - fm.top) + fontSize);
    }


    private void updateLayoutParams() {
        // The parent must use RelativeLayout.LayoutParams or this cast throws. Margins place the
        // view and width follows the frame; height is not set here, so onMeasure decides it.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.leftMargin = leftBound;
        lp.topMargin = topBound;
        lp.width = rightBound - leftBound;
        setLayoutParams(lp);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Two pointers mean pinch scaling; one pointer means listener notification and focus
        // switching.
        if (event.getPointerCount() == 2) {
            int pureaction = event.getAction();
            @SuppressLint("WrongConstant") int action = pureaction & event.getActionMasked();
            /** 处理多点触摸 **/
            switch (action) {
                //多点触摸
                case MotionEvent.ACTION_POINTER_DOWN:
                    isZooming = true;
                    // Starting finger distance for the pinch.
                    previousDistance = (float) pointDistance(event.getX(0), event.getY(0),
                            event.getX(1), event.getY(1));
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 2) {
                        float newDistance = (float) pointDistance(event.getX(0), event.getY(0),
                                event.getX(1), event.getY(1));
                        // A zero starting distance gives factor 1, which scaleTextSize ignores.
                        float sc = previousDistance != 0 ? (newDistance / previousDistance) : 1;
                        scaleTextSize(sc, this);

                        previousDistance = newDistance;
                        // Apply the scaled frame at once and store it as margins so the next
                        // layout pass keeps it.
                        layout(leftBound, topBound, rightBound, bottomBound);
                        updateLayoutParams();
                    }
                    break;
                //多点松开
                case MotionEvent.ACTION_POINTER_UP:
                    isZooming = false;
                    // The remaining finger becomes the drag reference, as in ZoomImageView.
                    int keep = event.getActionIndex() == 0 ? 1 : 0;
                    // getRawX minus getX is the offset between raw and local coordinates, so
                    // adding the kept finger's local x gives that finger's raw x, and onDragMove
                    // continues from it without a jump.
                    downX = (int) (event.getRawX() - event.getX() + event.getX(keep));
                    downY = (int) (event.getRawY() - event.getY() + event.getY(keep));
                    // Reseeds the bottom-right scaling distance from the remaining finger.
                    pivotDistance = pointDistance(getPivotX(), getPivotY(), event.getX(keep), event.getY(keep));
                    break;
                case MotionEvent.ACTION_UP:
                    isZooming = false;
                    break;
            }
        } else {
            // Called for every single-pointer event, moves included.
            listener.onViewTouched(this);

            // While unfocused, the first down only turns the frame on and is consumed, so the
            // TextView does not get it.
            if (focusableDrawRect == false
                    && event.getAction() == MotionEvent.ACTION_DOWN) {
                setIsFocusableDrawRect(true);
                invalidate();
                return true;
            }
        }
        // When the frame is hidden, the event is not passed to the TextView and false is returned.
        return isDrawRect() ? super.onTouchEvent(event) : false;
    }

    public boolean isDrawRect() {
        return focusableDrawRect;
    }

    public void setDrawRect(boolean f) {
        // Unlike setIsFocusableDrawRect, this does not redraw.
        focusableDrawRect = f;
    }

    /**
     * 设置文字重心 0居左，1居中，2居右
     */
    public void setTextGravaity(int gravatyId) {
        this.gravity = gravatyId;
        // Any value other than 0 or 1 aligns right.
        if (gravatyId == 0) {
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if (gravatyId == 1) {
            setGravity(Gravity.CENTER);
        } else {
            setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * 获取文字重心 0居左，1居中，2居右
     */
    public int getGravaity() {
        return gravity;
    }

    public void setTextString(String string) {
        setText(string);
        // Releasing the fixed height lets the new text's height be measured; the frame's left, top
        // and right are kept.
        isFixedHeightFlag = false;
        this.layout(leftBound, topBound, rightBound, bottomBound);
        updateLayoutParams();
    }

    /**
     * 设置字体
     */
    public void setTextTypeface(int typeface) {
        this.typefaceStyle = typeface;
        setTypeface(Typeface.SANS_SERIF, typefaceStyle);
    }

    /**
     * 获取字体
     */
    public int getTxtTypeface() {
        return typefaceStyle;
    }

    /**
     * 设置字色
     */
    public void setZoomTextColor(int textColor) {
        this.textColor = textColor;
        setTextColor(textColor);
    }

    /**
     * 获取字色
     */
    public int getTxtColor() {
        return textColor;
    }

    public void setTextwidth(int widthEms) {
        this.textWidthEms = widthEms;
        // Non-zero restores the stored wide width, measured once from the text if nothing is
        // stored; zero saves the current width and shrinks to one reference character plus an icon
        // and 10 px. Example: a 300 px frame set to 0 stores 300, and a later non-zero call gives
        // back 300.
        if (widthEms != 0) {

            if (this.textWidth == 0)
                this.textWidth = (int) measureTextWidth(getText().toString()) + bitmapWidth + 10 + AppUtil.INSTANCE.dpToPx(30);
            rightBound = leftBound + textWidth;
            isFixedHeightFlag = false;
            this.layout(leftBound, topBound, rightBound, bottomBound);
            updateLayoutParams();
        } else {
            textWidth = rightBound - leftBound;
            rightBound = leftBound + (int) (measureTextWidth("证") + bitmapWidth + 10);
            isFixedHeightFlag = false;
            this.layout(leftBound, topBound, rightBound, bottomBound);
            updateLayoutParams();
        }
    }

    public void setWidthEms(int Ems) {
        this.textWidthEms = Ems;
        // Only the mode and rightBound change; no layout is requested, and the width is not added
        // to leftBound.
        rightBound = (int) (measureTextWidth("证") + bitmapWidth + 10);
    }

    public int getWidthEms() {
        return textWidthEms;
    }

    public void setCenter(int x, int y) {
        // Limits read by moveInBounds for the frame's right and bottom edges.
        this.centerX = x;
        this.centerY = y;
    }

}
