/*
 * Shows a background bitmap moved by one matrix, with TextView stickers painted into a working
 * copy of that bitmap. The add methods store each TextView with its own Canvas and rectangle in an
 * insertion-ordered map. onDraw copies the background again on every frame, draws each sticker
 * into that copy, then paints it through markMatrix with a border and three corner icons.
 * onTouchEvent changes markMatrix to pan, rotate and scale, and hit-tests the icons against
 * cornerPoints, which only onDraw refreshes, so touches act on the last drawn frame.
 * setBackgroundBitmap must get a non-null bitmap before the first touch or draw, because it
 * creates the matrix, corners and bounds.
 */
package com.cymezo.idpicture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;

import com.cymezo.idpicture.R;

import java.util.LinkedHashMap;

/**
 * Text stickers on a background bitmap.
 *
 * TextView stickers are added via {@link #addTextView(TextView, float, float, float, float, boolean, int)}
 * and rendered by drawing them into a working copy of the background bitmap.
 *
 * Gestures:
 * - Single finger on the adjust icon: rotate and scale around {@link #centerPoint}.
 * - Single finger inside the image: pan with {@link Matrix#postTranslate}.
 * - Two fingers: the change in finger distance scales, the angle between the finger vectors rotates.
 */
public class StickerTextView extends View {

    private String TAG = "StickerView";

    /**
     * Upper cap on scaleFactor, inclusive. A step that would take the product above 10 is skipped,
     * not clamped.
     */
    public static final float maxScale = 10;
    /**
     * Lower bound, exclusive. Every step ratio is a distance divided by a distance and is never
     * negative, so this only rejects a step that would make the product zero.
     */
    public static final float minScale = 0;
    private Bitmap backgroundBitmap;
    private Bitmap workingBitmap;    /* Copy of the background that the text stickers are drawn onto. */
    private Bitmap adjustIcon;       /* Bottom-right corner: scale and rotate. */
    private Bitmap deleteIcon;       /* Top-left corner: delete. */
    private Bitmap addIcon;          /* Top-right corner: add. */
    private Matrix markMatrix;       /* Transform of the background and its stickers on screen. */
    private PointF centerPoint = new PointF(); /* Pivot for single-finger scale and rotate. */
    /**
     * Stored as pairs: [0,1] top-left, [2,3] top-right, [4,5] bottom-right, [6,7] bottom-left,
     * [8,9] center. The border drawing and the icon hit tests index the mapped copy by these
     * positions.
     */
    private float[] initialCorners;  /* Four corners and center of the bitmap, in bitmap space. */
    private float[] cornerPoints;    /* initialCorners mapped by markMatrix; corners are the icon centers. */
    private RectF iconBounds;        /* Bitmap bounds in bitmap space. */
    private RectF viewBounds;        /* iconBounds mapped by markMatrix. */
    private RectF measuredBounds;      /* Bounds of this view, created on the first touch. */
    private Paint borderPaint;
    private Paint shadowPaint;
    private DisplayMetrics displayMetrics;      /* Screen size, used to center the bitmap. */
    private boolean moved;           /* Mark was dragged since ACTION_DOWN. */
    private boolean drawBorder = true;  /* Whether the border and control icons are drawn. */
    private float touchStartX, touchStartY; /* Latest single-finger position; used for pan delta. */
    /**
     * Starts at 1 and is multiplied by every accepted step, from both the one-finger and the
     * two-finger paths. setBackgroundBitmap does not reset it.
     */
    private float scaleFactor = 1.0f;         /* Cumulative factor applied to the mark (see maxScale/minScale). */
    private float deleteIconWidth, deleteIconHeight;
    private float addIconWidth, addIconHeight;
    private float adjustIconWidth, adjustIconHeight;
    private boolean touchDown;          /* Single-finger drag started inside the image. */
    private boolean scaling;            /* True while 1-finger on adjustIcon or 2-finger pinch; drives scale+rotate vs translate. */
    private boolean editing = false;    /* Touch went down on the delete icon. */
    /**
     * Pre-incremented before each put, so the first sticker gets key 1 and keys are not reused.
     */
    private int stickerIdSeq;             /* Last id given to a text sticker. */
    /**
     * At the previous multi-touch event, the start pair holds pointer 1 and the last pair holds
     * pointer 0. Together they give the finger vector that the next move compares against.
     */
    private float pinchStartX, pinchStartY;
    private float pinchLastX, pinchLastY;
    private OnStickerTextTouchListener touchListener;

