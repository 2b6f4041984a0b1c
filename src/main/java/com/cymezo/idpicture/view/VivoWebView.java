/*
 * A WebView whose constructors all pass the given context through wrapContext before calling the
 * WebView constructor.
 */
package com.cymezo.idpicture.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class VivoWebView extends WebView {


    public VivoWebView(Context context) {
        super(wrapContext(context));
    }

    /**
     * On API levels 21 and 22 only, returns a configuration context built from an empty
     * Configuration instead of the caller's context. On every other level, the context is returned
     * unchanged.
     */
    private static Context wrapContext(Context context) {
        if(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP
                || android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;

    }

    public VivoWebView(Context context, AttributeSet attrs) {
        super(wrapContext(context), attrs);
    }

    public VivoWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(wrapContext(context), attrs, defStyleAttr);
    }
}
