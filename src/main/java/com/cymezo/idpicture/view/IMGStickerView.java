/*
 * Abstract sticker frame: a RelativeLayout that wraps a content view made by the subclass, adds
 * three corner buttons, and draws a blue border between them. Layout puts delete at the top-left,
 * add at the top-right and adjust at the bottom-right, and centres the content inside the border.
 * Each touch first calls onAdjust; while the border is hidden, a down only turns it on, and other
 * events go to DragHelper. setScale scales the content view and lays the sticker's own frame out
 * again around its centre, reusing the bounds, matrix and rect scratch objects.
 */
package com.cymezo.idpicture.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cymezo.idpicture.R;
import com.cymezo.idpicture.util.LogUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 贴纸基类
 */
public abstract class IMGStickerView extends RelativeLayout implements View.OnClickListener {
    private final static String TAG = IMGStickerView.class.getSimpleName();
    private final static float STROKE_WIDTH = 3;
    private final static float DEFAULT_SCALE_LIMIT = 4.0f;
    /**
     * Half of ANCHOR_SIZE, so the border and the content edges run through the centres of the 54
     * px corner buttons (27 = 54 / 2).
     */
    private final static int BORDER_INSET = 27;
    private final static int ANCHOR_SIZE = 54;
    private DragHelper dragHelper;
    /*是否绘制贴纸边框*/
    private boolean focusableDrawRect = true;
    /*删除、调整、添加按钮*/
    private ImageView deleteButton, adjustButton, addButton;
    /*主体画面*/
    private View contentView;
    /**
     * Absolute scale of the content view; setScale replaces it and scaleBy multiplies it.
     */
    private float scale = 1;
    /*最大放大倍数*/
    private float maxScale = DEFAULT_SCALE_LIMIT;
    private Paint borderPaint;
    /**
     * Scratch matrix; setScale resets it each call, so scales do not build up across calls.
     */
    private Matrix matrix = new Matrix();
    private RectF bounds = new RectF();
    /**
     * Integer copy of bounds, used as the argument to layout().
     */
    private Rect rect = new Rect();

    public IMGStickerView(Context context) {
        this(context, null);
    }

    public IMGStickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMGStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.parseColor("#2E7DF6"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(STROKE_WIDTH);
        initViews(context);
    }

    /**
     * 初始化各个按钮的点击事件等
     */
    public void initViews(Context context) {
        setBackgroundColor(Color.TRANSPARENT);

        // The content is added first, so it is child 0 and draws under the buttons that follow.
        contentView = createContentView(context);
        addView(contentView, getContentLayoutParams());

        deleteButton = new ImageView(context);
        deleteButton.setImageResource(R.drawable.icon_img_delete);
        addView(deleteButton, getAnchorLayoutParams());
        deleteButton.setOnClickListener(this);

        adjustButton = new ImageView(context);
        adjustButton.setImageResource(R.drawable.icon_img_adjust);
        addView(adjustButton, getAnchorLayoutParams());

        addButton = new ImageView(context);
        addButton.setImageResource(R.drawable.icon_img_add);
        addView(addButton, getAnchorLayoutParams());

        // The instance is not stored, and the adjust button gets no click listener here, so
        // onClick never sees it; its handling is left to AnchorController.
        new AnchorController(this, adjustButton);

        dragHelper = new DragHelper(this);
    }

    @Override
    public void draw(Canvas canvas) {
        // The border is stroked after super.draw, so it lies over the content and the buttons.
        super.draw(canvas);
        if (focusableDrawRect)
            canvas.drawRect(BORDER_INSET, BORDER_INSET, getWidth() - BORDER_INSET, getHeight() - BORDER_INSET, borderPaint);
    }

