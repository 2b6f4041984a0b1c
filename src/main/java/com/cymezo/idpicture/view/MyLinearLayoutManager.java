/*
 * LinearLayoutManager that sizes the list from its items. onMeasure fetches, measures and recycles
 * every adapter item through measureItem, adding up sizes along the orientation and taking the
 * cross size from the first item. The width is always the width spec's size. The height is the
 * spec's size only in EXACTLY mode; otherwise it is the summed or first-item height.
 */
package com.cymezo.idpicture.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyLinearLayoutManager extends LinearLayoutManager {
    private static final int DEFAULT_SIZE = 100;
    /**
     * 0 and 1 match the values LinearLayoutManager uses for horizontal and vertical orientation.
     */
    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;
    private boolean measured;
    private final int[] tempSize = new int[2];
    private int maxSize = DEFAULT_SIZE;
    /**
     * Scratch output of measureItem, overwritten for each item.
     */
    private int[] measuredSize = new int[2];


    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    private void measureItem(RecyclerView.Recycler recycler, int position,
                             int widthSpec, int heightSpec, int[] sizes) {
        // May create and bind a view. It is handed back to the recycler at the end, so only its
        // size is kept.
        final View item = recycler.getViewForPosition(position);
        if (item == null) {
            return;
        }
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) item.getLayoutParams();
        // The height spec allows for the manager's vertical padding and the item's height setting;
        // the width spec is passed through unchanged.
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                getPaddingTop() + getPaddingBottom(),
                p.height);
        item.measure(widthSpec, childHeightSpec);
        // Sizes include margins, so the totals cover the space between items.
        sizes[0] = item.getMeasuredWidth() + p.leftMargin + p.rightMargin;
        sizes[1] = item.getMeasuredHeight() + p.bottomMargin + p.topMargin;
        recycler.recycleView(item);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler,
                          RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);

        int heightMode = View.MeasureSpec.getMode(heightSpec);

        int widthSize = View.MeasureSpec.getSize(widthSpec);

        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;

        for (int i = 0; i < getItemCount(); i++) {

            try {

                // The height is measured with an UNSPECIFIED spec, so items that are not a fixed
                // height report their natural height.
                measureItem(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);

            } catch (IndexOutOfBoundsException e) {

                // An item that throws is skipped and adds nothing to the totals.
                e.printStackTrace();

                continue;

            }

            if (getOrientation() == HORIZONTAL) {

                // Example (vertical): heights of 40, 50 and 60 sum to a height of 150, and the
                // width comes from item 0.
                width += measuredSize[0];

                if (i == 0) {

                    height = measuredSize[1];

                }

            } else {

                height += measuredSize[1];

                if (i == 0) {

                    width = measuredSize[0];

                }

            }

        }


        // A summed height is not capped by an AT_MOST limit; only EXACTLY replaces it.
        setMeasuredDimension(widthSize, heightMode == View.MeasureSpec.EXACTLY ? heightSize : height);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }

}
