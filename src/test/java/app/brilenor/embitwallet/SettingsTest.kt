/*
 * Exercises SettingsFragment's preferences against a live MainActivity. Each test seeds wallets
 * through TestApp and opens the settings destination. It then calls a preference's change listener
 * or clicks it directly, and checks the stored settings, files, dialog state or toasts. tearDown
 * stops Koin, so every test starts with a new dependency graph.
 */
package app.brilenor.embitwallet

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.brilenor.embitwallet.ui.SettingsFragment
import app.transaction.ExtKey
import app.wallet.WalletUtils
import app.wallet.decryptWalletBackup
import org.bitcoinj.core.Coin
import org.bitcoinj.core.ECKey
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun passwordChangesReEncryptTheBackupEachTime() {
        val key = ECKey()
        val app = TestApp.startWithWallets(key)
        val main = TestApp.openMain()
        val bytes = ByteArrayOutputStream()
        // Builds an encrypted backup of the same key under the old password, so the change
        // listener has a backup to re-encrypt.
        WalletUtils.writeEncryptedWallet("password", WalletUtils.createWallet(listOf(ExtKey(key, false)), null), bytes)
        main.saveWalletBytes(bytes.toByteArray())
        val settings = TestApp.show<SettingsFragment>(main, R.id.nav_settings)

        for (password in listOf("new password 1", "new password 2")) {
            // callChangeListener returns whether the new value is accepted; true means the backup
            // was re-encrypted and the password was stored under PwdTest.
            assertTrue(settings.signaturePreference!!.callChangeListener(password))
            assertEquals(password, app.settings.getString("PwdTest", null))
            // Decrypting with the new password shows that the file on disk was rewritten, not only
            // the setting.
            val wallet = decryptWalletBackup(app.backupFile.inputStream(), password)
            assertArrayEquals(key.pubKeyHash, wallet.importedKeys[0].pubKeyHash)
        }
        // The two changes leave two files named after the backup with a dot suffix, one for each
        // change.
        assertEquals(2, app.filesDir.list()!!.count { it.startsWith(app.backupFile.name + ".") })

        // A backup that can't be read keeps the password it is under.
        app.backupFile.writeText("not a backup")
        // The listener refuses the value because the backup can't be read, so the stored password
        // stays the previous one.
        assertFalse(settings.signaturePreference!!.callChangeListener("new password 3"))
        assertEquals("new password 2", app.settings.getString("PwdTest", null))
    }

    @Test
    fun shortOrDifferingPasswordsKeepOkDisabled() {
        TestApp.startWithWallets(ECKey())
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val settings = TestApp.show<SettingsFragment>(controller.get(), R.id.nav_settings)
        settings.signaturePreference!!.performClick()
        // Takes the fragment manager as a parameter because the activity is rebuilt below, and
        // after that the dialog is looked up through the new nav host's manager.
        fun dialog(manager: FragmentManager) = (manager.findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG") as DialogFragment?)?.dialog as androidx.appcompat.app.AlertDialog?
        TestApp.waitFor("the dialog") { dialog(settings.parentFragmentManager) != null }
        val dialog = dialog(settings.parentFragmentManager)!!
        val ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        val first = dialog.findViewById<EditText>(android.R.id.edit)!!
        val again = dialog.findViewById<EditText>(R.id.dialog_password_again)!!
        // The two entries match but are short, so length alone keeps OK disabled.
        first.setText("short"); again.setText("short")
        assertFalse(ok.isEnabled)
        // Long enough, but the last letter differs only in case, so the comparison is
        // case-sensitive.
        first.setText("long enough"); again.setText("long enougH")
        assertFalse(ok.isEnabled)
        again.setText("long enough")
        assertTrue(ok.isEnabled)

        // Turned, the dialog comes back with the typed text.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val restored = dialog(controller.get().navHostFragment!!.childFragmentManager)!!
        assertEquals("long enough", restored.findViewById<EditText>(R.id.dialog_password_again)!!.text.toString())
    }

    @Test
    fun unitsSwitchChangesHowAmountsShow() {
        val app = TestApp.startWithWallets(ECKey(), funds = Coin.COIN)
        val main = TestApp.openMain()
        val settings = TestApp.show<SettingsFragment>(main, R.id.nav_settings)
        // Flattens every row of every address into its amount text.
        fun amounts() = app.let { main.walletViewModel.viewProgress.value!!.values.flatMap { it.codes.values }.map { it.amount } }
        // One COIN shown in satoshis with grouping separators; after the switch is turned off it
        // shows as 1.
        assertEquals(listOf("100,000,000"), amounts())
        assertTrue(settings.btcSwitch!!.callChangeListener(false))
        TestApp.waitFor("the rows in BTC") { amounts() == listOf("1") }
        assertEquals("Amount", settings.btcSwitch!!.title.toString())
    }

    @Test
    fun networkChoiceIsStoredAndTheAppExits() {
        val app = TestApp.startWithWallets(ECKey())
        val main = TestApp.openMain()
        val settings = TestApp.show<SettingsFragment>(main, R.id.nav_settings)
        settings.replyPreference!!.value = "MainNet"
        // The done button ends the app; the expected Exit is caught and ignored, and release runs
        // in finally so the trap never outlives the test.
        val exit = ExitTrap()
        try {
            settings.donePreference!!.clickListener!!.onClick(settings.donePreference!!.button)
        } catch (expected: ExitTrap.Exit) {
        } finally {
            exit.release()
        }
        assertEquals("MainNet", app.settings.getString("BlockChain", null))
        // Exactly one exit was recorded, with status 0.
        assertEquals(listOf(0), exit.statuses)
    }

    @Test
    fun serviceSwitchWithoutAWalletTellsSoAndStaysOff() {
        // There is no startWithWallets call, so no wallet exists and the switch has to refuse to
        // turn on.
        val main = TestApp.openMain()
        val settings = TestApp.show<SettingsFragment>(main, R.id.nav_settings)
        settings.serviceSwitch!!.performClick()
        assertEquals("No wallet yet", ShadowToast.getTextOfLatestToast())
        assertFalse(settings.serviceSwitch!!.isChecked)
    }
}
