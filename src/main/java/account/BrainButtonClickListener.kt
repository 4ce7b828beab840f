/*
 * Handles the clicks of the brain-key screen, with the constructor's mode choosing the action.
 * Mode 0 fetches stored keys through the app's executor and lists their addresses in a popup. Mode
 * 1 derives a key from a passphrase, or parses a pasted private key, and shows its address. Mode 2
 * adds that key as a wallet and opens the backup screen with the serialized wallets, and any other
 * mode opens a date picker. All state lives on the BrainFragment target, so mode 2 acts only after
 * mode 1 has stored target.key, and mode 1 needs target.utcCalendar to be non-null.
 */
package account

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.Toast
import androidx.navigation.fragment.NavHostFragment
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.R
import app.brilenor.embitwallet.ui.BrainFragment
import app.uicc.DecodedKey
import app.wallet.AppUtils
import app.wallet.WalletUtils
import app.wallet.addWalletFromKey
import com.google.android.material.datepicker.MaterialDatePicker
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Arrays
import org.bitcoinj.core.AddressFormatException
import org.bitcoinj.core.DumpedPrivateKey
import org.bitcoinj.core.ECKey
import org.bitcoinj.core.LegacyAddress
import org.bitcoinj.core.SegwitAddress
import org.bitcoinj.wallet.Wallet

class BrainButtonClickListener(private val target: BrainFragment, private val mode: Int) : View.OnClickListener {

