/*
 * Tests the SIM-locked flow against a mock wallet applet in Robolectric's secure element service.
 * PinApplet answers SET PIN and VERIFY itself and replays the queued replies for every other
 * command. A test adds the applet, turns on the se_flag preference, starts the app and waits for
 * the SIM connection. Card-state replies are queued before MainActivity opens, because opening
 * reads the state and asks for the PIN screen. typePin drives that SmartcardActivity and hands its
 * result back to MainActivity. tearDown clears the static unlock flag and the mock applets, then
 * stops Koin.
 */
package app.brilenor.embitwallet

import android.app.Activity
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import app.brilenor.embitwallet.sim.SmartcardActivity
import app.brilenor.embitwallet.ui.BrainFragment
import app.brilenor.embitwallet.ui.SettingsFragment
import app.di.ByteUtils
import org.bitcoinj.core.ECKey
import org.bitcoinj.core.LegacyAddress
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSecureElementService
import org.robolectric.shadows.ShadowSecureElementService.MockApplet
import org.robolectric.shadows.ShadowToast
import java.nio.ByteBuffer

/**
 * The SIM's wallet applet is a device: Robolectric's secure element service stands in for it,
 * answering each APDU with the reply queued for it.
 */
@RunWith(RobolectricTestRunner::class)
class SimTest {
    /**
     * Status word 9000, the ISO 7816 success reply; it ends every answer.
     */
    private val ok = byteArrayOf(0x90.toByte(), 0x00)
    private lateinit var applet: MockApplet

    @After
    fun tearDown() {
        ByteUtils.simUnlocked = false
        ShadowSecureElementService.reset()
        stopKoin()
    }

    private fun addApplet(pin: ByteArray?) {
        // Kept in the field so tests can queue replies and read back the APDUs that were sent.
        applet = PinApplet(pin)
        // Selecting the applet's AID has to succeed before the app can connect.
        applet.setSelectResponse(ok)
        ShadowSecureElementService.addMockApplet(applet)
    }

    private fun startWithSim(pin: ByteArray? = null): MyApplication {
        addApplet(pin)
        // commit rather than apply, so the flag is on disk before the app starts and reads it.
        PreferenceManager.getDefaultSharedPreferences(TestApp.app).edit().putBoolean("se_flag", true).commit()
        val app = TestApp.startWithWallets(ECKey())
        // The SIM connection is made asynchronously during start.
        TestApp.waitFor("the SIM") { app.connected }
        return app
    }

    /**
     * The applet holds its PIN: SET PIN stores the one sent, VERIFY compares the one sent with it
     * (three tries); other commands get the queued replies.
     */
    private class PinApplet(var pin: ByteArray?) : MockApplet("SIM1", ByteUtils.walletAppletAid()) {
        private val sent = mutableListOf<ByteArray>()
        private var tries = 3

        /**
         * Every APDU sent, in order, including those the base class answers; tests index into this
         * list.
         */
        override fun getAdpuRequests() = sent

        override fun processRequestApdu(apdu: ByteArray): ByteArray? {
            sent.add(apdu)
            // Drops the 5-byte header (CLA INS P1 P2 Lc). For SET PIN [00 24 00 80 05 04 01 02 03
            // 04], data is [04 01 02 03 04] and the stored PIN skips the first byte, giving [01 02
            // 03 04]. VERIFY [00 20 00 80 04 01 02 03 04] compares [01 02 03 04] directly.
            val data = apdu.copyOfRange(5, apdu.size)
            // Chooses the answer by the INS byte.
            return when (apdu[1].toInt()) {
                0x24 -> { pin = data.copyOfRange(1, data.size); byteArrayOf(0x90.toByte(), 0x00) }
                // tries is lowered before use, so the first wrong PIN answers 63 C2, the second 63
                // C1, and so on.
                0x20 -> if (data.contentEquals(pin)) byteArrayOf(0x90.toByte(), 0x00)
                    else byteArrayOf(0x63, (0xC0 + --tries).toByte())
                else -> super.processRequestApdu(apdu)
            }
        }
    }

    /**
     * Queues a reply given as ints, so values above 0x7F need no byte casts.
     */
    private fun reply(vararg bytes: Int) = applet.addApduResponse(ByteArray(bytes.size) { bytes[it].toByte() })

    /**
     * MainActivity asks for the PIN screen; the PIN is typed and OK pressed there.
     */
    private fun typePin(main: MainActivity, pin: String): SmartcardActivity {
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(11, request.requestCode)
        val lock = Robolectric.buildActivity(SmartcardActivity::class.java, request.intent).setup().get()
        pinField(lock).setText(pin)
        okButton(lock).performClick()
        // Robolectric doesn't pass results between activities by itself, so a finished screen's
        // result code is handed back to MainActivity here; an open screen returns nothing.
        if (lock.isFinishing) shadowOf(main).receiveResult(request.intent, shadowOf(lock).resultCode, null)
        return lock
    }

    /**
     * The PIN field and the OK button are found by view tag, not by id.
     */
    private fun pinField(lock: SmartcardActivity) = lock.window.decorView.findViewWithTag<android.widget.EditText>("pin")!!

    private fun okButton(lock: SmartcardActivity) = lock.window.decorView.findViewWithTag<android.widget.Button>("ok")!!

