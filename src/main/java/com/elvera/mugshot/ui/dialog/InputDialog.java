/*
 * Shows a single text field with a title, a cancel button and a confirm button, and reports the
 * entered text to an InputCallback. Views are bound in onCreate, which Dialog runs on the first
 * show, so setters that touch views work only after that. Every text change refreshes the confirm
 * button and, when enabled, strips CJK ideographs. Confirming by button or keyboard trims the text
 * and checks it against the optional InputValidator, then calls onConfirm (and by default
 * dismisses) or onInputRejected.
 */
package com.elvera.mugshot.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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
import com.elvera.mugshot.R;
import com.elvera.mugshot.common.SimpleTextWatcher;
import com.elvera.mugshot.common.validator.InputValidator;
import com.elvera.mugshot.view.PrefixEditText;

public class InputDialog extends Dialog {

    @BindView(R.id.info)
    PrefixEditText info;
    @BindView(R.id.input_layout)
    TextInputLayout inputLayout;
    @BindView(R.id.left)
    Button left;
    @BindView(R.id.right)
    Button right;
    @BindView(R.id.title)
    TextView title;
    private final Context context;
    private InputCallback callback = null;
    private boolean filterChinese = false;
    private boolean clearOnDismiss = false;
    private boolean allowEmpty = false;
    private boolean dismissOnConfirm = true;
    private InputValidator validator = null;
    private InputMethodManager inputMethodManager;

    public InputDialog(Context context) {
        this(context, R.style.normal_dialog);
    }

    private boolean isValid(String valueString) {
        // With no validator everything is accepted; the validator sees the text trimmed, matching
        // the value later passed to onConfirm.
        return validator == null || validator.validate(valueString.trim());
    }

    private void setupInput() {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        info.requestFocus();
        // This must run after ButterKnife.bind, because setting the click listener makes the
        // button clickable again, and this initial call has to come later to disable the button
        // when the field starts empty.
        updateConfirmButton(info);
        info.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (filterChinese) {
                    // removeChineseChars edits s, which re-enters this method; the passes stop
                    // once no ideograph remains.
                    removeChineseChars(s);
                }
                inputLayout.setError(null);
                updateConfirmButton(info);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // This sees the text before the edit; the call in afterTextChanged is the one that
                // reflects the result.
                updateConfirmButton(info);
            }
        });

        info.setOnEditorActionListener((v, actionId, event) -> {
            // IME_NULL covers the Enter key; with empty text and allowEmpty false, the action is
            // silently ignored.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL)
                if (info.getText().length() > 0 || allowEmpty)
                    handleResult(isValid(info.getText().toString()));

            // Returning true consumes every editor action, so the keyboard's default handling
            // never runs.
            return true;
        });
    }

    @Override
    public void dismiss() {
        // This happens before super.dismiss because hideKeyboard checks isShowing and needs the
        // window token while it is still attached.
        hideKeyboard();
        if (clearOnDismiss) {
            info.setText("");
        }
        super.dismiss();
    }

    @OnClick(R.id.left)
    void onCancelClicked() {
        dismiss();
    }

    @OnClick(R.id.right)
    void onConfirmClicked() {
        // There is no emptiness check here; an empty field is blocked because updateConfirmButton
        // makes this button unclickable.
        handleResult(isValid(info.getText().toString()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_input);
        ButterKnife.bind(this);

        setupInput();
    }

    @Override
    public void show() {
        super.show();
        inputLayout.setError(null);
        // inputMethodManager is set by setupInput inside onCreate, which super.show has run by
        // this point.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void setPrefix(String prefix) {
        info.setPrefix(prefix);
    }

    public void showError(String errorMessage) {
        inputLayout.setError(errorMessage);
    }

    public void setFilterChinese(boolean filterChinese) {
        this.filterChinese = filterChinese;
    }

    private InputDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    private void handleResult(boolean isValid) {
        // Without a callback neither branch runs, so confirming does nothing and the dialog stays
        // open.
        if (callback != null)
            if (isValid) {
                callback.onConfirm(info.getText().toString().trim());
                if (dismissOnConfirm)
                    dismiss();
            } else {
                callback.onInputRejected(inputLayout);
            }
    }

    private void hideKeyboard() {
        if (isShowing())
            inputMethodManager.hideSoftInputFromWindow(info.getWindowToken(), 0);
    }

    public void setInputType(final int inputType) {
        info.setInputType(inputType);
    }

    public void hideTitle() {
        title.setVisibility(View.GONE);
    }

    public void setCallback(InputCallback callback) {
        this.callback = callback;
    }

    public void setText(String stringResourceId) {
        info.setText(stringResourceId);
        // Move the cursor to the end once the text is laid out
        info.post(() -> info.setSelection(info.getText().length()));
    }

    public void enableClearOnDismiss() {
        this.clearOnDismiss = true;
    }

    public void removeTextWatcher(TextWatcher watcher) {
        info.removeTextChangedListener(watcher);
    }

    public void showTitle(String text) {
        title.setVisibility(View.VISIBLE);
        title.setText(text);
    }

    public void clearError() {
        inputLayout.setError(null);
    }

    private void removeChineseChars(Editable s) {
        // Walking backward keeps unvisited indices stable after a deletion, and the nested
        // afterTextChanged pass triggered by delete may shrink s further, which the bound check
        // guards against. For "ab中c", index 3 keeps 'c' and index 2 removes '中', leaving "abc".
        for (int i = s.length() - 1; i >= 0; i--) {
            if (i < s.length() && s.subSequence(i, i + 1).toString().matches("^[\u4E00-\u9FA5]")) {
                s.delete(i, i + 1);
            }
        }
    }

    public InputDialog setAllowEmpty(boolean allowEmpty) {
        // This only updates the flag; the confirm button's state is refreshed at the next text
        // change.
        this.allowEmpty = allowEmpty;
        return this;
    }

    public void setMaxLength(int length) {
        // Replaces every filter on the field, not just an earlier length limit.
        info.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setValidator(InputValidator validator) {
        this.validator = validator;
    }

    private void updateConfirmButton(final EditText input) {
        // With allowEmpty false, typing one character enables the button, and deleting it back to
        // zero disables it again.
        if (allowEmpty || input.getText().length() != 0) {
            right.setTextColor(context.getResources().getColor(R.color.Primary));
            right.setClickable(true);
        } else if (input.getText().length() == 0) {
            right.setTextColor(context.getResources().getColor(R.color.Disabled));
            right.setClickable(false);
        }
    }

    public void setLabels(String hint, String leftLabel, String rightLabel) {
        inputLayout.setHint(hint);
        inputLayout.setHintAnimationEnabled(true);
        left.setText(leftLabel);
        right.setText(rightLabel);
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        info.addTextChangedListener(textWatcher);
    }

    public interface InputCallback {

        void onConfirm(String value);

        void onInputRejected(TextInputLayout input);
    }
}
