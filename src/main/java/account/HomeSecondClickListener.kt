/*
 * Handles clicks on the second home screen, picking the behaviour from the type given at
 * construction and, within a type, from the clicked view's tag. Type 1 either collects
 * counterparty addresses from the fragment's transactions and navigates to the contact screen with
 * them, or refreshes transactions. Type 2 clears a dialog text field and closes the bottom sheet.
 * Type 0 either checks the search input as a legacy or Segwit address for the app's network
 * parameters, or forwards the view's tag as a command to the main activity. Every other type
 * forwards a button's label the same way, and all state is read from or written to the fragment
 * passed in.
 */
package account

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import app.brilenor.embitwallet.MainActivity
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.R
import app.brilenor.embitwallet.ui.HomeSecondFragment
import app.transaction.CoinEntry
import app.wallet.ui.ActionClickListener
import org.bitcoinj.core.AddressFormatException
import org.bitcoinj.core.LegacyAddress
import org.bitcoinj.core.SegwitAddress

/**
 * The type selects the branch in onClick, so one class serves several views. Only 0, 1 and 2 have
 * their own branches, and every other value is handled as a Button click.
 */
class HomeSecondClickListener(val fragment: HomeSecondFragment, val type:Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
        1 -> {
            if (view?.tag == "account_box_outline") {
                //open contacts
                val walletBalances = fragment.progressViewModel.walletProgress.value!!
                val addrKeys = fragment.progressViewModel.keysProgress.value!!
                val keysList = addrKeys.keys.toList()
                val addressList = mutableListOf<String>()
                // One key is taken per wallet balance entry, in the map's iteration order, so with
                // 3 balances only the first 3 keys become the wallet's own addresses.
                for (token in walletBalances.indices) {
                    val key = keysList[token]
                    addressList.add(key)
                }
                // filter addresses that are not one of the own wallet addresses
                val addressSet = fragment.transactions.mapTo(LinkedHashSet()) { transaction ->
                    transaction.address
                }
                // The LinkedHashSet above drops duplicate transaction addresses while keeping the
                // order they were first seen in. Each remaining address that is not in addressList
                // becomes a CoinEntry carrying only its key.
                val addresses = arrayListOf<CoinEntry>()

                addressSet.forEach { address ->
                    if (!addressList.contains(address)) {
                        addresses.add(CoinEntry().apply {
                            key = address
                        })
                    }
                }
                // Navigation happens only when at least one foreign address exists. If every
                // transaction address belongs to the wallet, the click does nothing.
                if (addresses.isNotEmpty() && fragment.transactions.isNotEmpty()) {
                    val bundle = Bundle()
                    bundle.putParcelableArrayList("addresses", addresses)
                    // The header text is found by position: the second child of topLayout must be
                    // a LinearLayout whose second child is a TextView, or the casts throw.
                    val header =
                        fragment.binding!!.topLayout.getChildAt(1) as LinearLayout
                    val headerTxt = header.getChildAt(1) as TextView
                    bundle.putString("header", headerTxt.text.toString())
                    // The full transaction list is passed as a serializable array under "filters",
                    // next to the derived addresses and the header.
                    bundle.putSerializable("filters", fragment.transactions.toTypedArray())
                    try {
                        fragment.findNavController()
                            .navigate(R.id.action_HomeSecondFragment_to_ContactFragment, bundle)
                    } catch (iae: IllegalArgumentException) {
                    }
                }
            } else {
                fragment.refreshTransactions("",false)
            }
        }

        2 -> {
            // The seventh child of the dialog's button container is cast to a TextView and cleared
            // before the bottom sheet is dismissed.
            val textView = fragment.bindingDialog.buttonContainer.getChildAt(6) as TextView
            textView.text = ""
            fragment.bottomSheetDialog.dismiss()
        }
        0 -> {
            if (view?.tag == "android_messages") {
                val searchInput = fragment.binding!!.searchInput.text.toString().trim()
                // All three flags start true and each parse outcome below overwrites them.
                // Afterwards exactly one case holds: wrong network, valid (legacy or Segwit), or
                // invalid.
                var isWrongNetwork = true
                var isInvalid = true
                var isSegwit = true
                try {
                    // Base58 legacy parsing is tried first. WrongNetwork is caught before its
                    // parent type, so a well-formed address for other params is told apart from a
                    // malformed string, and only the latter falls through to Bech32 parsing.
                    LegacyAddress.fromBase58((MyApplication.appContext as MyApplication).params, searchInput)
                    isWrongNetwork = false
                    isInvalid = false
                    isSegwit = false
                } catch (wne: AddressFormatException.WrongNetwork) {
                    isWrongNetwork = true
                    isInvalid = false
                    isSegwit = false
                } catch (e: AddressFormatException) {
                    try {
                        SegwitAddress.fromBech32((MyApplication.appContext as MyApplication).params, searchInput)
                        isWrongNetwork = false
                        isInvalid = false
                        isSegwit = true
                    } catch (wne: AddressFormatException.WrongNetwork) {
                        isWrongNetwork = true
                        isInvalid = false
                    } catch (e: AddressFormatException) {
                        isWrongNetwork = false
                        isInvalid = true
                    }
                }
                val context = fragment.context
                when {
                    isWrongNetwork -> {
                        Toast.makeText(
                            context,
                            "Wrong network",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    (!isSegwit && !isInvalid || isSegwit && !isInvalid) -> {
                        // The condition above reduces to !isInvalid and is reached only after the
                        // network check has passed. The address is displayed, and the dialog's end
                        // icon gets an ActionClickListener of type 2 bound to the same input.
                        fragment.updateAddressDisplay(searchInput)
                        fragment.bindingDialog.inputLayout.setEndIconOnClickListener(
                            ActionClickListener(
                                2,
                                fragment,
                                searchInput
                            )
                        )
                    }
                    else -> {
                        // This branch is reached when both parsers rejected the text. Because the
                        // input was trimmed, whitespace-only text also gets the empty message.
                        Toast.makeText(
                            context,
                            if (searchInput.isEmpty()) "Empty address" else "Invalid address",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } else {
                // Other type-0 views send their tag, together with the fragment's position, tables
                // and views, to MainActivity.postCommand. The view must be non-null here.
                val tag = view!!.tag.toString()
                val home = fragment.requireActivity() as MainActivity
                home.postCommand(tag, fragment.position, fragment.tables, fragment.views)
            }
        }
        else -> {
            // For any unlisted type, the view must be a Button, and its label is used as the
            // command.
            val tag = (view as Button).text.toString()
            val home = fragment.requireActivity() as MainActivity
            home.postCommand(tag, fragment.position, fragment.tables, fragment.views)
        }
        }
    }
}
