/*
 * Runs a bitcoinj light-client sync inside an Android lifecycle service. A start intent with no
 * action opens or rebuilds the block store, builds the chain and peer group over the wallets held
 * in shared LiveData, and starts the block download. An intent that carries an action is passed to
 * a stopper instead. The chain, the peer group and the running flag are posted to LiveData fetched
 * from Koin so that other components can observe them. applyWalletAction runs one integer-coded
 * operation over every wallet, so it needs the fields set in order: walletList for every code,
 * peerGroup for 1 and -1, and walletEventListener, blockChain and fileList for 3.
 */
package app.brilenor.embitwallet.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.R
import app.transaction.BlockChainLiveData
import app.transaction.BlockHeightLiveData
import app.transaction.FlagLiveData
import app.transaction.KeyValueMapLiveData
import app.transaction.MapLiveData
import app.transaction.PeerGroupLiveData
import app.transaction.ProgressLiveData
import app.transaction.SyncProgressLiveData
import app.transaction.WalletFilesLiveData
import app.transaction.WalletListLiveData
import app.user.db.UserRepository
import app.wallet.WalletUtils
import app.wallet.ui.ChainHeightListener
import app.wallet.ui.SyncProgressListener
import app.wallet.ui.WalletSyncListener
import java.io.File
import java.io.IOException
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bitcoinj.core.BlockChain
import org.bitcoinj.core.CheckpointManager
import org.bitcoinj.core.Context
import org.bitcoinj.core.PeerGroup
import org.bitcoinj.core.listeners.PeerDataEventListener
import org.bitcoinj.store.BlockStore
import org.bitcoinj.store.BlockStoreException
import org.bitcoinj.store.SPVBlockStore
import org.bitcoinj.utils.Threading
import org.bitcoinj.wallet.Wallet
import org.koin.android.ext.android.getKoin
import wallet.ServiceStopper

// bitcoin channel for notification is provided here to display it 
class LightBitcoinService : LifecycleService() {
    
