// Stand-in for the TagView widget of the unserved TagView library (nesto.tagview): tags flow in rows as clickable TextViews.
package nesto.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

public class TagView extends FrameLayout {
    private int tagBackgroundColor = 0xFFF5F5FA;
    private int cornerRadiusDp = 4;
    private int spacingDp = 8;
    private int maxLines = Integer.MAX_VALUE;
    private OnTagClickListener listener;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagView setTagBackgroundColor(int color) {
        tagBackgroundColor = color;
        return this;
    }

    public TagView setTagCornerRadius(int dp) {
        cornerRadiusDp = dp;
        return this;
    }

    public TagView setTagSpacing(int dp) {
        spacingDp = dp;
        requestLayout();
        return this;
    }

    public TagView setMaxLines(int lines) {
        maxLines = lines;
        requestLayout();
        return this;
    }

    public TagView setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
        return this;
    }

    /** Adds one TextView per text, after the tags already shown; null adds nothing. */
    public TagView addTags(List<String> texts) {
        if (texts == null) return this;
        for (String text : texts) {
            addTag(text);
        }
        return this;
    }

    public void removeAllTags() {
        removeAllViews();
    }

    private void addTag(final String text) {
        final TextView tag = new TextView(getContext());
        int padH = dp(12), padV = dp(6);
        tag.setPadding(padH, padV, padH, padV);
        tag.setGravity(Gravity.CENTER);
        tag.setSingleLine(true);
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tag.setTextColor(0xFF333333);
        tag.setText(text);
        GradientDrawable background = new GradientDrawable();
        background.setColor(tagBackgroundColor);
        background.setCornerRadius(dp(cornerRadiusDp));
        tag.setBackground(background);
        tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onTagClick(indexOfChild(tag), text);
            }
        });
        addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int available = width - getPaddingLeft() - getPaddingRight();
        int spacing = dp(spacingDp);
        int x = 0, lineHeight = 0, height = 0, lines = 1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST), heightMeasureSpec);
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > available) {
                lines++;
                height += lineHeight + (lines <= maxLines ? spacing : 0);
                x = 0;
                lineHeight = 0;
            }
            // Tags past the last allowed row are not shown.
            child.setVisibility(lines > maxLines ? GONE : VISIBLE);
            if (lines > maxLines) continue;
            x += w + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int available = right - left - getPaddingLeft() - getPaddingRight();
        int spacing = dp(spacingDp);
        int x = 0, y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > available) {
                y += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + child.getMeasuredHeight());
            x += w + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
