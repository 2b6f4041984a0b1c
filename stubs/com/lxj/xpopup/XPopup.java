// Stand-in for the XPopup library (com.lxj.xpopup.XPopup), which is not served here: only the members the app calls.
package com.lxj.xpopup;

import android.graphics.Color;

public class XPopup {
    private static int shadowBgColor = Color.parseColor("#7F000000");

    /** Colour of the shade behind every popup shown after this call. */
    public static void setShadowBgColor(int color) {
        shadowBgColor = color;
    }

    public static int getShadowBgColor() {
        return shadowBgColor;
    }
}
