/*
 * A variant of the one-field input dialog in which the input is a plain EditText held in the field
 * inputLayout, and a separate TextView shows an optional message that collapses when empty.
 * onCreate, run by Dialog on the first show, sets the layout, binds views and installs listeners,
 * so view setters only work after it. Confirming rejects empty text with an error toast even when
 * empty input is allowed, otherwise validates, then passes the trimmed text to onInputConfirmed
 * and dismisses, or hands the EditText to onInputCancelled.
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

import com.cymezo.idpicture.R;
import com.cymezo.idpicture.util.SimpleTextWatcher;
import com.cymezo.idpicture.util.Toasts;
import com.cymezo.idpicture.util.check.InputChecker;

/*
 *   输入框
 * */
public class InputNewDialog extends Dialog {

    @BindView(R.id.et_dialog_tips)
    TextView info;
    /**
     * Despite its name this is the EditText itself; setError calls on it show the EditText's own
     * error indicator.
     */
    @BindView(R.id.input_layout)
    EditText inputLayout;
    @BindView(R.id.dialog_button_cancel)
    Button left;
    @BindView(R.id.dialog_button_confirm)
    Button right;
    @BindView(butterknife.R.id.title)
    TextView title;

    private final Context context;
    private InputNewDialogListener listener = null;
    private InputChecker checker = null;

    private boolean filterChinese = false;
    private boolean allowEmpty = false;
    private boolean clearOnDismiss = false;
    private InputMethodManager inputMethodManager;
    private boolean dismissOnConfirm = true;

    public InputNewDialog(Context context) {
        this(context, R.style.trans_dialog);
    }

    private InputNewDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_new_input);
        ButterKnife.bind(this);
        setupListeners();
    }

    @Override
    public void show() {
        super.show();
        // Clears any error left from the last showing, then forces the keyboard open with the
        // manager set in onCreate.
        inputLayout.setError(null);
        inputMethodManager.toggleSoftInput(
                InputMethodManager.SHOW_FORCED,
                0
        );
    }

    public void setInfoText(String text) {
        // An empty message hides the TextView with GONE so it takes no space; a null argument
        // throws here.
        if (text.isEmpty()) {
            info.setVisibility(View.GONE);
        } else {
            info.setVisibility(View.VISIBLE);
            info.setText(text);

        }
    }

    public void setLabels(String hint, String leftText, String rightText) {
        inputLayout.setHint(hint);
        left.setText(leftText);
        right.setText(rightText);
    }


    public void setInputText(String text) {
        inputLayout.setText(text);
        // This is posted so the cursor moves after the text is in place. The index is the length
        // of the text held in the field.
        inputLayout.post(() -> moveCursorToEnd(text));
    }

    public void setTitleText(String text) {
        title.setVisibility(View.VISIBLE);
        title.setText(text);
    }

    private void moveCursorToEnd(String text) {
        inputLayout.setSelection(inputLayout.getText().length());
    }

    private void updateConfirmButton(EditText editText) {
        // Empty text without allowEmpty greys the confirm button and stops taps; otherwise it is
        // Primary and clickable.
        if (allowEmpty || editText.getText().length() != 0) {
            right.setTextColor(context.getResources().getColor(R.color.Primary));
            right.setClickable(true);
        } else if (editText.getText().length() == 0) {
            right.setTextColor(context.getResources().getColor(R.color.Disabled));
            right.setClickable(false);
        }
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Enter on a hardware keyboard arrives as IME_NULL; returning true for every action keeps
        // the keyboard's default handling from running.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            // With allowEmpty true an empty field gets past this test, but validate still rejects
            // it with a toast and onInputCancelled is called.
            if (!inputLayout.getText().toString().isEmpty() || allowEmpty) {
                notifyResult(validate(inputLayout.getText().toString()));
            }
        }
        return true;
    }


    @OnClick(R.id.dialog_button_cancel)
    void onCancelClicked() {
        this.dismiss();
    }

    @OnClick(R.id.dialog_button_confirm)
    void onConfirmClicked() {
        // The button skips the emptiness test; an empty field is stopped by the button being
        // non-clickable or, when allowEmpty made it clickable, by validate.
        notifyResult(validate(inputLayout.getText().toString()));
    }

    public void setMaxLength(int length) {
        InputFilter[] filterArray = {new InputFilter.LengthFilter(length)};
        // Replaces every existing filter on the EditText with this single length filter.
        inputLayout.setFilters(filterArray);
    }

    public void setInputChecker(InputChecker checker) {
        this.checker = checker;
    }

    private boolean validate(String text) {
        // Only a truly empty string is rejected here; a field of spaces passes, and the checker
        // then receives the trimmed empty string.
        if (text.isEmpty()) {
            Toasts.showError(new Throwable("请输入优惠码"));
            return false;
        }
        return this.checker == null || this.checker.isValid(text.trim());
    }


    public void hideTitle() {
        title.setVisibility(View.GONE);
    }

    public void setListener(InputNewDialogListener listener) {
        this.listener = listener;
    }

    public void setFilterChinese(boolean filterChinese) {
        this.filterChinese = filterChinese;
    }

    public void setError(String errorMessage) {
        inputLayout.setError(errorMessage);
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        inputLayout.addTextChangedListener(textWatcher);
    }

    public void removeTextWatcher(TextWatcher textWatcher) {
        inputLayout.removeTextChangedListener(textWatcher);
    }

    public void clearError() {
        inputLayout.setError(null);
    }

    public InputNewDialog setAllowEmpty(boolean allowEmpty) {
        // Only changes the flag; the confirm button keeps its state until the text next changes.
        this.allowEmpty = allowEmpty;
        return this;
    }

    public void setInputType(int type) {
        inputLayout.setInputType(type);
    }

    public void enableClearOnDismiss() {
        clearOnDismiss = true;
    }

    @Override
    public void dismiss() {
        // Hide the keyboard before super.dismiss, since hideKeyboard does nothing once isShowing
        // turns false; clearing the text fires the watcher and may grey the button for the next
        // showing.
        hideKeyboard();
        if (clearOnDismiss) {
            inputLayout.setText("");
        }
        super.dismiss();
    }

    private void hideKeyboard() {
        if (isShowing()) {
            inputMethodManager.hideSoftInputFromWindow(
                    inputLayout.getWindowToken(),
                    0
            );
        }
    }

    private void setupListeners() {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputLayout.requestFocus();
        updateConfirmButton(inputLayout);
        inputLayout.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                if (filterChinese) {
                    removeChineseChars(s);
                }
                inputLayout.setError(null);
                updateConfirmButton(inputLayout);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                updateConfirmButton(inputLayout);
            }
        });
        inputLayout.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }

    private void removeChineseChars(final Editable s) {
        // Walks from the end so deleting never shifts unvisited characters; each delete re-fires
        // afterTextChanged, whose nested pass may shorten the text further, so every index is
        // checked against the current length first.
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
        // Without a listener neither outcome is reported and the dialog stays open; an invalid
        // entry never dismisses it.
        if (listener != null) {
            if (valid) {
                listener.onInputConfirmed(inputLayout.getText().toString().trim());
                if (dismissOnConfirm) {
                    this.dismiss();
                }
            } else {
                listener.onInputCancelled(inputLayout);
            }
        }
    }

    public interface InputNewDialogListener {
        void onInputConfirmed(String result);

        void onInputCancelled(EditText inputLayout);
    }
}
