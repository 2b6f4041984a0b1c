/*
 * Shows a two-button dialog that the user cannot cancel, with an optional title and message, and
 * reports the user's choice to a DialogListener. onCreate inflates the layout and binds the title,
 * message and button views. Only after that can the show, hide and text setters be used, because
 * before it their fields are still null. Each button first notifies the listener and then
 * dismisses the dialog, so setListener must be called before either button can be pressed.
 */
package com.cymezo.idpicture.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvera.mugshot.R;

public class PermerTipDialog extends Dialog {
    private final Context context;

    @BindView(R.id.privacy)
    TextView info;

    @BindView(butterknife.R.id.title)
    TextView title;

    @BindView(R.id.disagree)
    TextView left;

    @BindView(R.id.agree)
    TextView right;

    /**
     * 回调监听
     */
    private DialogListener listener = null;

    /**
     * Receives one callback per button press, before the dialog is dismissed.
     */
    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Always applies the trans_dialog style, because the constructor that takes a theme is
     * private.
     */
    public PermerTipDialog(Context context) {
        this(context, com.cymezo.idpicture.R.style.trans_dialog);
    }

    private PermerTipDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * 禁止取消对话框
     */
    private void setupWindow() {
        // With both flags off, neither the back key nor a touch outside closes the dialog, so the
        // user can leave it only through one of the two buttons and the listener always hears the
        // choice.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @OnClick(R.id.disagree)
    void onCancelClicked() {
        listener.onCancel();
        dismiss();
    }

    @OnClick(R.id.agree)
    void onConfirmClicked() {
        listener.onConfirm();
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(com.cymezo.idpicture.R.layout.dialog_privacy_1);
        // Binding must come after setContentView, since the views are looked up in the inflated
        // layout.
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
        // An empty message hides the view instead of leaving a blank line.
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
