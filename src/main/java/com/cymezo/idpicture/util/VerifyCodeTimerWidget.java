/*
 * Text view that shows a verification-code countdown driven by a controller. attachController
 * registers the view as the controller's callback; after that, each tick rewrites the label with
 * the seconds left, and finish restores the resend label and makes the view clickable again.
 */
package com.cymezo.idpicture.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class VerifyCodeTimerWidget extends AppCompatTextView implements VerifyCodeTimerWidgetController.OnTimerUpdateCallback {

    private VerifyCodeTimerWidgetController mController;

    public VerifyCodeTimerWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText("获取验证码");
    }

    public VerifyCodeTimerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("获取验证码");
    }

    public VerifyCodeTimerWidget(Context context) {
        super(context);
        setText("获取验证码");
    }

    @Override
    public void onTick(long remainSec) {
        setText("重新发送 " + remainSec + "s");
    }

    @Override
    public void onFinish() {
        setText("重新发送");
        setClickable(true);
    }

    public void attachController(VerifyCodeTimerWidgetController controller) {
        this.mController = controller;
        this.mController.setCallback(this);
    }

    public void detachController() {
        // Throws NullPointerException if called without a prior attachController, because
        // mController is dereferenced before being cleared.
        this.mController.setCallback(null);
        this.mController = null;
    }
}
