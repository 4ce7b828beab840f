package app.brilenor.embitwallet

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import account.HomeTilesFragment
import app.brilenor.embitwallet.ui.HomeFragment
import app.transaction.ExtKey
import app.wallet.WalletUtils
import common.WalletSelection
import org.bitcoinj.core.AbstractBlockChain
import org.bitcoinj.core.Coin
import org.bitcoinj.core.StoredBlock
import java.math.BigInteger
import org.bitcoinj.core.Context
import org.bitcoinj.core.ECKey
import org.bitcoinj.core.LegacyAddress
import org.bitcoinj.core.Sha256Hash
import org.bitcoinj.core.Transaction
import org.bitcoinj.script.ScriptBuilder
import org.bitcoinj.wallet.Wallet
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Test helpers: the app started again over saved wallets, and waiting for work that hops threads.
 */
object TestApp {
    val app: MyApplication
        get() = RuntimeEnvironment.getApplication() as MyApplication

    /**
     * Saves one wallet per key (SegWit for odd positions), the first one having received funds in
     * block 1 when they are given, then runs the app's start again.
     */
    fun startWithWallets(vararg keys: ECKey, funds: Coin? = null, mainNet: Boolean = false): MyApplication {
        if (mainNet) {
            app.settings.edit().putString("BlockChain", "MainNet").commit()
            stopKoin()
            app.onCreate()
        }
        // bitcoinj's context and the shared wallet selection outlive an app start in the test JVM.
        WalletSelection.position = 0
        Context.propagate(Context(app.params))
        val files = WalletUtils.createWalletFileSets(keys.size)
        keys.forEachIndexed { i, key ->
            val wallet = WalletUtils.createWallet(listOf(ExtKey(key, i % 2 == 1)), files[i])
            if (i == 0 && funds != null) {
                val block = StoredBlock(app.params.genesisBlock.cloneAsHeader(), BigInteger.ONE, 1)
                wallet.receiveFromBlock(payment(wallet, funds), block, AbstractBlockChain.NewBlockType.BEST_CHAIN, 0)
                wallet.notifyNewBestBlock(block)
                wallet.saveToFile(files[i][0])
            }
        }
        stopKoin()
        app.onCreate()
        return app
    }

    /**
     * A transaction paying the wallet's address from an output that isn't the wallet's.
     */
    fun payment(wallet: Wallet, amount: Coin): Transaction {
        val tx = Transaction(app.params)
        tx.addInput(Sha256Hash.of(ECKey().pubKey), 0, ScriptBuilder.createEmpty())
        tx.addOutput(amount, WalletUtils.getWalletAddress(wallet))
        tx.addOutput(Coin.valueOf(5000), LegacyAddress.fromKey(app.params, sender))
        return tx
    }

    /**
     * The counterparty of every payment: its change goes back to this key.
     */
    val sender = ECKey()

    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Home's tiles, laid out once the adapter holds count of them.
     */
    fun tiles(main: MainActivity, count: Int): RecyclerView {
        val home = main.currentFragment() as HomeFragment
        val tiles = home.childFragmentManager.fragments.filterIsInstance<HomeTilesFragment>().single()
        TestApp.waitFor("the tiles") { tiles.viewAdapter.items.size == count }
        val list = tiles.binding!!.recyclerView
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return list
    }

    fun tile(list: RecyclerView, position: Int) =
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.rowIcon)

    /**
     * The app's backup text of one legacy wallet of the key.
     */
    fun backupOf(key: ECKey, password: String): String {
        val out = java.io.ByteArrayOutputStream()
        WalletUtils.writeEncryptedWallet(password, WalletUtils.createWallet(listOf(ExtKey(key, false)), null), out)
        return out.toString("UTF-8")
    }

    fun openMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Navigates to a destination and returns the fragment shown there.
     */
    fun <T : Fragment> show(main: MainActivity, destination: Int, args: Bundle? = null): T {
        main.navController!!.navigate(destination, args)
        shadowOf(Looper.getMainLooper()).idle()
        @Suppress("UNCHECKED_CAST")
        return main.navHostFragment!!.childFragmentManager.primaryNavigationFragment as T
    }

    fun snackbarText(activity: Activity): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()
    }

    /**
     * The stand-ins' certificate, trusted by the test JVM (pom's argLine).
     */
    val keyStore = java.io.File("src/test/resources/tls/hosts.p12")
}