    /*控件点击事件，删除和添加*/
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v == deleteButton) {
            onDelete();
        } else if (v == addButton) {
            onAdd();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /*删除控件*/
    public abstract void onDelete();

    /*添加控件*/
    public abstract void onAdd();


    /**
     * 每次触摸事件开始时调用
     */
    public abstract void onAdjust();

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LogUtil.d(l + ":" + t + ":" + r + ":" + b);
        // Keeps the frame in parent coordinates; setScale later rebuilds bounds from
        // getLeft/getTop/getRight/getBottom.
        bounds.set(l, t, r, b);
        if (getChildCount() == 0) return;
        // Children get local coordinates, so the sticker's width is r - l and its height is b - t,
        // not r and b.
        deleteButton.layout(0, 0, ANCHOR_SIZE, ANCHOR_SIZE);
        adjustButton.layout(r - l - ANCHOR_SIZE, b - t - ANCHOR_SIZE, r - l, b - t);
        addButton.layout(r - l - ANCHOR_SIZE, 0, r - l, ANCHOR_SIZE);

        // Example: a 200x100 frame with 200x100 content gives cl=100, ct=50, cw=100, ch=50, so the
        // content is laid at (27,27,173,73), inside the border.
        int cl = (r - l) >> 1;
        int ct = (b - t) >> 1;
        int cw = contentView.getMeasuredWidth() >> 1;
        int ch = contentView.getMeasuredHeight() >> 1;
        contentView.layout(cl - cw + BORDER_INSET, ct - ch + BORDER_INSET, cl + cw - BORDER_INSET, ct + ch - BORDER_INSET);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        LogUtil.d(":onMeasure");

        int w = 0, h = 0;

        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v.getVisibility() != GONE) {
                v.measure(widthMeasureSpec, heightMeasureSpec);
                // The size is the largest scaled child, so a content of 100x40 at scale 2 makes
                // the sticker 200x80. Visible anchors keep it at least 54x54.
                w = Math.round(Math.max(w, v.getMeasuredWidth() * v.getScaleX()));
                h = Math.round(Math.max(h, v.getMeasuredHeight() * v.getScaleY()));
            }
        }
        setMeasuredDimension(w, h);
    }

    private ViewGroup.LayoutParams getAnchorLayoutParams() {
        return new ViewGroup.LayoutParams(ANCHOR_SIZE, ANCHOR_SIZE);
    }

    private RelativeLayout.LayoutParams getContentLayoutParams() {
        return new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        onAdjust();
        // A tap on a sticker whose border is hidden only selects it. The down is consumed so that
        // no drag starts.
        if (!focusableDrawRect && event.getAction() == MotionEvent.ACTION_DOWN) {
            setIsFocusableDrawRect(true);
            return true;
        }
        boolean ret = dragHelper.handleTouch(this, event);
        // With the border off, this returns false and super.onTouchEvent is not called. Otherwise
        // the result is true if either super or DragHelper handled the event.
        return focusableDrawRect && (super.onTouchEvent(event) | ret);
    }


    /*设置缩放比例*/
    public void setScale(float scale) {
        this.scale = scale;
        LogUtil.d("scale" + scale);
        contentView.setScaleX(scale);
        contentView.setScaleY(scale);
        final int l = getLeft();
        final int t = getTop();
        final int r = getRight();
        final int b = getBottom();
        // `+` binds tighter than `>>`, so this is (l + r) / 2, the centre of the current frame in
        // parent coordinates.
        int cx = l + r >> 1;
        int cy = t + b >> 1;
        bounds.set(cx, cy, cx, cy);
        LogUtil.d("scale" + contentView.getMeasuredWidth() + ":" + contentView.getMeasuredHeight());
        // The box is built from the content's unscaled measured size around the centre, and the
        // matrix then scales it about that centre. Example: a frame at (100,100,300,200) with
        // 200x100 content at scale 2 becomes (0,50,400,250).
        bounds.inset(-(contentView.getMeasuredWidth() >> 1), -(contentView.getMeasuredHeight() >> 1));
        this.matrix.setScale(this.scale, this.scale, bounds.centerX(), bounds.centerY());
        matrix.mapRect(bounds);
        bounds.round(rect);
        // Sets the sticker's frame directly, which calls onLayout and re-centres the content and
        // the anchors.
        layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    /*获取缩放比例*/
    public float getScale() {
        return scale;
    }

    /*设置是否绘制边界*/
    public void setIsFocusableDrawRect(boolean value) {
        this.focusableDrawRect = value;
    }

    /*是否绘制边界*/
    public boolean isFocusableDrawRect() {
        return focusableDrawRect;
    }

    /*缩放*/
    public void scaleBy(float mul) {
        // Multiplies the current scale: at 1.5, scaleBy(2) sets 3.
        setScale(getScale() * mul);
    }

    /*主体内容*/
    public abstract View createContentView(Context context);
}
