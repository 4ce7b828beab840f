package app.brilenor.embitwallet

import java.security.Permission

/**
 * Turns System.exit into an exception while it is installed, recording the status.
 */
@Suppress("DEPRECATION", "removal")
class ExitTrap : SecurityManager() {
    class Exit : SecurityException()

    val statuses = ArrayList<Int>()

    init {
        System.setSecurityManager(this)
    }

    override fun checkExit(status: Int) {
        statuses.add(status)
        throw Exit()
    }

    override fun checkPermission(perm: Permission?) {}

    fun release() {
        System.setSecurityManager(null)
    }
}
