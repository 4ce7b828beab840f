/*
 * Lets the user give a wallet a logo and see it. The wallet picked in CoinAdapter and the chosen
 * SVG bytes pass through the shared pendingArgs bundle. The result launcher stores the file's
 * bytes under "svg" and reruns LogoLoader. showConfirmDialog builds a zero-amount send request
 * carrying the SVG text. sendTransaction broadcasts it, records the transaction id and the gzipped
 * bytes on the wallet's viewProgress entry, then reloads the logo. Each sync-progress emission
 * also reloads the logo and refreshes the contact list.
 */
package account

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.brilenor.embitwallet.MainActivity
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.R
import app.databinding.ExpandableCardBinding
import app.databinding.ExpandableListBinding
import app.transaction.ProgressViewModel
import app.user.db.AddressViewModel
import app.wallet.WalletUtils
import app.wallet.buildSendRequest
import app.wallet.decompressGzip
import app.wallet.ui.CoinAdapter
import coil.ImageLoader
import coil.request.ImageRequest
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import kotlinx.coroutines.launch
import org.bitcoinj.core.Coin
import org.bitcoinj.core.InsufficientMoneyException
import org.bitcoinj.core.PeerGroup
import org.bitcoinj.wallet.SendRequest
import org.bitcoinj.wallet.Wallet
import ui.settings.NullCheckedAlertBuilder
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

/**
 * Home's second tab: a wallet (picked in the card's list) gets a logo, an SVG document that is
 * written gzipped into an OP_RETURN of one of its transactions. A tap on the shown logo opens the
 * address-proof dialog for that transaction.
 */
class AccountFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; createLogoRequest and
     * showConfirmDialog dereference it with !!, so calling them outside that span throws.
     */
    var binding: ExpandableCardBinding? = null
    lateinit var progressViewModel: ProgressViewModel
    lateinit var addressViewModel: AddressViewModel
    /**
     * Read once in onCreate from the default settings (true when unset) and handed to CoinAdapter.
     */
    var serviceBtcEnabled = true

    /**
     * "bitcoin": the picked wallet's address; "svg": the picked logo document.
     */
    val pendingArgs = Bundle()
    /**
     * Registered in onCreate, because AndroidX only accepts registerForActivityResult before the
     * fragment is started.
     */
    lateinit var resultLauncher: ActivityResultLauncher<android.content.Intent>
    /**
     * Keyed by wallet address; sendTransaction sets the sent address's entry to null so an earlier
     * logo request is not kept.
     */
    val imageRequests = HashMap<String?, ImageRequest.Builder?>()
    lateinit var imageLoader: ImageLoader
    val balanceUpdater = WalletClickListener(this, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = requireActivity() as MainActivity
        progressViewModel = activity.walletViewModel
        addressViewModel = activity.addressViewModelLazy.value
        serviceBtcEnabled = (MyApplication.appContext as MyApplication).defaultSettings
            .getBoolean(getString(R.string.service_btc), true)
        imageLoader = ImageLoader(requireContext())
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val uri = result.data?.data
            if (result.resultCode == Activity.RESULT_OK && uri != null) {
                // The whole file is read into memory; if the resolver returns no stream, a null
                // array is stored under "svg".
                pendingArgs.putByteArray("svg", requireContext().contentResolver.openInputStream(uri)?.use { it.readBytes() })
                LogoLoader(this, false).run()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ExpandableCardBinding.bind(inflater.inflate(R.layout.fragment_account, container, false))
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = ExpandableListBinding.bind(binding!!.expandableCard)
        list.itemList.layoutManager = LinearLayoutManager(requireContext())
        // The adapter gets this same bundle, so what it writes there (such as the "bitcoin"
        // address) is what sendTransaction later reads.
        list.itemList.adapter = CoinAdapter(pendingArgs, -1, serviceBtcEnabled, addressViewModel)
        binding!!.primaryButton.setOnClickListener(WalletClickListener(this, 1))
        binding!!.secondaryButton.setOnClickListener(WalletClickListener(this, 2))
        progressViewModel.syncProgress.observe(viewLifecycleOwner) {
            LogoLoader(this, false).run()
            // Launched in the view's lifecycle scope, so the update is cancelled when the view is
            // destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                ContactListUpdater(this@AccountFragment, progressViewModel.status.value == true, list).update()
            }
        }
    }

    /**
     * A request that shows the SVG document, or null when it isn't one.
     */
    fun createLogoRequest(svg: ByteArray): ImageRequest.Builder? {
        val text = try {
            // Gzip data begins with byte 0x1f, which decodes to U+001F, so such input is gunzipped
            // and plain text is used as is; any decoding or gunzip failure returns null.
            String(svg, Charsets.UTF_8).takeIf { !it.startsWith("\u001f") } ?: gunzipToString(svg)
        } catch (e: Exception) {
            return null
        }
        val document = try {
            SVG.getFromString(text)
        } catch (e: SVGParseException) {
            return null
        }
        // A layout width of MATCH_PARENT (-1), WRAP_CONTENT (-2) or 0 would make createBitmap
        // throw, so the side is raised to at least 1. For example, -2 gives a 1×1 bitmap.
        val size = binding!!.iconView.layoutParams.width.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        // The document is scaled to the square bitmap before rendering.
        document.setDocumentWidth(size.toFloat())
        document.setDocumentHeight(size.toFloat())
        document.renderToCanvas(Canvas(bitmap))
        return ImageRequest.Builder(requireContext()).data(bitmap)
    }

    /**
     * Asks to write the logo into a transaction of the wallet at address; the answer sends it.
     */
    fun showConfirmDialog(address: String, svgText: String) {
        val peerGroup = progressViewModel.peerGroupProvider.value
        // Relies on keysProgress's key order matching walletProgress's list order, since the same
        // index selects the wallet below; -1 means the address is unknown.
        val index = progressViewModel.keysProgress.value!!.keys.indexOf(address)
        if (peerGroup == null || progressViewModel.status.value != true || index < 0) {
            Toast.makeText(requireContext(), R.string.msgDefault, Toast.LENGTH_SHORT).show()
            // Re-enabled so the user can try again after the refusal toast.
            binding!!.secondaryButton.isEnabled = true
            return
        }
        val wallet = progressViewModel.walletProgress.value!![index]
        // The amount is zero and the fee is the first fee-range value times 1000 satoshis; for a
        // range starting at 5, the fee is 5000.
        val request = buildSendRequest(wallet, null, Coin.ZERO, Coin.valueOf(WalletUtils.getFeeRange()[0] * 1000L),
            svgText, progressViewModel.keysProgress.value!!)
        NullCheckedAlertBuilder(requireContext())
            .setIcon(R.drawable.help_circle_outline)
            .setTitle(R.string.logo)
            .setMessage(R.string.sendLogo)
            .setPositiveButton(android.R.string.ok, DialogClickListener(this, peerGroup, wallet, request, 1))
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    fun sendTransaction(dialog: DialogInterface?, peerGroup: PeerGroup, wallet: Wallet, request: SendRequest) {
        dialog?.dismiss()
        try {
            // bitcoinj's sendCoins completes and broadcasts the request through the peer group.
            // Only a balance shortfall is caught here; other exceptions propagate.
            val result = wallet.sendCoins(peerGroup, request)
            val address = pendingArgs.getString("bitcoin")
            progressViewModel.viewProgress.value!![address]?.let {
                it.txId = result.tx.txId
                // Stored gzipped, which createLogoRequest's gzip branch reads back. The !! throws
                // if "svg" was already removed.
                it.arb = gzip(pendingArgs.getByteArray("svg")!!)
            }
            imageRequests[address] = null
            // Cleared so the sent logo is no longer pending before LogoLoader runs with true.
            pendingArgs.remove("svg")
            LogoLoader(this, true).run()
        } catch (e: InsufficientMoneyException) {
            Toast.makeText(requireContext(), e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * With a transaction, its screen; without, Tools with the signed message to verify.
     */
    fun navigateToTransaction(txId: String?, address: String, message: String, signature: String) {
        val bundle = Bundle()
        if (txId != null) {
            bundle.putString("transaction", txId)
            // The wallet's index, which TransactionFragment uses to look it up in walletProgress.
            bundle.putInt("position", progressViewModel.keysProgress.value!!.keys.indexOf(address))
        }
        bundle.putString("address", address)
        bundle.putString("message", message)
        bundle.putString("signature", signature)
        try {
            // navigate throws IllegalArgumentException when the destination can't be reached from
            // the current one; the tap then does nothing.
            NavHostFragment.findNavController(this).navigate(if (txId != null) R.id.nav_transaction else R.id.nav_tools, bundle)
        } catch (e: IllegalArgumentException) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object {
        fun gunzipToString(bytes: ByteArray): String {
            val output = ByteArrayOutputStream()
            decompressGzip(ByteArrayInputStream(bytes), output)
            return output.toString("UTF-8")
        }

        /**
         * use closes the GZIPOutputStream, which writes the gzip trailer; reading the buffer
         * before closing would give truncated data.
         */
        private fun gzip(bytes: ByteArray): ByteArray {
            val output = ByteArrayOutputStream()
            GZIPOutputStream(output).use { it.write(bytes) }
            return output.toByteArray()
        }
    }
}
