/*
 * Connects BackgroundActivity's views to its fields and routes eight clickable views to its
 * handler methods through Butter Knife. The constructor looks up each view in the given root by id
 * and fails fast if one is missing or of the wrong type. It stores each view in the activity's
 * field, and for each clickable view it also keeps a private reference so the listener can be
 * removed later. unbind may run only once; afterwards the activity's bound fields are null and the
 * clicked views no longer hold listeners that point back to the activity.
 */
package com.elvera.mugshot.ui.activity.background;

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

import com.elvera.mugshot.R;
import com.elvera.mugshot.view.SlideSwitch;
import com.elvera.mugshot.view.maskEdit.MaskEditView;

public class BackgroundActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null so that a second unbind can be detected.
   */
  private BackgroundActivity target;

  /**
   * Views that received click listeners, held here so unbind can detach them; the size and color
   * views have no activity field, so this class is where they are referenced.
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
    // Binds against the window's decor view, so the activity's content view must already be set or
    // every required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BackgroundActivity_ViewBinding(final BackgroundActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws IllegalStateException naming the quoted field or method when the id is
    // absent from source, and the AsType and castView variants also throw if the view has another
    // class.
    target.colorView = Utils.findRequiredViewAsType(source, R.id.PEB_rv_colors, "field 'colorView'", RecyclerView.class);
    target.maskEditView = Utils.findRequiredViewAsType(source, R.id.maskEditView, "field 'maskEditView'", MaskEditView.class);
    target.changBackground = Utils.findRequiredView(source, R.id.PEB_rl_colors, "field 'changBackground'");
    target.drawBackground = Utils.findRequiredView(source, R.id.PEB_ll_draw, "field 'drawBackground'");
    view = Utils.findRequiredView(source, R.id.PEB_ib_brush, "field 'brush' and method 'selectBrush'");
    target.brush = Utils.castView(view, R.id.PEB_ib_brush, "field 'brush'", ImageButton.class);
    brushView = view;
    // The debouncing listener ignores a second tap that is delivered before the re-enable posted
    // by the first click has run, so a quick double tap calls selectBrush once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectBrush();
      }
    });
    view = Utils.findRequiredView(source, R.id.PEB_ib_eraser, "field 'eraser' and method 'selectEraser'");
    target.eraser = Utils.castView(view, R.id.PEB_ib_eraser, "field 'eraser'", ImageButton.class);
    eraserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectEraser();
      }
    });
    view = Utils.findRequiredView(source, R.id.PEB_ib_revoke, "field 'revoke' and method 'revokeClicked'");
    target.revoke = Utils.castView(view, R.id.PEB_ib_revoke, "field 'revoke'", ImageButton.class);
    revokeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.revokeClicked();
      }
    });
    target.magnifierRegion = Utils.findRequiredViewAsType(source, R.id.magnifierRegion, "field 'magnifierRegion'", ViewGroup.class);
    target.magnifier = Utils.findRequiredViewAsType(source, R.id.magnifier, "field 'magnifier'", ImageView.class);
    target.magnifierCenterCircle = Utils.findRequiredViewAsType(source, R.id.magnifierCenterCircle, "field 'magnifierCenterCircle'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.background_rb_beauty, "field 'editBackground' and method 'changeMask'");
    target.editBackground = Utils.castView(view, R.id.background_rb_beauty, "field 'editBackground'", RadioButton.class);
    editBackgroundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeMask();
      }
    });
    target.beautifySwitch = Utils.findRequiredViewAsType(source, R.id.background_ss_beautify, "field 'beautifySwitch'", SlideSwitch.class);
    // Only a click handler is bound here; the view itself is not stored on the activity.
    view = Utils.findRequiredView(source, R.id.PEB_crb_small, "method 'small'");
    smallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.small();
      }
    });
    view = Utils.findRequiredView(source, R.id.PEB_crb_middle, "method 'middle'");
    middleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.middle();
      }
    });
    view = Utils.findRequiredView(source, R.id.PEB_crb_big, "method 'big'");
    bigView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.big();
      }
    });
    view = Utils.findRequiredView(source, R.id.PEB_blb_back_color, "method 'changeColor'");
    changeColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeColor();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local and nulling the field first means a second call hits the guard and
    // throws instead of touching already-cleared views.
    BackgroundActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields lets released views be collected while the activity lives on.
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

    // Removing the listeners drops each anonymous listener's reference from the view back to the
    // activity.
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
