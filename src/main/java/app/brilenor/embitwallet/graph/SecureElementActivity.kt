/*
 * Lets the user send hex APDU commands to one of two readers and see the answers: a reader reached
 * through the SCard library, and a contactless NFC card reached through Keyple. onCreate builds
 * the view binding by hand, connects to the first SCard reader and shows its ATR, then registers
 * the Keyple Android NFC plugin and schedules a card selection. Whichever path last succeeds
 * checks its radio button, and sendApduFromInput uses that radio to route the message field's
 * text. onResume turns an NFC tech-discovered intent into an explicit selection, and onDestroy
 * undoes the NFC setup.
 */
package app.brilenor.embitwallet.graph

import android.annotation.SuppressLint
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import app.brilenor.embitwallet.R
import app.brilenor.embitwallet.view.EditTextWithAll
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.zaldalio.libs.SCard
import app.databinding.RadioFormBinding
import java.io.IOException
import java.util.Locale
import org.calypsonet.terminal.reader.CardCommunicationException
import org.calypsonet.terminal.reader.CardReader
import org.calypsonet.terminal.reader.CardReaderEvent
import org.calypsonet.terminal.reader.ConfigurableCardReader
import org.calypsonet.terminal.reader.ObservableCardReader.DetectionMode
import org.calypsonet.terminal.reader.ObservableCardReader.NotificationMode
import org.calypsonet.terminal.reader.selection.CardSelectionManager
import org.calypsonet.terminal.reader.selection.CardSelectionResult
import org.calypsonet.terminal.reader.spi.CardReaderObservationExceptionHandlerSpi
import org.calypsonet.terminal.reader.spi.CardReaderObserverSpi
import org.eclipse.keyple.card.generic.GenericExtensionService
import org.eclipse.keyple.core.service.ConfigurableReader
import org.eclipse.keyple.core.service.ObservableReader
import org.eclipse.keyple.core.service.Plugin
import org.eclipse.keyple.core.service.Reader
import org.eclipse.keyple.core.service.SmartCardService
import org.eclipse.keyple.core.service.SmartCardServiceProvider
import org.eclipse.keyple.core.util.ByteArrayUtil
import org.eclipse.keyple.core.util.protocol.ContactlessCardCommonProtocol
import org.eclipse.keyple.plugin.android.nfc.AndroidNfcPluginFactoryProvider
import org.eclipse.keyple.plugin.android.nfc.AndroidNfcReader
import org.eclipse.keyple.plugin.android.nfc.AndroidNfcSupportedProtocols
import ui.SecureElementHandler

/**
 * Implements Keyple's reader observer and observation exception handler, so the NFC reader calls
 * back into onReaderEvent and onReaderObservationError.
 */
class SecureElementActivity : AppCompatActivity(), CardReaderObserverSpi, CardReaderObservationExceptionHandlerSpi {


    /**
     * Receives the events that onReaderEvent forwards; it is null until initNfcReader finishes and
     * is set back to null by onResume when a tag intent arrives.
     */
    var readerEventHandler: SecureElementHandler? = null

    /**
     * Becomes non-null as soon as registerPlugin returns; sendApduFromInput, onResume and
     * onDestroy test it before touching any of the NFC lateinit fields.
     */
    var nfcPlugin: Plugin? = null
    lateinit var nfcReader: ObservableReader
    /**
     * Assigned in onCreate before initNfcReader runs, which needs it to register the plugin.
     */
    lateinit var nfcCardService: SmartCardService
    lateinit var nfcCardExtension: GenericExtensionService
    lateinit var nfcSelectionManager: CardSelectionManager
    /**
     * Assigned only in processCardSelection; sendApduFromInput reads it only when reader2 is
     * checked, and only showSelectedCard checks reader2, after this is set.
     */
    lateinit var nfcSelectionResult: CardSelectionResult

    lateinit var binding: RadioFormBinding

    companion object {
        const val NO_FLAGS = 0x00
    }

