/*
 * Preference screen that looks up its preference widgets in onViewCreated and wires each to shared
 * listener classes that receive an index and this fragment. It reads network-dependent defaults
 * from the application object's isMainNet flag and stored settings. It copies system state
 * (notification enablement and battery-optimization exemption) into checkboxes on creation and on
 * every resume. A view model taken from the hosting activity in onCreate drives the service switch
 * through two LiveData observers. reloadWallets rebuilds per-account transaction items from that
 * view model's wallet, key and data maps on the IO dispatcher.
 */
package app.brilenor.embitwallet.ui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import androidx.core.app.NotificationManagerCompat
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.SwitchPreferenceCompat
import app.brilenor.embitwallet.MainActivity
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.R
import account.PreferenceListener
import account.SettingsChangeListener
import ui.settings.RootPreferenceFragment
import app.brilenor.embitwallet.view.CustomEditTextPreference
import app.brilenor.embitwallet.view.PreferenceTheme
import app.di.LiveDataObserver
import app.transaction.ProgressViewModel
import app.transaction.TransactionData
import app.wallet.createTransactionItem
import app.wallet.ui.ActionClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bitcoinj.wallet.Wallet

class SettingsFragment : RootPreferenceFragment() {

    /**
     * Assigned in onCreate from the host activity, so it is ready before onViewCreated registers
     * its observers.
     */
    lateinit var progressViewModel : ProgressViewModel

    /**
     * These references stay null until onViewCreated looks them up; the !! uses elsewhere rely on
     * that lookup having run and found each key.
     */
    var serviceSwitch: SwitchPreferenceCompat? = null
    var replyPreference: ListPreference? = null
    var donePreference: PreferenceTheme? = null
    var btcSwitch: SwitchPreferenceCompat? = null
    var signaturePreference: CustomEditTextPreference? = null
    var resetPreference: PreferenceTheme? = null
    var pushCheckBox: CheckBoxPreference? = null
    var batteryCheckBox: CheckBoxPreference? = null

