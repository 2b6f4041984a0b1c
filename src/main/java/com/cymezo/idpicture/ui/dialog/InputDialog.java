/*
 * A one-field text dialog: onCreate, which Dialog runs on the first show, sets the layout, binds
 * views with ButterKnife and installs the text watcher and editor-action handler, so setters that
 * touch views work only after that. Confirming by button or keyboard validates the trimmed text
 * with the optional InputChecker, then either passes it to onInputConfirmed and dismisses, or
 * hands the TextInputLayout to onInputCancelled for error display. The confirm button is greyed
 * and non-clickable while the field is empty unless empty input is allowed.
 */
package com.cymezo.idpicture.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.cymezo.idpicture.R;
import com.cymezo.idpicture.util.SimpleTextWatcher;
import com.cymezo.idpicture.util.check.InputChecker;
import com.cymezo.idpicture.view.PrefixEditText;

public class InputDialog extends Dialog {

  @BindView(R.id.et_dialog_tips) PrefixEditText info;
  @BindView(R.id.input_layout) TextInputLayout inputLayout;
  @BindView(R.id.dialog_button_cancel) Button left;
  @BindView(R.id.dialog_button_confirm) Button right;
  @BindView(butterknife.R.id.title) TextView title;

  private final Context context;
  private InputDialogListener listener = null;
  private InputChecker checker = null;

  private boolean filterChinese = false;
  private boolean allowEmpty = false;
  private boolean clearOnDismiss = false;
  private InputMethodManager inputMethodManager;
  /**
   * Private and never reassigned in this class, so every valid confirm dismisses.
   */
  private boolean dismissOnConfirm = true;

  public InputDialog(Context context) {
    this(context, R.style.normal_dialog);
  }

