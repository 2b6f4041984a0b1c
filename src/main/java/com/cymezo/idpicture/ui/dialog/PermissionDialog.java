/*
 * Shows a two-button permission prompt with an optional title and message and reports the user's
 * choice to a DialogListener. onCreate inflates the layout, binds the views and then runs
 * setupWindow, which changes nothing here, so the dialog keeps Dialog's default cancel behaviour.
 * The listener is reached only from the two button handlers, so closing the dialog any other way
 * produces no callback. setListener must be called before either button is pressed.
 */
package com.cymezo.idpicture.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cymezo.idpicture.R;

public class PermissionDialog extends Dialog {
    private final Context context;

    @BindView(R.id.et_dialog_tips)
    TextView info;

    @BindView(butterknife.R.id.title)
    TextView title;

    @BindView(R.id.dialog_button_cancel)
    Button left;

    @BindView(R.id.dialog_button_confirm)
    Button right;

    /**
     * 回调监听
     */
    private DialogListener listener = null;

    /**
     * Called once per button press, just before the dialog dismisses itself.
     */
    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    public PermissionDialog(Context context) {
        // Always uses the trans_dialog style, because the constructor that takes a theme is
        // private.
        this(context, R.style.trans_dialog);
    }

    private PermissionDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    private void setupWindow() {
    }

    /**
     * Notifies the listener first and then dismisses, so the listener runs while the dialog is
     * still showing.
     */
    @OnClick(R.id.dialog_button_cancel)
    void onCancelClicked() {
        listener.onCancel();
        dismiss();
    }

    @OnClick(R.id.dialog_button_confirm)
    void onConfirmClicked() {
        listener.onConfirm();
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_new_permission);
        // Binding needs the inflated layout, so it has to follow setContentView.
        ButterKnife.bind(this);
        setupWindow();
    }

    public void showTitle(String s) {
        title.setVisibility(View.VISIBLE);
        title.setText(s);
    }

    public void hideTitle() {
        title.setVisibility(View.GONE);
    }

    public void showInfo(String s) {
        // An empty message collapses the view, and any other text shows it.
        if (s.isEmpty()) {
            info.setVisibility(View.GONE);
        } else {
            info.setVisibility(View.VISIBLE);
            info.setText(s);
        }
    }

    public void setButtonTexts(String l , String r){
        left.setText(l);
        right.setText(r);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void onConfirm() {

    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

}
