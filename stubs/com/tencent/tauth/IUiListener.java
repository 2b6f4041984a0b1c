// Stand-in for the result listener of a third-party sign-in/share SDK that is not served here.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
