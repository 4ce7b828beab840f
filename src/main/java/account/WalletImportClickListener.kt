/*
 * Reads a Base64 wallet backup from walletInformation and decrypts it with the password in
 * passwordInformation. Mode 0 lists the backup's imported addresses in a drop-down popup. Any
 * other mode, when the imported keys differ from the current wallet's first keys, splits the
 * backup per key, builds address and label maps, publishes a BitcoinProgress through the injected
 * ResultLiveData and asks MainActivity to dispatch a service action. Both modes do nothing while
 * the password is too short or the text is empty.
 */
package account

import android.graphics.Color
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import app.brilenor.embitwallet.MainActivity
import app.brilenor.embitwallet.R
import app.brilenor.embitwallet.ui.BackupFragment
import app.transaction.BitcoinProgress
import app.transaction.ResultLiveData
import app.transaction.TransactionData
import app.di.injectResultLiveData
import app.wallet.WalletUtils
import app.wallet.collectFirstKeys
import app.wallet.decryptWalletBackup
import app.wallet.getImportedAddresses
import app.wallet.splitWalletPerKey
import com.google.android.material.snackbar.Snackbar
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import kotlin.LazyThreadSafetyMode
import org.bouncycastle.util.encoders.Base64

/**
 * The view given to the constructor anchors every Snackbar, while the clicked view passed to
 * onClick anchors the popup and is the control disabled on restore.
 */
