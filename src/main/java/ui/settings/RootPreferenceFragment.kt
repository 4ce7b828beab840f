/*
 * Hosts the preference screen from root_preferences. It opens PasswordPreferenceDialog for
 * CustomEditTextPreference entries and passes every other preference type to the library's default
 * handling.
 */
package ui.settings

import android.os.Bundle

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import app.brilenor.embitwallet.R
import app.brilenor.embitwallet.view.CustomEditTextPreference

open class RootPreferenceFragment : PreferenceFragmentCompat() {
    final override fun onDisplayPreferenceDialog(preference: Preference) {
        var androidPreferenceDialog: PasswordPreferenceDialog? = null
        // This is the tag the preference library uses for its own dialogs. While any dialog with
        // this tag is open, a second tap does nothing.
        val noDialogShown: Boolean =
            parentFragmentManager.findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG") == null
        if (noDialogShown) {
            when (preference) {
                is CustomEditTextPreference -> {
                    val androidPreference = preference
                    val key = androidPreference.key
                    androidPreferenceDialog = PasswordPreferenceDialog()
                    val bundle = Bundle(1)
                    // The preference dialog base class reads the preference key from the "key"
                    // argument and finds its preference through the target fragment set below.
                    bundle.putString("key", key)
                    androidPreferenceDialog.setArguments(bundle)
                }
                else -> {
                    super.onDisplayPreferenceDialog(preference)
                }
            }
            // Stays null for other preference types, because super has already handled those.
            if (androidPreferenceDialog != null) {
                androidPreferenceDialog.setTargetFragment(this, 0)
                androidPreferenceDialog.show(parentFragmentManager, "androidx.preference.PreferenceFragment.DIALOG")
            }
        }
    }

    final override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.root_preferences)
    }
}
