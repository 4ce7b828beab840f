/*
 * Tests start-up and the home screen. The splash hands on to MainActivity, and home shows a tile
 * for each saved wallet plus a trailing plus tile. A wallet tile opens its wallet, while the plus
 * tile makes a new key and opens the backup screen. A long press drops a wallet or, on the plus
 * tile, switches its label. Wallets come from TestApp.startWithWallets, which saves the first key
 * as a legacy address and the second as SegWit. tearDown resets the static segwitForNewWallet flag
 * and stops Koin.
 */
package app.brilenor.embitwallet

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import android.os.Looper
import account.AccountFragment
import account.HomeTilesFragment
import androidx.viewpager2.widget.ViewPager2
import app.brilenor.embitwallet.ui.HomeFragment
import com.google.android.material.tabs.TabLayout
import org.bitcoinj.core.ECKey
import org.bitcoinj.core.LegacyAddress
import org.bitcoinj.core.SegwitAddress
import android.view.View
import app.brilenor.embitwallet.ui.BackupFragment
import app.brilenor.embitwallet.ui.HomeSecondFragment
import app.di.ByteUtils
import app.wallet.WalletUtils
import app.wallet.decryptWalletBackup
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @After
    fun tearDown() {
        ByteUtils.segwitForNewWallet = false
        stopKoin()
    }

    @Test
    fun splashHandsOnToHomeWithBothTabs() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Advances the main looper two seconds so the splash's delayed start runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        // Hands the splash's intent to MainActivity, as the system would.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(next)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.nav_home, main.navController!!.currentDestination!!.id)
        val home = main.currentFragment() as HomeFragment
        val tabs = home.requireView().findViewById<TabLayout>(R.id.tabs)
        assertEquals(2, tabs.tabCount)
    }

    @Test
    fun homeShowsATileForEachSavedWalletAndThePlusTile() {
        val keys = arrayOf(ECKey(), ECKey())
        val app = TestApp.startWithWallets(*keys)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.currentFragment() as HomeFragment
        val tiles = home.childFragmentManager.fragments.filterIsInstance<HomeTilesFragment>().single()
        // Two wallets plus the plus tile; the tiles fill in asynchronously.
        TestApp.waitFor("the tiles") { tiles.viewAdapter.items.size == 3 }
        val expected = listOf(
            LegacyAddress.fromKey(app.params, keys[0]).toString(),
            SegwitAddress.fromKey(app.params, keys[1]).toString(),
            ""
        )
        assertEquals(expected, tiles.viewAdapter.items.map { it.address })

        // Switching to the second tab must build the account fragment along with its view.
        home.requireView().findViewById<ViewPager2>(R.id.view_pager).currentItem = 1
        TestApp.waitFor("the account tab") { home.childFragmentManager.fragments.any { it is AccountFragment && it.view != null } }
    }

    @Test
    fun tileOpensItsWalletAndPlusTakesANewKeyToBackup() {
        val keys = arrayOf(ECKey(), ECKey())
        val app = TestApp.startWithWallets(*keys)
        val main = TestApp.openMain()
        // Index 1 is the second wallet's tile.
        TestApp.tile(TestApp.tiles(main, 3), 1).performClick()
        TestApp.waitFor("the wallet") { main.navHostFragment!!.childFragmentManager.primaryNavigationFragment is HomeSecondFragment }
        val detail = main.navHostFragment!!.childFragmentManager.primaryNavigationFragment as HomeSecondFragment
        // The detail title is the wallet's address, which is SegWit for the second key.
        assertEquals(SegwitAddress.fromKey(app.params, keys[1]).toString(), detail.binding!!.titleView.text.toString())

        main.onSupportNavigateUp()
        TestApp.waitFor("home") { main.navHostFragment!!.childFragmentManager.primaryNavigationFragment is HomeFragment }
        TestApp.tile(TestApp.tiles(main, 3), 2).performClick()
        TestApp.waitFor("the backup") { main.navHostFragment!!.childFragmentManager.primaryNavigationFragment is BackupFragment }
        val backup = main.navHostFragment!!.childFragmentManager.primaryNavigationFragment as BackupFragment
        // The backup text decrypts with this password to three keys: those of the two wallets plus
        // the new one.
        assertEquals(3, decryptWalletBackup(backup.binding!!.walletInformation.text.toString().byteInputStream(), "password").importedKeys.size)
    }

    @Test
    fun longPressDropsThatWalletAndALinkThenOpensOneThatIsLeft() {
        val keys = arrayOf(ECKey(), ECKey())
        val app = TestApp.startWithWallets(*keys)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        TestApp.tile(TestApp.tiles(main, 3), 1).performClick()
        TestApp.waitFor("the wallet") { main.navHostFragment!!.childFragmentManager.primaryNavigationFragment is HomeSecondFragment }
        main.onSupportNavigateUp()
        TestApp.waitFor("home") { main.navHostFragment!!.childFragmentManager.primaryNavigationFragment is HomeFragment }
        // A long press on the first tile removes that wallet from memory and removes its file.
        TestApp.tile(TestApp.tiles(main, 3), 0).performLongClick()
        val wallets = main.walletViewModel.walletProgress.value!!
        assertEquals(1, wallets.size)
        assertArrayEquals(keys[1].pubKeyHash, wallets[0].importedKeys[0].pubKeyHash)
        assertEquals(1, WalletUtils.listWalletFiles().size)

        val payee = LegacyAddress.fromKey(app.params, ECKey()).toString()
        // A bitcoin: link delivered to the running activity opens the send form of the only wallet
        // left.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("bitcoin:$payee")))
        TestApp.waitFor("the send form") { main.navHostFragment!!.childFragmentManager.primaryNavigationFragment is HomeSecondFragment }
        val detail = main.navHostFragment!!.childFragmentManager.primaryNavigationFragment as HomeSecondFragment
        assertEquals(SegwitAddress.fromKey(app.params, keys[1]).toString(), detail.binding!!.titleView.text.toString())
    }

    @Test
    fun longPressOnPlusSwitchesItsLabelAtOnce() {
        TestApp.startWithWallets(ECKey())
        val main = TestApp.openMain()
        // With one wallet, the plus tile is at index 1.
        val plus = TestApp.tile(TestApp.tiles(main, 2), 1)
        plus.performLongClick()
        val label = (plus.parent as View).findViewById<TextView>(R.id.rowLabel).text.toString()
        // The label is codeLabel with the legacy word replaced by the segwit word, and it changes
        // without any wait.
        assertEquals(main.getString(R.string.codeLabel).replace(main.getString(R.string.legacy), main.getString(R.string.segwit)), label)
    }
}
