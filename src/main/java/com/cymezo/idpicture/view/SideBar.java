/*
 * A vertical index strip that draws each entry of `indexText` in its own equal-height row and
 * marks `chosenIndex` with a circle. Touches are mapped from their y position to a row. A new row
 * is reported to the listener and highlighted. `setIndexText` replaces the list, and `setChoose`
 * moves the highlight without calling the listener.
 */
package com.cymezo.idpicture.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cymezo.idpicture.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class SideBar extends View {
    public static String[] letters = new String[]{  };

    private OnTouchingLetterChangedListener listener;
    /**
     * The list is held by reference; `getLett` returns this same object, so a caller's edits
     * change what is drawn and touched.
     */
    private List<String> indexText = new ArrayList<>();
    private int chosenIndex = 0;
    private Paint paint = new Paint();


    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    public List<String> getLett() {
        return indexText;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = chosenIndex;
        final OnTouchingLetterChangedListener listener = this.listener;
        // Touch height as a fraction of the view, scaled by the entry count, e.g. height 400, 20
        // entries, y 130 gives row 6. The int cast truncates toward zero.
        final int position = (int) (y / getHeight() * indexText.size());
        // Every action except lifting the finger moves the selection
        if (action != MotionEvent.ACTION_UP
                && (action == MotionEvent.ACTION_DOWN || oldChoose != position)
                && position >= 0 && position < indexText.size()) {
            // DOWN fires even on the already chosen row, while MOVE fires only when the row
            // changes, so dragging within one row does not repeat callbacks.
            if (listener != null)
                listener.onLetterChanged(indexText.get(position));
            chosenIndex = position;
            invalidate();
        }
        // Consuming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();// 获取对应高度
        int width = getWidth(); // 获取对应宽度
        if (indexText.size() > 0) {
            // Rows split the height left after an 8dp top margin, with integer division, e.g.
            // 416px minus 16px over 20 entries gives 20px rows.
            int singleHeight = (height - AppUtil.INSTANCE.dpToPx(8)) / indexText.size();
            for (int i = 0; i < indexText.size(); i++) {
                // The paint is reset at the end of each pass, so each row sets its settings again
                // and the highlight's colour and fake bold do not carry over.
                paint.setColor(Color.parseColor("#999999"));
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setAntiAlias(true);
                // 设置字体大小
                float textSpSize = 11f;
                float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
                // 11sp is scaled by `scaledDensity`, so the text follows the user's font-size
                // setting.
                paint.setTextSize(textSpSize * scaledDensity);
                float xPos = width / 2 - paint.measureText(indexText.get(i)) / 2;
                // Baseline at the row middle plus the top margin, e.g. row 2 with 20px rows and
                // 16px margin gives 40 + 10 + 16 = 66.
                float yPos = singleHeight * i + singleHeight / 2 + AppUtil.INSTANCE.dpToPx(8);
                if (i == chosenIndex) {
                    paint.setColor(Color.parseColor("#233CFF"));
                    // The circle is drawn before the text and centred 4dp above the baseline, so
                    // the white letter sits on top of it.
                    canvas.drawCircle(width / 2, yPos - AppUtil.INSTANCE.dpToPx(4), AppUtil.INSTANCE.dpToPx(8), paint);
                    paint.setFakeBoldText(true);
                    paint.setColor(Color.parseColor("#ffffff"));
                }
                canvas.drawText(indexText.get(i), xPos, yPos, paint);
                paint.reset();
            }
        }
    }


    public interface OnTouchingLetterChangedListener {

        void onLetterChanged(String s);

    }

    /**
     * The listener is not called. An index outside the list matches no row, so nothing is
     * highlighted.
     */
    public void setChoose(int choose) {
        this.chosenIndex = choose;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener
                                                           onTouchingLetterChangedListener) {
        this.listener = onTouchingLetterChangedListener;
    }

    /**
     * Stores the caller's list itself and redraws; `chosenIndex` keeps its old value.
     */
    public void setIndexText(ArrayList<String> indexText) {
        this.indexText = indexText;
        invalidate();
    }

}
