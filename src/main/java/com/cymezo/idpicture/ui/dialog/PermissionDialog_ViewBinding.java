/*
 * Finds the views of a PermissionDialog by id, stores them in the dialog's fields, and connects
 * the cancel and confirm buttons to its click methods through debouncing listeners. The two
 * clicked views are kept so that unbind can strip their listeners later. unbind nulls every field
 * it set and throws on a second call.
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

import com.cymezo.idpicture.R;

public class PermissionDialog_ViewBinding implements Unbinder {
  private PermissionDialog target;

  private View leftView;

  private View rightView;

  @UiThread
  public PermissionDialog_ViewBinding(PermissionDialog target) {
    // Searches from the window's decor view, which already holds the dialog's layout once
    // setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PermissionDialog_ViewBinding(final PermissionDialog target, View source) {
    this.target = target;

    target.info = Utils.findRequiredViewAsType(source, R.id.et_dialog_tips, "field 'info'", TextView.class);
    View view;
    // The description string is used only to name the field and method in the failure message if
    // the id is missing.
    view = Utils.findRequiredView(source, R.id.dialog_button_cancel, "field 'left' and method 'onCancelClicked'");
    target.left = Utils.castView(view, R.id.dialog_button_cancel, "field 'left'", Button.class);
    leftView = view;
    // Extra clicks that arrive while one is still being handled are ignored, so onCancelClicked
    // runs once per tap burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_button_confirm, "field 'right' and method 'onConfirmClicked'");
    target.right = Utils.castView(view, R.id.dialog_button_confirm, "field 'right'", Button.class);
    rightView = view;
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
    PermissionDialog target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.info = null;
    target.left = null;
    target.right = null;
    target.title = null;

    // Listeners are removed so the views stop referencing the dialog through the anonymous click
    // classes.
    leftView.setOnClickListener(null);
    leftView = null;
    rightView.setOnClickListener(null);
    rightView = null;
  }
}
