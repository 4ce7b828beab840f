// Replacement for keyple-card-generic (org.eclipse.keyple:keyple-card-generic-java-lib, not served
// here): the calls the app makes (card selection by protocol, APDU transaction) on the served
// Calypso Networks reader and card APIs.
package org.eclipse.keyple.card.generic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.calypsonet.terminal.card.ApduResponseApi;
import org.calypsonet.terminal.card.ChannelControl;
import org.calypsonet.terminal.card.ProxyReaderApi;
import org.calypsonet.terminal.card.spi.ApduRequestSpi;
import org.calypsonet.terminal.card.spi.CardRequestSpi;
import org.calypsonet.terminal.reader.CardReader;
import org.eclipse.keyple.core.util.ByteArrayUtil;

/**
 * Collects APDUs (as hex) and sends them together; the channel is released afterwards when
 * prepareReleaseChannel was called.
 */
public final class CardTransactionManager {
    private final CardReader reader;
    private final List<ApduRequestSpi> apdus = new ArrayList<>();
    private ChannelControl channelControl = ChannelControl.KEEP_OPEN;

    CardTransactionManager(CardReader reader) {
        this.reader = reader;
    }

    public CardTransactionManager prepareApdu(String apduHex) {
        byte[] apdu = ByteArrayUtil.fromHex(apduHex);
        apdus.add(new ApduRequestSpi() {
            @Override
            public byte[] getApdu() {
                return apdu;
            }

            @Override
            public Set<Integer> getSuccessfulStatusWords() {
                return Collections.singleton(0x9000);
            }

            @Override
            public String getInfo() {
                return "APDU";
            }
        });
        return this;
    }

    public CardTransactionManager prepareReleaseChannel() {
        channelControl = ChannelControl.CLOSE_AFTER;
        return this;
    }

    public List<String> processApdusToHexStrings() throws Exception {
        List<ApduRequestSpi> requests = new ArrayList<>(apdus);
        apdus.clear();
        CardRequestSpi request = new CardRequestSpi() {
            @Override
            public List<ApduRequestSpi> getApduRequests() {
                return requests;
            }

            @Override
            public boolean stopOnUnsuccessfulStatusWord() {
                return false;
            }
        };
        List<String> hex = new ArrayList<>();
        // Reader and card exceptions pass through unwrapped here, whereas keyple-card-generic
        // wraps them in its TransactionException.
        for (ApduResponseApi response : ((ProxyReaderApi) reader).transmitCardRequest(request, channelControl).getApduResponses()) {
            hex.add(ByteArrayUtil.toHex(response.getApdu()));
        }
        return hex;
    }
}