  private InputDialog(Context context, int themeResId) {
    super(context, themeResId);
    this.context = context;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.dialog_input);
    ButterKnife.bind(this);
    setupListeners();
  }

  @Override public void show() {
    super.show();
    // Clears any error left from a previous showing before the keyboard is forced open;
    // inputMethodManager is set in onCreate, which super.show triggers on first use.
    inputLayout.setError(null);
    inputMethodManager.toggleSoftInput(
        InputMethodManager.SHOW_FORCED,
        0
    );
  }

  public void setLabels(String hint, String leftText, String rightText) {
    inputLayout.setHint(hint);
    inputLayout.setHintAnimationEnabled(true);
    left.setText(leftText);
    right.setText(rightText);
  }

  public void setInfoText(String text) {
    info.setText(text);
    // This is posted so the cursor moves after the new text is in place. The index is the length
    // of the text the field holds.
    info.post(() -> moveCursorToEnd(text));
  }

  public void setTitleText(String text) {
    title.setVisibility(View.VISIBLE);
    title.setText(text);
  }

  private void moveCursorToEnd(String text) {
    info.setSelection(info.getText().length());
  }

  private void updateConfirmButton(EditText editText) {
    // Example: an empty field with allowEmpty false gives the Disabled colour and no taps; one
    // character, or allowEmpty true, gives Primary and clickable.
    if (allowEmpty || editText.getText().length() != 0) {
      right.setTextColor(context.getResources().getColor(R.color.Primary));
      right.setClickable(true);
    } else if (editText.getText().length() == 0) {
      right.setTextColor(context.getResources().getColor(R.color.Disabled));
      right.setClickable(false);
    }
  }

  private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // IME_NULL covers the Enter key of a hardware keyboard. Every action returns true, so the
    // keyboard's default handling never runs, and an empty field without allowEmpty is silently
    // ignored.
    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
      if (!info.getText().toString().isEmpty() || allowEmpty) {
        // The emptiness test uses the raw text but validation the trimmed text, so a field of only
        // spaces passes here and the checker receives an empty string.
        notifyResult(validate(info.getText().toString()));
      }
    }
    return true;
  }

  @OnClick(R.id.dialog_button_cancel) void onCancelClicked() {
    this.dismiss();
  }

  @OnClick(R.id.dialog_button_confirm) void onConfirmClicked() {
    // No emptiness test here; an empty field is kept out only because updateConfirmButton makes
    // the button non-clickable.
    notifyResult(validate(info.getText().toString()));
  }

  public void setMaxLength(int length) {
    InputFilter[] filterArray = {new InputFilter.LengthFilter(length)};
    info.setFilters(filterArray);
  }

  public void setInputChecker(InputChecker checker) {
    this.checker = checker;
  }

  private boolean validate(String text) {
    return this.checker == null || this.checker.isValid(text.trim());
  }

  public void setPrefix(String prefix) {
    info.setPrefix(prefix);
  }

  public void hideTitle() {
    title.setVisibility(View.GONE);
  }

  public void setListener(InputDialogListener listener) {
    this.listener = listener;
  }

  public void setFilterChinese(boolean filterChinese) {
    this.filterChinese = filterChinese;
  }

  public void setError(String errorMessage) {
    inputLayout.setError(errorMessage);
  }

  public void addTextWatcher(TextWatcher textWatcher) {
    info.addTextChangedListener(textWatcher);
  }

  public void removeTextWatcher(TextWatcher textWatcher) {
    info.removeTextChangedListener(textWatcher);
  }

  public void clearError() {
    inputLayout.setError(null);
  }

  /**
   * Returns the dialog for chaining; the confirm button is not refreshed until the text next
   * changes.
   */
  public InputDialog setAllowEmpty(boolean allowEmpty) {
    this.allowEmpty = allowEmpty;
    return this;
  }

  public void setInputType(int type) {
    info.setInputType(type);
  }

  public void enableClearOnDismiss() {
    clearOnDismiss = true;
  }

  @Override public void dismiss() {
    // The keyboard is hidden first because hideKeyboard only acts while isShowing is true.
    // Clearing the text also runs the watcher, which greys the confirm button again when empty
    // input is not allowed.
    hideKeyboard();
    if (clearOnDismiss) {
      info.setText("");
    }
    super.dismiss();
  }

  private void hideKeyboard() {
    if (isShowing()) {
      inputMethodManager.hideSoftInputFromWindow(
          info.getWindowToken(),
          0
      );
    }
  }

  private void setupListeners() {
    inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    info.requestFocus();
    updateConfirmButton(info);
    info.addTextChangedListener(new SimpleTextWatcher() {
      @Override public void afterTextChanged(final Editable s) {
        if (filterChinese) {
          removeChineseChars(s);
        }
        inputLayout.setError(null);
        updateConfirmButton(info);
      }

      @Override public void beforeTextChanged(CharSequence s, int start,
          int count, int after) {
        updateConfirmButton(info);
      }
    });
    info.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
  }

  private void removeChineseChars(final Editable s) {
    // Walks backward so a deletion never shifts characters not yet visited. Each delete inside
    // afterTextChanged fires the watcher again, and that nested pass may shorten the text further,
    // hence the length recheck. For two Latin letters followed by two ideographs, the outer pass
    // deletes the last, the nested pass deletes the other, and the outer loop then skips index 2
    // because the text is two long.
    for (int i = s.length() - 1; i >= 0; i--) {
      if (i < s.length()
          && s.subSequence(i, i + 1)
          .toString()
          .matches("^[\u4e00-\u9fa5]")) {
        s.delete(i, i + 1);
      }
    }
  }

  private void notifyResult(boolean valid) {
    // With no listener set, confirming does nothing and the dialog stays open; an invalid entry
    // never dismisses it.
    if (listener != null) {
      if (valid) {
        listener.onInputConfirmed(info.getText().toString().trim());
        if (dismissOnConfirm) {
          this.dismiss();
        }
      } else {
        listener.onInputCancelled(inputLayout);
      }
    }
  }

  public interface InputDialogListener {
    void onInputConfirmed(String result);

    void onInputCancelled(TextInputLayout inputLayout);
  }
}
