/*
 * Robolectric tests of the wallet detail screen: its transaction list, the send form in a bottom
 * sheet, contact labels, fee limits and broadcasting. openSyncedDetail puts the view model in the
 * state a synced service leaves: a block chain over the first wallet, status true, the first
 * wallet selected, and a complete sync posted after the fragment is shown. A wallet funded with
 * one coin starts with one received transaction from TestApp.sender. A send is first committed
 * offline and shows as pending. It is broadcast only when leaving the screen and confirming the
 * dialog that appears.
 */
package app.brilenor.embitwallet

import android.os.Bundle
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.brilenor.embitwallet.ui.ContactFragment
import app.brilenor.embitwallet.ui.HomeSecondFragment
import app.brilenor.embitwallet.view.DecimalPicker
import app.transaction.WalletSyncProgress
import app.wallet.WalletUtils
import app.wallet.findEditTexts
import app.wallet.ui.TransactionAdapter
import org.bitcoinj.script.ScriptBuilder
import org.bitcoinj.script.ScriptOpCodes
import common.WalletSelection
import hosts.HttpsHost
import org.bitcoinj.core.BlockChain
import org.bitcoinj.core.Coin
import org.bitcoinj.core.ECKey
import org.bitcoinj.core.LegacyAddress
import org.bitcoinj.core.TransactionConfidence
import org.bitcoinj.store.MemoryBlockStore
import org.junit.After
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.brilenor.embitwallet.ui.TransactionFragment
import org.bitcoinj.core.PeerGroup
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeDetailTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * The wallet's detail screen as a running, synced service leaves it.
     */
    private fun openSyncedDetail(main: MainActivity): HomeSecondFragment {
        val model = main.walletViewModel
        // The chain runs over the first wallet and an empty in-memory block store, so no block
        // data is read from disk.
        model.blockChainProvider.value = BlockChain(TestApp.app.params, model.walletProgress.value!!, MemoryBlockStore(TestApp.app.params))
        model.status.value = true
        // Position 0 selects the first wallet.
        WalletSelection.position = 0
        val detail = TestApp.show<HomeSecondFragment>(main, R.id.nav_home_second, Bundle())
        // Progress equal to its total (10 of 10) is posted only after the fragment is shown, so
        // the screen is open when the sync completes.
        model.syncProgress.value = WalletSyncProgress(10, 10)
        return detail
    }

    private fun adapter(detail: HomeSecondFragment) = detail.binding!!.recyclerView.adapter as TransactionAdapter

    @Test
    fun receivedTransactionIsARowThatFilters() {
        val app = TestApp.startWithWallets(ECKey(), funds = Coin.COIN)
        val detail = openSyncedDetail(TestApp.openMain())
        // One coin of funding gives one row from the sender's address. Its amount is in satoshis
        // with grouping: Coin.COIN is 100,000,000.
        val rows = adapter(detail).items
        assertEquals(1, rows.size)
        val sender = LegacyAddress.fromKey(app.params, TestApp.sender).toString()
        assertEquals(sender, rows[0].address)
        assertEquals("100,000,000", rows[0].amount)

        // Filtering by the sender's address keeps the row, and text that matches no address leaves
        // no rows.
        adapter(detail).filterItems(detail.transactions, sender, true)
        assertEquals(1, adapter(detail).itemCount)
        adapter(detail).filterItems(detail.transactions, "someone else", true)
        assertEquals(0, adapter(detail).itemCount)
    }

    @Test
    fun transactionWithABareOpReturnIsListed() {
        val app = TestApp.startWithWallets(ECKey(), funds = Coin.COIN)
        val file = WalletUtils.listWalletFiles()[0][0]
        val wallet = WalletUtils.loadWallet(file)
        // The first wallet file is loaded directly. It gets a one-cent payment plus a zero-value
        // OP_RETURN output with no data, received as pending and saved back.
        val tx = TestApp.payment(wallet, Coin.CENT)
        tx.addOutput(Coin.ZERO, ScriptBuilder().op(ScriptOpCodes.OP_RETURN).build())
        wallet.receivePending(tx, null)
        wallet.saveToFile(file)
        // Koin is stopped first so that onCreate can start it again over the saved wallet.
        stopKoin()
        app.onCreate() // the app starts over the wallet that holds it
        // Two rows: the funding and the payment that carries the bare OP_RETURN.
        assertEquals(2, adapter(openSyncedDetail(TestApp.openMain())).items.size)
    }

    @Test
    fun okCommitsTheFormOfflineAndTheWalletShowsItPending() {
        TestApp.startWithWallets(ECKey(), funds = Coin.COIN)
        val main = TestApp.openMain()
        val detail = openSyncedDetail(main)
        val payee = LegacyAddress.fromKey(TestApp.app.params, ECKey()).toString()
        detail.binding!!.searchInput.setText(payee)
        // A valid address in the search field makes the add button open the bottom sheet form.
        detail.binding!!.addButton.performClick()
        assertTrue(detail.bottomSheetDialog.isShowing)
        detail.bindingDialog.amountEdit.setText("20000")
        // OK commits 20000 with no network. The new row appears later with PENDING confidence, and
        // the add button's tag changes to "send".
        detail.bindingDialog.buttonOk.performClick()
        TestApp.waitFor("the pending row") { adapter(detail).items.size == 2 }
        val sent = adapter(detail).items.first { it.address == payee }
        assertEquals(TransactionConfidence.ConfidenceType.PENDING.value, sent.confidenceType)
        assertEquals("send", detail.binding!!.addButton.tag)
    }

    @Test
    fun invalidAddressAndEmptyAmountAreReported() {
        TestApp.startWithWallets(ECKey(), funds = Coin.COIN)
        val detail = openSyncedDetail(TestApp.openMain())
        detail.binding!!.searchInput.setText("not an address")
        detail.binding!!.addButton.performClick()
        // An address that doesn't parse is refused with a toast before any form opens.
        assertEquals("Invalid address", ShadowToast.getTextOfLatestToast())

        detail.binding!!.searchInput.setText(LegacyAddress.fromKey(TestApp.app.params, ECKey()).toString())
        detail.binding!!.addButton.performClick()
        detail.bindingDialog.buttonOk.performClick()
        // OK with an empty amount writes an error into the seventh child of buttonContainer.
        val error = detail.bindingDialog.buttonContainer.getChildAt(6) as android.widget.TextView
        TestApp.waitFor("the error") { error.text.isNotEmpty() }

        // A mistyped address in the open form is reported; the memo isn't sent alone.
        val before = error.text.toString()
        detail.binding!!.searchInput.setText("not an address")
        detail.bindingDialog.amountEdit.setText("20000")
        // The fourth edit text in tables takes the memo. The error text changing, with the list
        // still holding only the received row, shows no transaction was made.
        findEditTexts(detail.tables)[3]!!.setText("hello")
        detail.bindingDialog.buttonOk.performClick()
        TestApp.waitFor("the address error") { error.text.toString() != before }
        assertEquals(1, adapter(detail).items.size)
    }

    @Test
    fun contactLabelIsStoredAndShownAgain() {
        TestApp.startWithWallets(ECKey(), funds = Coin.COIN)
        val main = TestApp.openMain()
        val detail = openSyncedDetail(main)
        // The back button leads to the contacts screen.
        detail.binding!!.backButton.performClick()
        TestApp.waitFor("the contacts") { main.navHostFragment!!.childFragmentManager.primaryNavigationFragment is ContactFragment }
        // The contact list is the first child of the fragment's root view. The helper waits until
        // its only row has a view holder before reading the label field.
        fun labelField(): EditText {
            val contacts = main.navHostFragment!!.childFragmentManager.primaryNavigationFragment as ContactFragment
            val list = (contacts.requireView() as ViewGroup).getChildAt(0) as RecyclerView
            TestApp.waitFor("the contact row") { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
            return list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.secondInput).editText!!
        }
        // The label is stored trimmed: " Alice " reads back as "Alice" after leaving the screen
        // and coming back.
        labelField().setText(" Alice ")
        main.onSupportNavigateUp()
        TestApp.waitFor("the detail") { main.navHostFragment!!.childFragmentManager.primaryNavigationFragment is HomeSecondFragment }
        // The new detail fragment gets a complete sync again, as openSyncedDetail gives, before
        // its back button is used.
        main.walletViewModel.syncProgress.value = WalletSyncProgress(10, 10)
        (main.navHostFragment!!.childFragmentManager.primaryNavigationFragment as HomeSecondFragment).binding!!.backButton.performClick()
        TestApp.waitFor("the contacts again") { main.navHostFragment!!.childFragmentManager.primaryNavigationFragment is ContactFragment }
        assertEquals("Alice", labelField().text.toString())
    }

    @Test
    fun mainnetFeeLimitsComeFromTheFeeServer() {
        HttpsHost("127.0.0.1", TestApp.keyStore, "changeit").use { server ->
            server.bodies["/mempool/fees"] = """{"limits":{"min":3,"max":42},"regular":5,"priority":7}"""
            TestApp.startWithWallets(ECKey(), funds = Coin.COIN, mainNet = true)
            val detail = openSyncedDetail(TestApp.openMain())
            detail.binding!!.searchInput.setText(LegacyAddress.fromKey(TestApp.app.params, ECKey()).toString())
            detail.binding!!.addButton.performClick()
            TestApp.waitFor("the form") { detail.bottomSheetDialog.isShowing }
            val picker = detail.bindingDialog.root.findViewById<DecimalPicker>(R.id.decimal_picker)
            assertEquals(3.0, picker.minValue, 0.0)
            assertEquals(42.0, picker.maxValue, 0.0)
            assertEquals(42, TestApp.app.settings.getInt("vMaxFeeMain", 0))
        }
    }

    @Test
    fun confirmedSendIsBroadcastFromTheWalletOnTheWayBack() {
        TestApp.startWithWallets(ECKey(), funds = Coin.COIN)
        val main = TestApp.openMain()
        // The view model is given a PeerGroup on the app's params for the broadcast to use.
        main.walletViewModel.peerGroupProvider.value = PeerGroup(TestApp.app.params)
        val detail = openSyncedDetail(main)
        val payee = LegacyAddress.fromKey(TestApp.app.params, ECKey()).toString()
        detail.binding!!.searchInput.setText(payee)
        detail.binding!!.addButton.performClick()
        detail.bindingDialog.amountEdit.setText("20000")
        detail.bindingDialog.buttonOk.performClick()
        TestApp.waitFor("the offline commit") { detail.binding!!.addButton.tag == "send" }

        // Leaving the screen after an offline commit shows an alert. Its positive button returns
        // home, and the wallet then holds one pending transaction with an output to the payee.
        main.onSupportNavigateUp()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.waitFor("home") { main.navController!!.currentDestination!!.id == R.id.nav_home }
        val wallet = main.walletViewModel.walletProgress.value!![0]
        assertEquals(1, wallet.pendingTransactions.size)
        assertEquals(payee, wallet.pendingTransactions.first().outputs.map { it.scriptPubKey.getToAddress(TestApp.app.params).toString() }.first { it == payee })
    }

    @Test
    fun rowOpensItsTransactionAndThePickerStepsTheFee() {
        TestApp.startWithWallets(ECKey(), funds = Coin.COIN)
        val main = TestApp.openMain()
        val detail = openSyncedDetail(main)
        val list = detail.binding!!.recyclerView
        // Measuring and laying out the list gives it a size, so its first row gets a view holder.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // Clicking the row's label field opens that transaction's screen.
        row.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.labelLayout).editText!!.performClick()
        TestApp.waitFor("the transaction") { main.navHostFragment!!.childFragmentManager.primaryNavigationFragment is TransactionFragment }
        val parts = (main.navHostFragment!!.childFragmentManager.primaryNavigationFragment as TransactionFragment).requireView() as RecyclerView
        assertEquals(3, parts.adapter!!.itemCount) // one input, two outputs
        // A holder that showed an output's amount, bound again to the input (no connected output), shows none.
        val adapter = parts.adapter!!
        // One holder of view type 0 is bound first to an output and then to the input, to check
        // that the output's text doesn't stay behind.
        val holder = adapter.createViewHolder(parts, 0) as app.wallet.ui.TransactionItemAdapter.ItemViewHolder
        adapter.bindViewHolder(holder, 1)
        assertTrue(holder.binding.inputLayout.editText!!.text.isNotEmpty())
        adapter.bindViewHolder(holder, 0)
        assertEquals("", holder.binding.inputLayout.editText!!.text.toString())

        val picker = detail.bindingDialog.root.findViewById<DecimalPicker>(R.id.decimal_picker)
        // Two steps up and one down leave the fee picker at 1.1.
        picker.findViewById<android.view.View>(R.id.add_btn).performClick()
        picker.findViewById<android.view.View>(R.id.add_btn).performClick()
        picker.findViewById<android.view.View>(R.id.subtract_btn).performClick()
        assertEquals(1.1, picker.currentValue, 1e-9)
    }
}
