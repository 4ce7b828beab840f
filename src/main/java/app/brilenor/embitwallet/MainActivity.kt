/*
 * Hosts the drawer navigation screen and ties the wallet view model's LiveData to service control,
 * the menu, the network label and the backup file. onCreate sets up the observers. The status
 * observer attaches or removes the send observer and recolours the menu. The animProgress observer
 * drives the label's blinking. The shared stateLiveData integer leads to exit, clearWalletState or
 * restoreWalletState. dispatchServiceAction sends an action to LightBitcoinService while the
 * wallet is running, or otherwise feeds the integer back into stateLiveData for local handling.
 * restoreWalletState copies a ResultLiveData snapshot into the view model, rewrites the wallet and
 * backup files, and then either clears chain state or starts the service.
 */
package app.brilenor.embitwallet

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import org.koin.android.ext.android.getKoin
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import app.brilenor.embitwallet.graph.GraphActivity
import app.brilenor.embitwallet.graph.NotificationActivity
import app.brilenor.embitwallet.graph.SecureElementActivity
import app.brilenor.embitwallet.scan.ScanActivity
import app.brilenor.embitwallet.service.BitcoinLifecycleObserver
import app.brilenor.embitwallet.service.LightBitcoinService
import app.brilenor.embitwallet.sim.SmartcardActivity
import app.brilenor.embitwallet.ui.HomeSecondFragment
import com.google.common.io.Files
import crash.CrashHandler
import app.databinding.DrawerScreenBinding
import app.di.CommandPostRunnable
import app.di.injectResultLiveData
import app.di.ScanResultHandler
import app.di.TableDialogClickListener
import app.di.ByteUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bitcoinj.core.Address
import org.bitcoinj.core.AddressFormatException
import org.bitcoinj.params.MainNetParams
import org.bitcoinj.params.TestNet3Params
import org.koin.androidx.viewmodel.ext.android.viewModel
import ui.settings.NullCheckedAlertBuilder
import app.transaction.ProgressLiveData
import app.transaction.ProgressViewModel
import app.transaction.ResultLiveData
import app.transaction.TransactionData
import app.transaction.WalletSyncProgress
import app.user.db.AddressViewModel
import app.wallet.AppUtils.saveWallet
import app.wallet.WalletUtils
import app.wallet.handleBitcoinUri
import app.wallet.ui.WalletSendObserver
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.system.exitProcess
import kotlin.text.Charsets

class MainActivity : AppCompatActivity() {
    /**
     * Resolved from Koin on first access, which is the observe call in onCreate. Its integer codes
     * are -1 to exit, 0 to do nothing, 1 to clear wallets, 2 to restore then clear, and 3 to
     * restore then start the service.
     */
    private val stateLiveData by lazy {
        this.getKoin().get<ProgressLiveData>(ProgressLiveData::class, null, null)
    }

    val walletViewModel by viewModel<ProgressViewModel>()
    val addressViewModelLazy: Lazy<AddressViewModel> = viewModel()
    /**
     * Holds 1 while the wallet status is running and 0 otherwise. It starts at 0.
     * onCreateOptionsMenu reads it to colour the network label, and the status observer compares
     * against it so the menu is rebuilt only when the value actually flips.
     */
    private var colorState = 0
    private lateinit var scanLauncher: ActivityResultLauncher<Void?>
    private lateinit var binding: DrawerScreenBinding
    /**
     * Stays null until onCreateOptionsMenu finds the action_example item, so setBlinking does
     * nothing before the menu exists.
     */
    private var networkLabel: TextView? = null
    private lateinit var blinkAnimation: Animation
    private lateinit var blinkingAnimation: Animation

