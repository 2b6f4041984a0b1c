/*
 * A `FrameLayout` that paints a rounded, shadowed card behind its children. Attributes supply the
 * corner radius, colours, per-side padding and shadow offset and blur. The padding becomes the
 * view's own padding, so children sit inside the card, while the space outside the card leaves
 * room for the shadow. `dispatchDraw` paints the card, then lets the children draw on top.
 */
package com.cymezo.idpicture.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cymezo.idpicture.R;

public class ShadowViewCard extends FrameLayout {
    /**
     * Padding, spread and offset defaults are in dp and go through `dpToPx`. The corner-radius
     * default is used directly as pixels.
     */
    private static final int DEFAULT_PADDING_LEFT = 5;
    private static final int DEFAULT_PADDING_BOTTOM = 5;
    private static final int DEFAULT_PADDING_RIGHT = 5;
    private static final int DEFAULT_PADDING_TOP = 5;
    private static final int DEFAULT_CORNER_RADIUS = 0;
    /**
     * These hold colour resource IDs, not colours; they are resolved through
     * `getResources().getColor`.
     */
    private static final int DEFAULT_BACKGROUND_COLOR = R.color.Accent;
    private static final int DEFAULT_SHADOW_RADIUS = 10;
    private static final int DEFAULT_SPREAD = 0;
    private static final int DEFAULT_SHADOW_COLOR = R.color.Accent;
    private static final int DEFAULT_SHADOW_OFFSET = 1;

    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int backgroundColor;
    private int paddingBottom;
    private int cornerRadius;
    private int shadowRadius;
    private int shadowOffset;
    private int shadowSpread;
    private int shadowColor;

    public ShadowViewCard(Context context) {
        this(context, null);
    }

    public ShadowViewCard(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public ShadowViewCard(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        initAttributes(context, attr);
    }

    private void initAttributes(Context context, AttributeSet attr) {
        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.ShadowViewCard);

        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.ShadowViewCard_card_cornerRadius, DEFAULT_CORNER_RADIUS);
        shadowColor = typedArray.getColor(R.styleable.ShadowViewCard_card_shadowColor, getResources().getColor(DEFAULT_SHADOW_COLOR));
        backgroundColor = typedArray.getColor(R.styleable.ShadowViewCard_card_backgroundColor, getResources().getColor(DEFAULT_BACKGROUND_COLOR));

        paddingTop = typedArray.getDimensionPixelSize(R.styleable.ShadowViewCard_card_paddingTop, dpToPx(getContext(), DEFAULT_PADDING_TOP));
        paddingRight = typedArray.getDimensionPixelSize(R.styleable.ShadowViewCard_card_paddingRight, dpToPx(getContext(), DEFAULT_PADDING_RIGHT));
        paddingLeft = typedArray.getDimensionPixelSize(R.styleable.ShadowViewCard_card_paddingLeft, dpToPx(getContext(), DEFAULT_PADDING_LEFT));
        paddingBottom = typedArray.getDimensionPixelSize(R.styleable.ShadowViewCard_card_paddingBottom, dpToPx(getContext(), DEFAULT_PADDING_BOTTOM));

        shadowSpread = typedArray.getDimensionPixelSize(R.styleable.ShadowViewCard_card_shadowSpread, dpToPx(getContext(), DEFAULT_SPREAD));
        shadowOffset = typedArray.getDimensionPixelSize(R.styleable.ShadowViewCard_card_shadowOffset, dpToPx(getContext(), DEFAULT_SHADOW_OFFSET));
        // Read as a plain integer rather than a dimension, so it reaches `setShadowLayer` as a
        // pixel blur radius with no density scaling.
        shadowRadius = typedArray.getInteger(R.styleable.ShadowViewCard_card_shadowRadius, DEFAULT_SHADOW_RADIUS);

        typedArray.recycle();

        // Matches the inset of the card rectangle, so children are laid out inside the drawn card.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // Software rendering is set so the paint's shadow layer appears around the rounded
        // rectangle.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Rounds to the nearest pixel, e.g. 5dp at density 2.75 gives 13.75 + 0.5 = 14.25, which
     * truncates to 14.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * `ViewGroup` skips `onDraw` by default when it has no background, but `dispatchDraw` always
     * runs. Painting here, before the `super` call, puts the card under the children.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A new paint is built on every frame. The card fill is fixed white, and only the shadow
        // uses the configured colour.
        Paint mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(Color.WHITE);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setAntiAlias(true);
        // The card is inset by the padding, e.g. a 200x100 view with 14px on each side gives (14,
        // 14, 186, 86).
        RectF rectF = new RectF(paddingLeft, paddingTop, getWidth() - paddingRight, getHeight() - paddingBottom);
        // The same offset is used for x and y, so a positive offset casts the shadow down and to
        // the right.
        mBackgroundPaint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, shadowColor);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, mBackgroundPaint);

        canvas.save();

        super.dispatchDraw(canvas);
    }



}
