/*
 * Runs Robolectric checks on the About screen, the manage-space activity, the crash handler and
 * the buy menu item. Most tests start the app through TestApp and read their result from the
 * intent an activity started or from a view's text. Koin is stopped after each test, so the next
 * one starts with no running context.
 */
package app.brilenor.embitwallet

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import app.brilenor.embitwallet.exception.AnotherActivity
import app.brilenor.embitwallet.ui.AboutFragment
import com.google.android.material.textview.MaterialTextView
import org.bitcoinj.core.ECKey
import org.bitcoinj.core.LegacyAddress
import org.bitcoinj.core.SegwitAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AboutAndSystemTest {
    @After
    fun tearDown() {
        // Ends the Koin context that TestApp started, so the next test can start the app's modules
        // again.
        stopKoin()
    }

    @Test
    fun aboutShowsTheFirstWalletsAddressesAndOpensTheOneShown() {
        // This second key is the one whose addresses the About screen is expected to show.
        val key = ECKey()
        val app = TestApp.startWithWallets(ECKey(), key)
        val main = TestApp.openMain()
        TestApp.tile(TestApp.tiles(main, 3), 0).performLongClick() // the wallet before it is dropped in this run
        val about = TestApp.show<AboutFragment>(main, R.id.nav_about)
        // The legacy address is checked twice: as the label's text, and as the data of the view
        // intent that clicking the label opens.
        val legacy = LegacyAddress.fromKey(app.params, key).toString()
        assertEquals(legacy, about.requireView().findViewById<MaterialTextView>(R.id.txtLabel).text.toString())
        assertEquals(SegwitAddress.fromKey(app.params, key).toString(),
            about.requireView().findViewById<MaterialTextView>(R.id.txtView).text.toString())
        assertTrue(about.requireView().findViewById<MaterialTextView>(R.id.txtAbout).text.contains("5.07"))

        about.requireView().findViewById<MaterialTextView>(R.id.txtLabel).performClick()
        // The click goes through a chooser, so the view intent is taken from the chooser's
        // EXTRA_INTENT and not from the started intent itself.
        val chooser = shadowOf(main).nextStartedActivity
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(legacy, view.data.toString())
    }

    @Test
    fun manageSpaceConfirmsOnMainnetAndInformsOnTestnet() {
        // No BlockChain setting has been written yet, and the activity answers with an info dialog
        // whose neutral button reads Dismiss.
        val testnet = Robolectric.buildActivity(ManageSpaceActivity::class.java).setup().get()
        val info = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Dismiss", info.getButton(DialogInterface.BUTTON_NEUTRAL).text.toString())
        info.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // Running the main looper's posted work lets the click finish the activity before
        // isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(testnet.isFinishing)

        // commit writes synchronously, so the activity built next already reads MainNet.
        TestApp.app.settings.edit().putString("BlockChain", "MainNet").commit()
        val mainnet = Robolectric.buildActivity(ManageSpaceActivity::class.java).setup().get()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // On mainnet the positive button opens the app's store page as a view intent.
        val play = shadowOf(mainnet).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, play.action)
        assertEquals("https://play.google.com/store/apps/details?id=app.brilenor.embitwallet", play.data.toString())
    }

    @Test
    fun uncaughtExceptionOpensTheCrashScreenWithItsTrace() {
        val main = TestApp.openMain()
        // The handler's exit call is expected to come back as ExitTrap.Exit, which is caught
        // below; release in finally runs whether or not it is thrown.
        val exit = ExitTrap()
        try {
            // Calls the app's default handler directly on the test thread, as a crash would.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        } catch (expected: ExitTrap.Exit) {
        } finally {
            exit.release()
        }
        // The crash screen is started from the main activity; building it from that same intent
        // lets it show the trace it was given.
        val crash = shadowOf(main).nextStartedActivity
        assertEquals(AnotherActivity::class.java.name, crash.component!!.className)
        val shown = Robolectric.buildActivity(AnotherActivity::class.java, crash).setup().get()
        val text = shown.findViewById<MaterialTextView>(R.id.error).text.toString()
        assertTrue(text.contains("java.lang.IllegalStateException: boom"))
        // Exactly one exit was requested, with status 10.
        assertEquals(listOf(10), exit.statuses)
    }

    @Test
    fun buyItemOpensTheTestnetFaucetOnTestnet() {
        val main = TestApp.openMain()
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_buy, 0)
        val browse = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browse.action)
        // On testnet the buy item opens the get_bitcoin_test string as its URL.
        assertEquals(main.getString(R.string.get_bitcoin_test), browse.data.toString())
    }
}