    /**
     * Assigned in onCreate. Every later use unwraps it with !!, so those methods need onCreate to
     * have run.
     */
    @JvmField
    var navHostFragment: NavHostFragment? = null
    var navController: NavController? = null
    private lateinit var appBarConfiguration: AppBarConfiguration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Installed before the layout is inflated, so failures during the rest of setup also reach
        // the crash handler.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))
        binding = DrawerScreenBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)
        setSupportActionBar(binding.contentBinding.toolbar)
        navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?
        binding.drawer.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
                // When nothing has focus, a new View of this activity is used so there is still a
                // window token to pass.
                val vg = currentFocus ?: View(this@MainActivity)
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                // Hides the keyboard on every drawer state change, for example as soon as the user
                // starts dragging the drawer.
                if (imm.isActive) {
                    imm.hideSoftInputFromWindow(vg.windowToken, 0)
                }
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
            override fun onDrawerOpened(drawerView: View) {}
            override fun onDrawerClosed(drawerView: View) {}
        })
        val navigationView = binding.navigationView
        navController = navHostFragment!!.navController
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.nav_home, R.id.nav_backup, R.id.nav_brain, R.id.nav_tools, R.id.nav_settings,
                R.id.nav_about
            ),
            binding.drawer,
            FalseSupplier()
        )
        // The action bar title and the up or drawer icon now follow the current destination. The
        // six IDs above show the drawer toggle instead of an up arrow. The third argument is the
        // fallback for navigateUp, and FalseSupplier makes it report the press as unhandled when
        // no up navigation is possible.
        setupActionBarWithNavController(navController!!, appBarConfiguration)
        navigationView.setupWithNavController(navController!!)
        blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink)
        blinkingAnimation = AnimationUtils.loadAnimation(this, R.anim.blinking)
        // When impediments becomes false, action 0 is sent. While the service runs this is
        // ACTION_0; otherwise stateLiveData receives 0, which its observer ignores.
        walletViewModel.impediments.observe(this) {
            if (!it) {
                dispatchServiceAction(0)
            }
        }
        // Created once so that the same instance can later be removed by identity in the status
        // observer.
        val sendObserver = WalletSendObserver(
            walletViewModel.dataProgress,
            walletViewModel.walletProgress,
            walletViewModel.blockChainProvider,
            walletViewModel.peerGroupProvider,
            walletViewModel.keysProgress,
            walletViewModel.viewProgress
        )
        // A running status attaches the send observer and maps to 1. A stopped status detaches it
        // and maps to 0. For example, going from stopped to running changes colorState from 0 to
        // 1, and the menu is rebuilt with the accent-coloured label.
        walletViewModel.status.observe(this) {
            val i = if (it) {
                walletViewModel.transactionSyncProgress.observe(
                    this,
                    sendObserver
                )
                1
            } else {
                walletViewModel.transactionSyncProgress.removeObserver(
                    sendObserver
                )
                0
            }
            if (colorState != i) {
                colorState = i
                invalidateOptionsMenu()
            }
        }
        walletViewModel.animProgress.observe(this) {
            setBlinking(it)
        }
        stateLiveData.observe(this) {
            when (it) {
                -1 -> {
                    // Below API 21 only the task's activities are finished. Newer versions also
                    // remove the task from recents. In both cases exitProcess(0) then ends the
                    // process.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        finishAffinity()
                    } else {
                        finishAndRemoveTask()
                    }
                    exitProcess(0)
                }

                0 -> {}
                // A forced clear resets every loaded wallet before the chain file is deleted.
                1 -> clearWalletState(true)
                // Both codes apply the stored snapshot. Code 2 then clears chain state without
                // resetting wallets, and code 3 starts the service directly.
                2 -> restoreWalletState(this, true)
                3 -> restoreWalletState(this, false)
            }
        }
        // Activity result launchers must be registered before the activity is started, so this
        // happens in onCreate. The scan menu item launches it.
        scanLauncher = registerForActivityResult(ScanActivity.ScanContract(), ScanResultHandler(this))
    }

    fun getUrlFromIntent(menuItem: MenuItem) {
        // The test-network URL is the default and is replaced by the production URL only on main
        // net.
        var url = getString(R.string.get_bitcoin_test)
        if ((MyApplication.appContext as MyApplication).isMainNet) {
            url = getString(R.string.buy_bitcoin_prod)
        }
        val launchBrowser = Intent(Intent.ACTION_VIEW)
        launchBrowser.data = Uri.parse(url)
        startActivity(launchBrowser)
    }

    // Keeps a timestamped copy of the previous backup before overwriting it.
    fun saveWalletBytes(cipherBytes: ByteArray?) {
        // Before the backup is overwritten, an existing backup is copied to "<path>.<lastModified
        // millis>". The copy is given the same modification time, so each saved generation keeps
        // its original time.
        val application = MyApplication.appContext as MyApplication
        if (application.backupFile.exists()) {
            val savedLastModified = application.backupFile.lastModified()
            val outName = application.backupFile.absolutePath + "." + savedLastModified
            val file = File(outName)
            Files.copy(application.backupFile, file)
            file.setLastModified(savedLastModified)
        }
        try {
            // Creating this stream truncates the backup file right away, which is why the older
            // contents are copied first. Closing the writer through use also closes this stream.
            val stream = FileOutputStream(application.backupFile)
            stream.writer().use {
                // A null argument throws here. Only IOException is caught, and syncBackup is
                // published only when the write succeeded.
                it.write(cipherBytes!!.toString(Charsets.UTF_8))
                it.flush()
            }
            walletViewModel.syncBackup.value = application.backupFile
        } catch (ignored: IOException) {
        }
    }

    /**
     * While the wallet status is running, codes -1 to 3 become service actions and any other code
     * returns without effect; for example, 5 does nothing. While stopped, the code goes into
     * stateLiveData and the onCreate observer acts on it. status.value must be set, because it is
     * unwrapped with !!.
     */
    fun dispatchServiceAction(param: Int) {
        val isRunning = walletViewModel.status.value!!
        if (isRunning) {
            val action = when (param) {
                -1 -> "ACTION"
                0 -> "ACTION_0"
                1 -> "ACTION_1"
                2 -> "ACTION_2"
                3 -> "ACTION_3"
                else -> return
            }
            val svc = Intent(applicationContext, LightBitcoinService::class.java)
            svc.action = action
            applicationContext.startService(svc)
        } else {
            stateLiveData.setValue(param)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleViewIntent(intent)
    }

    /**
     * URIs with a bitcoin scheme are passed on directly. Any other string is tried as a bare
     * address, first for the configured network and then for the other one. For example, a
     * main-net address is still accepted while the app runs on test net, and it is forwarded only
     * if one of the parses succeeds.
     */
    fun handleViewIntent(intent: Intent) {
        if (Intent.ACTION_VIEW == intent.action) {
            val uriString = intent.data.toString()
            if (uriString.startsWith("bitcoin:") || uriString.startsWith("bitcointestnet:")) {
                handleBitcoinUri(this, currentFragment(), uriString)
            } else {
                val application = MyApplication.appContext as MyApplication
                val params = application.params
                val address = try {
                    Address.fromString(params, uriString)
                } catch (ignored: AddressFormatException) {
                    try {
                        Address.fromString(
                            if (params is TestNet3Params) MainNetParams.get()
                            else TestNet3Params.get(), uriString
                        )
                    } catch (ignored2: AddressFormatException) {
                        null
                    }
                }
                if (address != null) {
                    handleBitcoinUri(this, currentFragment(), uriString)
                }
            }
            intent.data = null // Clear the data so the same link is not handled twice.
        }
    }

    fun startBitcoinService() {
        // Returns early when no wallet is loaded. walletProgress.value must be non-null, because
        // it is unwrapped with !!.
        val loaded = walletViewModel.walletProgress.value
        if (loaded!!.isEmpty()) {
            return
        }
        val isRunning = walletViewModel.status.value!!
        // Only a stopped wallet is started. The sync start height and progress are reset to (0, 0)
        // first, so the new sync reports from zero.
        if (!isRunning) {
            ByteUtils.syncStartHeight = 0
            walletViewModel.syncProgress.value = WalletSyncProgress(0, 0)
            // The observer adds itself to its own lifecycle, and only that call starts it here.
            val observer = BitcoinLifecycleObserver(applicationContext)
            observer.lifecycle.addObserver(observer)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 11 is the request code used by openSmartcardActivity. simUnlocked is set only if the
        // card ended up verified.
        if (requestCode == 11) {
            val cardManager = (MyApplication.appContext as MyApplication).uicc.cardManager
            if (cardManager.isVerified) {
                ByteUtils.simUnlocked = true
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks
        val id = item.itemId
        // The four menu items handled here open their screens directly. Any other item goes to
        // NavigationUI, which navigates if the item ID matches a destination, and otherwise to the
        // default handling.
        if (id == R.id.action_scan) {
            scanLauncher.launch(null)
            return true
        }
        if (id == R.id.action_notification) {
            val intent = Intent(this, NotificationActivity::class.java)
            startActivity(intent)
            return true
        }
        if (id == R.id.action_graph) {
            val intent = Intent(this, GraphActivity::class.java)
            startActivity(intent)
            return true
        }
        if (id == R.id.action_smartcard) {
            val intent = Intent(this, SecureElementActivity::class.java)
            startActivity(intent)
            return true
        }
        return (
            NavigationUI.onNavDestinationSelected(item, navController!!)
                ||
                super.onOptionsItemSelected(item)
            )
    }

    public override fun onPause() {
        super.onPause()
        // dataProgress and walletProgress are read by the same index, so the file list needs at
        // least as many entries as there are wallets. Each wallet is saved to the first file of
        // its set through a temp file in the cache directory.
        val filesProgress = walletViewModel.dataProgress
            .value!!
        val walletProgress = walletViewModel.walletProgress
            .value!!
        val size = walletProgress.size
        for (i in 0 until size) {
            val w = walletProgress[i]
            val files = filesProgress[i]
            try {
                w.saveToFile(
                    File.createTempFile("wallet", null, MyApplication.appContext.cacheDir),
                    files[0]
                )
            } catch (ignored: IOException) {
            }
        }
    }

    public override fun onResume() {
        super.onResume()
        val application = MyApplication.appContext as MyApplication
        // This only applies when the se_flag setting is on. A connected card opens the smartcard
        // screen now; otherwise a ScanResultHandler is stored as the application's readyCallback.
        if (application.defaultSettings.getBoolean("se_flag", false)) {
            if (application.connected) {
                openSmartcardActivity()
            } else {
                application.readyCallback = ScanResultHandler(this)
            }
        }
    }

    fun setBlinking(blink: Int) {
        if (networkLabel == null) return
        // Code 0 starts the blink only if no animation is already running. Code 1 replaces any
        // running animation with the blinking one. Code -1 stops the current animation. Other
        // codes are ignored.
        when (blink) {
            0 -> {
                if (networkLabel!!.animation != null) {
                    return
                }
                blinkAnimation.reset()
                networkLabel!!.startAnimation(blinkAnimation)
            }

            1 -> {
                if (networkLabel!!.animation != null) {
                    networkLabel!!.clearAnimation()
                }
                blinkingAnimation.reset()
                networkLabel!!.startAnimation(blinkingAnimation)
            }

            -1 -> if (networkLabel!!.animation != null) {
                networkLabel!!.clearAnimation()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        // Shows icons next to overflow menu items by calling the hidden setOptionalIconsVisible
        // method through reflection. If that fails, the trace is printed and the menu still
        // appears without icons.
        if (menu is MenuBuilder) {
            try {
                val m = menu.javaClass.getDeclaredMethod(
                    "setOptionalIconsVisible", java.lang.Boolean.TYPE
                )
                m.isAccessible = true
                m.invoke(menu, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val item = menu.findItem(R.id.action_example)
            if (item != null) {
                // Stops any animation on the previous label before networkLabel is pointed at the
                // new action view of the rebuilt menu.
                setBlinking(-1)
                networkLabel = item.actionView as TextView
                networkLabel!!.text =
                    if ((MyApplication.appContext as MyApplication).isMainNet) "BITCOIN" else "TESTNET"
                val defaultTextColor = ContextCompat.getColor(this, R.color.colorPrimary)
                // colorState 0 gives -1, which as an ARGB colour is opaque white. colorState 1
                // gives the accent colour.
                val colorStatusAware = when (colorState) {
                    0 -> -1
                    1 -> ContextCompat.getColor(this, R.color.colorAccent)
                    else -> defaultTextColor
                }
                networkLabel!!.setTextColor(colorStatusAware)
            }
        }
        return true
    }

    fun clearWalletState(forced: Boolean) {
        // Only a forced clear resets the wallets. Each wallet is reset and saved, and its view
        // entry is replaced with an empty TransactionData.
        if (forced) {
            val watchedAddresses = walletViewModel.keysProgress.value!!.keys
            val filesProgress = walletViewModel.dataProgress.value!!
            val walletProgress = walletViewModel.walletProgress.value!!
            val viewProgress = walletViewModel.viewProgress.value!!
            val walletsSize = walletProgress.size
            for (i in 0 until walletsSize) {
                val w = walletProgress[i]
                w.reset()
                val files = filesProgress[i]
                try {
                    w.saveToFile(
                        File.createTempFile("wallet", null, MyApplication.appContext.cacheDir),
                        files[0]
                    )
                } catch (ignored: IOException) {
                }
                // Pairs wallet i with the i-th key in the key set's iteration order, so that order
                // has to match the order of walletProgress.
                val address = ArrayList(watchedAddresses)[i]
                viewProgress[address] = TransactionData(HashMap())
            }
        }
        // Starts as true, so a missing chain file still lets the service start. If a delete fails,
        // the service is not started.
        var deleted = true
        val application = MyApplication.appContext as MyApplication
        if (application.chainFile.exists()) {
            deleted = application.chainFile.delete()
        }
        if (deleted) {
            startBitcoinService()
        }
    }

    fun openSmartcardActivity() {
        val application = MyApplication.appContext as MyApplication
        // An unverified card opens SmartcardActivity with type 4 when card access is available and
        // type 0 otherwise. Request code 11 brings the result back to onActivityResult. An already
        // verified card sets the unlock flag at once.
        if (!application.uicc.cardManager.isVerified) {
            val intent = Intent(this, SmartcardActivity::class.java)
            intent.putExtra(
                "type",
                if (application.hasCardAccess()) 4 else 0
            )
            startActivityForResult(intent, 11)
        } else {
            ByteUtils.simUnlocked = true
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The keyboard is hidden before any up navigation, just as on drawer changes.
        val vg = currentFocus ?: View(this@MainActivity)
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(vg.windowToken, 0)
        }
        // On the second home screen, a send view (first view tagged "send") asks for confirmation
        // first. The OK and Cancel buttons pass codes 0 and 1 to TableDialogClickListener. Any
        // other view navigates back home without posting a command.
        if (navController!!
                .currentDestination != null && navController!!.currentDestination!!.id == R.id.nav_home_second &&
            currentFragment() is HomeSecondFragment
        ) {
            val current = currentFragment() as HomeSecondFragment
            val position = current.position
            val tables = current.tables
            val views = current.views
            val isSend = views[0].tag == "send"
            val message: Int? = if (isSend) R.string.confirm_home_second_dialog_message else null
            if (isSend) {
                val builder = NullCheckedAlertBuilder(this)
                builder.setCancelable(false)
                builder.setIcon(R.drawable.help_circle_outline)
                builder.setTitle(R.string.confirm_home_second_dialog_title)
                if (message != null) {
                    builder.setMessage(message)
                }
                builder.setPositiveButton(
                    android.R.string.ok,
                    TableDialogClickListener(this, position, tables, views, 0)
                )
                builder.setNegativeButton(
                    android.R.string.cancel,
                    TableDialogClickListener(
                        this,
                        position,
                        tables,
                        views,
                        1
                    )
                )
                builder.show()
            } else {
                runNavigationCoroutine(null, position, tables, views, false)
            }
            return true
        }
        // From the contact screen, up goes to the second home screen with the current fragment's
        // arguments. If the action is not valid from the current destination, the
        // IllegalArgumentException is ignored and the press still counts as handled.
        if (navController!!
                .currentDestination != null && navController!!.currentDestination!!.id == R.id.nav_contact
        ) {
            try {
                navController!!.navigate(
                    R.id.action_ContactFragment_to_HomeSecondFragment,
                    currentFragment()!!.arguments
                )
            } catch (ignored: IllegalArgumentException) {
            }
            return true
        }
        // Otherwise normal up navigation applies. On a top-level destination this opens the
        // drawer.
        return (
            navController!!.navigateUp(appBarConfiguration)
                ||
                super.onSupportNavigateUp()
            )
    }

    fun runNavigationCoroutine(
        dialog: DialogInterface?, position: Int,
        tables: Array<LinearLayout>, views: Array<ImageView>, shouldPost: Boolean
    ) {
        // The IO block finishes before the navigation runs. It either posts the command taken from
        // the first view's tag or dismisses the dialog; a null dialog dismisses nothing.
        // Navigation back to home is then done on the main thread, and failures from an invalid
        // action are ignored.
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                if (shouldPost) {
                    val command = views[0].tag.toString()
                    postCommand(command, position, tables, views)
                } else {
                    dialog?.dismiss()
                }
            }
            try {
                navController!!.navigate(
                    R.id.action_HomeSecondFragment_to_HomeFragment,
                    Bundle()
                )
            } catch (ignored: IllegalArgumentException) {
            }
        }
    }

    fun postCommand(command: String, position: Int, tables: Array<LinearLayout>, views: Array<ImageView>) {
        // Hands the command to the UI thread, because it is called from the IO dispatcher in
        // runNavigationCoroutine.
        runOnUiThread(CommandPostRunnable(this, command, position, tables, views))
    }

    fun currentFragment(): Fragment? {
        // Returns the first child of the nav host's fragment manager, or the NavHostFragment
        // itself when it has no children yet.
        val childFragments = navHostFragment!!.childFragmentManager.fragments
        return if (childFragments.isNotEmpty())
            childFragments[0]
        else
            this.navHostFragment
    }

    override fun onBackPressed() {
        if (binding.drawer.isDrawerOpen(GravityCompat.START)) {
            binding.drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Removes the notification posted under ID 456 before the activity is destroyed.
        NotificationManagerCompat.from(MyApplication.appContext).cancel(456)
        super.onDestroy()
    }

    companion object {
        fun restoreWalletState(
            activity: MainActivity,
            readyFlag: Boolean
        ) {
            val resultLiveData: ResultLiveData by activity.injectResultLiveData()
            val bitcoinProgress = resultLiveData.value
            // A snapshot whose progress flag is false is not applied. Clearing the flag below
            // stops the same snapshot from being applied twice.
            if (!bitcoinProgress!!.progress) {
                return
            }
            val model = activity.walletViewModel
            model.loaded = bitcoinProgress.progress
            bitcoinProgress.progress = false
            model.dataProgress.value = bitcoinProgress.fileList
            model.walletProgress.value = bitcoinProgress.walletList
            model.keysProgress.value = bitcoinProgress.walletKeys
            model.viewProgress.value = bitcoinProgress.walletView
            // A running service saved its own wallets over these files when it stopped, so the
            // applied wallets are written again and files past their count are dropped.
            val files = WalletUtils.createWalletFileSets(bitcoinProgress.walletList.size)
            bitcoinProgress.walletList.forEachIndexed { i, wallet ->
                wallet.saveWallet(files[i][0], false)
            }
            // Resets the retry limit, then stores the wallet count under a key for the current
            // network. For example, three wallets on main net store vSizeMain = 3.
            ByteUtils.retryLimit = 0
            val mainNet = (MyApplication.appContext as MyApplication).isMainNet
            (MyApplication.appContext as MyApplication)
                .settings
                .edit()
                .putInt(
                    if (mainNet) "vSizeMain" else "vSizeTest", bitcoinProgress.walletList.size
                )
                .apply()
            // The snapshot's cipher bytes become the new backup, and the previous backup is kept
            // as a timestamped copy.
            activity.saveWalletBytes(bitcoinProgress.cipherBytes)
            // Code 2 clears chain state without resetting wallets, and that also starts the
            // service. Code 3 starts the service directly.
            if (readyFlag) {
                activity.clearWalletState(false)
            } else {
                activity.startBitcoinService()
            }
        }
    }
}
