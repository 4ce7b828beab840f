// Stand-in for Keyple's Android NFC plugin (org.eclipse.keyple:keyple-plugin-android-nfc-java-lib, not
// served here). The NFC reader is a device, so this is a plain stand-in: one contactless reader
// that talks ISO 14443-4 to the IsoDep tag an NFC intent or reader mode hands it.
package org.eclipse.keyple.plugin.android.nfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.IOException;

import org.eclipse.keyple.core.plugin.CardIOException;
import org.eclipse.keyple.core.plugin.WaitForCardInsertionAutonomousReaderApi;
import org.eclipse.keyple.core.plugin.spi.reader.ConfigurableReaderSpi;
import org.eclipse.keyple.core.plugin.spi.reader.observable.ObservableReaderSpi;
import org.eclipse.keyple.core.plugin.spi.reader.observable.state.insertion.WaitForCardInsertionAutonomousSpi;
import org.eclipse.keyple.core.plugin.spi.reader.observable.state.processing.DontWaitForCardRemovalDuringProcessingSpi;
import org.eclipse.keyple.core.plugin.spi.reader.observable.state.removal.WaitForCardRemovalNonBlockingSpi;
import org.eclipse.keyple.core.util.ByteArrayUtil;

class AndroidNfcReaderAdapter implements AndroidNfcReader, ObservableReaderSpi, ConfigurableReaderSpi,
        WaitForCardInsertionAutonomousSpi, DontWaitForCardRemovalDuringProcessingSpi, WaitForCardRemovalNonBlockingSpi {
    private IsoDep isoDep;
    private WaitForCardInsertionAutonomousReaderApi insertion;
    private boolean detecting;
    private final Activity activity;

    AndroidNfcReaderAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void processIntent(Intent intent) {
        onTag(intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
    }

    /** A tag from an NFC intent or from reader mode is taken as an inserted card. */
    private void onTag(Tag tag) {
        isoDep = tag == null ? null : IsoDep.get(tag);
        if (isoDep != null && detecting && insertion != null) insertion.onCardInserted();
    }

    @Override
    public String getName() {
        return READER_NAME;
    }

    @Override
    public void openPhysicalChannel() throws CardIOException {
        try {
            if (!isoDep.isConnected()) isoDep.connect();
        } catch (IOException e) {
            throw new CardIOException("IsoDep connect failed", e);
        }
    }

    @Override
    public void closePhysicalChannel() {
        try {
            if (isoDep != null) isoDep.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public boolean isPhysicalChannelOpen() {
        return isoDep != null && isoDep.isConnected();
    }

    @Override
    public boolean checkCardPresence() {
        return isoDep != null;
    }

    @Override
    public String getPowerOnData() {
        byte[] bytes = isoDep.getHistoricalBytes() != null ? isoDep.getHistoricalBytes() : isoDep.getHiLayerResponse();
        return bytes == null ? "" : ByteArrayUtil.toHex(bytes);
    }

    @Override
    public byte[] transmitApdu(byte[] apdu) throws CardIOException {
        try {
            return isoDep.transceive(apdu);
        } catch (IOException e) {
            throw new CardIOException("IsoDep transceive failed", e);
        }
    }

    @Override
    public boolean isContactless() {
        return true;
    }

    @Override
    public void onUnregister() {
        closePhysicalChannel();
    }

    @Override
    public void onStartDetection() {
        detecting = true;
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        // Reader mode always polls NFC-A and NFC-B here, because protocol activation is a no-op;
        // the Keyple plugin builds these flags from the protocols that were activated.
        if (adapter != null) adapter.enableReaderMode(activity, this::onTag, NfcAdapter.FLAG_READER_NFC_A
                | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
    }

    @Override
    public void onStopDetection() {
        detecting = false;
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter != null) adapter.disableReaderMode(activity);
    }

    @Override
    public void connect(WaitForCardInsertionAutonomousReaderApi api) {
        insertion = api;
    }

    @Override
    public boolean isProtocolSupported(String protocol) {
        // Only ISO 14443-4 is accepted in this stub, while the Keyple plugin also supports other
        // NFC protocols, among them MIFARE Classic and Ultralight.
        return AndroidNfcSupportedProtocols.ISO_14443_4.name().equals(protocol);
    }

    @Override
    public void activateProtocol(String protocol) {
    }

    @Override
    public void deactivateProtocol(String protocol) {
    }

    @Override
    public boolean isCurrentProtocol(String protocol) {
        return isProtocolSupported(protocol) && isoDep != null;
    }
}
