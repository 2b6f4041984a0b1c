/*
 * Binds InputDialog's five view fields from a root view and wires the left and right buttons to
 * onCancelClicked and onConfirmClicked through debounced click listeners. unbind reverses this
 * once: it nulls the dialog's fields and removes both listeners, and a second call throws.
 */
package com.elvera.mugshot.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.elvera.mugshot.R;
import com.elvera.mugshot.view.PrefixEditText;

public class InputDialog_ViewBinding implements Unbinder {
  private InputDialog target;

  private View leftView;

  private View rightView;

  @UiThread
  public InputDialog_ViewBinding(InputDialog target) {
    // Uses the dialog window's decor view, so the content layout must already be set, as onCreate
    // does by calling setContentView before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InputDialog_ViewBinding(final InputDialog target, View source) {
    this.target = target;

    View view;
    target.info = Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", PrefixEditText.class);
    target.inputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout, "field 'inputLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.left, "field 'left' and method 'onCancelClicked'");
    target.left = Utils.castView(view, R.id.left, "field 'left'", Button.class);
    leftView = view;
    // Setting the listener also marks the button clickable, which InputDialog later overrides for
    // the right button when the field is empty.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.right, "field 'right' and method 'onConfirmClicked'");
    target.right = Utils.castView(view, R.id.right, "field 'right'", Button.class);
    rightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmClicked();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InputDialog target = this.target;
    // Nulling target before clearing the fields makes any later call fail here rather than on null
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.info = null;
    target.inputLayout = null;
    target.left = null;
    target.right = null;
    target.title = null;

    // Detaching the listeners drops the views' references back to the dialog through the anonymous
    // listeners.
    leftView.setOnClickListener(null);
    leftView = null;
    rightView.setOnClickListener(null);
    rightView = null;
  }
}
