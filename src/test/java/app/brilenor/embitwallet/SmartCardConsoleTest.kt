/*
 * Tests SecureElementActivity, a console that sends a typed hex APDU to a card and shows the hex
 * answer, both through a USB CCID reader and over NFC. Two Robolectric shadows stand in for the
 * hardware. ShadowCcidConnection routes bulk transfers to a CcidReaderStandIn held in a static
 * field. ShadowCardIsoDep records each APDU in a static list and always gives the same reply.
 * Tests set up the reader or the tag before opening the console, and open keeps the controller so
 * tearDown can destroy the activity.
 */
package app.brilenor.embitwallet

import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbManager
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.nfc.tech.TagTechnology
import android.os.Bundle
import app.brilenor.embitwallet.graph.SecureElementActivity
import ccid.CcidReaderStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowIsoDep
import org.robolectric.shadows.ShadowUsbDeviceConnection

/**
 * The USB connection's bulk transfers go to the CCID reader stand-in.
 */
@Implements(UsbDeviceConnection::class)
class ShadowCcidConnection : ShadowUsbDeviceConnection() {
    @Implementation
    override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int): Int =
        if (endpoint.direction == UsbConstants.USB_DIR_OUT) reader!!.write(buffer, length) else reader!!.read(buffer, length)

    companion object {
        // Static, so the shadow instance Robolectric creates can reach the reader a test sets; it
        // has to be set before any transfer.
        var reader: CcidReaderStandIn? = null
    }
}

/**
 * An NFC card: it keeps each APDU it gets and answers "FIRST" 9000.
 */
@Implements(IsoDep::class)
class ShadowCardIsoDep : ShadowIsoDep() {
    @Implementation
    override fun transceive(data: ByteArray): ByteArray {
        // Stored as uppercase hex, so tests compare against strings such as 00B0000005.
        apdus.add(data.joinToString("") { "%02X".format(it) })
        return "FIRST".toByteArray() + byteArrayOf(0x90.toByte(), 0x00)
    }

    companion object {
        /**
         * Shared by every shadow instance and never cleared here; nfcCard clears it.
         */
        val apdus = ArrayList<String>()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCcidConnection::class, ShadowCardIsoDep::class])
class SmartCardConsoleTest {
    private var console: ActivityController<SecureElementActivity>? = null

    @After
    fun tearDown() {
        console?.destroy() // unregisters the NFC plugin from Keyple's service, which outlives a test
        stopKoin()
    }

    private fun open(intent: Intent? = null) = Robolectric.buildActivity(SecureElementActivity::class.java, intent).also { console = it }

