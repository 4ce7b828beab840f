package uicc

import app.di.ByteUtils
import java.io.IOException

/**
 * The channel to the wallet applet on the SIM (AID ByteUtils.walletAppletAid()), over OMAPI:
 * android.se.omapi from Android 9, SIMalliance's Open Mobile API below it. Commands are ISO 7816-4
 * APDUs; a reply ends with its status word, and 9000 is success.
 */
class CommandChannel private constructor(private val opener: () -> Pair<(ByteArray) -> ByteArray, () -> Unit>) {
    private var transmitter: ((ByteArray) -> ByteArray)? = null
    private var closer: (() -> Unit)? = null
    val cardManager = CardManager()

    constructor(service: android.se.omapi.SEService) : this({
        val reader = service.readers.firstOrNull { it.name.startsWith("SIM") } ?: service.readers.first()
        val channel = reader.openSession().openLogicalChannel(ByteUtils.walletAppletAid())
            ?: throw IOException("iccOpenLogicalChannel failed")
        Pair({ apdu: ByteArray -> channel.transmit(apdu) }, { channel.close() })
    })

    constructor(service: org.simalliance.openmobileapi.SEService) : this({
        val reader = service.readers.firstOrNull { it.name.startsWith("SIM") } ?: service.readers.first()
        val channel = reader.openSession().openLogicalChannel(ByteUtils.walletAppletAid())
        Pair({ apdu: ByteArray -> channel.transmit(apdu) }, { channel.close() })
    })

    class CardManager {
        var isVerified = false
    }

    class Response(val data: ByteArray, val statusWord: Int) {
        val isSuccess: Boolean
            get() = statusWord == 0x9000
    }

    class VerifyResult(val success: Boolean, val retries: Int)

    @Throws(IOException::class)
    fun open() {
        val (transmit, close) = opener()
        transmitter = transmit
        closer = close
    }

    fun isOpen() = transmitter != null

    fun close() {
        closer?.invoke()
        transmitter = null
        closer = null
        cardManager.isVerified = false
    }

    /**
     * Sends INS with P1, P2 and the data; a failed transmission reads as status 6F00.
     */
    fun transmit(data: ByteArray, p1: Int, p2: Int, ins: Int): Response {
        val apdu = byteArrayOf(0x00, ins.toByte(), p1.toByte(), p2.toByte()) +
            if (data.isEmpty()) byteArrayOf(0x00) else byteArrayOf(data.size.toByte()) + data
        val reply = try {
            transmitter!!.invoke(apdu)
        } catch (e: IOException) {
            byteArrayOf(0x6F, 0x00)
        }
        if (reply.size < 2) return Response(ByteArray(0), 0x6F00)
        val statusWord = ((reply[reply.size - 2].toInt() and 0xFF) shl 8) or (reply[reply.size - 1].toInt() and 0xFF)
        return Response(reply.copyOfRange(0, reply.size - 2), statusWord)
    }

    /**
     * The applet's life cycle state in the first byte: 0x0F once a PIN is set.
     */
    fun readCardState() = transmit(ByteArray(0), 0x40, 0x00, 0xF2)

    /**
     * VERIFY of the PIN; a wrong PIN answers 63Cx with x tries left, and 6983 once blocked.
     */
    fun verify(pin: ByteArray): VerifyResult {
        val response = transmit(pin, 0x00, 0x80, 0x20)
        cardManager.isVerified = response.isSuccess
        val retries = if (response.statusWord and 0xFFF0 == 0x63C0) response.statusWord and 0x0F else 0
        return VerifyResult(response.isSuccess, retries)
    }
}
