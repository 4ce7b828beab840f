/*
 * Handles card reader events for a SecureElementActivity on the main thread, inside the activity's
 * lifecycle scope, so it can touch UI fields directly. A matched card has its selection response
 * parsed, stored and shown before processing is finalized. An inserted card is only finalized, and
 * other event types do nothing.
 */
package ui

import androidx.lifecycle.lifecycleScope
import app.brilenor.embitwallet.graph.SecureElementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.calypsonet.terminal.reader.CardReaderEvent

class SecureElementHandler(val activity: SecureElementActivity) {
    fun onCardReaderEvent(readerEvent: CardReaderEvent) {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            try {
                if (readerEvent.getType() == CardReaderEvent.Type.CARD_MATCHED){
                    activity.nfcSelectionResult = activity.nfcSelectionManager
                        .parseScheduledCardSelectionsResponse(readerEvent.getScheduledCardSelectionsResponse())
                    activity.showSelectedCard()
                    activity.nfcReader.finalizeCardProcessing()
                }
                if (readerEvent.getType() == CardReaderEvent.Type.CARD_INSERTED) {
                    activity.nfcReader.finalizeCardProcessing()
                }
                readerEvent.getType()
            } catch (e: java.lang.Exception) {
                // The message of any exception is shown in the header text instead of being
                // rethrown.
                activity.binding.headerText.text = e.message
            }
        }
    }
}
