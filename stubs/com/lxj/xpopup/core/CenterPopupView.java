// Stand-in for the XPopup library (com.lxj.xpopup.core.CenterPopupView), which is not served here: only the members the app calls.
package com.lxj.xpopup.core;

import android.content.Context;

/** Shows its layout in the middle of the screen. */
public class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
    }
}
