/*
 * Binding helper for one color row. The constructor looks up the row layout and the circle button
 * in the inflated item view and stores them in the holder. unbind later nulls both fields, so the
 * holder stops referring to those views.
 */
package com.elvera.mugshot.ui.activity.background;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvera.mugshot.R;
import com.elvera.mugshot.view.CircleButton;

public class BackColorAdapter$ColorViewHolder_ViewBinding implements Unbinder {
    private BackColorAdapter.ColorViewHolder target;

    @UiThread
    public BackColorAdapter$ColorViewHolder_ViewBinding(BackColorAdapter.ColorViewHolder target, View source) {
        this.target = target;

        target.main = Utils.findRequiredViewAsType(source, R.id.PEB_item_ll_main, "field 'main'", LinearLayout.class);
        target.color = Utils.findRequiredViewAsType(source, R.id.PEB_item_ib_backColor, "field 'color'", CircleButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BackColorAdapter.ColorViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so a second unbind reaches the check above and throws.
        this.target = null;

        target.main = null;
        target.color = null;
    }
}