    /**
     * Precondition: nfcCardService is set. The reader is observed, the protocol is activated and
     * detection starts before the selection scenario is scheduled, so each detected card that
     * matches the filter runs that selection automatically.
     */
    fun initNfcReader() {
        // Register the AndroidNfcPlugin with the SmartCardService, associated with its factory
        nfcPlugin = nfcCardService.registerPlugin(
            AndroidNfcPluginFactoryProvider(this).getFactory()
        )

        // Get the NFC reader
        val reader: Reader = nfcPlugin!!.getReader(AndroidNfcReader.READER_NAME)
        // This local shadows the property, which is assigned only after the protocol is active,
        // just before detection starts.
        val nfcReader = reader as ObservableReader
        // Keyple requires an observation exception handler before card detection starts, so this
        // comes before startCardDetection.
        nfcReader.setReaderObservationExceptionHandler(this)
        nfcReader.addObserver(this)

        // Activate the protocol ISO_14443_4 to wake up cards using this protocol
        val observableReader = nfcReader as ConfigurableReader
        // Maps the reader-level protocol to an application protocol name; both are the same name
        // here, which the selection filter below relies on.
        observableReader.activateProtocol(
            ContactlessCardCommonProtocol.ISO_14443_4.name,
            ContactlessCardCommonProtocol.ISO_14443_4.name
        )

        // Start NFC detection
        this.nfcReader = nfcReader
        // REPEATING detection goes back to waiting for a card after each one is removed.
        nfcReader.startCardDetection(DetectionMode.REPEATING)

        // Create a generic card extension to initiate the response generically.
        nfcCardExtension = GenericExtensionService.getInstance()

        // Prepare card selection
        nfcSelectionManager = nfcCardService.createCardSelectionManager()
        // The filter uses the same ISO_14443_4 name that was activated above, so only cards woken
        // by that protocol match.
        val genericCardSelection =
            GenericExtensionService.getInstance().createCardSelection()
                .filterByCardProtocol(AndroidNfcSupportedProtocols.ISO_14443_4.name)
        nfcSelectionManager.prepareSelection(genericCardSelection)
        // MATCHED_ONLY means the observer is notified only when a card passes the selection
        // filter.
        nfcSelectionManager.scheduleCardSelectionScenario(nfcReader, DetectionMode.REPEATING, NotificationMode.MATCHED_ONLY)
        // Created last, so reader events that arrive earlier are dropped by the null-safe call in
        // onReaderEvent.
        readerEventHandler = SecureElementHandler(this)


    }

