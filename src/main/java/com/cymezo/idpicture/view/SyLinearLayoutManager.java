/*
 * Measures a RecyclerView's content size by measuring every adapter item up front and summing the
 * sizes along the layout orientation, while layout itself is left to LinearLayoutManager.
 * onMeasure walks positions 0 to getItemCount()-1. For each one, measureChild fetches the item's
 * view from the recycler, writes its margin-inclusive size into the shared measuredSize array, and
 * hands the view back. Along the orientation the sizes add up; across it only the first item's
 * size is used.
 */
package com.cymezo.idpicture.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SyLinearLayoutManager extends LinearLayoutManager {

    public SyLinearLayoutManager(Context context) {
        super(context);
    }

    public SyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
    private boolean measured;
    private final int[] scratchSize = new int[2];
    private static final int DEFAULT_MAX_SIZE = 100;
    private static final int FLAG_ZERO = 0;
    private static final int FLAG_ONE = 1;
    private int sizeLimit = DEFAULT_MAX_SIZE;
    private int[] measuredSize=new int[2];
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }

    /**
     * Writes width and height, each including margins, into measuredDimension[0] and [1], then
     * returns the view to the recycler so later positions can reuse it.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int height, int[] measuredDimension) {
        View view = recycler.getViewForPosition(position);
        if (view != null) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int heightSpec = ViewGroup.getChildMeasureSpec(height, getPaddingTop() + getPaddingBottom(),
                    lp.height);
            view.measure(widthSpec, heightSpec);
            measuredDimension[0] = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            measuredDimension[1] = view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
            recycler.recycleView(view);
        }
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        // heightMode and heightSize are read here, before the loop reassigns heightSpec, so they
        // keep the parent's constraint.
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        Log.d("state:",state.toString());
        // Positions the recycler cannot supply throw IndexOutOfBoundsException and are skipped,
        // adding nothing. Example in vertical orientation: items of heights 40, 60 and 50, each
        // 300 wide, give height 150 and width 300, taken from the first item.
        for (int i = 0; i < getItemCount(); i++) {
            try {
                // each child is measured with an unspecified height
                heightSpec = View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED);
                measureChild(recycler, i, widthSpec, heightSpec, measuredSize);
            }catch (IndexOutOfBoundsException e){
                e.printStackTrace();
                continue;
            }
            if (getOrientation() == HORIZONTAL) {

                width = width + measuredSize[0];
                if (i == 0) {
                    height = measuredSize[1];

                }
            } else {
                height = height + measuredSize[1];
                if (i == 0) {
                    width = measuredSize[0];
                }
            }
        }
        // Only EXACTLY replaces the summed height; AT_MOST and UNSPECIFIED keep the sum even when
        // it exceeds heightSize.
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case View.MeasureSpec.AT_MOST:
                break;
            case View.MeasureSpec.UNSPECIFIED:
                break;
        }
        // Width follows the same rule: the parent's size under EXACTLY, otherwise the computed
        // width. With zero items, both computed values stay 0.
        setMeasuredDimension(widthMode == View.MeasureSpec.EXACTLY ? widthSize : width, height);
    }
}
