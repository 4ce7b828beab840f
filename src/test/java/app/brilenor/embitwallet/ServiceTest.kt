/*
 * Drives LightBitcoinService under Robolectric the way MainActivity does: the activity queues a
 * start intent, the test takes it from the shadow application and builds the service with it, then
 * waits on the wallet view model's LiveData for the results. The service controller is kept in a
 * field, so later steps can send stop, reset and restore intents to the same service instance.
 * tearDown stops its peer group, clears the static running flag and stops Koin, so the next test
 * starts with a fresh graph. The tests cover a normal sync, an incoming payment, stop and reset, a
 * restore during a sync, and failed or corrupt chain stores.
 */
package app.brilenor.embitwallet

import android.app.NotificationManager
import android.content.Intent
import account.HomeTilesFragment
import android.widget.TableRow
import android.widget.TextView
import app.brilenor.embitwallet.service.LightBitcoinService
import app.brilenor.embitwallet.ui.BackupFragment
import app.brilenor.embitwallet.ui.HomeFragment
import app.transaction.ProgressLiveData
import app.wallet.WalletUtils
import org.bitcoinj.core.Coin
import org.bitcoinj.core.ECKey
import org.bitcoinj.store.SPVBlockStore
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.getKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class ServiceTest {
    /**
     * Kept so a test can send later intents to the same service and tearDown can reach its peer
     * group; it stays null until a test builds a service.
     */
    private var service: ServiceController<LightBitcoinService>? = null

    @After
    fun tearDown() {
        // The finally block runs even if stopping the peers throws, so neither the static flag nor
        // the Koin context carries over into the next test.
        try {
            service?.get()?.peerGroup?.let { if (it.isRunning) it.stop() }
        } finally {
            // isRunning lives on the companion, so it outlives any service instance and has to be
            // reset by hand.
            LightBitcoinService.isRunning = false
            stopKoin()
        }
    }

    /**
     * Starts the sync as the app does, and runs the service it asks for.
     */
    private fun startSync(main: MainActivity): LightBitcoinService {
        main.startBitcoinService()
        val start = shadowOf(TestApp.app).nextStartedService
        // A plain start carries no action; the stop, reset and restore requests carry ACTION_n, as
        // the later tests check.
        assertNull(start.action)
        // Flags 0 and start id 1; later commands to the same controller use ids 2 and 3, so each
        // start has its own id.
        service = Robolectric.buildService(LightBitcoinService::class.java, start).create().startCommand(0, 1)
        // Polls until the service sets status to true, which means it is running.
        TestApp.waitFor("the running flag") { main.walletViewModel.status.value == true }
        return service!!.get()
    }

    @Test
    fun syncStartsOverTheSavedWalletAndHomeWaitsForPeers() {
        val app = TestApp.startWithWallets(ECKey())
        val main = TestApp.openMain()
        val sync = startSync(main)
        assertTrue(app.chainFile.exists())
        assertNotNull(sync.blockStore!!.chainHead)
        // The block chain and the peer group are published later than the running flag, so the
        // tile text is only checked once both are there.
        TestApp.waitFor("the chain and peers") {
            main.walletViewModel.blockChainProvider.value != null && main.walletViewModel.peerGroupProvider.value?.isRunning == true
        }
        val home = main.currentFragment() as HomeFragment
        val tiles = home.childFragmentManager.fragments.filterIsInstance<HomeTilesFragment>().single()
        // The first cell of the tile table's first row holds the sync status text.
        val status = (tiles.binding!!.tableLayout.getChildAt(0) as TableRow).getChildAt(0) as TextView
        assertEquals(app.getString(R.string.msgWaiting), status.text.toString())
    }

    @Test
    fun receivedCoinsBecomeARowAndANotification() {
        TestApp.startWithWallets(ECKey())
        val main = TestApp.openMain()
        startSync(main)
        val wallet = main.walletViewModel.walletProgress.value!![0]
        // The payment goes into the wallet as pending, with no block; null passes no dependency
        // transactions.
        wallet.receivePending(TestApp.payment(wallet, Coin.COIN), null)
        val address = main.walletViewModel.keysProgress.value!!.keys.first()
        // The keys of keysProgress are addresses; viewProgress maps each address to its rows, and
        // that address must gain a code.
        TestApp.waitFor("the row") { main.walletViewModel.viewProgress.value!![address]!!.codes.isNotEmpty() }
        val notifications = shadowOf(TestApp.app.getSystemService(NotificationManager::class.java))
        assertNotNull(notifications.getNotification(456))
    }

    @Test
    fun stopSavesTheWalletsAndDeliversItsCode() {
        val app = TestApp.startWithWallets(ECKey())
        val main = TestApp.openMain()
        startSync(main)
        val wallet = main.walletViewModel.walletProgress.value!![0]
        wallet.receivePending(TestApp.payment(wallet, Coin.COIN), null)
        // Index 0 asks for a stop; MainActivity only queues the intent, and the test delivers it
        // with start id 2.
        main.dispatchServiceAction(0)
        val stop = shadowOf(app).nextStartedService
        assertEquals("ACTION_0", stop.action)
        service!!.withIntent(stop).startCommand(0, 2)
        TestApp.waitFor("the stop") { main.walletViewModel.status.value == false }
        // ProgressLiveData reads 0 after a stop; the reset below waits for it to become 1.
        assertEquals(0, app.getKoin().get<ProgressLiveData>().value)
        assertFalse(main.walletViewModel.peerGroupProvider.value!!.isRunning)
        val saved = savedWallets()
        // The pending payment is in the wallet files read back from disk, so the stop saved the
        // wallets.
        assertEquals(1, saved[0].getTransactions(false).size)

        // Reset: the wallets are emptied and saved, the chain goes and the sync starts again.
        startSync(main)
        // Index 1 asks for a reset, and its intent goes to the same service controller with start
        // id 3.
        main.dispatchServiceAction(1)
        service!!.withIntent(shadowOf(app).nextStartedService).startCommand(0, 3)
        TestApp.waitFor("the reset") { app.getKoin().get<ProgressLiveData>().value == 1 }
        assertEquals(0, savedWallets()[0].getTransactions(false).size)
        // After the reset the service has asked for a plain start again, with no action.
        assertNull(shadowOf(app).nextStartedService.action)
    }

    @Test
    fun restoreDuringTheSyncLeavesOnlyTheRestoredWalletForTheNextStart() {
        val app = TestApp.startWithWallets(ECKey(), ECKey())
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        startSync(main)
        // The restore goes through the backup screen, which sends ACTION_2 to the running service.
        val backup = TestApp.show<BackupFragment>(main, R.id.nav_backup)
        val key = ECKey()
        backup.binding!!.walletInformation.setText(TestApp.backupOf(key, "password"))
        backup.binding!!.fileWriteButton.performClick()
        val stop = shadowOf(app).nextStartedService
        assertEquals("ACTION_2", stop.action)
        service!!.withIntent(stop).startCommand(0, 2)
        TestApp.waitFor("the restore") { main.walletViewModel.walletProgress.value!!.size == 1 }
        // The activity is paused before Koin is stopped and the app's onCreate runs again; this
        // acts as the next launch, which reads what the restore left on disk.
        controller.pause()

        stopKoin()
        app.onCreate() // the next start
        val wallets = TestApp.openMain().walletViewModel.walletProgress.value!!
        assertEquals(1, wallets.size)
        assertArrayEquals(key.pubKeyHash, wallets[0].importedKeys[0].pubKeyHash)
    }

    @Test
    fun failedStartLeavesTheChainStoreFreeForTheNext() {
        // A key without a creation time gives no checkpoint, so the start ends after the store opened.
        val app = TestApp.startWithWallets(ECKey().apply { creationTimeSeconds = 0 })
        val main = TestApp.openMain()
        // status is set to true by hand, so the wait below sees the failed start set it back to
        // false.
        main.walletViewModel.status.value = true
        main.startBitcoinService()
        service = Robolectric.buildService(LightBitcoinService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        TestApp.waitFor("the failed start") { main.walletViewModel.status.value == false }
        assertTrue(app.chainFile.exists())
        // Opening the store again works only if the failed start released the file, and that is
        // what this test checks.
        SPVBlockStore(app.params, app.chainFile).close()
    }

    /**
     * Reads the wallets back from their files, so the assertions see what was saved rather than
     * what is held in memory.
     */
    private fun savedWallets() = WalletUtils.loadWallets(WalletUtils.listWalletFiles())

    @Test
    fun corruptChainFileIsDeleted() {
        val app = TestApp.startWithWallets(ECKey())
        val main = TestApp.openMain()
        // Bytes that SPVBlockStore can't read as a block store.
        app.chainFile.writeText("not a block store")
        main.startBitcoinService()
        service = Robolectric.buildService(LightBitcoinService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        TestApp.waitFor("the chain file to go") { !app.chainFile.exists() }
        // assertEquals with false fails on a null status, not only on true.
        assertEquals(false, main.walletViewModel.status.value)
    }
}
