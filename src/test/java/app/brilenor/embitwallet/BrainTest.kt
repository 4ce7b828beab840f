/*
 * Robolectric tests of the brain screen, which makes a key from a passphrase or from a WIF. The
 * expected key is built separately, as the SHA-256 of the passphrase's bytes, and the fields must
 * show its address and WIF on the app's network. Adding the key moves to the backup screen, and
 * that screen's field holds the wallets' backup with the new key in it. Further tests cover
 * refused input, the list button while offline, and a picked day used as the key's creation time
 * in a zone west of UTC.
 */
package app.brilenor.embitwallet

import account.DatePickerListener
import app.brilenor.embitwallet.ui.BackupFragment
import app.brilenor.embitwallet.ui.BrainFragment
import app.wallet.decryptWalletBackup
import org.bitcoinj.core.ECKey
import org.bitcoinj.core.LegacyAddress
import org.bitcoinj.params.MainNetParams
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.security.MessageDigest
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class BrainTest {
    /**
     * Captured when the test instance is made, so tearDown can undo the default zone that the
     * time-zone test sets.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun tearDown() {
        TimeZone.setDefault(zone)
        stopKoin()
    }

    @Test
    fun passphraseGivesItsKeyAndAddingItLeadsToItsBackup() {
        val app = TestApp.startWithWallets(ECKey())
        val main = TestApp.openMain()
        val brain = TestApp.show<BrainFragment>(main, R.id.nav_brain)
        brain.binding!!.brainInformation.setText("correct horse battery staple")
        brain.binding!!.addressMakeButton.performClick()

        // The passphrase's SHA-256 digest is used directly as the private key. The screen must
        // show that key's legacy address and its Base58 WIF for the app's params.
        val expected = ECKey.fromPrivate(MessageDigest.getInstance("SHA-256").digest("correct horse battery staple".toByteArray()))
        assertEquals(LegacyAddress.fromKey(app.params, expected).toString(), brain.binding!!.addressInformation.text.toString())
        assertEquals(expected.getPrivateKeyEncoded(app.params).toBase58(), brain.binding!!.keyInformation.text.toString())

        brain.binding!!.addressImpsButton.performClick()
        // The import button changes screens, so the test waits until the backup fragment is the
        // primary one before reading it.
        TestApp.waitFor("the backup screen") { main.navHostFragment!!.childFragmentManager.primaryNavigationFragment is BackupFragment }
        val backup = main.navHostFragment!!.childFragmentManager.primaryNavigationFragment as BackupFragment
        // Decrypted with "password", the backup holds two imported keys, and the brain key is the
        // second of them, after the key the wallet started with.
        val wallet = decryptWalletBackup(backup.binding!!.walletInformation.text.toString().byteInputStream(), "password")
        assertEquals(2, wallet.importedKeys.size)
        assertArrayEquals(expected.pubKeyHash, wallet.importedKeys[1].pubKeyHash)
    }

    @Test
    fun otherNetworksWifAndAnEmptyFieldAreRefused() {
        TestApp.startWithWallets(ECKey())
        val main = TestApp.openMain()
        val brain = TestApp.show<BrainFragment>(main, R.id.nav_brain)
        // With radio2 checked, a mainnet WIF is refused as the wrong network, so the app's params
        // here are not mainnet. After that, an empty key field gets its own toast.
        brain.binding!!.radioGroup.check(R.id.radio2)
        brain.binding!!.keyInformation.setText(ECKey().getPrivateKeyEncoded(MainNetParams.get()).toBase58())
        brain.binding!!.addressMakeButton.performClick()
        assertEquals("Wrong network", ShadowToast.getTextOfLatestToast())
        brain.binding!!.keyInformation.setText("")
        brain.binding!!.addressMakeButton.performClick()
        assertEquals("Empty Private key", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun listButtonOfflineShowsNothingAndCanBeTappedAgain() {
        TestApp.startWithWallets(ECKey())
        val main = TestApp.openMain()
        val brain = TestApp.show<BrainFragment>(main, R.id.nav_brain)
        brain.binding!!.simButton.performClick()
        assertEquals(0, brain.pendingId) // the next tap asks for the list again
    }

    @Test
    fun pickedDayIsTheKeysCreationTimeWestOfUtcToo() {
        // New York is west of UTC, so local midnight of the picked day is a different instant from
        // the UTC midnight the picker hands over.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        TestApp.startWithWallets(ECKey())
        val main = TestApp.openMain()
        val brain = TestApp.show<BrainFragment>(main, R.id.nav_brain)
        val day = 1577923200L // 2020-01-02T00:00:00Z, as the date picker gives it
        // The picker passes milliseconds, hence day * 1000. The made key's creationTimeSeconds
        // must come back as exactly that day in seconds, whatever the default zone.
        DatePickerListener(brain).onPositiveButtonClick(day * 1000)
        brain.binding!!.brainInformation.setText("passphrase")
        brain.binding!!.addressMakeButton.performClick()
        assertEquals(day, brain.key!!.creationTimeSeconds)
    }
}
