/*
 * Binds a ColorViewHolder's main layout and color button by finding them in the item view and
 * casting them, failing if either id is missing or has the wrong type. unbind clears both fields
 * and the holder reference. A second unbind throws IllegalStateException because the reference is
 * already null.
 */
package com.cymezo.idpicture.ui.activity.background;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cymezo.idpicture.R;
import com.cymezo.idpicture.view.CircleButton;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;

public class BackColorAdapter$ColorViewHolder_ViewBinding implements Unbinder {
  private BackColorAdapter.ColorViewHolder holder;

  @UiThread
  public BackColorAdapter$ColorViewHolder_ViewBinding(BackColorAdapter.ColorViewHolder holder, View view) {
    this.holder = holder;

    holder.main = Utils.findRequiredViewAsType(view, R.id.PEB_item_ll_main, "field 'main'", LinearLayout.class);
    holder.color = Utils.findRequiredViewAsType(view, R.id.PEB_item_ib_backColor, "field 'color'", CircleButton.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    BackColorAdapter.ColorViewHolder target = holder;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    holder = null;

    target.main = null;
    target.color = null;
  }
}
