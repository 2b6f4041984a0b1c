/*
 * Stacks upcoming ViewPager pages behind the current one. Positions at or below 0 (the current and
 * earlier pages) stay in place and fade as they slide left. Later pages are pulled back over the
 * current page, each resting stepOffset further right, and pages past pageLimit are hidden.
 * Position is the pager's relative offset, where 0 is the current page and 1 the next.
 */
package com.cymezo.idpicture.view.recylerviewswper;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cymezo.idpicture.util.AppUtil;
import com.cymezo.idpicture.util.LogUtil;

public class StackPageTransformer implements ViewPager.PageTransformer {

    private int pageLimit;

    private float stepWidth = 40.0f;
    private float stepOffset = AppUtil.INSTANCE.dpToPx(20.0f);//每一次移动后 离前一个图片的像素

    public StackPageTransformer(int pageLimit) {
        this.pageLimit = pageLimit;
    }

    public StackPageTransformer(int pageLimit, float stepWidth, float stepOffset) {
        this.pageLimit = pageLimit;
        // -1 is the sentinel meaning keep the default.
        if (Float.compare(stepWidth, -1) != 0)
            this.stepWidth = stepWidth;
        if (Float.compare(stepOffset, -1) != 0)
            this.stepOffset = stepOffset;
    }

    /**
     *   根据逻辑计算 view移动到正确的位置
     * @param view 移动对象
     * @param position  图片所在序号
     */
    private void transformOverlap(View view, float position) {
        view.setAlpha(1);
        //处于最后一个可见page与其后一个page之间时，在两级偏移之间插值
        if (position > pageLimit - 1 && position < pageLimit) {
            // Example: pageLimit 3, position 2.5 gives floor offsets 2 and 1 steps and fraction
            // 0.5, so the offset is 1.5 steps and translationX is -2.5 widths plus 1.5 stepOffset.
            float floorOffset = stepOffset * (float) Math.floor(position);
            float floorPreviousOffset = stepOffset * (float) Math.floor(position - 1);
            float fraction = 1 - Math.abs(position - (float) Math.floor(position));
            float translationX = -view.getWidth() * position + (floorPreviousOffset + fraction * (floorOffset - floorPreviousOffset));
            LogUtil.d(translationX + "A");
            view.setTranslationX(translationX);
        } else if (position <= pageLimit - 1) {
            // Example: position 1 gives -width + stepOffset, so the next page sits one stepOffset
            // right of the current one.
            float translationX = -view.getWidth() * position + stepOffset * position;

            LogUtil.d(position + "B");
            LogUtil.d(stepOffset + "B" + view.getWidth());
            LogUtil.d(translationX + "B");
            view.setTranslationX(translationX);
        } else {
            // Pages at or beyond pageLimit are invisible.
            view.setAlpha(0);
        }
    }

    @Override
    public void transformPage(View page, float position) {
        if (position <= 0) {
            page.setTranslationX(0);
            // Alpha is 1 at position 0 and falls to 0.5 at -1.
            page.setAlpha(1 - Math.abs(position) * 0.5f);
            page.setClickable(true);
        } else {
            transformOverlap(page, position);
            // Only pages at or left of center stay clickable, so taps do not reach the stacked
            // cards behind.
            page.setClickable(false);
        }
    }

    public int getPageLimit() {
        return pageLimit;
    }
}