class WalletImportClickListener(
    private val fragment: BackupFragment,
    private val view: View,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val binding = fragment.binding!!
                // Trimming removes each leading and trailing character at or below a space, so "
                // abc\n" becomes "abc".
                val address = binding.walletInformation.text.toString().trim { it <= ' ' }
                if (fragment.passwordTooShort || address.isEmpty()) {
                    //do nothing
                }
                else {
                    val password = binding.passwordInformation.text.toString()
                    try {
                        // The decoded result is discarded; the call only checks the text, and a
                        // RuntimeException it throws lands in the outer catch as INVALID BASE64.
                        Base64.decode(address)
                        var inputStream: InputStream
                        try {
                            // decryptWalletBackup is given the Base64 text's own bytes, not the
                            // decoded bytes.
                            val barray = address.encodeToByteArray()
                            inputStream = ByteArrayInputStream(barray)
                            // An IOException from decryption is reported as INVALID WALLET by the
                            // inner catch and never reaches the Base64 handler.
                            val wallet = decryptWalletBackup(inputStream, password)
                            val addresses = getImportedAddresses(wallet)
                            // With no imported addresses nothing is shown, not even a message.
                            if (addresses.isNotEmpty()) {
                                val popupWindow = PopupWindow(fragment.context)
                                val listItems = addresses
                                val adapter = ArrayAdapter(
                                    fragment.requireContext(),
                                    R.layout.list_item,
                                    R.id.text1,
                                    listItems
                                )
                                val listView = ListView(fragment.context)
                                listView.setBackgroundColor(Color.WHITE)
                                listView.adapter = adapter
                                listView.onItemClickListener = ItemClickListener(popupWindow, 0)
                                val width = LinearLayout.LayoutParams.MATCH_PARENT
                                val height = LinearLayout.LayoutParams.WRAP_CONTENT
                                popupWindow.isFocusable = true
                                popupWindow.width = width
                                popupWindow.height = height
                                popupWindow.contentView = listView
                                // The popup spans the parent's width, wraps the list's height and
                                // opens just below the clicked view with no offset.
                                popupWindow.showAsDropDown(view, 0, 0)

                            }
                        }
                        catch (e: IOException) {
                            val message = "INVALID WALLET"
                            Snackbar.make(this.view, message, Snackbar.LENGTH_SHORT)
                                .setAction("Action", null).show()
                        }
                    } catch (r: RuntimeException) {
                        val message = "INVALID BASE64"
                        Snackbar.make(this.view, message, Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show()
                    }
                }
                return

            }

            else -> {
                val binding = fragment.binding!!
                val address = binding.walletInformation.text.toString().trim { it <= ' ' }
                if (fragment.passwordTooShort || address.isEmpty()) {
                    //do nothing
                }
                else {
                    val password = binding.passwordInformation.text.toString()
                    try {
                        Base64.decode(address)
                        val inputStream: ByteArrayInputStream
                        try {

                            var barray = address.encodeToByteArray()

                            inputStream = ByteArrayInputStream(barray)
                            val wallet = decryptWalletBackup(inputStream, password)
                            if (wallet.importedKeys.isNotEmpty()) {
                                val oldKeys = collectFirstKeys(fragment.progressViewModel.walletProgress.value!!)
                                // The when compares the key collections by equality, so a backup
                                // holding the same keys as the current wallet's first keys only
                                // shows SAME WALLET and changes nothing.
                                val message = when (wallet.importedKeys) {
                                    oldKeys -> {
                                        "SAME WALLET"
                                    }

                                    else -> {
                                        // Disabling the clicked control blocks further clicks on
                                        // it while the restore goes on; nothing in this listener
                                        // enables it again.
                                        view.isEnabled = false
                                        val walletFileSets =
                                            WalletUtils.createWalletFileSets(wallet.importedKeys.size)
                                        // The file sets are sized by the number of imported keys,
                                        // and the same sets go both into the split and into the
                                        // published progress.
                                        val writeMap = splitWalletPerKey(wallet, walletFileSets)
                                        val address = WalletUtils.getAddressPair()[0]
                                        val addressMap = LinkedHashMap<String, ByteArray>()
                                        val labelMap = HashMap<String, TransactionData>()
                                        // The two empty maps are passed to fillWalletViews and
                                        // then published as they stand afterwards; LinkedHashMap
                                        // keeps addressMap in insertion order.
                                        WalletUtils.fillWalletViews(
                                            writeMap, addressMap, labelMap, address
                                        )
                                        val returnBytes: ByteArray
                                        // The published bytes end up under the fragment's
                                        // password: if the typed password differs, the wallet is
                                        // re-encrypted with fragment.password, which has to be
                                        // non-null here; otherwise the typed Base64 bytes are
                                        // reused unchanged.
                                        if (password != fragment.password) {
                                            val byteOs = ByteArrayOutputStream()
                                            WalletUtils.writeEncryptedWallet(fragment.password!!, wallet, byteOs)
                                            returnBytes = byteOs.toByteArray()
                                        }
                                        else returnBytes = barray
                                        // ResultLiveData is obtained by delegation from the
                                        // fragment's injector at this point, and setting its value
                                        // needs the main thread, where onClick runs.
                                        val progressData: ResultLiveData by fragment.injectResultLiveData()
                                        progressData.value = BitcoinProgress(
                                            walletFileSets,
                                            writeMap,
                                            addressMap,
                                            labelMap,
                                            returnBytes
                                        )
                                        (fragment.requireActivity() as MainActivity).run {
                                            dispatchServiceAction(2)
                                        }
                                        if (fragment.keysArgument == null) "RESTORED WALLET" else "RENEWED WALLET"
                                    }
                                }
                                // SAME WALLET and both restore messages reach this one Snackbar,
                                // anchored on the constructor's view.
                                Snackbar.make(this.view, message, Snackbar.LENGTH_SHORT).setAction("Action", null).show()
                            }
                        }
                        catch (i: IOException) {
                            val message = "INVALID WALLET"
                            Snackbar.make(this.view, message, Snackbar.LENGTH_SHORT)
                                .setAction("Action", null).show()
                        }
                    } catch (r: RuntimeException) {
                        val message = "INVALID BASE64"
                        Snackbar.make(this.view, message, Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show()
                    }
                }
                return

            }
        }
    }
}
