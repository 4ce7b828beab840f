/*
 * Handles the sign and verify buttons of a ToolsFragment, reading and writing its binding fields.
 * Both branches first hide the soft keyboard and update the fragment's input visibility. Signing
 * looks up the wallet key for the entered address and writes the message signature into the
 * signature field. Verifying recovers a public key from the message and signature, builds an
 * address of the entered address's kind from it and shows it. The result label reads OK only when
 * that address equals the entered one.
 */
package account

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.R
import app.brilenor.embitwallet.ui.ToolsFragment
import app.wallet.findKeyForAddress
import java.security.SignatureException
import org.bitcoinj.core.Address
import org.bitcoinj.core.AddressFormatException
import org.bitcoinj.core.AddressFormatException.WrongNetwork
import org.bitcoinj.core.ECKey
import org.bitcoinj.core.LegacyAddress
import org.bitcoinj.core.SegwitAddress
import org.bitcoinj.script.Script

/**
 * action picks the branch: 0 signs, and every other value verifies.
 */
class ToolsClickListener(private val fragment: ToolsFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(button: View?) {
        when (action) {
            // sign message
            0 -> {
                // Hide the soft keyboard
                val view = fragment.view

                // The keyboard is hidden only when both the fragment's view and its activity
                // exist; otherwise this step is skipped.
                view?.let { v ->
                    val activity = fragment.activity
                    if (activity != null) {
                        val inputManager = activity.getSystemService(
                                Context.INPUT_METHOD_SERVICE
                        ) as InputMethodManager

                        if (inputManager.isActive) {
                            inputManager.hideSoftInputFromWindow(
                                    v.windowToken,
                                    0
                            )
                        }
                    }
                }
                // In landscape the message field's id is passed whatever was clicked; in portrait
                // the clicked view's id is used, so button must be non-null there.
                fragment.updateInputVisibility(
                    if (fragment.resources.configuration.orientation ==
                        Configuration.ORIENTATION_LANDSCAPE
                    ) R.id.messageInformation else button!!.id, true
                )

                try {
                    // The predicate drops every character up to and including space from both
                    // ends, as Java's String.trim does.
                    var address = fragment.binding!!.autoCompleteAddress.text.toString().trim { it <= ' ' }
                    val message = fragment.binding!!.messageInformation.text.toString()
                    // The signature field is cleared first, so a failed attempt leaves it empty.
                    fragment.binding!!.signatureInformation.setText("")
                    var error = 0

                    // Address is checked before message, so when both are empty the toast names
                    // the address label.
                    if (address.isEmpty() || message.isEmpty()) {
                        error = if (address.isEmpty()) {
                            R.string.targetAddressLabel
                        } else {
                            R.string.messageLabel
                        }
                    }
                    // Every path inside ends in break, so the body runs at most once and acts as
                    // an if with early exits.
                    while (address.isNotEmpty() && message.isNotEmpty()) {
                        try {
                            // The address is parsed against the app's network params; WrongNetwork
                            // is caught ahead of AddressFormatException because it is its
                            // subclass. Other exceptions, such as a null wallet value, reach the
                            // outer catch.
                            val targetAddress: Address =
                                Address.fromString((MyApplication.appContext as MyApplication).params, address)
                            //now search for key
                            val key =
                                findKeyForAddress(fragment.progressViewModel.walletProgress.value!!, targetAddress)
                            // A null key means the wallet holds no key for this address.
                            if (key != null) {
                                //sign here..
                                val signed = key.signMessage(message)
                                // bitcoinj's signMessage returns the signature as a Base64 string.
                                fragment.binding!!.signatureInformation.setText(signed)
                                break
                            }
                            Toast.makeText(fragment.context, "Invalid key", Toast.LENGTH_SHORT).show()
                            break
                        } catch (e: WrongNetwork) {
                            Toast.makeText(fragment.context, "Wrong network", Toast.LENGTH_SHORT).show()
                            break
                        } catch (e: AddressFormatException) {
                            Toast.makeText(fragment.context, "Invalid address", Toast.LENGTH_SHORT).show()
                            break
                        }
                    }
                    // Reached only when the loop was skipped because a field was empty.
                    if (error != 0) {
                        Toast.makeText(fragment.context, "Empty " + fragment.getString(error), Toast.LENGTH_SHORT).show()
                    }
                    // Verification outputs are cleared so an older verify result is not shown
                    // beside a new signature.
                    fragment.binding!!.addressInformation.setText("")
                    fragment.binding!!.addressVeryLabel.text=""
                } catch (e: Exception) {
                    // Falls back to the exception's string form when it carries no message.
                    Toast.makeText(fragment.context, e.message ?: e.toString(), Toast.LENGTH_SHORT).show()
                }
            }

            // verify message
            else -> {

                // Hide the soft keyboard
                val view = fragment.view

                view?.let { v ->
                    val activity = fragment.activity
                    if (activity != null) {
                        val inputManager = activity.getSystemService(
                                Context.INPUT_METHOD_SERVICE
                        ) as InputMethodManager

                        if (inputManager.isActive) {
                            inputManager.hideSoftInputFromWindow(
                                    v.windowToken,
                                    0
                            )
                        }
                    }
                }
                fragment.updateInputVisibility(
                    if (fragment.resources.configuration.orientation ==
                        Configuration.ORIENTATION_LANDSCAPE
                    ) R.id.messageInformation else button!!.id, true
                )
                // Any exception not caught by the inner handlers is swallowed here without a
                // toast.
                try {
                    val address = fragment.binding!!.autoCompleteAddress.text.toString().trim { it <= ' ' }
                    val message = fragment.binding!!.messageInformation.text.toString()
                    val signature = fragment.binding!!.signatureInformation.text.toString().trim { it <= ' ' }
                    var error = 0
                    // Cleared up front so the empty-input path leaves it blank.
                    fragment.binding!!.addressInformation.setText("")
                    // Stays false on any error or mismatch, which blanks the result label.
                    var title = false

                    if (address.isNotEmpty() && message.isNotEmpty() && signature.isNotEmpty()) {
                        var verifiedAddress = ""
                        try {
                            // Recovers the signer's public key from the message and Base64
                            // signature; a malformed signature raises SignatureException.
                            val key = ECKey.signedMessageToKey(message, signature)
                            var targetAddress: Address
                            val params = (MyApplication.appContext as MyApplication).params
                            targetAddress = Address.fromString(params, address)
                            // The recovered key is turned into an address of the entered address's
                            // form: P2WPKH gives a native SegWit address from the key hash, and
                            // any other script type gives a legacy pay-to-pubkey-hash address.
                            val keyAddress =
                                when (targetAddress.outputScriptType) {
                                    Script.ScriptType.P2WPKH // Native SegWit
                                    -> SegwitAddress.fromHash(
                                        (MyApplication.appContext as MyApplication).params,
                                        key.pubKeyHash
                                    )

                                    else               // Legacy
                                    -> LegacyAddress.fromPubKeyHash((MyApplication.appContext as MyApplication).params, key.pubKeyHash)
                                }
                            // Assigned before the comparison, so the recovered address is shown
                            // even when it does not match.
                            verifiedAddress = keyAddress.toString()
                            val keyAddressHash: Address
                            keyAddressHash = keyAddress
                            val validSignature =  (targetAddress == keyAddressHash)
                            title = validSignature
                        } catch (e: WrongNetwork) {
                            Toast.makeText(fragment.context, "Wrong network", Toast.LENGTH_SHORT).show()
                        } catch (e: AddressFormatException) {
                            Toast.makeText(fragment.context, "Invalid address", Toast.LENGTH_SHORT).show()
                        } catch (e: SignatureException) {
                            Toast.makeText(fragment.context, "Invalid signature", Toast.LENGTH_SHORT).show()
                        }
                        // verifiedAddress stays empty when any exception was caught, which blanks the
                        // field.
                        fragment.binding!!.addressInformation.setText(verifiedAddress)
                    } else {
                        // Checks run in the order address, message, signature; for example, with
                        // an address present and an empty message, the toast names the message
                        // label.
                        error = if (address.isEmpty()) {
                            R.string.targetAddressLabel
                        } else if (message.isEmpty()) {
                            R.string.messageLabel
                        } else {
                            R.string.signatureLabel
                        }
                    }
                    if (error != 0) {
                        Toast.makeText(fragment.context, "Empty " + fragment.getString(error), Toast.LENGTH_SHORT).show()
                    }
                    // OK is shown only when the recovered address equals the entered one.
                    if(title) {
                        fragment.binding!!.addressVeryLabel.text = fragment.getString(android.R.string.ok)
                    } else {
                        fragment.binding!!.addressVeryLabel.text = ""
                    }
                } catch(e: Exception) {
                }


            }
        }
    }
}
