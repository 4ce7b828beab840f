/*
 * Reacts to settings changes and to navigation drawer selections. In mode 0, a toggle rewrites the
 * preference title and reloads the wallets. In any other mode, a new password is stored for the
 * current network and the wallet backup is re-encrypted from the old password to the new one; the
 * old password is restored if that fails. For navigation, param1 must be the NavController, so
 * what param1 and param2 hold depends on which interface an instance serves.
 */
package account

import android.view.MenuItem
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI
import androidx.preference.Preference
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.ui.SettingsFragment
import app.wallet.WalletUtils
import app.wallet.decryptWalletBackup
import com.google.android.material.navigation.NavigationView
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.brilenor.embitwallet.MainActivity

class SettingsChangeListener(private val mode: Int,
                             private val param1: Any?, private val param2: Any?) : Preference.OnPreferenceChangeListener, NavigationView.OnNavigationItemSelectedListener {
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        return when (mode) {
            0 ->
            {
                val fragment = param1 as SettingsFragment
                val newTitle = param2 as String
                // Anything other than Boolean true counts as off.
                val modified = (newValue == true)
                // When off, the title is cut at its first space, so "Show all" becomes "Show"; a
                // title with no space gives indexOf -1, and substring(0, -1) throws.
                val title = if (modified) newTitle
                else newTitle.substring(0, newTitle.indexOf(' '))
                preference.title = title
                // The reload runs on the main dispatcher in the fragment's lifecycle scope, so it
                // is cancelled if the fragment is destroyed.
                fragment.lifecycleScope.launch(Dispatchers.Main) {
                    fragment.reloadWallets(fragment, modified)
                }

                true
            }

            else ->
            {
                val fragment = param1 as SettingsFragment
                // The predicate strips every character up to space at both ends, control
                // characters included, so "  abc\n" becomes "abc".
                val newPassword = newValue!!.toString().trim { it <= ' ' }

                // Main and test networks keep their passwords under separate keys.
                val pwd = when ((MyApplication.appContext as MyApplication).isMainNet)
                {
                    true -> "PwdMain"
                    else -> "PwdTest"
                }
                // The password in force now; the one the screen was built with is its default.
                val oldPassword = (MyApplication.appContext as MyApplication).settings.getString(pwd, param2 as String?)

                // The new password is saved before re-encryption, which is why the IOException
                // branch below has to write the old one back.
                with((MyApplication.appContext as MyApplication).settings.edit())
                {
                    putString(pwd, newPassword)
                    apply()
                }

                // Re-encrypt the stored wallet backup with the new password
                if (oldPassword!! != newPassword && fragment.progressViewModel.walletProgress.value!!.isNotEmpty())
                {
                    try {
                        val encryptedStream = (MyApplication.appContext as MyApplication).backupFile.inputStream()
                        // Decrypting with the old password and re-encrypting into memory means
                        // saveWalletBytes receives only a complete backup; a failure on either
                        // step leaves no new bytes to save.
                        val wallet = decryptWalletBackup(encryptedStream, oldPassword)
                        val byteStream = ByteArrayOutputStream()
                        WalletUtils.writeEncryptedWallet(newPassword, wallet, byteStream)
                        (fragment.requireActivity() as MainActivity).saveWalletBytes(byteStream.toByteArray())
                    }

                    catch (_: FileNotFoundException) {
                        // No backup yet; the next one is written under the new password.
                    }
                    catch (_: IOException) {
                        // The backup is still under the old password, so that one stays in force.
                        with((MyApplication.appContext as MyApplication).settings.edit()) {
                            putString(pwd, oldPassword)
                            apply()
                        }
                        // Returning false makes the preference keep its previous value, which
                        // matches the restored password.
                        return false
                    }
                }

                true
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean
    {
        // Returns whether NavigationUI handled the item; param1 must hold a NavController here or
        // the cast throws.
        return NavigationUI.onNavDestinationSelected(item, param1 as NavController)
    }
}
