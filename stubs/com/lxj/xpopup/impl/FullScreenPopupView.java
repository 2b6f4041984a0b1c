// Stand-in for the XPopup library (com.lxj.xpopup.impl.FullScreenPopupView), which is not served here: only the members the app calls.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.ViewGroup;

import com.lxj.xpopup.core.CenterPopupView;

/** Shows its layout over the whole screen. */
public class FullScreenPopupView extends CenterPopupView {
    public FullScreenPopupView(Context context) {
        super(context);
    }

    @Override
    protected int getContentWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getContentHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