    override fun onClick(v: View) {

        when (mode) {
            0 -> {
                // pendingId guards against a second popup: it is raised before the blocking
                // lookup, and any click while it is non-zero does nothing.
                if (target.pendingId == 0) {
                    target.pendingId++
                    val decodedKeyList: List<DecodedKey>? = if ((MyApplication.appContext as MyApplication).connected) {
                        // The key list task runs only when the app reports a connection, and get()
                        // blocks this click handler until the executor returns the list; without a
                        // connection the list is null.
                        val task = AppUtils.KeyListTask()
                        (MyApplication.appContext as MyApplication).executor.submit(task).get()
                    } else
                        null
                    if (decodedKeyList != null && decodedKeyList.isNotEmpty()) {
                        val rawKeyList = arrayOfNulls<ByteArray>(decodedKeyList.size)
                        val addressList = arrayOfNulls<String>(decodedKeyList.size)
                        for (i in decodedKeyList.indices) {
                            val rawKey = decodedKeyList[i].bytes
                            // the first byte marks a segwit address, the rest is the hash
                            val type = rawKey[0].toInt()
                            // For a 21-byte raw key, byte 0 is the type and the remaining 20 bytes
                            // form the hash.
                            val hash = rawKey.copyOfRange(1, rawKey.size)
                            // Any non-zero type byte gives a segwit address and only 0 gives a
                            // legacy one, both for the app's network parameters.
                            addressList[i] = if (type != 0) {
                                SegwitAddress.fromHash((MyApplication.appContext as MyApplication).params, hash).toString()
                            } else {
                                LegacyAddress.fromPubKeyHash((MyApplication.appContext as MyApplication).params, hash).toString()
                            }
                            // The raw key is kept whole, type byte included, at the same index as
                            // its address so the adapter can pair them.
                            rawKeyList[i] = rawKey
                        }
                        val popupWindow = PopupWindow(target.context)
                        val adapter = AddressListAdapter(addressList, rawKeyList, target, popupWindow, target.requireContext())
                        val list = ListView(target.context)
                        list.setBackgroundColor(Color.WHITE)
                        list.adapter = adapter
                        // The focusable popup receives input for its list, spans the full width,
                        // is as tall as its content and is anchored under the clicked view.
                        popupWindow.isFocusable = true
                        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
                        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        popupWindow.contentView = list
                        popupWindow.setOnDismissListener(PopupDismissListener(target))
                        popupWindow.showAsDropDown(v, 0, 0)
                    } else {
                        // No popup, so no dismiss resets it.
                        target.pendingId = 0
                    }
                }
            }
            1 -> {
                // hide the soft keyboard
                val view = target.view
                if (view != null) {
                    val activity = target.activity
                    if (activity != null) {
                        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        if (inputMethodManager.isActive)
                            inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)
                    }
                }
                // In landscape the field to select comes from the checked radio button; in
                // portrait the clicked view's id is passed on instead.
                if (target.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (target.binding!!.radio1.isChecked) {
                        target.selectMode(R.id.brainInformation, true)
                    } else if (target.binding!!.radio2.isChecked) {
                        target.selectMode(R.id.keyInformation, true)
                    }
                } else {
                    target.selectMode(v.id, true)
                }
                try {
                    // Radio 1 means passphrase and radio 2 means pasted private key; with neither
                    // checked the address stays null and the form is unchanged.
                    val address = if (target.binding!!.radio1.isChecked) {
                        val brain = target.binding!!.brainInformation.text.toString()
                        if (brain.isNotEmpty()) {
                            val digest = MessageDigest.getInstance("SHA-256")
                            // The SHA-256 digest of the passphrase's UTF-8 bytes is used directly
                            // as the 32-byte private key, so the same passphrase always yields the
                            // same key.
                            val privateKey = digest.digest(brain.toByteArray(Charset.forName("UTF-8")))
                            // The compression checkbox sets the public key form, which changes the
                            // pubkey hash and so the address derived from the same passphrase.
                            target.key = ECKey.fromPrivate(privateKey, target.binding!!.chkPublic.isChecked)
                            // The creation time is the calendar time in whole seconds, for example
                            // 86,400,500 ms becomes 86,400 s.
                            target.key!!.creationTimeSeconds = target.utcCalendar!!.timeInMillis / 1000
                            // Writes the key back in Base58 so the key field matches the
                            // passphrase result.
                            target.binding!!.keyInformation.setText(target.key!!.getPrivateKeyEncoded((MyApplication.appContext as MyApplication).params).toBase58())
                            // Both branches produce a legacy address from the pubkey hash,
                            // whatever the key's compression.
                            LegacyAddress.fromPubKeyHash((MyApplication.appContext as MyApplication).params, target.key!!.pubKeyHash)
                        } else {
                            Toast.makeText(target.context, "Empty ${target.getString(R.string.brainLabel)}", Toast.LENGTH_SHORT).show()
                            null
                        }
                    } else if (target.binding!!.radio2.isChecked) {
                        val input = target.binding!!.keyInformation.text.toString()
                        if (input.isNotEmpty()) {
                            try {
                                target.key = DumpedPrivateKey.fromBase58((MyApplication.appContext as MyApplication).params, input).key
                                // The checkbox follows the parsed key rather than the user.
                                target.binding!!.chkPublic.isChecked = target.key!!.isCompressed
                                target.key!!.creationTimeSeconds = target.utcCalendar!!.timeInMillis / 1000
                                LegacyAddress.fromPubKeyHash((MyApplication.appContext as MyApplication).params, target.key!!.pubKeyHash)
                            } catch (e: AddressFormatException.WrongNetwork) {
                                Toast.makeText(target.context, "Wrong network", Toast.LENGTH_SHORT).show()
                                null
                            } catch (e: AddressFormatException) {
                                Toast.makeText(target.context, "Invalid key", Toast.LENGTH_SHORT).show()
                                null
                            }
                        } else {
                            Toast.makeText(target.context, "Empty ${target.getString(R.string.keyLabel)}", Toast.LENGTH_SHORT).show()
                            null
                        }
                    } else
                        null
                    // On success the form is locked: the address becomes selectable but not
                    // editable, the date icon stops responding, compression and the make button
                    // are disabled, and the import button is enabled.
                    if (address != null) {
                        target.binding!!.addressInformation.setTextIsSelectable(true)
                        target.binding!!.addressInformation.keyListener = null
                        target.binding!!.addressInformation.setText(address.toString())
                        target.binding!!.dateInputLayout.setEndIconOnClickListener(null)
                        target.binding!!.chkPublic.isEnabled = false
                        target.binding!!.addressMakeButton.isEnabled = false
                        target.binding!!.addressImpsButton.isEnabled = true
                    }
                } catch (e: Exception) {
                }
            }
            2 -> {
                if (target.key != null) {
                    // Works on a copy of the current wallet list, which must be non-null.
                    val wallets = ArrayList<Wallet>(target.walletState.walletProgress.value!!)
                    // nothing to do if a wallet for this key already exists
                    for (wallet in wallets) {
                        // A wallet matches by the pubkey hash of its first imported key; a match
                        // returns before anything is added, written or navigated.
                        if (Arrays.equals(wallet.importedKeys[0].pubKeyHash, target.key!!.pubKeyHash))
                            return
                    }
                    // target.checked applies to this one wallet creation and is then cleared.
                    addWalletFromKey(wallets, null, target.key!!, target.checked)
                    target.checked = false
                    // All wallets, the new one included, are written with the stored password,
                    // which must be set, and the bytes go to the backup screen as a UTF-8 string
                    // under the key "keys".
                    val stream = ByteArrayOutputStream()
                    val password = WalletUtils.password!!
                    WalletUtils.writeWallets(password, wallets, stream)
                    val string = stream.toByteArray().toString(Charsets.UTF_8)
                    val bundle = Bundle()
                    bundle.putString("keys", string)
                    try {
                        NavHostFragment.findNavController(target).navigate(R.id.action_BrainFragment_to_BackupFragment, bundle)
                    } catch (e: IllegalArgumentException) {
                    }
                }
            }
            else -> {
                // The picker's confirmed choice goes to a DatePickerListener for this fragment.
                val builder = MaterialDatePicker.Builder.datePicker()
                val picker = builder.build()
                picker.addOnPositiveButtonClickListener(DatePickerListener(target))
                picker.show(target.requireActivity().supportFragmentManager, picker.toString())
            }
        }
    }
}
