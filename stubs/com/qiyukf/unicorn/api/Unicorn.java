// Stand-in for the customer-service chat SDK (not served here): it only records that the app started it.
package com.qiyukf.unicorn.api;

public final class Unicorn {
    private static boolean started;

    private Unicorn() {}

    public static void initSdk() {
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }
}
