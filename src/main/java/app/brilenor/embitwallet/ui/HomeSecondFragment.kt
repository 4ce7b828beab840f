/*
 * Shows one wallet's detail screen: its name, a sync-dependent status row, a filterable
 * transaction list and a bottom-sheet send form. onCreate picks the wallet by position from the
 * shared ProgressViewModel, and onCreateView binds the screen and the sheet by hand and prefills
 * the sheet from the arguments. onViewCreated attaches the click and touch listeners and observes
 * sync and connection state, enabling the form only once the chain height reaches the highest
 * known block. refreshTransactions fills the adapter either from the wallet's own entries or from
 * the argument filters. updateAddressDisplay sets the sheet's labels and lock icon and, on main
 * net, fetches fee limits before showing the sheet.
 */
package app.brilenor.embitwallet.ui

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TableLayout

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import app.brilenor.embitwallet.MainActivity
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.R
import app.brilenor.embitwallet.view.DecimalPicker
import app.brilenor.embitwallet.view.EditTextWithAll

import account.HomeSecondClickListener
import account.HomeSecondTouchListener
import app.wallet.ui.TransactionAdapter
import common.WalletSelection
import app.databinding.ButtonFormBinding
import app.databinding.WalletDetailBinding
import app.transaction.ProgressViewModel
import app.transaction.TransactionItem
import app.user.db.AddressViewModel
import app.wallet.EcKeyCodec
import app.wallet.WalletUtils
import app.wallet.describeWalletStatus
import app.wallet.downloadText
import app.wallet.getContactLabel
import app.wallet.setFormEnabled
import app.wallet.setRowText

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.google.common.primitives.Bytes

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.bitcoinj.core.Transaction
import org.bitcoinj.wallet.Wallet
import org.json.JSONException
import org.json.JSONObject

import java.nio.ByteBuffer

