/*
 * Robolectric tests of what the app does with scanned QR codes and bitcoin links. scan() grants
 * the camera permission, picks the scan menu item and starts ScanActivity with the intent that was
 * requested. It then draws the text as a QR code into a preview frame and hands that frame to the
 * shadow camera. Finally it passes the scanner's result back to the main activity. A bitcoin URI
 * fills the send form, a WIF opens the brain screen, and other text goes to the clipboard with a
 * toast. A VIEW intent carrying a bitcoin URI fills the send form as well.
 */
package app.brilenor.embitwallet

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.hardware.Camera
import android.net.Uri
import app.brilenor.embitwallet.scan.ScanActivity
import app.brilenor.embitwallet.ui.BrainFragment
import app.brilenor.embitwallet.ui.HomeSecondFragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.bitcoinj.core.ECKey
import org.bitcoinj.core.LegacyAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * What the app does with the text of a QR code shown to the camera after the menu's scan.
     */
    private fun scan(main: MainActivity, text: String) {
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(main).clickMenuItem(R.id.action_scan)
        val request = shadowOf(main).nextStartedActivityForResult.intent
        val scanner = Robolectric.buildActivity(ScanActivity::class.java, request).setup().get()
        TestApp.waitFor("the camera") { ShadowCamera.getLastOpenedCameraId() >= 0 }
        val size = scanner.cameraManager.previewSize!!
        // The frame has the NV21 size: a width*height luma plane plus half as much chroma. It is
        // filled with 0xFF, so it starts white.
        val frame = ByteArray(size.width * size.height * 3 / 2) { 0xFF.toByte() }
        // The code fills half the shorter side and is centred. A 640x480 preview gives side 240,
        // left 200 and top 120.
        val side = minOf(size.width, size.height) / 2
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side)
        val left = (size.width - side) / 2
        val top = (size.height - side) / 2
        for (y in 0 until side) for (x in 0 until side) {
            // Only the luma plane is drawn: each dark module sets its byte in row top + y to 0.
            if (code[x, y]) frame[(top + y) * size.width + left + x] = 0
        }
        // The shadow needs the manager's Camera object, which is read by reflection from its field
        // named camera.
        val camera = scanner.cameraManager.javaClass.getDeclaredField("camera").apply { isAccessible = true }.get(scanner.cameraManager) as Camera
        shadowOf(camera).invokePreviewCallback(frame)
        // The scanner finishes once it decodes the frame. Its RESULT_OK result is then delivered
        // to the main activity as the answer to the menu's request.
        TestApp.waitFor("the scanner to finish") { scanner.isFinishing }
        val result = shadowOf(scanner)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        shadowOf(main).receiveResult(request, result.resultCode, result.resultIntent)
    }

    @Test
    fun bitcoinLinkFillsTheSendForm() {
        val app = TestApp.startWithWallets(ECKey())
        val main = TestApp.openMain()
        val payee = LegacyAddress.fromKey(app.params, ECKey()).toString()
        // amount=0.001 BTC appears as 100000 satoshis, and the encoded message becomes "for lunch"
        // in the memo field.
        scan(main, "bitcoin:$payee?amount=0.001&message=for%20lunch")
        TestApp.waitFor("the send form") { main.navHostFragment!!.childFragmentManager.primaryNavigationFragment is HomeSecondFragment }
        val detail = main.navHostFragment!!.childFragmentManager.primaryNavigationFragment as HomeSecondFragment
        assertEquals(payee, detail.binding!!.searchInput.text.toString())
        assertEquals("100000", detail.bindingDialog.amountEdit.text.toString())
        assertEquals("for lunch", detail.bindingDialog.inputLayout.editText!!.text.toString())
    }

    @Test
    fun wifGoesToBrainAndOtherTextToTheClipboard() {
        val app = TestApp.startWithWallets(ECKey())
        val main = TestApp.openMain()
        // A WIF on the app's params is sent to the brain screen's key field.
        val wif = ECKey().getPrivateKeyEncoded(app.params).toBase58()
        scan(main, wif)
        TestApp.waitFor("the brain screen") { main.navHostFragment!!.childFragmentManager.primaryNavigationFragment is BrainFragment }
        val brain = main.navHostFragment!!.childFragmentManager.primaryNavigationFragment as BrainFragment
        assertEquals(wif, brain.binding!!.keyInformation.text.toString())

        // Text that is neither a link nor a key is copied to the clipboard and reported with the
        // scanError string.
        scan(main, "hello, world")
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals("hello, world", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(app.getString(R.string.scanError), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun viewIntentWithABitcoinLinkFillsTheSendFormToo() {
        val app = TestApp.startWithWallets(ECKey())
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val payee = LegacyAddress.fromKey(app.params, ECKey()).toString()
        // newIntent delivers the link to the activity that is already running: 0.5 BTC appears as
        // 50000000 satoshis.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("bitcoin:$payee?amount=0.5")))
        TestApp.waitFor("the send form") { main.navHostFragment!!.childFragmentManager.primaryNavigationFragment is HomeSecondFragment }
        val detail = main.navHostFragment!!.childFragmentManager.primaryNavigationFragment as HomeSecondFragment
        assertEquals(payee, detail.binding!!.searchInput.text.toString())
        assertEquals("50000000", detail.bindingDialog.amountEdit.text.toString())
    }
}
