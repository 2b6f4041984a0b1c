/*
 * Connects BackgroundActivity's fields and click methods to views found by id under a source view,
 * and reverses that in unbind. A required lookup fails with an error naming the field or method if
 * its id is missing or the view has the wrong type. Views with a click method are kept in fields
 * so unbind can remove their listeners. Each listener is ButterKnife's debouncing one and only
 * calls the matching activity method.
 */
package com.cymezo.idpicture.ui.activity.background;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cymezo.idpicture.view.maskEdit.MaskEditView;
import com.cymezo.idpicture.R;
import com.cymezo.idpicture.view.SlideSwitch;

public class BackgroundActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as cleared.
   */
  private BackgroundActivity target;

  /**
   * Kept even where the activity has no field for the view, as for the pen size and color buttons,
   * so their listeners can be removed.
   */
  private View brushView;
  private View eraserView;
  private View revokeView;
  private View editBackgroundView;
  private View smallView;
  private View middleView;
  private View bigView;
  private View changeColorView;

  @UiThread
  public BackgroundActivity_ViewBinding(BackgroundActivity target) {
    // Uses the window's decor view as the root, so the layout must already be set on the window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BackgroundActivity_ViewBinding(final BackgroundActivity target, View source) {
    this.target = target;

    // Reused for each view that also gets a click listener.
    View view;
    target.colorView = Utils.findRequiredViewAsType(source, R.id.PEB_rv_colors, "field 'colorView'", RecyclerView.class);
    target.maskEditView = Utils.findRequiredViewAsType(source, com.elvera.mugshot.R.id.maskEditView, "field 'maskEditView'", MaskEditView.class);
    target.changBackground = Utils.findRequiredView(source, R.id.PEB_rl_colors, "field 'changBackground'");
    target.drawBackground = Utils.findRequiredView(source, R.id.PEB_ll_draw, "field 'drawBackground'");
    // The description names both the field and the method, for the error message if the view is
    // missing.
    view = Utils.findRequiredView(source, R.id.PEB_ib_brush, "field 'brush' and method 'selectBrush'");
    // castView checks that the view found by id is an ImageButton before storing it.
    target.brush = Utils.castView(view, R.id.PEB_ib_brush, "field 'brush'", ImageButton.class);
    brushView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectBrush();
      }
    });
    view = Utils.findRequiredView(source, R.id.PEB_ib_eraser, "field 'eraser' and method 'selectEraser'");
    target.eraser = Utils.castView(view, R.id.PEB_ib_eraser, "field 'eraser'", ImageButton.class);
    eraserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectEraser();
      }
    });
    view = Utils.findRequiredView(source, R.id.PEB_ib_revoke, "field 'revoke' and method 'revokeClicked'");
    target.revoke = Utils.castView(view, R.id.PEB_ib_revoke, "field 'revoke'", ImageButton.class);
    revokeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.revokeClicked();
      }
    });
    target.magnifierRegion = Utils.findRequiredViewAsType(source, com.elvera.mugshot.R.id.magnifierRegion, "field 'magnifierRegion'", ViewGroup.class);
    target.magnifier = Utils.findRequiredViewAsType(source, com.elvera.mugshot.R.id.magnifier, "field 'magnifier'", ImageView.class);
    target.magnifierCenterCircle = Utils.findRequiredViewAsType(source, com.elvera.mugshot.R.id.magnifierCenterCircle, "field 'magnifierCenterCircle'", ImageView.class);
    // Clicking this radio button runs changeMask, which is how performClick in initData opens the
    // draw panel.
    view = Utils.findRequiredView(source, com.elvera.mugshot.R.id.editBackground, "field 'editBackground' and method 'changeMask'");
    target.editBackground = Utils.castView(view, com.elvera.mugshot.R.id.editBackground, "field 'editBackground'", RadioButton.class);
    editBackgroundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeMask();
      }
    });
    target.beautifySwitch = Utils.findRequiredViewAsType(source, com.elvera.mugshot.R.id.beautifySwitch, "field 'beautifySwitch'", SlideSwitch.class);
    // These three have no field in the activity; only their click methods are bound, each applying
    // one entry of PEN_SIZES.
    view = Utils.findRequiredView(source, R.id.PEB_crb_small, "method 'small'");
    smallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.small();
      }
    });
    view = Utils.findRequiredView(source, R.id.PEB_crb_middle, "method 'middle'");
    middleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.middle();
      }
    });
    view = Utils.findRequiredView(source, R.id.PEB_crb_big, "method 'big'");
    bigView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.big();
      }
    });
    view = Utils.findRequiredView(source, R.id.PEB_blb_back_color, "method 'changeColor'");
    changeColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeColor();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    BackgroundActivity target = this.target;
    // A second unbind throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so the check above fails on any later call.
    this.target = null;

    target.colorView = null;
    target.maskEditView = null;
    target.changBackground = null;
    target.drawBackground = null;
    target.brush = null;
    target.eraser = null;
    target.revoke = null;
    target.magnifierRegion = null;
    target.magnifier = null;
    target.magnifierCenterCircle = null;
    target.editBackground = null;
    target.beautifySwitch = null;

    // Listeners are removed before each view reference is dropped, so the views hold no reference
    // back to the activity.
    brushView.setOnClickListener(null);
    brushView = null;
    eraserView.setOnClickListener(null);
    eraserView = null;
    revokeView.setOnClickListener(null);
    revokeView = null;
    editBackgroundView.setOnClickListener(null);
    editBackgroundView = null;
    smallView.setOnClickListener(null);
    smallView = null;
    middleView.setOnClickListener(null);
    middleView = null;
    bigView.setOnClickListener(null);
    bigView = null;
    changeColorView.setOnClickListener(null);
    changeColorView = null;
  }
}
