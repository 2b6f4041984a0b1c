// Stands in for Umeng's online parameter SDK (com.umeng.onlineconfig), which is not served here.
package com.umeng.onlineconfig;

import android.content.Context;

/**
 * The online parameters the app reads; none is configured here, so every key answers "".
 */
public class OnlineConfigAgent {

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public String getConfigParams(Context context, String key) {
        return "";
    }
}
