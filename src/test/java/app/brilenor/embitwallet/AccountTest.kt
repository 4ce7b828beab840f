/*
 * Drives the Account tab of the home screen under Robolectric: the balance in the expandable card
 * as a wallet is spent, and writing an SVG logo into a transaction, then verifying its signed text
 * in Tools. openAccount puts a PeerGroup and a true status into the wallet view model, switches
 * the pager to the tab, waits for the AccountFragment's view and posts a sync progress. The tests
 * post that progress again after changing a wallet, so the card reads the new state. Every wait
 * goes through TestApp.waitFor with a label naming what is awaited.
 */
package app.brilenor.embitwallet

import account.AccountFragment
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.brilenor.embitwallet.ui.HomeFragment
import app.brilenor.embitwallet.ui.ToolsFragment
import app.transaction.WalletSyncProgress
import app.wallet.formatCoin
import org.bitcoinj.core.Coin
import org.bitcoinj.core.ECKey
import org.bitcoinj.core.LegacyAddress
import org.bitcoinj.core.PeerGroup
import org.bitcoinj.wallet.SendRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * The Account tab of a running service, after a sync progress.
     */
    private fun openAccount(main: MainActivity): AccountFragment {
        val model = main.walletViewModel
        // The peer group and status go into the model before the tab is shown.
        model.peerGroupProvider.value = PeerGroup(TestApp.app.params)
        model.status.value = true
        val home = main.currentFragment() as HomeFragment
        // Page 1 of the home view pager holds the Account tab.
        home.requireView().findViewById<ViewPager2>(R.id.view_pager).currentItem = 1
        // The pager creates the tab's fragment on its own schedule, so the test waits until the
        // fragment exists and has a view.
        TestApp.waitFor("the account tab") { home.childFragmentManager.fragments.any { it is AccountFragment && it.view != null } }
        // A progress with equal counts, here 10 of 10, is posted once the tab exists.
        model.syncProgress.value = WalletSyncProgress(10, 10)
        // single fails unless exactly one AccountFragment is attached.
        return home.childFragmentManager.fragments.filterIsInstance<AccountFragment>().single()
    }

    @Test
    fun cardShowsZeroOnceTheWalletIsSpent() {
        // The wallet starts with one coin, which the first check expects on the card.
        val app = TestApp.startWithWallets(ECKey(), funds = Coin.COIN)
        val main = TestApp.openMain()
        val account = openAccount(main)
        // The balance text is the second child of the card's first child group.
        fun shown() = ((account.binding!!.expandableCard.getChildAt(0) as ViewGroup).getChildAt(1) as TextView).text.toString()
        // Formatting with the fragment's own serviceBtcEnabled keeps the expected string in the
        // same unit as the card.
        TestApp.waitFor("the balance") { shown() == formatCoin(account.serviceBtcEnabled, Coin.COIN, true) }
        val wallet = main.walletViewModel.walletProgress.value!![0]
        // emptyWallet sends the whole balance to a fresh key's address, so nothing is left.
        val spend = SendRequest.emptyWallet(LegacyAddress.fromKey(app.params, ECKey()))
        wallet.completeTx(spend)
        wallet.commitTx(spend.tx)
        // Posting the progress again makes the card read the spent wallet, which should now show
        // zero.
        main.walletViewModel.syncProgress.value = WalletSyncProgress(10, 10)
        TestApp.waitFor("a zero balance") { shown() == formatCoin(account.serviceBtcEnabled, Coin.ZERO, true) }
    }

    @Test
    fun logoIsWrittenIntoATransactionAndProvesTheAddress() {
        val key = ECKey()
        val app = TestApp.startWithWallets(key, funds = Coin.COIN)
        val main = TestApp.openMain()
        val model = main.walletViewModel
        val account = openAccount(main)

        // The wallet is picked in the card's list, then the logo document.
        val list = account.binding!!.expandableCard.findViewById<RecyclerView>(R.id.item_list)
        // The card's list must hold the one wallet before its row can be clicked.
        TestApp.waitFor("the wallets") { list.adapter!!.itemCount == 1 }
        // Without measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RadioButton>(R.id.radioButton).performClick()
        val address = LegacyAddress.fromKey(app.params, key).toString()
        // Picking the row stores that wallet's legacy address under "bitcoin" in the pending
        // arguments.
        assertEquals(address, account.pendingArgs.getString("bitcoin"))
        val svg = """<svg xmlns="http://www.w3.org/2000/svg" width="8" height="8"><rect width="8" height="8" fill="red"/></svg>"""
        // The SVG is written to the cache dir and later handed back as a file Uri.
        val document = File(app.cacheDir, "logo.svg").apply { writeText(svg) }
        account.binding!!.primaryButton.performClick()
        // The primary button starts a picker for a result; receiveResult delivers the file as if
        // the user had chosen it.
        val pick = shadowOf(main).nextStartedActivityForResult.intent
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(document)))
        // Once a document is picked, the title switches to selectLabel.
        assertEquals(app.getString(R.string.selectLabel), account.binding!!.titleView.text.toString())

        account.binding!!.secondaryButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the dialog should leave a pending transaction in the first wallet.
        TestApp.waitFor("the logo's transaction") { model.walletProgress.value!![0].pendingTransactions.isNotEmpty() }
        // After the write, the title reads expandLabel again.
        assertEquals(app.getString(R.string.expandLabel), account.binding!!.titleView.text.toString())

        // The logo proves the address: its text is signed, and Tools verifies it.
        account.binding!!.iconView.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the icon's dialog navigates to Tools, which becomes the primary fragment.
        TestApp.waitFor("tools") { main.navHostFragment!!.childFragmentManager.primaryNavigationFragment is ToolsFragment }
        val tools = main.navHostFragment!!.childFragmentManager.primaryNavigationFragment as ToolsFragment
        // The message field holds exactly the SVG text that was written into the transaction.
        assertEquals(svg, tools.binding!!.messageInformation.text.toString())
        tools.binding!!.addressVeryButton.performClick()
        // Verification reports OK, and the address field holds the same legacy address.
        assertEquals("OK", tools.binding!!.addressVeryLabel.text.toString())
        assertTrue(tools.binding!!.addressInformation.text.toString() == address)
    }
}