    /**
     * Each dependency is fetched from Koin only on first access, and SYNCHRONIZED makes the
     * background coroutine and main-thread callers share one instance; this one is public so other
     * code can observe the running flag.
     */
    val runningLiveDataLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<FlagLiveData>()
    }
    private val fileListLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<WalletFilesLiveData>()
    }
    private val walletListLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<WalletListLiveData>()
    }
    private val keyValueMapLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<KeyValueMapLiveData>()
    }
    private val syncProgressLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<SyncProgressLiveData>()
    }
    private val blockHeightLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<BlockHeightLiveData>()
    }
    private val walletSettingsLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<MapLiveData>()
    }
    private val blockChainLiveDataLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<BlockChainLiveData>()
    }
    private val peerGroupLiveDataLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<PeerGroupLiveData>()
    }
    val coinStateLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<ProgressLiveData>()
    }

    private val userRepositoryLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<UserRepository>()
    }

    /**
     * Assigned inside the start coroutine, so it stays null until the background work reaches it,
     * and it also stays null if opening the store fails.
     */
    var blockStore: BlockStore? = null
    private var blockChain: BlockChain? = null
    var peerGroup: PeerGroup? = null
    /**
     * Both lists are filled in the start coroutine and must be index-aligned, because
     * applyWalletAction pairs walletList[i] with fileList[i][0]; reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fileList: ArrayList<Array<File>>
    lateinit var walletList: ArrayList<Wallet>
    lateinit var peerDataListener: PeerDataEventListener
    /**
     * Set only after the peer group exists, so actions 2 and 3 throw if they run before that
     * point.
     */
    private lateinit var walletEventListener: WalletSyncListener 

    override fun onStartCommand(intent : Intent?, flags : Int, startId : Int) : Int {
        super.onStartCommand(intent, flags, startId)

        // Any intent with an action is a stop request, while a null intent or an intent without an
        // action starts a sync.
        val action : String? = intent?.action

        if (action != null) {
            // the mode follows the first '_' of the action
            val found = action.indexOf('_')
            // The mode is the part after the first underscore: "STOP_2" gives 2, and an action
            // with no '_' gives -1, the value of found.
            val intentMode = if (found != -1) {
                action.substring(found + 1, action.length).toInt()
            } else {
                found
            }
            // The stopper runs on the main thread, and this command starts no sync.
            lifecycleScope.launch(Dispatchers.Main) { ServiceStopper(this@LightBitcoinService, intentMode).stop() }
            return START_NOT_STICKY
        }
            
        // All the network setup below runs off the main thread; only channel creation and the
        // download start switch back to Main.
        lifecycleScope.launch(Dispatchers.Default) { // to launch network process offthread

            withContext(Dispatchers.Main) {
                // NotificationChannel exists only from API 26, so older devices skip this step.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    createServiceChannel(this@LightBitcoinService)
                }
            }

            try {
                val params = (MyApplication.appContext as MyApplication).params
                // Context is per thread
                Context(params)

                // If the LiveData is still empty, the !! throws a NullPointerException, and the
                // outer catch treats it as a failed start.
                fileList = fileListLazy.value.value!!
                walletList = walletListLazy.value.value!!

                val existingChainStore = (MyApplication.appContext as MyApplication).chainFile
                // This is read before the store is opened, because opening SPVBlockStore can
                // create the file, and later steps depend on whether it existed beforehand.
                val existingChainFile = existingChainStore.exists()

                // remove existing wallet txns
                if (!existingChainFile) {
                    // Wallets are reset only when there is no store file, so a fresh chain starts
                    // from cleared wallet transactions.
                    applyWalletAction(0) // reset wallet on our own
                }
                try {
                    blockStore =
                        SPVBlockStore(
                            (MyApplication.appContext as MyApplication).params,
                            (MyApplication.appContext as MyApplication).chainFile
                        )
                    blockStore?.getChainHead() // detect corruptions as soon as possible
                }
                // delete an invalid block store
                catch (e: BlockStoreException) {
                    // If the delete fails, the IOException ends the start through the outer catch.
                    if (!(MyApplication.appContext as MyApplication).chainFile.delete()) {
                        throw IOException()
                    }
                }

                if (!existingChainFile) {
                    // checkpoint at the earliest key creation time
                    val timeList = ArrayList<Long>()
                    for (value in walletList) {
                        timeList.add(value.earliestKeyCreationTime)
                    }
                    // With an empty wallet list, Collections.min throws NoSuchElementException,
                    // and the outer catch handles that too.
                    val timeMin = Collections.min(timeList)
                    // The checkpoint needs a time after the genesis block. For example, key times
                    // of 1,600,000,000 and 1,500,000,000 give 1,500,000,000, which passes, while
                    // any wallet reporting 0 makes the start fail.
                    if (timeMin > 0 && (timeMin > (MyApplication.appContext as MyApplication).params.genesisBlock.timeSeconds)) {
                        // Main net and the test network each use their own checkpoint file,
                        // bundled as a raw resource.
                        val checkpointResource =
                            if ((MyApplication.appContext as MyApplication).isMainNet) {
                                resources.openRawResource(R.raw.checkpoints_prod)
                            } else {
                                resources.openRawResource(R.raw.checkpoints_test)
                            }
                        runCatching {
                            // Seeds the new store from the checkpoint file at the earliest key
                            // time, so headers are fetched from there rather than from genesis.
                            CheckpointManager.checkpoint((MyApplication.appContext as MyApplication).params, checkpointResource, blockStore!!, timeMin)
                        }.onFailure {
                            throw IOException()
                        }
                    } else {
                        throw IOException()
                    }
                }

                // prepare chain and  peer
                try {
                    // The chain is built over every wallet in walletList, so the blocks it accepts
                    // are also given to those wallets.
                    blockChain =
                        BlockChain(
                            (MyApplication.appContext as MyApplication).params,
                            walletList,
                            blockStore!!
                        )
                } catch (e: BlockStoreException) {
                    throw IOException() // corrupt block store
                }
                // The !! depends on the constructor above having succeeded.
                blockChainLiveDataLazy.value.postValue(blockChain!!)
                peerGroup =
                    PeerGroup(
                        (MyApplication.appContext as MyApplication).params,
                        blockChain!!
                    )
                // Zero turns off fetching the dependencies of relevant transactions from peers.
                peerGroup!!.setDownloadTxDependencies(0)
                
                val repository = userRepositoryLazy.value
                val keyValueMap = keyValueMapLazy.value
                val syncProgress = syncProgressLazy.value
                val walletSettings = walletSettingsLazy.value
                // A single listener is shared by all wallets; action 3 registers it and action 2
                // removes it.
                walletEventListener = WalletSyncListener(
                    fileList,
                    repository,
                    blockChain!!,
                    peerGroup!!,
                    keyValueMap,
                    syncProgress,
                    walletSettings)
                // Runs after walletEventListener is assigned, because code 3 registers it. It also
                // needs a settings entry for each wallet address and a code for each transaction,
                // otherwise a !! throws and the start fails.
                applyWalletAction(3)

                try {
                    applyWalletAction(1) // actual action to add wallets to pGroup
                }
                catch (e: IllegalStateException) {
                    // If adding fails partway, every wallet is reset, removed from the peer group
                    // and added again, so the retry begins with none of them attached.
                    applyWalletAction(0) // clean
                    applyWalletAction(-1) // remove those already added
                    applyWalletAction(1) // re-apply
                }

                peerGroup!!.setBloomFilteringEnabled(true)

                // let all peer know wallet we used
                peerGroup!!.setUserAgent("WalletTool", "1.0")
                val chainHeightListener =
                    ChainHeightListener(
                        blockChain!!,
                        peerGroup!!
                    )
                // With SAME_THREAD, the listener runs on whichever thread raises the connect
                // event, not on the user thread.
                peerGroup!!.addConnectedEventListener(
                    Threading.SAME_THREAD,
                    chainHeightListener
                )

                // Up to 6 peers, 15 s for each connection attempt and 5 s for peer discovery.
                peerGroup!!.setMaxConnections(6)
                peerGroup!!.setConnectTimeoutMillis(15000)
                peerGroup!!.setPeerDiscoveryTimeoutMillis(5000)
                // Over a 20-second window, a download peer slower than 800 bytes per second counts
                // as stalled and is dropped.
                peerGroup!!.setStallThreshold(20, 800) // disconect worst
                // 12 is the bitmask of service flags a peer must advertise before this group uses
                // it.
                peerGroup!!.setRequiredServices(12)
                peerGroupLiveDataLazy.value.postValue(peerGroup!!)

                peerDataListener =
                    SyncProgressListener(
                        blockChain!!,
                        peerGroup!!,
                        syncProgressLazy.value,
                        blockHeightLazy.value
                    )
                // Connects in the background, so the flag is set and posted before any peer has
                // connected.
                peerGroup!!.startAsync()
                isRunning = true
                runningLiveDataLazy.value.postValue(isRunning) // post here
                withContext(Dispatchers.Main) {
                    // The same listener reports progress for this download and is also registered
                    // for blocks downloaded later.
                    peerGroup!!.startBlockChainDownload(peerDataListener)
                    peerGroup!!.addBlocksDownloadedEventListener(peerDataListener)
                }

            } catch (e: Exception) {
                // The store's file lock is released so that a later start can open it.
                runCatching { blockStore?.close() }
                // Posts the current flag, which is still false for any failure before isRunning is
                // set; a failure in the Main block above leaves it true.
                runningLiveDataLazy.value.postValue(isRunning)
            }
        }

        // With START_NOT_STICKY, Android does not recreate the service after killing it, so sync
        // resumes only on a new start command.
        return START_NOT_STICKY
    }

    /**
     * Codes: 1 adds each wallet to the peer group, 0 resets it, -1 removes it, 2 detaches the
     * listener, and 3 watches confidence and attaches the listener; any other value does nothing.
     * Walking by index keeps walletList and fileList paired.
     */
    fun applyWalletAction(action : Int) {

        for (wdex in walletList.indices) {
            when (action) {
                1 -> peerGroup!!.addWallet(walletList[wdex])
                0 -> walletList[wdex].reset()
                -1 -> peerGroup!!.removeWallet(walletList[wdex])
                
                2 -> {
                    walletList[wdex].removeCoinsSentEventListener(walletEventListener)
                    walletList[wdex].removeCoinsReceivedEventListener(walletEventListener)
                    walletList[wdex].removeChangeEventListener(walletEventListener)
                    walletList[wdex].removeReorganizeEventListener(walletEventListener)
                }
                3 -> {
                    val walletAddress = WalletUtils.getWalletAddress(walletList[wdex]).toString()
                    // The settings map is keyed by the wallet's address string, and a missing
                    // entry throws here.
                    val globalTransactionData = walletSettingsLazy.value.value!![walletAddress]!!
                    val txDefaults = globalTransactionData.codes

                    // Passing false leaves dead transactions out, so confidence is watched only
                    // for live ones.
                    walletList[wdex].getTransactions(false).forEach { it1 ->
                        WalletUtils.watchConfidence(
                            blockChain!!,
                            walletList[wdex],
                            fileList[wdex][0],
                            it1,
                            txDefaults[it1]!!
                        )
                    }
                    // SAME_THREAD delivers wallet callbacks on the thread that fires the event.
                    walletList[wdex].addReorganizeEventListener(Threading.SAME_THREAD, walletEventListener)
                    walletList[wdex].addChangeEventListener(Threading.SAME_THREAD, walletEventListener)
                    walletList[wdex].addCoinsReceivedEventListener(Threading.SAME_THREAD, walletEventListener)
                    walletList[wdex].addCoinsSentEventListener(Threading.SAME_THREAD, walletEventListener)
                }
            }
        }

    }

    companion object {
        
        /**
         * Kept in the companion, so one flag is shared by every instance of the service in the
         * process.
         */
        var isRunning = false

        private fun createServiceChannel(service: LightBitcoinService) {
            val context = MyApplication.appContext as MyApplication
            // The channel id is the application's prefix, and IMPORTANCE_LOW makes its
            // notifications show without sound.
            val notificationChannel =
                NotificationChannel(
                    context.prefix,
                    service.getString(R.string.bitcoin_channel),
                    NotificationManager.IMPORTANCE_LOW
                )
            notificationChannel.description = service.getString(R.string.bitcoin_service)
            NotificationManagerCompat.from(MyApplication.appContext)
                .createNotificationChannel(notificationChannel)
        }
    }
}