    /**
     * Sum of the signed two-finger rotation angles. One-finger rotation on the adjust icon does
     * not add to it.
     */
    private float rotationDegrees = 0.0f;


    /**
     * Text stickers in insertion order
     */
    private LinkedHashMap<Integer, TextDrawParams> stickerItems = new LinkedHashMap<Integer, TextDrawParams>();

    public StickerTextView(Context context) {
        this(context, null);
    }

    public StickerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here, so the icons and paints are loaded once per instance.
     * The third argument is passed on as the default style attribute.
     */
    public StickerTextView(Context context, AttributeSet attrs, int defTextList) {
        super(context, attrs, defTextList);

        initResources();
    }

    /**
     * Load icons and paints, and cache the icon sizes for hit tests.
     */
    private void initResources() {
        // Besides the border, this paint also draws the main bitmap in onDraw. The stroke is 4 px,
        // not scaled by density.
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setFilterBitmap(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4f);
        borderPaint.setColor(Color.WHITE);

        displayMetrics = getResources().getDisplayMetrics();

        // Copying borderPaint keeps the stroke style and width. Only the color and a 2 dp shadow
        // are added.
        shadowPaint = new Paint(borderPaint);
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setShadowLayer(dpToPx(2), 0, 0, Color.parseColor("#33000000"));

        // Sizes are the decoded bitmap pixels. Each hit box is this size, centered on its mapped
        // corner, which matches where onDraw places the icon.
        adjustIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_img_adjust);
        adjustIconWidth = adjustIcon.getWidth();
        adjustIconHeight = adjustIcon.getHeight();

        addIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_img_add);
        addIconWidth = addIcon.getWidth();
        addIconHeight = addIcon.getHeight();

        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_img_delete);
        deleteIconWidth = deleteIcon.getWidth();
        deleteIconHeight = deleteIcon.getHeight();
    }

    public void setOnStickerTextTouchListener(OnStickerTextTouchListener onStickerTextTouchListener) {
        this.touchListener = onStickerTextTouchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * No child layout happens here. The add methods position the sticker TextViews directly
     * through setLeft, setTop, setRight and setBottom.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
     }

    /**
     * Returns the live matrix, or null before a background is set. Changes a caller makes show up
     * on the next draw.
     */
    public Matrix getMarkMatrix() {
        return markMatrix;
    }

    /**
     * Keep the background, make a working copy of it and center it on the screen.
     */
    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        // With null, only workingBitmap is cleared. The old backgroundBitmap, matrix and corners
        // stay, but onDraw skips drawing because workingBitmap is null.
        if (null != backgroundBitmap) {
            this.backgroundBitmap = backgroundBitmap;
            // A mutable ARGB_8888 copy lets text be drawn into it while backgroundBitmap stays
            // untouched.
            workingBitmap = this.backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            workingBitmap = backgroundBitmap;
        }

        // Goes through the override below, which also posts a redraw.
        setFocusable(true);

        try {
            if (workingBitmap != null) {
                float bitmapWidth = workingBitmap.getWidth();
                float bitmapHeight = workingBitmap.getHeight();

                //Bitmap space
                initialCorners = new float[]{0, 0,
                        bitmapWidth, 0,
                        bitmapWidth, bitmapHeight,
                        0, bitmapHeight,
                        bitmapWidth / 2, bitmapHeight / 2};
                // Ten floats hold the five mapped points from initialCorners.
                cornerPoints = new float[10];

                iconBounds = new RectF(0, 0, bitmapWidth, bitmapHeight);
                viewBounds = new RectF();

                markMatrix = new Matrix();
                // A new matrix drops any pan, rotate or scale from the previous background. It
                // centers on the screen, not the view: a 1080x1920 screen and a 600x800 bitmap
                // give a translation of (240, 560).
                markMatrix.postTranslate((displayMetrics.widthPixels - bitmapWidth) / 2, (displayMetrics.heightPixels - bitmapHeight) / 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // postInvalidate can be called from any thread and schedules onDraw.
        postInvalidate();
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        postInvalidate();
    }

    /**
     * Hides or shows the border and the three icons. invalidate has to run on the UI thread.
     */
    public void setShowDrawController(boolean showDrawController) {
        this.drawBorder = showDrawController;

        invalidate();
    }

    /**
     * Map the corners into {@link #cornerPoints}, draw every text sticker into a fresh copy of the
     * background, then draw the result through {@link #markMatrix} and the border and icons when
     * {@link #drawBorder} is true.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // setBackgroundBitmap creates both of these together, so a non-null workingBitmap here
        // means a background has been set.
        if (workingBitmap != null && null != markMatrix) {
            // This is the only place cornerPoints and viewBounds are refreshed. The touch hit
            // tests read whatever was mapped here on the last frame.
            markMatrix.mapPoints(cornerPoints, initialCorners);
            markMatrix.mapRect(viewBounds, iconBounds);

            // A fresh copy on each frame means a sticker that moved or changed leaves no old
            // pixels behind. The cost is one full bitmap copy per draw.
            workingBitmap = this.backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);

            for (Integer id : stickerItems.keySet()) {
                TextDrawParams drawParams = stickerItems.get(id);
                // Sticker position and size are in bitmap pixels, taken from the TextView's frame
                // as set by the add methods.
                int left = drawParams.getTextView().getLeft();
                int top = drawParams.getTextView().getTop();
                int right = drawParams.getTextView().getRight();
                int bottom = drawParams.getTextView().getBottom();
                float[] frestcoord = new float[8];
                float[] morecoord = null;
                // For a TextView with empty text, the stored rectangle is used instead of the
                // view's frame.
                if (TextUtils.isEmpty(drawParams.getTextView().getText())) {
                    RectF rf = drawParams.getRect();
                    morecoord = new float[]{
                            rf.left, rf.top,         //rect left-top point
                            rf.right, rf.top,          //rect right-top point
                            rf.right, rf.bottom,   //rect right-bottom point
                            rf.left, rf.bottom,   //rect left-bottom point
                    };
                } else {
                    morecoord = new float[]{
                            left, top,         //rect left-top point
                            right, top,          //rect right-top point
                            right, bottom,   //rect right-bottom point
                            left, bottom,   //rect left-bottom point
                    };
                }
                markMatrix.mapPoints(frestcoord,morecoord);
                // The copy was just replaced, so each sticker's canvas has to be rebound to the
                // new bitmap before drawing.
                drawParams.getCanvas().setBitmap(workingBitmap);
                // Moves the canvas origin to the sticker's top-left, so the TextView, which draws
                // from its own (0,0), lands at its frame position in the bitmap.
                drawParams.getCanvas().translate(left, top);
                // The draw filter clears no flags and adds anti-aliasing and bitmap filtering to
                // every paint the TextView uses.
                drawParams.getCanvas().setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                drawParams.getTextView().draw(drawParams.getCanvas());
            }

            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // The stickers are baked into workingBitmap, so they pan, rotate and scale together
            // with the background through this one matrix.
            canvas.drawBitmap(workingBitmap, markMatrix, borderPaint);

            if (drawBorder) {
                // The four edges run top, right, bottom and left between the mapped corners, so
                // the border follows rotation.
                canvas.drawLine(cornerPoints[0], cornerPoints[1], cornerPoints[2], cornerPoints[3], shadowPaint);
                canvas.drawLine(cornerPoints[2], cornerPoints[3], cornerPoints[4], cornerPoints[5], shadowPaint);
                canvas.drawLine(cornerPoints[4], cornerPoints[5], cornerPoints[6], cornerPoints[7], shadowPaint);
                canvas.drawLine(cornerPoints[6], cornerPoints[7], cornerPoints[0], cornerPoints[1], shadowPaint);

                // Adjust sits on the bottom-right, add on the top-right and delete on the
                // top-left. Each is centered on its corner.
                canvas.drawBitmap(adjustIcon, cornerPoints[4] - adjustIconWidth / 2, cornerPoints[5] - adjustIconHeight / 2, shadowPaint);

                canvas.drawBitmap(addIcon, cornerPoints[2] - addIconWidth / 2, cornerPoints[3] - addIconHeight / 2, shadowPaint);

                canvas.drawBitmap(deleteIcon, cornerPoints[0] - deleteIconWidth / 2, cornerPoints[1] - deleteIconHeight / 2, shadowPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fires on every event, including each move, before any hit test.
        if (touchListener != null) {
            touchListener.onTouchStarted(this);
        }

        // Sized once from the measured dimensions at the first touch and kept after that.
        if (measuredBounds == null) {
            measuredBounds = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }

        // One pointer means an icon action, a drag-rotate-scale or a pan. Two or more go to the
        // pinch branch below.
        if (event.getPointerCount() == 1) {
            float x = event.getX();
            float y = event.getY();

            switch (MotionEventCompat.getActionMasked(event)) {
                case MotionEvent.ACTION_DOWN:
                    // Checked in this order: adjust, delete, add, then the image body. A point
                    // where an icon overlaps the body counts as the icon.
                    if (isInAdjustArea(x, y)) {
                        scaling = true;
                        touchStartY = y;
                        touchStartX = x;

                        // The pivot is fixed here for the whole one-finger adjust drag.
                        updateCenterPoint(x, y);
                    } else if (isInDeleteArea(x, y)) {
                        // Only marks the press. The delete callback fires on ACTION_UP if the
                        // finger is still on the icon.
                        editing = true;
                    } else if (isInAddArea(x, y)) {
                        if (null != touchListener) {
                            // Fires as soon as the finger goes down on the add icon, not on
                            // release.
                            touchListener.onAdjustRequested(this);
                        }
                    } else if (viewBounds.contains(x, y)) {
                        setShowDrawController(true);

                        touchStartY = y;
                        touchStartX = x;

                        touchDown = true;
                        moved = false;

                        // Every sticker under the finger is reported, so overlapping stickers each
                        // fire onItemTouched, in insertion order. mapRect gives the axis-aligned
                        // box of the mapped rectangle, so a rotated sticker's hit area is larger
                        // than the sticker.
                        for (Integer id : stickerItems.keySet()) {
                            TextDrawParams drawParams = stickerItems.get(id);
                            int left = drawParams.getTextView().getLeft();
                            int top = drawParams.getTextView().getTop();
                            int right = drawParams.getTextView().getRight();
                            int bottom = drawParams.getTextView().getBottom();
                            RectF itemRect = null;
                            if (TextUtils.isEmpty(drawParams.getTextView().getText())) {
                                itemRect = drawParams.getRect();
                            } else {
                                itemRect = new RectF(left, top, right, bottom);
                            }
                            RectF calculateRect = new RectF();
                            markMatrix.mapRect(calculateRect, itemRect);
                            if (calculateRect.contains(x, y)) {
                                if (null != touchListener) {
                                    touchListener.onItemTouched(drawParams);
                                }
                            }
                        }
                    } else {
                        // Returning false on ACTION_DOWN means the view does not consume the
                        // gesture, so the rest of its events are not delivered here.
                        setShowDrawController(false);
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (scaling) {
                        // Rotates by how far the finger's angle around centerPoint changed since
                        // the last event, before scaling.
                        markMatrix.postRotate(getEventRotation(event), centerPoint.x, centerPoint.y);

                        float[] points = cornerPoints;
                        // This is the bottom-right corner from the last onDraw, i.e. the icon
                        // position before this move. With the corner 200 px from the pivot and the
                        // finger 220 px away, scale is 1.1.
                        float posX = points[4];
                        float posY = points[5];

                        float fromCenter = distanceFromCenter(posX, posY);
                        float toCenter = distanceFromCenter(event.getX(), event.getY());
                        float diff = (fromCenter - toCenter);
                        // This is |diff|, so an unchanged distance skips the scale step. If the
                        // corner sits on the pivot, scale becomes infinite, and the range check
                        // below rejects it.
                        float items = (float) Math.sqrt(diff * diff);
                        if (items > 0) {
                            float scale = toCenter / fromCenter;
                            float patch = scale * scaleFactor;

                            // An out-of-range step is dropped whole and scaleFactor stays as it
                            // was. The rotation above has already been applied.
                            if (patch > minScale && patch <= maxScale) {
                                scaleFactor = patch;
                                markMatrix.postScale(scale, scale, centerPoint.x, centerPoint.y);
                            }
                        }

                        invalidate();

                        // Storing the current point makes the next rotation delta incremental,
                        // measured from this event.
                        touchStartX = x;
                        touchStartY = y;

                        invalidate();
                        return true;
                    }

                    // A drag that started on the image body pans by the offset since the last
                    // event.
                    if (touchDown) {
                        float offsetX = x - touchStartX;
                        float offsetY = y - touchStartY;

                        scaling = false;

                        // Latches true once either axis moves at least 0.5 px and stays true until
                        // the next ACTION_DOWN.
                        if (moved || Math.abs(offsetX) >= 0.5f || Math.abs(offsetY) >= 0.5f) {
                            moved = true;
                        }

                        markMatrix.postTranslate(offsetX, offsetY);

                        postInvalidate();

                        touchStartX = x;
                        touchStartY = y;
                        invalidate();
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    scaling = false;

                    // Delete fires only when both the press and the release were on the delete
                    // icon.
                    if (isInDeleteArea(x, y) && editing) {
                        editing = false;
                        notifyDeleteRequested();
                    }
                    // fall through to reset the touch state
                case MotionEvent.ACTION_CANCEL:
                    // Reached on ACTION_UP by fall-through and on ACTION_CANCEL. It clears every
                    // single-finger gesture flag.
                    touchStartX = 0;
                    touchStartY = 0;

                    scaling = false;
                    touchDown = false;

                    editing = false;
                    break;
                default:
                    break;
            }
        } else {
            // Only pointer indices 0 and 1 are read. Any further fingers are ignored.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN: {
                    float firstX = event.getX(0);
                    float secondX = event.getX(1);
                    float firstY = event.getY(0);
                    float secondY = event.getY(1);
                    // The pinch starts if either finger is on the image bounds from the last
                    // frame.
                    if (viewBounds.contains(firstX, firstY) || viewBounds.contains(secondX, secondY)) {
                        setShowDrawController(true);
                    } else {
                        setShowDrawController(false);
                        return false;
                    }

                    scaling = true;

                    // Records the vector from pointer 0 to pointer 1 as the baseline for the first
                    // move.
                    pinchLastX = firstX;
                    pinchLastY = firstY;

                    pinchStartX = secondX;
                    pinchStartY = secondY;
                    break;
                }
                // Lifting any finger ends the pinch. The remaining finger's moves then reach the
                // single-pointer branch with both flags false, so nothing changes until a new
                // press.
                case MotionEvent.ACTION_POINTER_UP:
                    scaling = false;
                    touchDown = false;
                    editing = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    float previousX = event.getX(0);
                    float currentX = event.getX(1);
                    float previousY = event.getY(0);
                    float currentY = event.getY(1);

                    /* Scale by the change in distance between the fingers and rotate by the angle
                     * between the old and the new finger vector, both around the image center. */
                    if (scaling) {
                        // Finger vector at the previous event, from pointer 0 to pointer 1.
                        float widthShift = pinchStartX - pinchLastX;
                        float heightShift = pinchStartY - pinchLastY;

                        // Finger vector at this event.
                        float newWShift = currentX - previousX;
                        float newHShift = currentY - previousY;

                        float depth_ori = (float) Math.sqrt(widthShift * widthShift + heightShift * heightShift);
                        float depth = (float) Math.sqrt(newWShift * newWShift + newHShift * newHShift);

                        float diff = depth_ori - depth;
                        float items = (float) Math.sqrt(diff * diff);

                        if (items > 0) {
                            // The ratio of finger spans is the step. Fingers 100 px apart that
                            // move to 120 px give 1.2, applied around the image center.
                            float scale = depth / depth_ori;
                            float patch = scale * scaleFactor;

                            if (patch > minScale && patch <= maxScale) {
                                scaleFactor = patch;

                                markMatrix.postScale(scale, scale, viewBounds.centerX(), viewBounds.centerY());
                            }

                            // The dot product over both lengths gives the cosine of the turn.
                            // Floating-point rounding can push it just outside the acos domain,
                            // and that event then returns early without storing the new vectors.
                            double cos = (widthShift * newWShift + heightShift * newHShift) / (depth_ori * depth);

                            if (cos > 1 || cos < -1) {
                                return false;
                            }

                            float angle = (float) Math.toDegrees(Math.acos(cos));
                            // The sign of the cross product gives the direction. Old (1,0) to new
                            // (0,1) gives a dot of 0, so 90 degrees, and a cross of 1, so +90,
                            // which postRotate turns clockwise on a y-down screen.
                            float angleDirection = (widthShift * newHShift - newWShift * heightShift) > 0 ? 1 : -1;

                            angle = angleDirection * angle;   // signed rotation angle

                            rotationDegrees += angle;
                            markMatrix.postRotate(angle, viewBounds.centerX(), viewBounds.centerY());

                            invalidate();
                        }

                        // The current vector becomes the baseline, so each move rotates and scales
                        // only by its own change.
                        pinchLastX = previousX;
                        pinchLastY = previousY;

                        pinchStartX = currentX;
                        pinchStartY = currentY;
                    } else {
                        // A multi-pointer move without an active pinch clears all gesture flags.
                        scaling = false;
                        touchDown = false;
                        editing = false;
                    }

                    break;
                }
            }
        }

        // Every event that reaches here is consumed and triggers a redraw.
        invalidate();
        return true;
    }

    // region === sticker ===

    //only for text sticker
    public float measureTextWidth(String text, float textSize) {
        // Null or empty text measures as 0.
        if (text == null || "".equals(text)) {
            return 0;
        }
        // A default Paint with only the size set measures with the default typeface, not the
        // TextView's own, so the width can differ from the TextView's layout.
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        float v = paint.measureText(text);
        return v;
    }

    //only for text sticker
    public float measureTextViewWidth(TextView textView) {
        if (textView == null) {
            return 0;
        }
        // Multiplies by scaleX, so a TextView stretched to 1.5 reports 1.5 times the measured
        // width.
        return measureTextWidth(textView.getText().toString(), textView.getTextSize()) * textView.getScaleX();
    }

    /**
     * All four coordinates are in dp and are converted to px first. At density 2, startX 10
     * becomes 20 px. With isIcon set, the right edge comes from the measured text width, not endX.
     */
    public void addText(TextView theText, float startX, float startY, float endX, float endY, boolean isIcon, int fontSize) {
        startX = dpToPx(startX);
        startY = dpToPx(startY);
        endX = dpToPx(endX);
        endY = dpToPx(endY);

        theText.setLeft((int) startX);
        theText.setTop((int) startY);
        RectF itemRect = null;
        if (isIcon) {
            theText.setRight((int) (measureTextViewWidth(theText) + theText.getLeft()));
            itemRect = new RectF(startX, startY, (int) (measureTextViewWidth(theText) + theText.getLeft()), endY);
        } else {
            theText.setRight((int) endX);
            itemRect = new RectF(startX, startY, endX, endY);
        }
        theText.setBottom((int) endY);
        Canvas textCanvas = new Canvas();
        textCanvas.translate(startX, startY);
        // Binds the canvas to the current working copy. onDraw rebinds it on every frame anyway.
        textCanvas.setBitmap(workingBitmap);

        TextDrawParams drawParams = new TextDrawParams(theText, textCanvas, isIcon, itemRect,fontSize);
        // Pre-increment gives each sticker the next key, which keeps draw and hit-test order the
        // same as insertion order.
        stickerItems.put(++stickerIdSeq, drawParams);

        postInvalidate();
    }

    /**
     * Performs the same steps as addText: dp-to-px conversion, frame setup, the isIcon width rule
     * and storage under the next id.
     */
    public void addTextView(TextView theText, float startX, float startY, float endX, float endY, boolean isIcon, int fontSize) {
        startX = dpToPx(startX);
        startY = dpToPx(startY);
        endX = dpToPx(endX);
        endY = dpToPx(endY);

        theText.setLeft((int) startX);
        theText.setTop((int) startY);
        RectF itemRect = null;
        if (isIcon) {
            theText.setRight((int) (measureTextViewWidth(theText) + theText.getLeft()));
            itemRect = new RectF(startX, startY, (int) (measureTextViewWidth(theText) + theText.getLeft()), endY);
        } else {
            theText.setRight((int) endX);
            itemRect = new RectF(startX, startY, endX, endY);
        }
        theText.setBottom((int) endY);
        Canvas textCanvas = new Canvas();
        textCanvas.translate(startX, startY);
        textCanvas.setBitmap(workingBitmap);

        TextDrawParams drawParams = new TextDrawParams(theText, textCanvas, isIcon, itemRect,fontSize);
        stickerItems.put(++stickerIdSeq, drawParams);

        postInvalidate();
    }

    /**
     * Converts with the current display density: at density 3, 10 dp is 30 px.
     */
    private float dpToPx(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    // region === TouchTool ===

    /**
     * Whether the point, shifted by the mapped image center, lies inside the view bounds.
     */
    private boolean isInsideCenterArea(float x, float y) {
        float[] points = cornerPoints;
        float edgeX = x + points[8];
        float edgeY = y + points[9];

        return measuredBounds.contains(edgeX, edgeY);
    }

    // adjust icon at the bottom-right corner
    private boolean isInAdjustArea(float x, float y) {
        float[] topports = cornerPoints;
        float startX = topports[4];
        float startY = topports[5];

        // An axis-aligned box the size of the icon, centered on the mapped bottom-right corner. It
        // does not rotate with the image.
        RectF rectAdjust = new RectF(startX - adjustIconWidth / 2, startY - adjustIconHeight / 2, startX + adjustIconWidth / 2, startY + adjustIconHeight / 2);
        boolean result = rectAdjust.contains(x, y);
        return result;
    }

    // add icon at the top-right corner
    private boolean isInAddArea(float x, float y) {
        float[] topcopic = cornerPoints;
        float startX = topcopic[2];
        float startY = topcopic[3];

        // Same centered box as the adjust test, on the mapped top-right corner.
        RectF rectBit = new RectF(startX - addIconWidth / 2, startY - addIconHeight / 2, startX + addIconWidth / 2, startY + addIconHeight / 2);
        boolean result = rectBit.contains(x, y);

        return result;
    }

    // delete icon at the top-left corner
    private boolean isInDeleteArea(float x, float y) {
        float[] shopPurchases = cornerPoints;
        float startX = shopPurchases[0];
        float startY = shopPurchases[1];
        // Same centered box, on the mapped top-left corner.
        RectF rectBit = new RectF(startX - deleteIconWidth / 2, startY - deleteIconHeight / 2, startX + deleteIconWidth / 2, startY + deleteIconHeight / 2);
        boolean result = rectBit.contains(x, y);

        return result;
    }

    private float distanceFromCenter(float x, float y) {
        float distanceX = x - centerPoint.x;
        float distanceY = y - centerPoint.y;

        // Plain Euclidean distance in view pixels from the fixed pivot.
        return (float) Math.sqrt((distanceX * distanceX) + (distanceY * distanceY));
    }

    /**
     * Angle in degrees between the last touch position and the current one, seen from {@link #centerPoint}.
     */
    private float getEventRotation(MotionEvent event) {
        float startRotation = angleFromCenter(touchStartX, touchStartY);
        float currentRotation = angleFromCenter(event.getX(), event.getY());

        // The result can jump by 360 across the atan2 seam: going from 179 to -179 gives -358,
        // which as a rotation equals +2 degrees.
        return currentRotation - startRotation;
    }

    /**
     * Angle in degrees of the point relative to {@link #centerPoint}.
     */
    private float angleFromCenter(float x, float y) {
        // atan2 ranges from -180 to 180 degrees. With y pointing down, the angle grows clockwise
        // on screen.
        double angle = Math.atan2(y - centerPoint.y, x - centerPoint.x);
        return (float) Math.toDegrees(angle);
    }

    /**
     * Set {@link #centerPoint} to the midpoint between the mapped bitmap origin and the touch point.
     */
    private void updateCenterPoint(float x, float y){
        float[] values = new float[9];
        markMatrix.getValues(values);
        // Mapping (0,0) leaves only the translation entries, values[2] and values[5]. A
        // translation of (240, 560) and a touch at (840, 1360) put the pivot at (540, 960).
        float originX = values[0] * 0 + values[1] * 0 + values[2];
        float originY = values[3] * 0 + values[4] * 0 + values[5];
        centerPoint.set((originX + x) / 2, (originY + y) / 2);
    }

    // endregion

    private void notifyDeleteRequested() {
        // Does nothing when no listener is set.
        if (null != touchListener) {
            touchListener.onDeleteRequested(this);
        }
    }

    // region === Callback ====
    public interface OnStickerTextTouchListener{
        /**
         * Called when the delete icon is tapped.
         *
         * @param view
         */
        void onDeleteRequested(StickerTextView view);

        /**
         * Called when the add icon is tapped.
         *
         * @param view
         */
        void onAdjustRequested(StickerTextView view);

        /**
         * Called at the start of every touch event.
         *
         * @param view
         */
        void onTouchStarted(StickerTextView view);

        /**
         * Called when a touch goes down on a text sticker.
         *
         * @param drawParams
         */
        void onItemTouched(TextDrawParams drawParams);
    }
    // endregion

}
