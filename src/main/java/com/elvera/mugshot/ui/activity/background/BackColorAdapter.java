/*
 * Feeds a horizontal list of backdrop swatches and tracks one selected index. Each row is a round
 * button filled with its backdrop's start and end colors. A tap goes through a per-row handler,
 * which updates the selection, rebinds every row so the highlighted outer ring moves, then reports
 * the index to the listener. The host can also set the selection directly.
 */
package com.elvera.mugshot.ui.activity.background;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvera.mugshot.R;
import com.elvera.mugshot.bean.photo.Backdrop;
import com.elvera.mugshot.view.CircleButton;

import java.util.List;

public class BackColorAdapter extends RecyclerView.Adapter<BackColorAdapter.ColorViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Starts at 0, so the first swatch is ringed before any tap.
     */
    private int selectedPosition = 0;
    private ColorSelectListener listener;
    private final List<Backdrop> backdrops;
    private final Context context;
    private final int[] colors=new int[2];

    public BackColorAdapter(Context context, List<Backdrop> backdrops) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.backdrops = backdrops;
    }

    /**
     * Indexes at or beyond the list size are ignored; an accepted index rebinds every row.
     */
    public void selectPosition(int position) {
        if (position < backdrops.size()) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    public void setOnColorSelectListener(ColorSelectListener listener) {
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        holder.color.setInSrc(0);

        // One two-element array is shared by every bind and overwritten each time: start color,
        // then end color.
        colors[0]=backdrops.get(position).getStartColor();
        colors[1]=backdrops.get(position).getEndColor();
        holder.color.setInCircleColor(colors);
        if (selectedPosition == position) {
            holder.color.setOutCircleColor(context.getResources().getColor(R.color.Primary));
        } else {
            holder.color.setOutCircleColor(context.getResources().getColor(R.color.line_color));
        }
        // One handler serves both the row layout and the circle, so a tap on either has the same
        // effect.
        ColorClickListener listener = new ColorClickListener(position);
        holder.color.setOnClickListener(listener);
        holder.main.setOnClickListener(listener);
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.back_color_item, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public int getItemCount() {return backdrops.size();}

    private class ColorClickListener implements View.OnClickListener {
        private final int position;

        ColorClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Returns early only when the tapped row is already selected and is not row 0. For
            // example, with row 3 selected, tapping 3 does nothing; with row 0 selected, tapping 0
            // still rebinds and notifies.
            if (selectedPosition == 0 || selectedPosition != position) {
                selectedPosition = position;
            } else {
                return;
            }
            notifyDataSetChanged();
            listener.onColorSelected(position);
        }
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.PEB_item_ll_main) LinearLayout main;
        @BindView(R.id.PEB_item_ib_backColor) CircleButton color;

        ColorViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @FunctionalInterface
    public interface ColorSelectListener {
        void onColorSelected(int position);
    }
}
