/*
 * Drives one USB smart card reader through a PC/SC-shaped call sequence. USBRequestPermission
 * picks the reader and gets access to it, SCardEstablishContext opens it and records its bulk
 * endpoints in the shared settings, and SCardConnect powers the card and stores the session.
 * SCardStatus and SCardTransmit then work on that session. The manager, device, settings and
 * session are static, so every instance sees the last reader found and the last card connected.
 * Each step checks the state left by the step before it and returns an error code when that state
 * is missing.
 */
package com.zaldalio.libs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * PC/SC-style access to a USB CCID smart card reader through Android's USB host API. As with
 * PC/SC's context, the reader, its card and the connection are shared by every SCard. The ATR is
 * decoded by ProtocolCodec, whose waiting time for the connected protocol bounds each exchange;
 * APDUs go to the reader in CCID XfrBlock messages. Results are PC/SC codes, 0 on success.
 */
public class SCard {
    static final long SCARD_E_INVALID_PARAMETER = 0x80100004L;
    static final long SCARD_E_NO_SMARTCARD = 0x8010000CL;
    static final long SCARD_E_PROTO_MISMATCH = 0x8010000FL;
    static final long SCARD_E_NOT_TRANSACTED = 0x80100016L;
    static final long SCARD_E_NO_ACCESS = 0x80100027L;
    static final long SCARD_E_NO_READERS_AVAILABLE = 0x8010002EL;
    static final String ACTION_USB_PERMISSION = "app.brilenor.embitwallet.USB_PERMISSION";
    private static final int USB_CLASS_SMART_CARD = 0x0B;

    private static UsbManager usbManager;
    private static UsbDevice device;
    private static final ReaderConfig.Settings settings = new ReaderConfig.Settings();
    /**
     * Null until a connect passes every check; SCardStatus and SCardTransmit refuse to run without
     * it.
     */
    private static ProtocolCodec.Session session;