class HomeSecondFragment : Fragment() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Index into both the ordered key set of keysProgress and the walletProgress list; the same
     * value picks the wallet name and the Wallet object.
     */
    var position = DEFAULT_INDEX
    lateinit var progressViewModel: ProgressViewModel

    private lateinit var walletKey: String
    private lateinit var wallet: Wallet

    private var bitcoinUri: String? = null
    private var header: String? = null
    /**
     * Items passed in the arguments, each later cast to TransactionItem; read only when the synced
     * status equals header.
     */
    private var filters: Array<Any>? = null

    var binding: WalletDetailBinding? = null
    lateinit var bindingDialog: ButtonFormBinding
    lateinit var bottomSheetDialog: BottomSheetDialog
    private lateinit var viewAdapter: TransactionAdapter
    var transactions: ArrayList<TransactionItem> = arrayListOf()

    /**
     * Views enabled or disabled together by setFormEnabled: top row, bottom row, details table and
     * the sheet's button container, in that order.
     */
    lateinit var tables: Array<LinearLayout>
    lateinit var views: Array<ImageView>

    private lateinit var images: IntArray
    /**
     * Index 0 holds lock_off and index 1 holds lock; updateAddressDisplay picks between them by
     * key prefix.
     */
    private lateinit var drawables: Array<Drawable?>

    private lateinit var addressViewModel: AddressViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity = requireActivity() as MainActivity
        progressViewModel = activity.walletViewModel

        val mainActivity = requireActivity() as MainActivity
        addressViewModel = mainActivity.addressViewModelLazy.value
        images = intArrayOf(R.drawable.account_box_outline, R.drawable.account_box)

        drawables = arrayOf(
            ContextCompat.getDrawable(requireContext(), R.drawable.lock_off),
            ContextCompat.getDrawable(requireContext(), R.drawable.lock)
        )

        // Falls back to the shared selection when no argument is given, then writes the result
        // back so the selection persists.
        position = requireArguments().getInt("mPosition", WalletSelection.position)
        WalletSelection.position = position
        // Both value!! calls require the view model to be loaded before the fragment is created; a
        // position past the end throws.
        walletKey = progressViewModel.keysProgress.value!!.keys.toList()[position]
        wallet = progressViewModel.walletProgress.value!![position]
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A missing child view aborts inflation, naming the absent ID
        fun missingView(root: View, id: Int) =
            NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_home_second, container, false)

        // Each required child is looked up explicitly, and a missing one throws with its resource
        // name instead of yielding a null binding field.
        val accountButton = ViewBindings.findChildViewById<ImageButton>(view, R.id.account)
            ?: throw missingView(view, R.id.account)
        val textView = ViewBindings.findChildViewById<MaterialTextView>(view, R.id.accountTitleTextView)
            ?: throw missingView(view, R.id.accountTitleTextView)
        val cardView = ViewBindings.findChildViewById<CardView>(view, R.id.cardView)
            ?: throw missingView(view, R.id.cardView)
        val editTextView = ViewBindings.findChildViewById<EditTextWithAll>(view, R.id.contactNameEditText)
            ?: throw missingView(view, R.id.contactNameEditText)
        val fab = ViewBindings.findChildViewById<FloatingActionButton>(view, R.id.fab)
            ?: throw missingView(view, R.id.fab)

        val topLayout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.linearLayout0)
            ?: throw missingView(view, R.id.linearLayout0)
        val bottomLayout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.linearLayout1)
            ?: throw missingView(view, R.id.linearLayout1)
        val detailsTable = ViewBindings.findChildViewById<TableLayout>(view, R.id.tableLayout0)
            ?: throw missingView(view, R.id.tableLayout0)
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.transaction_list)
            ?: throw missingView(view, R.id.transaction_list)

        // The root view must be a RelativeLayout, or this cast throws.
        binding = WalletDetailBinding(view as RelativeLayout,
            accountButton,
            textView,
            cardView,
            editTextView,
            fab,
            topLayout,
            bottomLayout,
            detailsTable,
            recyclerView)

        // Width of the add button including its start margin
        val offset = fab.drawable.intrinsicWidth +
                ((fab.layoutParams as? ViewGroup.MarginLayoutParams)?.let
                { MarginLayoutParamsCompat.getMarginStart(it) } ?: 0)

        // The add and back buttons are shared with the adapter and setFormEnabled, so they change
        // state together with the tables.
        views = arrayOf(binding!!.addButton, binding!!.backButton)
        viewAdapter = TransactionAdapter(this, offset, position, views, images)

        val viewManager = LinearLayoutManager(requireActivity())

        binding!!.recyclerView.apply {
            // Fixed size lets the list skip relayout when only its item contents change.
            setHasFixedSize(true)

            // use a linear layout manager
            layoutManager = viewManager

            adapter = viewAdapter
            val divider = DividerItemDecoration(
                recyclerView.context, LinearLayoutManager.VERTICAL
            )

            addItemDecoration(divider)
        }

        header = requireArguments().getString("header")
        // The cast is unchecked; a wrong element type fails only later, when refreshTransactions
        // casts each element.
        requireArguments().getSerializable("filters")?.let { filters = it as Array<Any> }

        binding!!.titleView.text = walletKey
        bitcoinUri = requireArguments().getString("bitcoin")
        // pre-populate the URI of Bitcoin Address
        if (bitcoinUri != null) {
            // A Bitcoin URI argument fills the search box and moves focus to the add button.
            binding!!.searchInput.setText(bitcoinUri)
            binding!!.addButton.requestFocus()
        }
        // Makes the card a circle as wide as the fab plus its start margin, e.g. a 56 px icon with
        // a 16 px margin gives a 72 by 72 card with radius 36.
        binding!!.cardView.run {
            layoutParams.width = offset
            layoutParams.height = offset
            radius = (offset / 2).toFloat()
        }

        // Inflate the form view
        val dialogView = inflater.inflate(R.layout.bottom_sheet_dialog, container, false)

        val linearLayout = ViewBindings.findChildViewById<LinearLayout>(dialogView, R.id.bottomSheetLayout)
            ?: throw missingView(dialogView, R.id.bottomSheetLayout)

        val firstButton = ViewBindings.findChildViewById<Button>(dialogView, R.id.button_close)
            ?: throw missingView(dialogView, R.id.button_close)
        val secondButton = ViewBindings.findChildViewById<Button>(dialogView, R.id.button_ok)
            ?: throw missingView(dialogView, R.id.button_ok)
        val inputLayout = ViewBindings.findChildViewById<TextInputLayout>(dialogView, R.id.contactMsgInputLayout)
            ?: throw missingView(dialogView, R.id.contactMsgInputLayout)

        val amountEdit = ViewBindings.findChildViewById<EditTextWithAll>(dialogView, R.id.contactPhoneEditText)
            ?: throw missingView(dialogView, R.id.contactPhoneEditText)

        val mobileLabel = ViewBindings.findChildViewById<MaterialTextView>(dialogView, R.id.contactPhoneTextView)
            ?: throw missingView(dialogView, R.id.contactPhoneTextView)
        val messageLabel = ViewBindings.findChildViewById<MaterialTextView>(dialogView, R.id.contactTitleTextView)
            ?: throw missingView(dialogView, R.id.contactTitleTextView)

        // The picker is only checked for presence here; updateAddressDisplay later reaches it by
        // child position inside the button container.
        ViewBindings.findChildViewById<DecimalPicker>(dialogView, R.id.decimal_picker)
            ?: throw missingView(dialogView, R.id.decimal_picker)

        bindingDialog = ButtonFormBinding(
            dialogView as ScrollView,
            linearLayout,
            firstButton,
            secondButton,
            inputLayout,
            amountEdit,
            mobileLabel,
            messageLabel
        )
        tables = arrayOf(
            binding!!.topLayout,
            binding!!.bottomLayout,
            binding!!.detailsTable,
            bindingDialog.buttonContainer
        )

        // Numeric keyboard with a decimal point when the BTC service setting is off
        if (!(MyApplication.appContext as MyApplication).defaultSettings
                .getBoolean(getString(R.string.service_btc), true)) {
            // When the BTC service setting is off, the amount field takes digits and a decimal
            // point; the setting counts as on when it is absent.
            bindingDialog.amountEdit.inputType = InputType.TYPE_CLASS_NUMBER or
                    InputType.TYPE_NUMBER_FLAG_DECIMAL
        }

        val amount = requireArguments().getString("amount")
        // Amount and message are prefilled only when they arrive together with a Bitcoin URI.
        if (bitcoinUri != null && amount != null) {
            bindingDialog.amountEdit.setText(amount)
        }

        val message = requireArguments().getString("messaging")
        if (bitcoinUri != null && message != null) {
            bindingDialog.inputLayout.editText?.setText(message)
        }
        bottomSheetDialog = BottomSheetDialog(requireContext())
        // The sheet is built once per view and reused; updateAddressDisplay reads isShowing on it.
        bottomSheetDialog.setContentView(bindingDialog.scrollRoot)

        // Runs last, after the binding, adapter and sheet have been set up.
        val intent = requireActivity().intent
        (requireActivity() as MainActivity).handleViewIntent(intent)

        return binding!!.rootLayout
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set click listeners for add and back buttons
        binding!!.addButton.setOnClickListener(HomeSecondClickListener(this, 0))
        // The integer tells the shared listener which control fired: 0 add, 1 back, 2 close, 3 ok.
        binding!!.backButton.setOnClickListener(HomeSecondClickListener(this, 1))

        bindingDialog.buttonClose.setOnClickListener(HomeSecondClickListener(this, 2))
        bindingDialog.buttonOk.setOnClickListener(HomeSecondClickListener(this, 3))

        // Touch listener 0 covers the whole sheet and 1 covers only the message field.
        bindingDialog.scrollRoot.setOnTouchListener(HomeSecondTouchListener(this, 0))
        bindingDialog.inputLayout.editText?.setOnTouchListener(HomeSecondTouchListener(this, 1))

        progressViewModel.syncProgress.observe(viewLifecycleOwner) { progress ->
            val blockHeight = progress.currentBlock
            // A height of 0 means no block is known yet, so the form stays off and the waiting
            // text is shown.
            if (blockHeight  == 0) {
                setFormEnabled(tables, views, false)
                setRowText(binding!!.topLayout, getString(R.string.msgWaiting))
            } else {
                val maxBlockHeight = progress.highestBlock
                // A highest block of 0 or less leaves the screen unchanged.
                if (maxBlockHeight > 0) {
                    // When the wallet is synced, the display and tables are updated
                    if (blockHeight >= maxBlockHeight) {
                        val statusText =
                            describeWalletStatus(wallet, progressViewModel.blockChainProvider.value!!)
                        // Update the view with wallet status
                        setRowText(binding!!.topLayout, statusText)
                        // When the status equals the header argument, the list is rebuilt from the
                        // argument filters and filtered by the URI address, and the form is not
                        // enabled here.
                        if (statusText == header) {
                            refreshTransactions(bitcoinUri ?: "", false)
                        } else {
                            // Otherwise the full wallet history is shown unfiltered and the form
                            // is enabled.
                            refreshTransactions("", true)
                            // Enable tables for user interaction
                            setFormEnabled(tables, views, true)
                        }
                    } else {
                        // Still behind the highest block, e.g. 800 of 1000, so input stays off
                        // with the syncing text.
                        setFormEnabled(tables, views, false)
                        setRowText(binding!!.topLayout, getString(R.string.msgSync))
                    }
                }
            }
        }
        // Only a lost connection acts here; reconnecting changes nothing until the next sync
        // update.
        progressViewModel.status.observe(viewLifecycleOwner) { isConnected ->
            if (!isConnected) {
                // Disable tables when not connected
                setFormEnabled(tables, views, false)
                setRowText(binding!!.topLayout, getString(R.string.msgDefault))
            }
        }
    }

    /**
     * With syncMode the list comes from the wallet's entries in viewProgress, ordered by
     * bitcoinj's update-time comparator on their Transaction keys; without it, the list is the
     * argument filters, which must be set. Both paths pass the chosen address to the adapter's
     * filter.
     */
    fun refreshTransactions(address: String, syncMode: Boolean) {
        if (syncMode) {
            val map = progressViewModel.viewProgress.value!!
            // The wallet key must be present in viewProgress, or this throws.
            val value = map[walletKey]!!
            val sortedMap = value.codes.toSortedMap(Transaction.SORT_TX_BY_UPDATE_TIME)
            transactions = ArrayList<TransactionItem>(sortedMap.values)
        } else {
            transactions = arrayListOf<TransactionItem>().apply {
                filters!!.forEach { add(it as TransactionItem) }
            }
        }
        viewAdapter.filterItems(transactions, address, true)
    }

    /**
     * Sets the sheet's title to the saved label for the address, or the address itself, and
     * chooses the lock icon from the stored key. While the sheet is open, each call toggles the
     * key's prefix; while it is closed, it either shows the sheet directly or, on main net,
     * fetches fee limits first.
     */
    fun updateAddressDisplay(address: String) {
        // Labels are refreshed only while the dialog is hidden
        if (!bottomSheetDialog.isShowing) {
            val user = try {
                addressViewModel.repository.userDao.findById(address)
            } catch (e: IllegalStateException) {
                null
            }
            bindingDialog.contactTitleTextView.text = user?.value ?: address

            bindingDialog.contactPhoneTextView.text = getContactLabel()
        }
        val keysProgress = progressViewModel.keysProgress.value!!
        val storedKey = keysProgress[address]
        // The end icon depends on whether the stored key starts with the prefix
        val newIcon: Drawable? = if (storedKey == null) {
            // An address with no stored key always shows the lock_off icon and is never modified.
            drawables[0]
        } else {
            if (bottomSheetDialog.isShowing) {
                // Toggle the prefix: strip it when present, prepend it otherwise
                val tag: ByteArray = EcKeyCodec.gcmIv
                // Example: a 32-byte key starting with the tag becomes its 16 bytes after the
                // first 16; a 32-byte key without it becomes 48 bytes with the tag first. The map
                // is updated in place.
                val bytes = if (Bytes.indexOf(storedKey, tag) == 0)
                    storedKey.copyOfRange(16, storedKey.size)
                else ByteBuffer.allocate(storedKey.size + 16).put(tag).put(storedKey).array()
                keysProgress.put(address, bytes)
            }
            // The icon reflects the key after any toggle: tag at the start shows lock_off,
            // otherwise lock.
            if (Bytes.indexOf(keysProgress[address]!!, EcKeyCodec.gcmIv) == 0)
                drawables[0] else drawables[1]
        }
        bindingDialog.inputLayout.endIconDrawable = newIcon
        if (bottomSheetDialog.isShowing) {
            // The tint is applied only while the sheet is open; in the other branch the sheet is
            // shown by this call.
            bindingDialog.inputLayout.setEndIconTintList(ContextCompat.getColorStateList(
                requireContext(), R.color.color_states_textfield))
        } else {
            // On main net the fee limits are fetched before the dialog is shown
            val runnable = {
                val lifecycleScope = this.lifecycleScope
                lifecycleScope.launch(Dispatchers.Main) {
                    val pair = withContext(Dispatchers.IO) {
                        // The download runs on the IO dispatcher, and the result is handled back
                        // on the main thread.
                        downloadText("https://api.blockchain.info/mempool/fees")
                    }?.let {
                        // Parsing and extracting transaction fee limits from the response
                        try {
                            val limits = JSONObject(it).getJSONObject("limits")
                            val minTxLimit = limits.getInt("min")
                            // A response without a max limit uses 500, while a missing min or
                            // malformed JSON discards the whole result.
                            val maxTxLimit = try {
                                limits.getInt("max")
                            } catch (e: JSONException) {
                                500
                            }
                            minTxLimit to maxTxLimit
                        } catch (e: JSONException) {
                            null
                        }
                    } ?: (1 to 500)

                    // Store the fee limits, then reset the decimal picker to the fee range
                    (MyApplication.appContext as MyApplication).settings.edit().
                                        putInt("vMinFeeMain", pair.first)
                        .putInt("vMaxFeeMain",  pair.second).commit()
                    // Relies on the picker being the second child of the fourth child of the
                    // button container; a layout change here breaks the casts.
                    val decimalPicker = bindingDialog.buttonContainer.getChildAt(3)
                        .let { (it as LinearLayout).getChildAt(1) } as DecimalPicker

                    val feeRange = WalletUtils.getFeeRange()

                    decimalPicker.minValue = feeRange[0].toDouble()
                    decimalPicker.maxValue = feeRange[1].toDouble()
                    val tag = decimalPicker.minValue
                    decimalPicker.updateText(tag)

                    // The picker opens at the bottom of the fee range, and the sheet appears only
                    // after the fetch and setup finish.
                    decimalPicker.currentValue = decimalPicker.minValue
                    bottomSheetDialog.show()
                }
            }
            // Off main net no fees are fetched and the sheet opens at once.
            if ((MyApplication.appContext as MyApplication).isMainNet) runnable.invoke() else bottomSheetDialog.show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding with the view; bindingDialog and the sheet are not cleared here.
        binding = null
    }
}
