/*
 * Sets up process-wide state once at startup and keeps it for the rest of the app: network choice
 * and file paths from the stored chain setting, number formats, the app lock, an optional secure
 * element channel, and the wallet LiveData containers. onCreate runs these steps in a fixed order:
 * context and crypto provider, settings and network, app lock, the SE connection when se_flag is
 * on, Koin, then wallet loading that feeds the containers and fires the registered callbacks. The
 * SE connection completes asynchronously, because the service's connect callback runs connectUicc
 * on the executor. connectUicc opens uicc, calls readyCallback, sets connected and posts any error
 * toast back through mHandler. onTerminate releases the channel and service only when connected is
 * set.
 */
package app.brilenor.embitwallet

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.multidex.MultiDexApplication
import androidx.preference.PreferenceManager
import app.brilenor.embitwallet.sim.SmartcardActivity
import com.github.orangegangsters.lollipin.lib.managers.LockManager
import app.di.MapLiveDataLookup
import app.di.SyncProgressLiveDataLookup
import app.di.WalletFilesLiveDataLookup
import app.di.KeyValueMapLiveDataLookup
import app.di.WalletListLiveDataLookup
import app.di.KoinStartupConfig
import app.di.injectFlagLiveData
import app.di.PasscodeLockCallback
import org.bitcoinj.core.NetworkParameters
import org.bitcoinj.params.MainNetParams
import org.bitcoinj.params.TestNet3Params
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.koin.core.context.startKoin
import org.simalliance.openmobileapi.SEService
import app.transaction.FlagLiveData
import app.transaction.KeyValueMapLiveData
import app.transaction.MapLiveData
import app.transaction.SyncProgressLiveData
import app.transaction.TransactionData
import app.transaction.WalletFilesLiveData
import app.transaction.WalletListLiveData
import app.transaction.WalletSyncProgress
import uicc.CommandChannel
import uicc.ResultCallback
import app.wallet.WalletUtils
import java.io.File
import java.io.IOException
import java.security.Security
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class MyApplication : MultiDexApplication() {
    /**
     * Holds the most recently created MainActivity. Creating any other activity leaves it
     * unchanged.
     */
    var currentActivity: Activity? = null
    lateinit var settings: SharedPreferences
    lateinit var defaultSettings: SharedPreferences
    /**
     * Set in onCreate from the stored BlockChain value. It is true only for "MainNet".
     */
    var isMainNet = false
    lateinit var prefix: String
    lateinit var chainFile: File
    lateinit var backupFile: File
    lateinit var params: NetworkParameters
    lateinit var numberInstance: NumberFormat
    lateinit var decimalInstance: DecimalFormat
    /**
     * Created together with seService. It can only be used after connectUicc has opened it.
     */
    lateinit var uicc: CommandChannel
    /**
     * Typed Any because from Android P on it holds android.se.omapi.SEService, and below P it
     * holds the SIMalliance SEService. Every use casts it to the type that matches the SDK level.
     */
    lateinit var seService: Any
    /**
     * connectUicc calls this on the executor thread after the channel opens, before connected is
     * set, so the callback still sees connected as false.
     */
    var readyCallback: ResultCallback? = null
    lateinit var mHandler: Handler
    lateinit var executor: ExecutorService
    val powerManager: PowerManager by lazy { getSystemService(Context.POWER_SERVICE) as PowerManager }
    /**
     * Filled in onCreate with the keys normal, embedded, compressed, encrypted and black. The
     * values are resolved colour ints, not resource ids.
     */
    val colorMap = HashMap<String, Int>()
    /**
     * Set only by connectUicc after uicc reports open. onTerminate checks it before touching
     * seService.
     */
    var connected = false
    var address: String? = null


    override fun onCreate() {

        // Only MainActivity creations are recorded. Every other lifecycle event is ignored.
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activity is MainActivity) {
                    currentActivity = activity
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Nop
            }

            override fun onActivityPaused(activity: Activity) {
                // Nop
            }

            override fun onActivityResumed(activity: Activity) {
                // Nop
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                // Nop
            }

            override fun onActivityStarted(activity: Activity) {
                // Nop
            }

            override fun onActivityStopped(activity: Activity) {
                // Nop
            }

        })

        // INIT appContext
        appContext = getApplicationContext()



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removes the provider registered as "BC" and inserts a fresh BouncyCastleProvider at
            // position 1, so its algorithms are found before those of any other provider.
            Security.removeProvider("BC")

            // at the beginning of the providers list
            Security.insertProviderAt(BouncyCastleProvider(), 1)
        }


        // color mapping
        colorMap["normal"] = ContextCompat.getColor(this, R.color.gray)
        colorMap["embedded"] = ContextCompat.getColor(this, R.color.base)
        colorMap["compressed"] = ContextCompat.getColor(this, R.color.magenta)
        colorMap["encrypted"] = ContextCompat.getColor(this, R.color.gold)
        colorMap["black"] = 0xff000000.toInt()



        settings = getSharedPreferences("settings", MODE_PRIVATE)
        // A missing key defaults to TestNet3, so a fresh install runs on the test network.
        val chainName = settings.getString("BlockChain", "TestNet3")

        defaultSettings = PreferenceManager.getDefaultSharedPreferences(this)

        // INIT NETWORK
        isMainNet = (chainName == "MainNet")
        // With MainNet the files are embit-prod.spvchain and embit-prod.backup. Otherwise they are
        // embit-test.spvchain and embit-test.backup, both in filesDir.
        prefix = if (isMainNet) "embit-prod" else "embit-test"
        chainFile = File(filesDir, "$prefix.spvchain")
        backupFile = File(filesDir, "$prefix.backup")
        // HARDCODED NETWORK PARAMS
        params = if (isMainNet) MainNetParams.get() else TestNet3Params.get()


        // SETUP NUMBERFORMAT
        numberInstance = NumberFormat.getInstance(Locale.UK)
        // The UK locale fixes '.' as the decimal separator and ',' for grouping, whatever the
        // device locale is.
        decimalInstance = NumberFormat.getInstance(Locale.UK) as DecimalFormat

        val lockManager = LockManager.getInstance()
        // SmartcardActivity is shown as the lock screen. The "forgot" option and fingerprint
        // unlock are turned off.
        lockManager.enableAppLock(this, SmartcardActivity::class.java)
        lockManager.getAppLock().setShouldShowForgot(false)
        lockManager.getAppLock().setFingerprintAuthEnabled(false)
        lockManager.getAppLock().setCallback(PasscodeLockCallback(this))

        //INIT SE CONNECTION if needed
        val isSeRequired = defaultSettings.getBoolean("se_flag", false)
        // executor, mHandler, seService and uicc are assigned only on these paths. With se_flag
        // off they stay uninitialized, and reading them throws
        // UninitializedPropertyAccessException.
        if (isSeRequired) {
            // The executor and mHandler must exist before either SE path starts, because
            // connectUicc runs on the executor and posts its error toasts through mHandler.
            executor = Executors.newSingleThreadExecutor()
            mHandler = Handler(mainLooper)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // From Android P on, the platform OMAPI service is used. Its connect listener runs
                // on the executor and opens the channel there.
                seService = android.se.omapi.SEService(this, executor,
                    android.se.omapi.SEService.OnConnectedListener { connectUicc(this) })

                // uicc is only constructed here. Opening waits for the service connection in
                // connectUicc.
                uicc = CommandChannel(seService as android.se.omapi.SEService)
            } else {
                try {
                    // Below P, the SIMalliance service package must be installed. If the lookup
                    // throws, initSeService is skipped and seService and uicc stay uninitialized.
                    packageManager.getPackageInfo("org.simalliance.openmobileapi.service", 0)
                    initSeService()

                } catch (e: PackageManager.NameNotFoundException) {
                    Toast.makeText(this, "No OMAPI lib available within the OS", Toast.LENGTH_LONG).show()
                }
            }
        }

        // START Koin stuff
        startKoin(appDeclaration = KoinStartupConfig(this))


        // CREATE DI LAZY CONTAINERS
        val flagLiveData: FlagLiveData by injectFlagLiveData()
        // Each container is resolved on its first read, the setValue calls below, with
        // synchronized initialization. Koin has been started before any of them is read.
        val walletFilesLiveData: WalletFilesLiveData by lazy(LazyThreadSafetyMode.SYNCHRONIZED, WalletFilesLiveDataLookup(this))
        val walletListLiveData: WalletListLiveData by lazy(LazyThreadSafetyMode.SYNCHRONIZED, WalletListLiveDataLookup(this))
        val keyValueLiveData: KeyValueMapLiveData by lazy(LazyThreadSafetyMode.SYNCHRONIZED, KeyValueMapLiveDataLookup(this))
        val syncProgressLiveData: SyncProgressLiveData by lazy(LazyThreadSafetyMode.SYNCHRONIZED, SyncProgressLiveDataLookup(this))
        val sharedMapData: MapLiveData by lazy(LazyThreadSafetyMode.SYNCHRONIZED, MapLiveDataLookup(this))


        // at last initiate DI CONTAINERS

        flagLiveData.setValue(false)

        // This loads the wallets from their files first, because the views, the address and the
        // callbacks check below all depend on the result.
        val walletFilesMap = WalletUtils.listWalletFiles()
        val walletsData = WalletUtils.loadWallets(walletFilesMap)
        // Only the first element of the pair is kept. The !! below throws if it is null.
        address = WalletUtils.getAddressPair()[0]


        // These maps start empty and are handed to fillWalletViews. They are published in whatever
        // state that call leaves them. The key-value map keeps insertion order.
        var keyValData = LinkedHashMap<String, ByteArray>()
        var mapData = HashMap<String, TransactionData>()
        WalletUtils.fillWalletViews(walletsData, keyValData, mapData, address!!)
        walletFilesLiveData.setValue(walletFilesMap)
        walletListLiveData.setValue(walletsData)
        keyValueLiveData.setValue(keyValData)
        syncProgressLiveData.setValue(WalletSyncProgress(0, 0))
        sharedMapData.setValue(mapData)



        // On MainNet the fee bounds 1 and 500 are rewritten on every launch with a synchronous
        // commit. AppContextProvider.appContext is the context assigned at the top of onCreate,
        // and the cast requires it to be this MyApplication.
        if (isMainNet) {
            (AppContextProvider.appContext as MyApplication).settings.edit()
                .putInt("vMinFeeMain", 1)
                .putInt("vMaxFeeMain", 500)
                .commit()
        }

        // The registered callbacks run in insertion order on the main thread, and only when at
        // least one wallet was loaded.
        if (walletsData.size > 0) {
            callbacks.forEach { it() }
        }
        super.onCreate()
    }

    override fun onTerminate() {
        // connected becomes true only after the UICC channel has opened. That means seService and
        // uicc are initialized here, and the cast matches the type onCreate created for this SDK
        // level.
        if(connected) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if ((seService as android.se.omapi.SEService).isConnected) {
                    uicc.close()
                    (seService as android.se.omapi.SEService).shutdown()
                }
            } else if ((seService as org.simalliance.openmobileapi.SEService).isConnected) {
                uicc.close()
                (seService as SEService).shutdown()
            }
        }
        super.onTerminate()
    }


    /**
     * Used only below Android P. The executor must already be assigned, because the connect
     * callback hands connectUicc to it.
     */
    fun initSeService() {
        seService = SEService(this, SeServiceCallback())
        uicc = CommandChannel(seService as SEService)
    }

    // an empty card state response does not count as access
    fun hasCardAccess(): Boolean {
        // Reads the card state through uicc, so uicc must be initialized. Access also requires the
        // first byte to equal 0x0F.
        val cardStateRes = uicc.readCardState()
        return cardStateRes.data.isNotEmpty() && cardStateRes.data[0] == 0x0F.toByte()
    }

    /**
     * Forwards the SIMalliance connect event to the executor, so the channel opens off the thread
     * that delivers the callback.
     */
    inner class SeServiceCallback : SEService.CallBack {

        override fun serviceConnected(service: SEService) {
            executor.execute { connectUicc(this@MyApplication) }
        }
    }

    /**
     * Reads the companion appContext. Reading it before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    object AppContextProvider {
        val appContext: Context
            get() = MyApplication.appContext
    }


    companion object {
        lateinit var appContext: Context
        /**
         * Shared by the whole process. The list is only read in onCreate, so entries added after
         * that point are not run by it.
         */
        val callbacks = ArrayList<() -> Unit>()

        @JvmStatic
        fun showSeIoError(e: IOException, application: MyApplication) {
            val msg = e.message!!
            Toast.makeText(
                application,
                application.getString(if (msg.contains("iccOpenLogicalChannel failed")) R.string.se_ex2 else R.string.se_ex0),
                Toast.LENGTH_LONG
            ).show()
        }

        @JvmStatic
        fun showSeSecurityError(e: SecurityException, application: MyApplication) {
            val msg = e.message!!
            Toast.makeText(
                application,
                application.getString(if (msg.contains("no APDU access allowed")) R.string.se_ex1 else R.string.se_ex0),
                Toast.LENGTH_LONG
            ).show()
        }

        /**
         * Runs on the executor thread. If open succeeds but isOpen is false, neither readyCallback
         * nor connected is touched and no error is shown.
         */
        fun connectUicc(application: MyApplication) {
            try {
                application.uicc.open()
                if(application.uicc.isOpen()) {
                    application.readyCallback?.onResult()
                    application.connected = true
                }
            } catch (e: SecurityException) {
                // Toasts are posted to the main looper through mHandler rather than shown directly
                // from the executor thread.
                application.mHandler.post { showSeSecurityError(e, application) }
            } catch (e: IOException) {
                application.mHandler.post { showSeIoError(e, application) }
            }
        }

        /**
         * For example, a retryCount of 2 shows "wrong pin code : 2 retry left", and 0 shows "card
         * is locked".
         */
        fun showPinRetry(application: MyApplication, retryCount: Int) {
            Toast.makeText(
                application,
                if (retryCount != 0) "wrong pin code : $retryCount retry left" else "card is locked",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