    private fun plugReader(): UsbDevice {
        // Interface class 0x0B is the USB smart card class, so the device shows up as a CCID
        // reader.
        val usbInterface = UsbInterface(0, 0, "CCID", 0x0B, 0, 0)
        // One bulk IN endpoint (0x81, with the direction bit set) and one bulk OUT endpoint
        // (0x02), the pair that bulkTransfer tells apart by direction.
        usbInterface.setEndpoints(arrayOf(UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
            UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)))
        val configuration = UsbConfiguration(1, "CCID", 0, 0)
        configuration.setInterfaces(arrayOf(usbInterface))
        val device = UsbDevice.Builder("/dev/bus/usb/001/002", 0x04E6, 0x5116, 0, 0, 0, "Reader maker",
            "Smart Card Reader", "1.0", arrayOf(configuration), "1", false, false, false, false, false)
            .build(object : IUsbSerialReader.Stub() {
                override fun getSerial(packageName: String?) = "1"
            })
        // true grants permission for the device.
        shadowOf(TestApp.app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)
        return device
    }

    @Test
    fun usbReaderShowsTheAtrAndTheAnswerToATypedApdu() {
        val apdus = ArrayList<String>()
        // The reader's ATR is 3B 80 01 81; the callback records each APDU it receives and answers
        // 01 02 90 00.
        ShadowCcidConnection.reader = CcidReaderStandIn(byteArrayOf(0x3B, 0x80.toByte(), 0x01, 0x81.toByte())) { apdu ->
            apdus.add(apdu.joinToString("") { "%02X".format(it) })
            byteArrayOf(0x01, 0x02, 0x90.toByte(), 0x00)
        }
        // NFC is available too, but the USB reader is the one that ends up selected.
        nfcCard()
        val device = plugReader()
        val console = open().setup().get()
        assertEquals("3b800181", console.binding.readerEditText.text.toString())
        assertTrue(console.binding.reader1.isChecked)
        console.binding.messageInformation.setText("00b0000002")
        console.binding.submitButton.performClick()
        assertEquals(listOf("00B0000002"), apdus)
        assertEquals("01029000", console.binding.messageInformation.text.toString())

        // After the reader is unplugged, a new console shows an empty header and no selected
        // reader.
        shadowOf(TestApp.app.getSystemService(UsbManager::class.java)).removeUsbDevice(device)
        this.console!!.destroy()
        val reopened = open().setup().get()
        assertEquals("", reopened.binding.headerText.text.toString())
        assertTrue(!reopened.binding.reader1.isChecked)
    }

    private fun nfcCard(): Tag {
        ShadowCardIsoDep.apdus.clear()
        shadowOf(TestApp.app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(TestApp.app)).setEnabled(true)
        val extras = Bundle().apply { putByteArray("histbytes", byteArrayOf(0x80.toByte(), 0x73)) }
        // histbytes supplies the tag's historical bytes, the extra that IsoDep reads.
        return Tag.createMockTag(byteArrayOf(1, 2, 3, 4), intArrayOf(TagTechnology.ISO_DEP), arrayOf(extras), 0L)
    }

    @Test
    fun cardTappedOnTheOpenConsoleGetsTheTypedApdu() {
        val tag = nfcCard()
        val console = open().setup().get()
        console.binding.messageInformation.setText("00B0000005")
        val adapter = shadowOf(NfcAdapter.getDefaultAdapter(TestApp.app))
        // The open console has put the NFC adapter into reader mode.
        assertTrue(adapter.isInReaderMode)
        adapter.dispatchTagDiscovered(tag)
        // Polls until the field no longer holds the typed APDU, which means the answer has
        // arrived.
        TestApp.waitFor("the answer") { console.binding.messageInformation.text.toString() != "00B0000005" }
        assertEquals(listOf("00B0000005"), ShadowCardIsoDep.apdus)
        // The shadow's reply, the bytes of FIRST followed by 9000, shown as hex.
        assertEquals("46495253549000", console.binding.messageInformation.text.toString())
        assertTrue(console.binding.submitButton.isEnabled)

        // The reader reports an error from its own thread; the header shows it.
        Thread { console.onReaderObservationError("AndroidNfcPlugin", "reader", java.io.IOException("Tag was lost")) }
            .apply { start(); join() }
        // Idling lets the error posted from the other thread reach the header.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("Tag was lost", console.binding.headerText.text.toString())
    }

    @Test
    fun firstTapSendsTheTypedApduOnce() {
        val intent = Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, nfcCard())
        // The activity is created with the tag in its intent, and the APDU is typed before start
        // and resume so that handling the tag sends it.
        val controller = open(intent).create()
        controller.get().binding.messageInformation.setText("00B0000005")
        controller.start().resume()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Exactly one APDU, so the tag from the intent is sent to only once.
        assertEquals(listOf("00B0000005"), ShadowCardIsoDep.apdus)
        assertEquals("46495253549000", controller.get().binding.messageInformation.text.toString())
    }

    @Test
    fun nfcCardIsSelectedAndAnOddLengthApduIsRefused() {
        val intent = Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, nfcCard())
        val controller = open(intent).create()
        val console = controller.get()
        // Three hex digits are an odd count and can't form whole bytes, so the console refuses the
        // APDU with a message that mentions hex size.
        console.binding.messageInformation.setText("00A")
        controller.start().resume()
        // Waits for either result, so that a wrong outcome shows up in the asserts below.
        TestApp.waitFor("the card") { console.binding.reader2.isChecked || console.binding.headerText.text.isNotEmpty() }
        assertTrue(console.binding.reader2.isChecked)
        assertTrue(console.binding.headerText.text.toString().contains("hex size"))
    }
}
