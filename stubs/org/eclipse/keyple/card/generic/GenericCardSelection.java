// Replacement for keyple-card-generic (org.eclipse.keyple:keyple-card-generic-java-lib, not served
// here): the calls the app makes (card selection by protocol, APDU transaction) on the served
// Calypso Networks reader and card APIs.
package org.eclipse.keyple.card.generic;

import java.util.Collections;
import java.util.Set;

import org.calypsonet.terminal.card.ApduResponseApi;
import org.calypsonet.terminal.card.CardSelectionResponseApi;
import org.calypsonet.terminal.card.spi.CardRequestSpi;
import org.calypsonet.terminal.card.spi.CardSelectionRequestSpi;
import org.calypsonet.terminal.card.spi.CardSelectionSpi;
import org.calypsonet.terminal.card.spi.CardSelectorSpi;
import org.calypsonet.terminal.card.spi.SmartCardSpi;
import org.calypsonet.terminal.reader.selection.spi.CardSelection;
import org.calypsonet.terminal.reader.selection.spi.SmartCard;

/**
 * Selects any card that speaks the given protocol; the selected card keeps its power-on data and
 * its answer to an application selection, if one was made.
 */
public final class GenericCardSelection implements CardSelection, CardSelectionSpi, CardSelectorSpi {
    private String cardProtocol;

    public GenericCardSelection filterByCardProtocol(String cardProtocol) {
        // This stub does no argument check, unlike keyple-card-generic, which rejects a null or
        // empty protocol with IllegalArgumentException.
        this.cardProtocol = cardProtocol;
        return this;
    }

    @Override
    public CardSelectionRequestSpi getCardSelectionRequest() {
        GenericCardSelection selector = this;
        return new CardSelectionRequestSpi() {
            @Override
            public CardSelectorSpi getCardSelector() {
                return selector;
            }

            @Override
            public CardRequestSpi getCardRequest() {
                return null;
            }
        };
    }

    @Override
    public SmartCardSpi parse(CardSelectionResponseApi response) {
        ApduResponseApi select = response.getSelectApplicationResponse();
        return new GenericSmartCard(response.getPowerOnData(), select == null ? null : select.getApdu());
    }

    @Override
    public String getCardProtocol() {
        return cardProtocol;
    }

    @Override
    public String getPowerOnDataRegex() {
        return null;
    }

    @Override
    public byte[] getAid() {
        return null;
    }

    @Override
    public FileOccurrence getFileOccurrence() {
        return FileOccurrence.FIRST;
    }

    @Override
    public FileControlInformation getFileControlInformation() {
        return FileControlInformation.FCI;
    }

    @Override
    public Set<Integer> getSuccessfulSelectionStatusWords() {
        return Collections.singleton(0x9000);
    }

    static final class GenericSmartCard implements SmartCard, SmartCardSpi {
        private final String powerOnData;
        private final byte[] selectApplicationResponse;

        GenericSmartCard(String powerOnData, byte[] selectApplicationResponse) {
            this.powerOnData = powerOnData;
            this.selectApplicationResponse = selectApplicationResponse;
        }

        @Override
        public String getPowerOnData() {
            return powerOnData;
        }

        @Override
        public byte[] getSelectApplicationResponse() {
            return selectApplicationResponse;
        }
    }
}
