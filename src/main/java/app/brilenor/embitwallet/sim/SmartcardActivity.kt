package app.brilenor.embitwallet.sim

import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity

/**
 * The SIM's PIN screen: the lock activity MyApplication registers, which MainActivity opens with
 * "type" 0 to set a PIN or 4 to unlock; PasscodeLockCallback checks the PIN on the card.
 */
class SmartcardActivity : AppLockActivity()
