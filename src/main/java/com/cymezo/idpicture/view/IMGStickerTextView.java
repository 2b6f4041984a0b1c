/*
 * A sticker whose content is a TextView, built in createContentView with fixed sample text in
 * black. setText replaces the text and color from a StickerText once that view exists. It also
 * serves as a TextEditDialog listener, and its add, delete, adjust and confirm callbacks do
 * nothing here.
 */
package com.cymezo.idpicture.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymezo.idpicture.ui.dialog.TextEditDialog;

import org.jetbrains.annotations.NotNull;

/**
 * 实现自己逻辑的需要显示的文字
 */
public class IMGStickerTextView extends IMGStickerView implements TextEditDialog.TextEditListener {

    private static final String TAG2 = "IMGStickerTextView";

    private static final float DEFAULT_TEXT_SIZE_SP = 24.0f;

    /**
     * Static, so every instance shares it. A value of zero or less means it has not been computed
     * yet.
     */
    private static float textSizePx = -1.0f;
    private StickerText text;
    private TextView textView;
    private static final int PADDING = 26;

    public IMGStickerTextView(Context context) {
        this(context, null, 0);
    }

    public IMGStickerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMGStickerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setText(StickerText text) {
        this.text = text;
        // Text and color reach the view only after createContentView has built it. Data set
        // earlier is stored but is not shown by this class.
        if (text != null && textView != null) {
            textView.setText(text.getText());
            textView.setTextColor(this.text.getColor());
        }
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
    }

    @Override
    public void onDelete() {}

    @Override
    public void initViews(Context context) {
        // Computed only on the first initViews in the process, from 24 sp with the current display
        // metrics, before the base class sets up its views.
        if (textSizePx <= 0) {
            textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP,
                    context.getResources().getDisplayMetrics());
        }
        super.initViews(context);
    }

    @Override
    public void onAdd() {}

    @Override
    public void onAdjust() {}

    @Override
    public View createContentView(Context context) {
        textView = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        // setTextSize with a single argument takes sp, so the text starts at 15 sp.
        textView.setTextSize(15.0f);
        textView.setPadding(PADDING, PADDING, PADDING, PADDING);
        textView.setTextColor(Color.BLACK);
        textView.setText("你今年春节五年级那我就能成为你曾经五年建成五年");

        return textView;
    }

    @Override
    public void onConfirm(@NotNull StickerText text) {
    }

    public StickerText getText() {
        return text;
    }
}