    @SuppressLint("SetTextI18n")
    public override fun onCreate( savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The root is later cast to ConstraintLayout, so the layout's top element must be one or
        // the cast throws.
        val rootView = layoutInflater.inflate(R.layout.activity_smartcard, null, false)

        // Every view of the layout is required; the first missing one fails the binding
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: ".plus(rootView.resources.getResourceName(id)))

        // Present only so a missing view fails here; these layouts are not passed to the binding.
        ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.bodyLayout) ?: missingView(R.id.bodyLayout)
        val errorReader = ViewBindings.findChildViewById<MaterialTextView>(rootView, R.id.errorReader)
            ?: missingView(R.id.errorReader)
        ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.footerLayout) ?: missingView(R.id.footerLayout)
        ViewBindings.findChildViewById<LinearLayout>(rootView, R.id.headerLayout) ?: missingView(R.id.headerLayout)
        val messageInformation = ViewBindings.findChildViewById<EditTextWithAll>(rootView, R.id.messageInformation)
            ?: missingView(R.id.messageInformation)
        ViewBindings.findChildViewById<TextInputLayout>(rootView, R.id.messageInputLayout)
            ?: missingView(R.id.messageInputLayout)
        val reader1 = ViewBindings.findChildViewById<RadioButton>(rootView, R.id.reader1)
            ?: missingView(R.id.reader1)
        val reader2 = ViewBindings.findChildViewById<RadioButton>(rootView, R.id.reader2)
            ?: missingView(R.id.reader2)
        val readerEditText = ViewBindings.findChildViewById<EditTextWithAll>(rootView, R.id.readerEditText)
            ?: missingView(R.id.readerEditText)
        val readerGroup = ViewBindings.findChildViewById<RadioGroup>(rootView, R.id.readerGroup)
            ?: missingView(R.id.readerGroup)
        val readerTransmitButton = ViewBindings.findChildViewById<MaterialButton>(rootView, R.id.readerTransmitButton)
            ?: missingView(R.id.readerTransmitButton)

        binding = RadioFormBinding(
            rootView as ConstraintLayout,
            errorReader,
            messageInformation,
            reader1,
            reader2,
            readerEditText,
            readerGroup,
            readerTransmitButton
        )
        setContentView(binding.root)

        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The radios only show which reader is active, so the user cannot switch them. readerEditText
        // is read-only but selectable so its contents can be copied.
        binding.reader1.isClickable = false
        binding.reader2.isClickable = false
        binding.readerEditText.setTextIsSelectable(true)
        // With no key listener the field cannot be typed into, even though it stays selectable.
        binding.readerEditText.keyListener = null


        // Sends the message field's text to whichever reader's radio is checked; nothing happens
        // if neither is.
        binding.submitButton.setOnClickListener {
           sendApduFromInput()

        }





        // Kept in its own try so a failure on this path only writes its message to the header and
        // NFC setup still runs.
        try {
            connectFirstReader()
        }
        catch (e: Exception){
            binding.headerText.text = e.message
        }

        try{
            // Fetched before the adapter checks because initNfcReader needs the service.
            nfcCardService = SmartCardServiceProvider.getService()

            // The elvis throws when the device has no NFC adapter, so the !! below never sees
            // null.
            val nfcAdapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(this)
                ?: throw IOException("Your device does not support NFC")

            if (!nfcAdapter!!.isEnabled) {
                throw IOException("Please enable NFC to communicate with NFC Elements")
            }

            // Reached only with NFC present and enabled; otherwise nfcPlugin stays null and every
            // NFC path is skipped.
            initNfcReader()
        }
        catch (e: Exception){
            binding.headerText.text = e.message
        }



    }

    /**
     * Throws CardCommunicationException when no card is present, which onResume catches and shows.
     * It schedules a SINGLESHOT selection, runs it at once on the reader, shows the result, and
     * only then calls finalizeCardProcessing to hand the card back to Keyple's detection cycle.
     */
    fun processCardSelection() {
        val reader = nfcReader as CardReader
        if (!reader.isCardPresent) {
            throw CardCommunicationException("No cards were detected.")
        }
        // Keyple checks that the generic extension is compatible with this service before it is
        // used for selection.
        nfcCardService.checkCardExtension(nfcCardExtension)
        val genericCardSelection =
            nfcCardExtension.createCardSelection()
                .filterByCardProtocol(AndroidNfcSupportedProtocols.ISO_14443_4.name)
        nfcSelectionManager.prepareSelection(genericCardSelection)
        nfcSelectionManager.scheduleCardSelectionScenario(
            nfcReader,
            DetectionMode.SINGLESHOT,
            NotificationMode.MATCHED_ONLY
        )
        nfcSelectionResult = nfcSelectionManager.processCardSelectionScenario(nfcReader)
        showSelectedCard()
        nfcReader.finalizeCardProcessing()
    }

    /**
     * Requests permission, establishes a context and lists the readers into listValue. With no
     * reader listed nothing is shown and no radio is checked. Otherwise it connects to the first
     * one, and displayAtr reports whichever attempt counts.
     */
    fun connectFirstReader() {

        val sCard = SCard()

            sCard.USBRequestPermission(applicationContext)

            sCard.SCardEstablishContext(baseContext)

        var listValue: ArrayList<Any>

        val strReader: String
            listValue = ArrayList()

            sCard.SCardListReaders(baseContext, listValue)

        if (listValue.isNotEmpty()) {

            // Only the first listed reader is used; entries are expected to be reader-name
            // strings.
            strReader = listValue[0] as String

                // Connect to the first reader, retrying with other connection parameters on failure
                val card = SCard()

                val result = card.SCardConnect(strReader, 1, 2)

            // A nonzero result means the first attempt failed; a fresh SCard retries with a
            // different last argument, and displayAtr gets that instance so its status comes from
            // the retried connection.
            if (result != 0L) {

                    val retryCard = SCard()

                    val retryResult = retryCard.SCardConnect(strReader, 1, 1)

                displayAtr(retryCard, retryResult)

                }
                else {
                    displayAtr(card, result)
                }
            }
        }
    /**
     * A nonzero result only shows an error. On zero it reads the card status and writes each ATR
     * byte as two lowercase hex digits: 0x3B gives "3b" and 0x05 gives "05". It then checks
     * reader1, so later sends take the SCard path, and enables the submit button.
     */
    @SuppressLint("SetTextI18n")
    fun displayAtr(sCard: SCard, result: Long) {

        if (result != 0L)
            binding.headerText.text = "Card Connection Error"
        else {
            var atrHex = ""

            val cardState = sCard.SCardState()

            sCard.SCardStatus(cardState)
            // Only the first getnATRlen() bytes of the ATR buffer hold the ATR.
            for (i in 0 until cardState.getnATRlen()) {
                if (cardState.getAbyATR()[i].toInt() and 0xFF < 0x10)
                    atrHex += "0" + Integer.toHexString(cardState.getAbyATR()[i].toInt())
                else
                    atrHex += Integer.toHexString(cardState.getAbyATR()[i].toInt() and 0xFF)
            }
            binding.radioGroup.check(binding.reader1.id)
            binding.submitButton.isEnabled = true
            binding.readerEditText.setText(atrHex)
        }
    }

    /**
     * Blank input is ignored. reader1 sends through transmitHexInput; reader2 runs one Keyple
     * transaction on the selected card. In both cases the answer replaces the input, and any
     * exception's message goes to the header.
     */
    fun sendApduFromInput() {
        if (!binding.messageInformation.text.isNullOrBlank()) {
            try {
                if (binding.reader1.isChecked) {
                    transmitHexInput()
                } else if (binding.reader2.isChecked) {
                    if (nfcPlugin != null) {
                        val smartCard = nfcSelectionResult.activeSmartCard
                        if (smartCard != null) {
                            val transaction = nfcCardExtension.createCardTransaction(
                                nfcReader,
                                smartCard
                            )
                            // The hex text is sent as one APDU, the channel is released once it is
                            // processed, and the answers come back as hex strings; only the first
                            // replaces the input.
                            val responses = transaction
                                .prepareApdu(binding.messageInformation.text.toString())
                                .prepareReleaseChannel()
                                .processApdusToHexStrings()
                            if (responses.isNotEmpty()) {
                                binding.messageInformation.setText(responses.first())
                            }

                        }

                    }
                }
            } catch (e: Exception){
                binding.headerText.text = e.message
            }

        }
    }


    /**
     * Does nothing when no card was selected. Otherwise it checks reader2 and enables submit. With
     * a select-application response, that response becomes the message text; without one, the
     * power-on data is shown and the current message text is sent at once over the NFC path.
     */
    @SuppressLint("SetTextI18n")
    fun showSelectedCard() {
        val smartCard = nfcSelectionResult.activeSmartCard
        if (smartCard != null) {
            binding.radioGroup.check(binding.reader2.id)
            binding.submitButton.isEnabled = true
            if (smartCard.selectApplicationResponse != null) {
                binding.messageInformation.setText(ByteArrayUtil.toHex(smartCard.selectApplicationResponse));
            } else {
                binding.readerEditText.setText(smartCard.powerOnData);
                sendApduFromInput();
            }
        }
    }

    // Converts the hex input to bytes, sends them to the USB reader and shows the response in hex
    @SuppressLint("SetTextI18n")
    fun transmitHexInput() {
        var responseHex = ""

        val text = binding.messageInformation.text.toString()

        // Each hex digit is one byte here, so byte i matches character i; the first pass rewrites
        // these bytes in place as nibble values.
        val byteArray: ByteArray = text.toByteArray()

        var nibble: Int

        // Two characters make one byte, so an odd trailing character is dropped: "00A4" gives 2
        // bytes and a single character gives none.
        val input = ByteArray(text.length / 2)

        var i = 0

        var readPos = 0

        // With an empty or one-character input this is -1 and both loops are skipped.
        val lastHexIndex = input.size * 2 - 1

        if (lastHexIndex >= 0) {
            do {
                // Digits '0'..'9' keep their low four bits. Letters add 9 before masking: 'a' is
                // 97 + 9 = 106 = 0x6A, giving 0xA, and 'A' is 65 + 9 = 74 = 0x4A, also giving 0xA.
                // Any other byte is left as it was.
                if (byteArray[i].toInt() in 48..57) {
                    nibble = byteArray[i].toInt() and 0x0F

                    byteArray[i] = nibble.toByte()
                } else if (byteArray[i].toInt() in 97..102) {
                    nibble = byteArray[i].toInt() + 9 and 0x0F

                    byteArray[i] = nibble.toByte()
                } else if (byteArray[i].toInt() in 65..70) {
                    nibble = byteArray[i].toInt() + 9 and 0x0F

                    byteArray[i] = nibble.toByte()
                }
                i++
            } while (i <= lastHexIndex)
        }

        var j = 0
        var h = 0
        val lastInputIndex = input.size - 1

        if (h <= lastInputIndex) {
            do {
                // Packs two nibbles per byte, high one first: 0x0A shifted left by 4 is 0xA0, and
                // OR 0x04 gives 0xA4. readPos moves by two each time.
                input[j] = (((byteArray[readPos++].toInt() shl 4).toByte().toInt() or byteArray[readPos++].toInt()).toByte())

                j++

                h++
            } while (h <= lastInputIndex)
        }

        val sCard = SCard()

        val ioBuffer = sCard.SCardIOBuffer()

        ioBuffer.setnInBufferSize(input.size)

        ioBuffer.setAbyInBuffer(input)

        // The response buffer holds up to 32768 bytes; getnBytesReturned says how many were
        // filled.
        ioBuffer.setnOutBufferSize(32768)

        ioBuffer.setAbyOutBuffer(ByteArray(32768))

        val result = sCard.SCardTransmit(ioBuffer)

        // On a nonzero result nothing is shown and the input stays in the field.
        if (result == 0L) {
            var outIndex = 0

            var lastOutIndex = ioBuffer.getnBytesReturned() - 1

            if (outIndex <= lastOutIndex) {
                do {
                    // Same two-digit formatting as displayAtr, uppercased in the end, so response
                    // bytes 0x90 0x00 show as "9000".
                    if (ioBuffer.getAbyOutBuffer()[outIndex].toInt() and 0xFF < 0x10) {

                        responseHex = responseHex.uppercase(Locale.getDefault())

                        responseHex += "0" + Integer.toHexString(ioBuffer.getAbyOutBuffer()[outIndex].toInt())
                    } else {

                        responseHex = responseHex.uppercase(Locale.getDefault())

                        responseHex += Integer.toHexString(ioBuffer.getAbyOutBuffer()[outIndex].toInt() and 0xFF)
                    }

                    outIndex++
                } while (outIndex <= lastOutIndex)
            }

            binding.messageInformation.setText(responseHex.uppercase(Locale.getDefault()))
        }
    }

    /**
     * Runs the NFC teardown only if the plugin was registered. Any exception is swallowed so
     * super.onDestroy is always reached.
     */
    public override fun onDestroy() {
        nfcPlugin?.let {
            try {
                nfcReader.stopCardDetection()
                (nfcReader as ConfigurableCardReader).deactivateProtocol(
                    ContactlessCardCommonProtocol.ISO_14443_4.name
                )
                // The plugin is looked up by name here, so this string must match the name it was
                // registered under.
                nfcCardService.unregisterPlugin("AndroidNfcPlugin")
            } catch (e: java.lang.Exception) {
                //ignore
            }
        }
        super.onDestroy()
    }

    /**
     * This method is called when a reader event is registered by the reader.
     *
     * @param cardReaderEvent Type of reader Event Ex: Insertion, removal...
     */
    override fun onReaderEvent(cardReaderEvent: CardReaderEvent) {
        // Events are dropped while the handler is null.
        readerEventHandler?.onCardReaderEvent(cardReaderEvent)
    }

    override fun onReaderObservationError(pluginName: String?, readerName: String?, e: Throwable?) {
        // Keyple reports observation errors off the UI thread, so the header update is posted to
        // it.
        runOnUiThread { binding.headerText.text = e?.message }
    }

    // singleTop: a tag tapped while the console is open comes here, and onResume reads it.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without this, the activity's intent would still be the launch intent when onResume reads
        // it.
        setIntent(intent)
    }

    /**
     * Does nothing unless the plugin was registered. A tech-discovered intent starts SINGLESHOT
     * detection, passes the tag to Keyple, and runs the selection directly; any other intent only
     * restarts detection. Errors go to the header text.
     */
    public override fun onResume() {
        super.onResume()
        nfcPlugin?.let {
            try {
                if (intent.action != null && intent.action == NfcAdapter.ACTION_TECH_DISCOVERED) {
                    nfcReader.startCardDetection(DetectionMode.SINGLESHOT)
                    // Clearing the handler stops onReaderEvent from forwarding the tag's events, so
                    // only the explicit selection shows the card; it stays cleared afterwards.
                    readerEventHandler = null
                    // Hands the tag from the intent to the Keyple reader so that
                    // processCardSelection finds a card present.
                    nfcReader.getExtension(AndroidNfcReader::class.java).processIntent(intent)
                    processCardSelection()
                } else {
                    nfcReader.startCardDetection(DetectionMode.SINGLESHOT)
                }
            } catch (e: java.lang.Exception) {
                binding.headerText.text = e.message
            }
        }
    }
}