    /**
     * Checks the system-wide switch first, then, from Android O, whether any channel is set to
     * IMPORTANCE_NONE; pushCheckBox must already be bound, so onViewCreated calls this only after
     * looking it up.
     */
    fun refreshNotificationStatus(){
        val notificationManager = NotificationManagerCompat.from(MyApplication.appContext)
        var enabled = false
        if (notificationManager.areNotificationsEnabled()) {
            // A channel switched off by the user also counts as disabled notifications
            enabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.notificationChannels.firstOrNull { channel: NotificationChannel ->
                    channel.importance == NotificationManager.IMPORTANCE_NONE
                } == null
            } else true
        }
        pushCheckBox!!.setChecked(enabled)
    }

    /**
     * Re-reads notification and battery state on each resume, so changes made in system settings
     * while the screen was away are shown.
     */
    override fun onResume() {
        super.onResume()
        refreshNotificationStatus()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Checked means the app is not exempt from battery optimization; an exempt app gives
            // an unchecked box and a title ending in " Off".
            val on = !((MyApplication.appContext as MyApplication).powerManager).isIgnoringBatteryOptimizations(MyApplication.appContext.packageName)
            batteryCheckBox!!.setChecked(on)
            val titleString = getString(R.string.bo_title)
            val str = titleString + if(batteryCheckBox!!.isChecked) " On" else " Off"
            batteryCheckBox!!.setTitle(str)
        } else {
            // Before Android M the exemption query is unavailable, so the box is disabled and gets
            // no change listener.
            batteryCheckBox!!.setEnabled(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        serviceSwitch = findPreference(getString(R.string.service_key))
        serviceSwitch!!.setOnPreferenceClickListener(PreferenceListener(this, DEFAULT_INDEX))

        replyPreference = findPreference("reply")
        // Testnet uses the first entry and mainnet the second; the entry text itself, not an entry
        // value, becomes the value, the default and the summary.
        var str = replyPreference!!.entries?.get(0).toString()
        if ((MyApplication.appContext as MyApplication).isMainNet) str = replyPreference!!.entries?.get(1).toString()
        replyPreference!!.value = str
        replyPreference!!.setDefaultValue(str)
        replyPreference!!.summary = str
        // Keeps the summary equal to the newly chosen value; returning true lets the change be
        // stored.
        replyPreference!!.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue -> preference.summary = newValue.toString(); true }

        donePreference = findPreference(getString(R.string.done_key))
        // Receives the reply text chosen above; str is reused for the label right after, so this
        // listener must be built first.
        val doneListener = ActionClickListener(3, this, str)
        donePreference!!.text = donePreference!!.key
        donePreference!!.clickListener = doneListener

        btcSwitch = findPreference(getString(R.string.service_btc))
        str = getString(R.string.contactPhoneLabel)
        // While the switch is off only the first word of the label is shown
        btcSwitch!!.title = if (btcSwitch!!.isChecked) str else str.substring(0, str.indexOfFirst { c -> c == ' ' })
        btcSwitch!!.setOnPreferenceChangeListener(SettingsChangeListener(DEFAULT_INDEX, this, str))

        signaturePreference = findPreference("signature")
        // The stored password is read from a key that depends on the network, with a
        // network-specific fallback when nothing is stored.
        val pwd = (MyApplication.appContext as MyApplication).run {
            val key : String
            val defaultValue : String
            if (isMainNet) {
                key = "PwdMain"
                defaultValue = "!password"
            } else {
                key = "PwdTest"
                defaultValue = "password"
            }
            settings.getString(key, defaultValue)
        }
        signaturePreference!!.setText(pwd)
        signaturePreference!!.setDefaultValue(pwd)
        // A new CharArray holds eight null characters, so the summary is always eight bullets
        // whatever the password length.
        signaturePreference!!.setSummary(String(CharArray(8)).replace('\u0000', '\u2022'))
        signaturePreference!!.setOnPreferenceChangeListener(SettingsChangeListener(1, this, pwd))


        resetPreference = findPreference(getString(R.string.reset_key))
        val resetListener = ActionClickListener(4, this, view)
        resetPreference!!.text = resetPreference!!.key
        resetPreference!!.clickListener = resetListener

        pushCheckBox = findPreference(getString(R.string.service_pn))
        // The indexes passed to PreferenceListener are 0 for the service switch, 1 here and 2 for
        // the battery box.
        pushCheckBox!!.setOnPreferenceChangeListener(PreferenceListener(this, Companion.DEFAULT_INDEX + 1))

        refreshNotificationStatus()

        batteryCheckBox = findPreference(getString(R.string.service_bo))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            batteryCheckBox!!.setOnPreferenceChangeListener(PreferenceListener(this, 2))
        }

        // When impediments is false, the switch is unchecked, disabled and titled with the network
        // message; when it is true, the switch is only re-enabled, and its checked state is left
        // to the status observer below.
        progressViewModel.impediments.observe(viewLifecycleOwner, LiveDataObserver(12) { status ->
            status as Boolean
            serviceSwitch!!.title = if (status) getString(R.string.switch_service) else getString(R.string.msgNetwork)
            if (!status) serviceSwitch!!.isChecked = status
            serviceSwitch!!.isEnabled = status
        })
        progressViewModel.status.observe(viewLifecycleOwner, LiveDataObserver(13) {
            status -> serviceSwitch!!.isChecked = status as Boolean
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires the host to be MainActivity; the cast throws otherwise.
        progressViewModel = (requireActivity() as MainActivity).walletViewModel
    }

    // Rebuilds the transaction items of every wallet on the IO dispatcher
    suspend fun reloadWallets(fragment: SettingsFragment,testing: Boolean) {

        // Each LiveData must already hold a value, or !! throws; the casts are unchecked.
        val accountslist = fragment.progressViewModel.keysProgress.value!! as Map<String, ByteArray>
        val wallets = fragment.progressViewModel.walletProgress.value!! as ArrayList<Wallet>
        val transdata = fragment.progressViewModel.viewProgress.value!! as HashMap<String, TransactionData>

        withContext(Dispatchers.IO) {
            val length = wallets.size
            for (index in 0 until  length)   {
                // Pairs wallets by position with the key map's iteration order, so both must list
                // accounts in the same order, and the map needs at least as many keys as there are
                // wallets.
                val alias = accountslist.keys.toList()[index]
                val data = transdata[alias]!!
                val codes = data.codes
                // Replaces the value under each existing key without adding keys; for example, an
                // entry with two codes ends with two rebuilt items.
                codes.forEach { value -> codes[value.key] =
                        createTransactionItem(alias, testing, value.key, wallets[index], accountslist)}
            }
        }
    }

    companion object  {
        /**
         * Index 0 is shared by the listeners of the service switch and the btc switch.
         */
        const val DEFAULT_INDEX = 0
    }
}
