// Stand-in for LolliPin (com.github.orangegangsters:lollipin, not served here): the lock's settings and
// the PIN-entry types its activity takes in the "type" extra.
package com.github.orangegangsters.lollipin.lib.managers;

import com.github.orangegangsters.lollipin.lib.interfaces.ILockCallback;

public class AppLock {
    public static final String EXTRA_TYPE = "type";
    public static final int ENABLE_PINLOCK = 0;
    public static final int UNLOCK_PIN = 4;

    final Class<? extends AppLockActivity> activityClass;
    boolean shouldShowForgot = true;
    boolean fingerprintAuthEnabled = true;
    ILockCallback callback;

    AppLock(Class<? extends AppLockActivity> activityClass) {
        this.activityClass = activityClass;
    }

    public void setShouldShowForgot(boolean shouldShowForgot) {
        this.shouldShowForgot = shouldShowForgot;
    }

    public void setFingerprintAuthEnabled(boolean enabled) {
        this.fingerprintAuthEnabled = enabled;
    }

    public void setCallback(ILockCallback callback) {
        this.callback = callback;
    }
}
