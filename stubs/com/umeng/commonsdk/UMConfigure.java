// Stand-in for the analytics SDK's set-up call (not served here): it keeps the settings and sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    private static boolean initialized;

    private UMConfigure() {}

    public static void init(Context context, int deviceType, String pushSecret) {
        initialized = context != null;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
