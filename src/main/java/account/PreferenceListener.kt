/*
 * Handles clicks and changes on settings preferences. A click either refuses when no wallet exists
 * or toggles the background service. A change opens a system settings screen chosen by mode. Both
 * handlers return true on every path that completes.
 */
package account

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.preference.Preference
import app.brilenor.embitwallet.MainActivity
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.R
import app.brilenor.embitwallet.ui.SettingsFragment

class PreferenceListener(private val fragment: SettingsFragment,
                         private val mode: Int) : Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        // With an empty wallet list, a toast explains why and the service switch is turned back
        // off.
        return if (fragment.progressViewModel.walletProgress.value!!.isEmpty())
        {
            Toast.makeText(fragment.context, fragment.getString(R.string.msgWallet), Toast.LENGTH_SHORT).show()
            fragment.serviceSwitch!!.isChecked = false
            true
        }

        else
        {
            val activity = (fragment.requireActivity() as MainActivity)
            // The status flag chooses between dispatching action 0 and starting the service; the
            // !! throws if status has no value yet.
            if (activity.walletViewModel.status.value!!)
                activity.dispatchServiceAction(0)
            else activity.startBitcoinService()
            true
        }
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        when (mode) {
            1 ->
            {
                val intent: Intent
                // The per-app notification settings screen exists from API 26 on; older versions
                // fall back to the app details screen, which needs the package as a package: URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, MyApplication.appContext.packageName)
                }

                else
                {
                    intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.parse("package:" + MyApplication.appContext.packageName)
                }

                fragment.startActivity(intent)
            }

            else ->
            {
                // Every mode other than 1 opens the battery-optimization exemption list.
                val intent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                fragment.startActivity(intent)
            }
        }

        // Returning true lets the preference keep newValue, even though this handler only opens
        // another screen.
        return true
    }
}
