/*
 * Binds the InputDialog's views by id into its package-visible fields and routes taps on the
 * cancel and confirm buttons to onCancelClicked and onConfirmClicked; unbind reverses all of it.
 * The single-argument constructor reads the window's decor view, so it must run after the content
 * view is set, as the ButterKnife.bind call in onCreate does.
 */
package com.cymezo.idpicture.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.cymezo.idpicture.R;
import com.cymezo.idpicture.view.PrefixEditText;

public class InputDialog_ViewBinding implements Unbinder {
  private InputDialog target;

  private View cancelView;

  private View confirmView;

  @UiThread public InputDialog_ViewBinding(InputDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread public InputDialog_ViewBinding(final InputDialog target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has another type, naming the
    // field in the message.
    target.info = Utils.findRequiredViewAsType(source, R.id.et_dialog_tips, "field 'info'", PrefixEditText.class);
    target.inputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout, "field 'inputLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.dialog_button_cancel, "field 'left' and method 'onCancelClicked'");
    target.left = Utils.castView(view, R.id.dialog_button_cancel, "field 'left'", Button.class);
    cancelView = view;
    // A debouncing listener drops repeat taps in quick succession, so a double tap does not
    // confirm twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_button_confirm, "field 'right' and method 'onConfirmClicked'");
    target.right = Utils.castView(view, R.id.dialog_button_confirm, "field 'right'", Button.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmClicked();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InputDialog target = this.target;
    // target doubles as the bound flag: a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.info = null;
    target.inputLayout = null;
    target.left = null;
    target.right = null;
    target.title = null;

    // Removing the click listeners drops the buttons' references back to the dialog.
    cancelView.setOnClickListener(null);
    cancelView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
