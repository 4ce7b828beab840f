/*
 * Handles clicks on the account screen in three modes chosen by type. Type 1 opens the system
 * document picker for SVG files through the fragment's result launcher. Type 0 finds the wallet
 * key for the address in the view's tag, signs that entry's gunzipped data and shows a dialog with
 * proof and detail actions. Every other type reads the pending bitcoin and SVG arguments, decodes
 * the SVG, and then either loads fee limits on mainnet or goes straight to the confirm dialog. The
 * fragment owns all the state this listener reads.
 */
package account

import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.R
import app.transaction.TransactionData
import app.wallet.findKeyForAddress
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.bitcoinj.core.Address
import ui.settings.NullCheckedAlertBuilder
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import kotlin.text.Charsets

class WalletClickListener(val fragment:AccountFragment, val type:Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when(type) {
        1 -> {
                try {
                    // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE offers only files that can be
                    // opened as streams. The chosen file is delivered to the callback registered
                    // with resultLauncher.
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    intent.setType("image/svg+xml")
                    fragment.resultLauncher.launch(intent)
                } catch (iae: ActivityNotFoundException) {
                }
        }
        0 -> {
                // The tag holds the address string, and a null tag ends the click with no effect.
                val transactionInfo = view?.tag
                if (transactionInfo != null) {
                    // Address.fromString accepts either legacy or Segwit form for the app's
                    // network parameters and throws on anything else.
                    val address =
                        Address.fromString(
                            (MyApplication.appContext as MyApplication).params,
                            transactionInfo as String
                        )
                    val key = findKeyForAddress(
                        fragment.progressViewModel.walletProgress.value!!,
                        address
                    )
                    // Addresses for which no wallet key is found are ignored.
                    if (key != null) {
                        // viewProgress is cast to a map from address string to TransactionData.
                        // The entry for this address supplies the txId and the compressed arb
                        // bytes.
                        val transactions = fragment.progressViewModel.viewProgress.value as HashMap<String, TransactionData>
                        val value = transactions[transactionInfo]
                        val txId = (value as TransactionData).txId.toString()
                        val decoded = AccountFragment.gunzipToString(value.arb!!)
                        // The decoded text is signed with the found key. Both dialog listeners
                        // receive the same decoded text and signature, so the proof and detail
                        // actions work from identical values.
                        val hex = key.signMessage(decoded)
                        val context = fragment.requireContext()
                        val builder = NullCheckedAlertBuilder(context)
                        val alertDialog = builder.setIcon(R.drawable.information_outline)
                            .setTitle(R.string.info_account_logo_dialog_title)
                            .setMessage(
                                txId
                            )
                            .setPositiveButton(
                                R.string.button_proof,
                                DialogClickListener(fragment, transactionInfo, decoded, hex, 2)
                            )
                            .setNegativeButton(
                                R.string.button_detail,
                                SignDialogListener(fragment, txId, transactionInfo, decoded, hex)
                            )
                            .setNeutralButton(
                                R.string.button_dismiss,
                                null
                            )
                        alertDialog.show()
                    }
                }
        }
        else -> {
                val bitcoin = fragment.pendingArgs?.getString("bitcoin")
                val svg = fragment.pendingArgs?.getByteArray("svg")
                var transactionSvg = ""
                // Outside mainnet this flag is always true, so sending is always allowed there. On
                // mainnet it comes from the flagDelete setting.
                val flagDeletedIsSent =  if ((MyApplication.appContext as MyApplication).isMainNet) (MyApplication.appContext as MyApplication).settings.getBoolean("flagDelete", false) else true
                val mainNetIsSent = flagDeletedIsSent || (if ((MyApplication.appContext as MyApplication).isMainNet) (MyApplication.appContext as MyApplication).settings.getInt("setBitcoin", 0) else 0) == 0
                // Sending is blocked only on mainnet when flagDelete is false and setBitcoin is
                // nonzero. For example, flagDelete false with setBitcoin 3 shows the branding
                // snackbar instead.
                if (!mainNetIsSent) {
                    Snackbar.make(view!!, fragment.getString(R.string.brandingString),
                            Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show()
                }
                else try {
                    // The secondary button is disabled first and is not re-enabled here, even when
                    // either argument is missing.
                    fragment.binding!!.secondaryButton.isEnabled = false
                    if (bitcoin != null && svg != null) {
                        val decoder = Charsets.UTF_8.newDecoder()
                        // The strict decoder throws on malformed UTF-8. Valid UTF-8 bytes are
                        // therefore used as plain text, and anything else is treated as gzip data
                        // and unpacked.
                        transactionSvg = try {
                            decoder.decode(ByteBuffer.wrap(svg))
                            String(svg, Charsets.UTF_8)
                        } catch (e: CharacterCodingException) {
                            AccountFragment.gunzipToString(svg)
                        }
                        if ((MyApplication.appContext as MyApplication).isMainNet) {
                            // On mainnet, fee limits are loaded in a coroutine tied to the
                            // fragment's lifecycle before confirmation. Other networks skip
                            // straight to the confirm dialog.
                            fragment.lifecycleScope.launch(Dispatchers.Main) { FeeLimitsLoader(fragment, bitcoin, transactionSvg, "https://api.blockchain.info/mempool/fees").load() }
                        } else {
                            fragment.showConfirmDialog(bitcoin, transactionSvg)
                        }
                    }
                } catch (rte: RuntimeException) {
                    // Any RuntimeException raised inside the try, such as a failed cast or a null
                    // binding, is reported as a short toast.
                    Toast.makeText(fragment.context,"Wrong request", Toast.LENGTH_SHORT).show()
                }
        }
        }
    }
}
