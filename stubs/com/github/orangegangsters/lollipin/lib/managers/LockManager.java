// Stand-in for LolliPin (com.github.orangegangsters:lollipin, not served here): holds the one AppLock.
package com.github.orangegangsters.lollipin.lib.managers;

import android.content.Context;

public class LockManager {
    private static final LockManager instance = new LockManager();
    private AppLock appLock;

    public static LockManager getInstance() {
        return instance;
    }

    /**
     * Context ignored here; LolliPin builds its lock from it.
     */
    public void enableAppLock(Context context, Class<? extends AppLockActivity> activityClass) {
        appLock = new AppLock(activityClass);
    }

    public AppLock getAppLock() {
        return appLock;
    }
}
