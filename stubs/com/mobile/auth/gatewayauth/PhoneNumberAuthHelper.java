// Stand-in for the carrier one-click phone-number sign-in SDK (a sign-in service, not served here):
// no carrier service is reachable, so it reports the environment unavailable and the app falls back
// to the phone-number and code login.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public final class PhoneNumberAuthHelper {
    private boolean pageShown;

    private PhoneNumberAuthHelper() {}

    public static PhoneNumberAuthHelper getInstance(Context context) {
        return new PhoneNumberAuthHelper();
    }

    public boolean checkEnvAvailable() {
        return false;
    }

    public void quitLoginPage() {
        pageShown = false;
    }
}
