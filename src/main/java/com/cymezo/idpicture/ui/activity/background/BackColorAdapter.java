/*
 * RecyclerView adapter that shows one circle button per Backdrop. It fills each inner circle with
 * the backdrop's start and end colors, outlines the selected item in Primary and the others in
 * line_color. The selection lives in selectedPosition, which starts at 0. Each bound row gets a
 * click listener that updates it, redraws every row and notifies the OnColorSelectedListener.
 * setSelectedPosition changes the selection in code without notifying that listener.
 */
package com.cymezo.idpicture.ui.activity.background;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cymezo.idpicture.R;
import com.cymezo.idpicture.bean.photo.Backdrop;
import com.cymezo.idpicture.view.CircleButton;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.annotation.NonNull;

import java.util.List;

public class BackColorAdapter extends RecyclerView.Adapter<BackColorAdapter.ColorViewHolder> {

  private final Context context;
  private final List<Backdrop> backdrops;
  private final LayoutInflater inflater;

  /**
   * Scratch array reused for the two gradient colors of whichever row is being bound.
   */
  private final int[] circleColors = new int[2];
  private int selectedPosition = 0;
  private OnColorSelectedListener onColorSelectedListener;

  public BackColorAdapter(Context context, List<com.cymezo.idpicture.bean.photo.Backdrop> backdrops) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.backdrops = backdrops;
  }

  @NonNull
  @Override
  public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.back_color_item, parent, false);
    return new ColorViewHolder(view);
  }


  public void setSelectedPosition(int position) {
    // Only positions below the item count are taken. For example, with 3 backdrops, 1 selects the
    // second item and redraws all rows, while 3 is ignored.
    if (position < backdrops.size()) {
      selectedPosition = position;
      notifyDataSetChanged();
    }
  }

  @Override
  public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
    holder.color.setInSrc(0);
    circleColors[0] = backdrops.get(position).getStartColor();
    circleColors[1] = backdrops.get(position).getEndColor();
    holder.color.setInCircleColor(circleColors);
    if (selectedPosition == position) {
      holder.color.setOutCircleColor(context.getResources().getColor(R.color.Primary));
    } else {
      holder.color.setOutCircleColor(context.getResources().getColor(R.color.line_color));
    }
    // A new listener per bind captures this row's position. Because selection changes call
    // notifyDataSetChanged, every row is rebound and the captured positions stay current.
    ColorClickListener listener = new ColorClickListener(position);
    holder.color.setOnClickListener(listener);
    holder.main.setOnClickListener(listener);
  }

  @Override
  public int getItemCount() {
    return backdrops.size();
  }

  class ColorViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.PEB_item_ib_backColor) CircleButton color;
    @BindView(R.id.PEB_item_ll_main) LinearLayout main;

    ColorViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }

  public void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
    this.onColorSelectedListener = onColorSelectedListener;
  }


  private class ColorClickListener implements View.OnClickListener {

    private final int position;

    ColorClickListener(int position) {
      this.position = position;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

      // Clicking the already selected color does nothing, except for the first color
      if (selectedPosition == 0 || selectedPosition != position) {

        // For example, with 2 selected, clicking 2 only tracks the click, while clicking 1 selects
        // it. With 0 selected, clicking 0 re-runs the selection and fires the callback again.
        selectedPosition = position;
        notifyDataSetChanged();
        // The listener is called without a null check, so setOnColorSelectedListener must run
        // before the user can click a color.
        onColorSelectedListener.onColorSelected(position);

      }
      // Tracking runs on every click, including repeats that change nothing.
      SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }
  }

  @FunctionalInterface
  public interface OnColorSelectedListener {

    void onColorSelected(int position);
  }
}
