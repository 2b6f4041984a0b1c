/*
 * Finds the views of an InputNewDialog by id, stores them in the dialog's package-visible fields,
 * and wires the cancel and confirm buttons to the dialog's click methods. The constructor does all
 * of the binding in one pass. It keeps the two clickable views so that unbind can later detach
 * their listeners and clear every field it set. A binder can be unbound only once, and a second
 * call throws.
 */
package com.cymezo.idpicture.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cymezo.idpicture.R;

public class InputNewDialog_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which is how a repeated unbind is detected.
   */
  private InputNewDialog target;

  private View leftView;

  private View rightView;

  @UiThread
  public InputNewDialog_ViewBinding(InputNewDialog target) {
    // Searches from the window's decor view, so the dialog's content view must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InputNewDialog_ViewBinding(final InputNewDialog target, View source) {
    this.target = target;

    target.info = Utils.findRequiredViewAsType(source, R.id.et_dialog_tips, "field 'info'", TextView.class);
    target.inputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout, "field 'inputLayout'", EditText.class);
    View view;
    // The description string is used only in the failure message when the id is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.dialog_button_cancel, "field 'left' and method 'onCancelClicked'");
    target.left = Utils.castView(view, R.id.dialog_button_cancel, "field 'left'", Button.class);
    leftView = view;
    // The debouncing listener drops further clicks that arrive while one is still being handled,
    // so a quick double tap calls onCancelClicked once.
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
    InputNewDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.info = null;
    target.inputLayout = null;
    target.left = null;
    target.right = null;
    target.title = null;

    // Removing the listeners means the views no longer reference the dialog through the anonymous
    // click classes.
    leftView.setOnClickListener(null);
    leftView = null;
    rightView.setOnClickListener(null);
    rightView = null;
  }
}