    /**
     * Finds the first CCID reader and asks for access to it when the app has none yet.
     */
    public long USBRequestPermission(Context context) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Cleared first, so a reader unplugged since the last call is not kept when the scan finds
        // none.
        device = null;
        for (UsbDevice candidate : usbManager.getDeviceList().values()) {
            if (ccidInterface(candidate) != null) {
                device = candidate;
                break;
            }
        }
        if (device == null) {
            return SCARD_E_NO_READERS_AVAILABLE;
        }
        if (!usbManager.hasPermission(device)) {
            // The grant arrives later as an ACTION_USB_PERMISSION broadcast, sent only to this app
            // because the package is set. Newer Android versions require FLAG_IMMUTABLE or
            // FLAG_MUTABLE on a PendingIntent. The caller gets SCARD_E_NO_ACCESS meanwhile and
            // must call again after the grant.
            usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0,
                    new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE));
            return SCARD_E_NO_ACCESS;
        }
        return WinDefs.SCARD_S_SUCCESS;
    }

    /**
     * Opens the reader and claims its CCID interface and bulk endpoints.
     */
    public long SCardEstablishContext(Context context) {
        if (device == null || !usbManager.hasPermission(device)) {
            return SCARD_E_NO_READERS_AVAILABLE;
        }
        UsbInterface usbInterface = ccidInterface(device);
        settings.connection = usbManager.openDevice(device);
        // Forcing the claim detaches any kernel driver bound to the interface. On failure the
        // connection is cleared, so later calls report no reader.
        if (settings.connection == null || !settings.connection.claimInterface(usbInterface, true)) {
            settings.connection = null;
            return SCARD_E_NO_ACCESS;
        }
        // Bulk endpoints are sorted by direction; if there is more than one per direction, the
        // last one listed wins.
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    settings.bulkIn = endpoint;
                } else {
                    settings.bulkOut = endpoint;
                }
            }
        }
        return WinDefs.SCARD_S_SUCCESS;
    }

    public long SCardListReaders(Context context, ArrayList<Object> readers) {
        if (settings.connection == null || device == null) {
            return SCARD_E_NO_READERS_AVAILABLE;
        }
        // Only one reader is ever listed: the device chosen by USBRequestPermission, under its
        // product name, or under its device name when the product name is missing.
        readers.add(device.getProductName() != null ? device.getProductName() : device.getDeviceName());
        return WinDefs.SCARD_S_SUCCESS;
    }

    /**
     * Powers the card, decodes its ATR and connects with the protocol asked for (T=0 1, T=1 2),
     * which the card must offer.
     */
    public long SCardConnect(String reader, int shareMode, int protocol) {
        if (settings.connection == null) {
            return SCARD_E_NO_READERS_AVAILABLE;
        }
        // Reset to the default before powering the card, so reading the ATR does not use the
        // waiting time derived from an earlier card.
        settings.timeoutMillis = 5000;
        ProtocolCodec.Session newSession = new ProtocolCodec().new Session();
        if (Transport.process(newSession, settings) != 0L) {
            return SCARD_E_NO_SMARTCARD;
        }
        if (ProtocolCodec.decodeHeader(newSession) != 0L) {
            return SCARD_E_NOT_TRANSACTED;
        }
        ProtocolCodec.CodingParams params = newSession.params;
        // This is a bitmask test. A card offering both protocols (3) accepts a request for T=1
        // (2), while a card offering only T=0 (1) gives a mismatch.
        if ((params.protocols.supported & protocol) == 0L) {
            return SCARD_E_PROTO_MISMATCH;
        }
        long waitingMicros = protocol == WinDefs.SCARD_PROTOCOL_T1 ? params.t1Params.blockWaitTime : params.t0Params.waitingTime;
        // The waiting time, read as microseconds, becomes a read timeout of at least one second.
        // For example, 1,600,000 gives 1,601 ms, while 500,000 gives 501 ms and is raised to
        // 1,000.
        settings.timeoutMillis = (int) Math.max(1000L, waitingMicros / 1000L + 1L);
        newSession.channel.protocolType = protocol;
        // Set only after every check passes, so a failed connect leaves any earlier session in
        // place.
        session = newSession;
        return WinDefs.SCARD_S_SUCCESS;
    }

    public long SCardStatus(SCardState state) {
        if (session == null) {
            return SCARD_E_NO_SMARTCARD;
        }
        // Only the first length bytes of the ATR buffer are copied.
        state.abyATR = Arrays.copyOf(session.params.atr.bytes, session.params.atr.length);
        state.nATRlen = session.params.atr.length;
        return WinDefs.SCARD_S_SUCCESS;
    }

    /**
     * Sends the command APDU and returns the card's response, status word included.
     */
    public long SCardTransmit(SCardIOBuffer io) {
        if (session == null) {
            return SCARD_E_NO_SMARTCARD;
        }
        // A command APDU needs at least its four header bytes: CLA, INS, P1 and P2.
        if (io.nInBufferSize > io.abyInBuffer.length || io.nInBufferSize < 4) {
            return SCARD_E_INVALID_PARAMETER;
        }
        byte[] answer = Transport.exchange(settings, Transport.PC_TO_RDR_XFR_BLOCK, Arrays.copyOf(io.abyInBuffer, io.nInBufferSize));
        if (answer == null) {
            return SCARD_E_NOT_TRANSACTED;
        }
        // The reply starts with the 10-byte CCID message header. The data after it is copied, cut
        // to the caller's output size.
        int length = Math.min(answer.length - 10, io.nOutBufferSize);
        System.arraycopy(answer, 10, io.abyOutBuffer, 0, length);
        io.nBytesReturned = length;
        return WinDefs.SCARD_S_SUCCESS;
    }

    private static UsbInterface ccidInterface(UsbDevice candidate) {
        for (int i = 0; i < candidate.getInterfaceCount(); i++) {
            // The first interface of the smart card class is used; any later ones are ignored.
            if (candidate.getInterface(i).getInterfaceClass() == USB_CLASS_SMART_CARD) {
                return candidate.getInterface(i);
            }
        }
        return null;
    }

    public class SCardState {
        int nATRlen;
        byte[] abyATR = new byte[0];

        public int getnATRlen() {
            return nATRlen;
        }

        public byte[] getAbyATR() {
            return abyATR;
        }
    }

    /**
     * Inner rather than static, so instances are made through an SCard object. Fill it through the
     * setters before SCardTransmit: the input length may not exceed its buffer, and the output
     * buffer must hold nOutBufferSize bytes.
     */
    public class SCardIOBuffer {
        int nInBufferSize;
        byte[] abyInBuffer;
        int nOutBufferSize;
        byte[] abyOutBuffer;
        int nBytesReturned;

        public void setnInBufferSize(int size) {
            nInBufferSize = size;
        }

        public void setAbyInBuffer(byte[] buffer) {
            abyInBuffer = buffer;
        }

        public void setnOutBufferSize(int size) {
            nOutBufferSize = size;
        }

        public void setAbyOutBuffer(byte[] buffer) {
            abyOutBuffer = buffer;
        }

        public int getnBytesReturned() {
            return nBytesReturned;
        }

        public byte[] getAbyOutBuffer() {
            return abyOutBuffer;
        }
    }
}
