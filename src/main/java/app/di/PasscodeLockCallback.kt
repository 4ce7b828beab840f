/*
 * Passcode lock callback that checks digit PINs against the card reached through application.uicc.
 * Setting a passcode first sends the length-prefixed digit bytes over the channel and then
 * verifies them. Checking a passcode only verifies. A failed verification shows the remaining
 * retries through MyApplication.showPinRetry. A passcode for which ByteUtils.toDigitBytes gives
 * null returns false without touching the card.
 */
package app.di

import app.brilenor.embitwallet.MyApplication
import com.github.orangegangsters.lollipin.lib.interfaces.ILockCallback

internal class PasscodeLockCallback(val application: MyApplication) : ILockCallback {
    override fun onSetPasscode(passcode: String): Boolean {
        if (ByteUtils.toDigitBytes(passcode) != null) {
            // The PIN is only written when hasCardAccess() is false; otherwise setting falls
            // through and returns false.
            if (!application.hasCardAccess()) {
                val channel = application.uicc
                val pinBytes = ByteUtils.toDigitBytes(passcode)
                // PIN bytes prefixed with their length
                val data = ByteArray(1 + pinBytes.size)
                // For example, if toDigitBytes returns 4 bytes, data is 5 bytes long with data[0]
                // = 4.
                data[0] = pinBytes.size.toByte()
                System.arraycopy(pinBytes, 0, data, 1, pinBytes.size)
                val transmitResponse = channel.transmit(data, 0, -128, 36)
                if (transmitResponse.isSuccess) {
                    val verify = application.uicc.verify(ByteUtils.toDigitBytes(passcode))
                    if (verify.success) {
                        return true
                    } else {
                        MyApplication.showPinRetry(application, verify.retries)
                        return false
                    }
                }
            }
        }
        return false
    }

    override fun onCheckPasscode(inputPasscode: String): Boolean {
        if (ByteUtils.toDigitBytes(inputPasscode) != null) {
            val verify = application.uicc.verify(ByteUtils.toDigitBytes(inputPasscode))
            if (verify.success) {
                return true
            } else {
                MyApplication.showPinRetry(application, verify.retries)
                return false
            }
        }
        return false
    }
}
