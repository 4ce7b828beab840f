// Stand-in for LolliPin (com.github.orangegangsters:lollipin, not served here): the lock's callback,
// which decides whether a typed PIN is accepted.
package com.github.orangegangsters.lollipin.lib.interfaces;

public interface ILockCallback {
    boolean onSetPasscode(String passcode);

    boolean onCheckPasscode(String inputPasscode);
}
