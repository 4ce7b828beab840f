package app.brilenor.embitwallet

import android.os.Looper
import app.transaction.ExtKey
import app.wallet.WalletUtils
import org.bitcoinj.core.ECKey
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Test helpers: the app started again over saved wallets, and waiting for work that hops threads.
 */
object TestApp {
    val app: MyApplication
        get() = RuntimeEnvironment.getApplication() as MyApplication

    /**
     * Saves one wallet per key (SegWit for odd positions), then runs the app's start again.
     */
    fun startWithWallets(vararg keys: ECKey): MyApplication {
        val files = WalletUtils.createWalletFileSets(keys.size)
        keys.forEachIndexed { i, key -> WalletUtils.createWallet(listOf(ExtKey(key, i % 2 == 1)), files[i]) }
        stopKoin()
        app.onCreate()
        return app
    }

    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
