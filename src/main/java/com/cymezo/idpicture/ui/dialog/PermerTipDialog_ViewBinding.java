/*
 * Finds the views of a PermerTipDialog by id, assigns them to the dialog's fields, and routes
 * clicks on the disagree and agree views to its cancel and confirm handlers. Both buttons are
 * plain TextViews here. The two clicked views are kept so that unbind can remove their listeners.
 * unbind clears every field it set and throws if it is called a second time.
 */
package com.cymezo.idpicture.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvera.mugshot.R;

public class PermerTipDialog_ViewBinding implements Unbinder {
  private PermerTipDialog target;

  private View leftView;

  private View rightView;

  @UiThread
  public PermerTipDialog_ViewBinding(PermerTipDialog target) {
    // Uses the decor view as the search root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PermerTipDialog_ViewBinding(final PermerTipDialog target, View source) {
    this.target = target;

    target.info = Utils.findRequiredViewAsType(source, R.id.privacy, "field 'info'", TextView.class);
    View view;
    // If the id is absent, the lookup fails with this description naming the field and the method.
    view = Utils.findRequiredView(source, R.id.disagree, "field 'left' and method 'onCancelClicked'");
    target.left = Utils.castView(view, R.id.disagree, "field 'left'", TextView.class);
    leftView = view;
    // Debouncing drops extra clicks that arrive while one is being handled, so the listener is not
    // told twice and dismiss is not repeated.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.agree, "field 'right' and method 'onConfirmClicked'");
    target.right = Utils.castView(view, R.id.agree, "field 'right'", TextView.class);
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
    PermerTipDialog target = this.target;
    // The target reference doubles as an "already unbound" flag.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.info = null;
    target.left = null;
    target.right = null;
    target.title = null;

    // Detaching the listeners stops the views from holding the dialog through the click callbacks.
    leftView.setOnClickListener(null);
    leftView = null;
    rightView.setOnClickListener(null);
    rightView = null;
  }
}
