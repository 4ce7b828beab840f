// Replacement for keyple-card-generic (org.eclipse.keyple:keyple-card-generic-java-lib, not served
// here): the calls the app makes (card selection by protocol, APDU transaction) on the served
// Calypso Networks reader and card APIs.
package org.eclipse.keyple.card.generic;

import org.calypsonet.terminal.card.CardApiProperties;
import org.calypsonet.terminal.reader.CardReader;
import org.calypsonet.terminal.reader.ReaderApiProperties;
import org.calypsonet.terminal.reader.selection.spi.SmartCard;
import org.eclipse.keyple.core.common.CommonApiProperties;
import org.eclipse.keyple.core.common.KeypleCardExtension;

public final class GenericExtensionService implements KeypleCardExtension {
    private static final GenericExtensionService INSTANCE = new GenericExtensionService();

    public static GenericExtensionService getInstance() {
        return INSTANCE;
    }

    @Override
    public String getReaderApiVersion() {
        return ReaderApiProperties.VERSION;
    }

    @Override
    public String getCardApiVersion() {
        return CardApiProperties.VERSION;
    }

    @Override
    public String getCommonApiVersion() {
        return CommonApiProperties.VERSION;
    }

    public GenericCardSelection createCardSelection() {
        return new GenericCardSelection();
    }

    public CardTransactionManager createCardTransaction(CardReader reader, SmartCard card) {
        return new CardTransactionManager(reader);
    }
}