    @Test
    fun simLockSwitchedOnInSettingsLocksTheNextStart() {
        addApplet(null)
        TestApp.startWithWallets(ECKey())
        val settings = TestApp.show<SettingsFragment>(TestApp.openMain(), R.id.nav_settings)
        // Turning the switch on stores se_flag, so the next start must go through the lock.
        settings.findPreference<SwitchPreferenceCompat>("se_flag")!!.performClick()
        stopKoin()
        // Stopping Koin and running onCreate again acts as the next launch.
        TestApp.app.onCreate()
        TestApp.waitFor("the SIM") { TestApp.app.connected }
        reply(0x0F, 0x90, 0x00)
        val main = TestApp.openMain()
        // With the flag on and a PIN set on the card, opening MainActivity starts
        // SmartcardActivity for a result.
        assertEquals(SmartcardActivity::class.java.name, shadowOf(main).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun newPinIsSetOnTheCardAndUnlocksTheKeys() {
        startWithSim()
        reply(0x07, 0x90, 0x00) // card state: no PIN yet
        val main = TestApp.openMain()
        // The type extra depends on the card state: 0 here with no PIN, 4 in the next test with
        // one set.
        assertEquals(0, shadowOf(main).peekNextStartedActivityForResult().intent.getIntExtra("type", -1))
        reply(0x07, 0x90, 0x00) // state; the applet answers SET PIN and VERIFY
        val lock = typePin(main, "1234")
        assertTrue(lock.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(lock).resultCode)
        val apdus = applet.adpuRequests.map { it.toList() }
        // The third and fourth APDUs are SET PIN, whose data starts with the PIN length 04, and
        // VERIFY, which carries the PIN alone.
        assertEquals(listOf(0x00, 0x24, 0x00, 0x80, 0x05, 0x04, 0x01, 0x02, 0x03, 0x04).map { it.toByte() }, apdus[2])
        assertEquals(listOf(0x00, 0x20, 0x00, 0x80, 0x04, 0x01, 0x02, 0x03, 0x04).map { it.toByte() }, apdus[3])
        assertTrue(ByteUtils.simUnlocked)
    }

    @Test
    fun wrongPinShowsTheTriesLeftThenTheRightOneUnlocks() {
        startWithSim(byteArrayOf(1, 2, 3, 4))
        reply(0x0F, 0x90, 0x00) // card state: PIN set
        val main = TestApp.openMain()
        assertEquals(4, shadowOf(main).peekNextStartedActivityForResult().intent.getIntExtra("type", -1))
        val lock = typePin(main, "9999")
        // Three tries minus one failure gives the applet's 63 C2, shown as 2 retries left.
        assertEquals("wrong pin code : 2 retry left", ShadowToast.getTextOfLatestToast())
        assertTrue(!lock.isFinishing)
        pinField(lock).setText("1234")
        okButton(lock).performClick()
        assertTrue(lock.isFinishing)
    }

    @Test
    fun simKeysAreListedLoadedAndDeleted() {
        val app = startWithSim()
        // Set directly, so the key list is reached without the PIN screen.
        ByteUtils.simUnlocked = true
        reply(0x0F, 0x90, 0x00)
        val main = TestApp.openMain()
        val key = ECKey()
        // The entry title is a zero byte followed by the key's hash.
        val title = byteArrayOf(0) + key.pubKeyHash
        // A page in tag-length-value form: tag F1, the title length, the title, then 9000.
        val page = byteArrayOf(0xF1.toByte(), title.size.toByte()) + title + ok
        applet.addApduResponse(page); applet.addApduResponse(page) // a page, then the same page again
        val brain = TestApp.show<BrainFragment>(main, R.id.nav_brain)
        brain.binding!!.simButton.performClick()
        val list = shadowOf(app).latestPopupWindow.contentView as ListView
        // Builds the first row straight from the popup's adapter.
        val row = list.adapter.getView(0, null, list)
        val address = LegacyAddress.fromPubKeyHash(app.params, key.pubKeyHash).toString()
        assertEquals(address, row.findViewById<TextView>(R.id.text1).text.toString())

        // The creation time in seconds is sent big-endian in 4 bytes under tag F2, followed by the
        // 32-byte private key under tag F3.
        val created = 1600000000
        val time = ByteBuffer.allocate(4).putInt(created).array()
        applet.addApduResponse(byteArrayOf(0xF2.toByte(), 4) + time + byteArrayOf(0xF3.toByte(), 32) + key.privKeyBytes + ok)
        row.findViewById<TextView>(R.id.text1).performClick()
        assertEquals(key.getPrivateKeyEncoded(app.params).toBase58(), brain.binding!!.keyInformation.text.toString())
        // The creation time reaches the loaded key unchanged.
        assertEquals(created.toLong(), brain.key!!.creationTimeSeconds)

        // A bare 9000 answers the delete.
        applet.addApduResponse(ok)
        row.findViewById<ImageButton>(R.id.button1).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The delete is the fifth APDU. Its INS is 34, and its data is the F1 entry, so Lc is the
        // title length plus 2 for the tag and length bytes.
        TestApp.waitFor("the delete") { applet.adpuRequests.size == 5 }
        assertArrayEquals(byteArrayOf(0x00, 0x34, 0x00, 0x00, (title.size + 2).toByte(), 0xF1.toByte(), title.size.toByte()) + title,
            applet.adpuRequests[4])
    }
}
