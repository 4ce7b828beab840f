/*
 * Handles a tap on one address row: it looks up the key stored under that row's fingerprint,
 * checks the address against the app's network and, when the address parses, fills and locks the
 * fragment's key, date and address fields. The addresses and titles arrays are parallel and are
 * read at the same position. The lookup runs on the app executor, but onClick blocks on get(), so
 * the UI waits for it. The popup is dismissed on every path.
 */
package account

import android.view.View
import android.widget.PopupWindow
import android.widget.Toast
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.MyApplication.Companion.appContext
import app.brilenor.embitwallet.R
import app.brilenor.embitwallet.ui.BrainFragment
import java.nio.ByteBuffer
import app.uicc.DecodedKey
import org.bitcoinj.core.AddressFormatException
import org.bitcoinj.core.AddressFormatException.WrongNetwork
import org.bitcoinj.core.DumpedPrivateKey
import org.bitcoinj.core.ECKey
import org.bitcoinj.core.LegacyAddress
import org.bitcoinj.core.SegwitAddress
import app.wallet.AppUtils.KeyLookupTask

class AddressClickListener(
    private val addresses: Array<String?>,
    private val position: Int,
    private val titles: Array<ByteArray?>,
    private val fragment: BrainFragment,
    private val adapter: AddressListAdapter,
    private val popupWindow: PopupWindow
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val address = addresses[position]
        // Throws if no fingerprint is stored at this position, since the lookup needs it.
        val fingerprint = titles[position]!!
        var k: DecodedKey? = null
        if ((appContext as MyApplication).connected) {
            val t = KeyLookupTask(fingerprint)
            k = (appContext as MyApplication)
                .executor
                .submit(t).get() as DecodedKey
        }
        if (k != null) {
            fragment.binding!!.radioGroup.check(R.id.radio2)
            val privk = k.privateKey
            val key = ECKey.fromPrivate(privk)
            val wif = key.getPrivateKeyEncoded((appContext as MyApplication).params).toBase58()
            // The first four bytes of creationTime are read big-endian, the ByteBuffer default, as
            // seconds since the epoch.
            val bb = ByteBuffer.wrap(k.creationTime)
            val timeSecs =
                bb.getInt().toLong()
            // All three flags start true. A clean base58 parse clears network only, and a
            // wrong-network error from either format leaves network true. An address that fits
            // neither format clears both network and nonsegwit.
            var network = true
            var legacy = true
            var nonsegwit = true
            // Try the address as base58 first, then as bech32
            try {
                LegacyAddress.fromBase58((appContext as MyApplication).params, address)
                network = false
            } catch (e1: WrongNetwork) { // address belongs to another network
            } catch (e1: AddressFormatException) {
                // Reached only for a format error other than WrongNetwork, which has to be caught
                // first because it subclasses AddressFormatException.
                legacy = false
                try {
                    SegwitAddress.fromBech32((appContext as MyApplication).params, address)
                    fragment.also { it.checked = true }
                    network = false
                } catch (e2: WrongNetwork) { // address belongs to another network
                } catch (e2: AddressFormatException) {
                    network = false
                    nonsegwit = false
                }
            }
            if (network) {
                Toast.makeText(adapter.context, "Wrong network", Toast.LENGTH_SHORT).show()
            } else if (legacy && nonsegwit || !legacy && nonsegwit) {
                // The condition above reduces to nonsegwit, so the fields are filled for a base58
                // or bech32 address of this network, and an unparseable address only dismisses the
                // popup.
                fragment.binding!!.keyInformation.setText(wif)
                // Seconds are turned into milliseconds, so 1600000000 becomes 1600000000000.
                fragment.utcCalendar!!.setTimeInMillis(timeSecs * 1000)
                fragment.binding!!.dateInformation
                    .setText(fragment.dateFormat!!.format(fragment.utcCalendar!!.time))
                fragment.binding!!.addressInformation
                    .setTextIsSelectable(true)
                // With no key listener the address can be selected and copied but not edited.
                fragment.binding!!.addressInformation.keyListener = null
                fragment.binding!!.addressInformation.setText(addresses[position])
                fragment.binding!!.chkPublic.isChecked = true
                fragment.binding!!.chkPublic.isEnabled = false
                fragment.binding!!.addressMakeButton.isEnabled = false
                fragment.binding!!.addressImpsButton.isEnabled = true
                // Clearing the end icon listener leaves that icon with no action.
                fragment.binding!!.dateInputLayout.setEndIconOnClickListener(null)
                fragment.key = DumpedPrivateKey.fromBase58((appContext as MyApplication).params, wif).key
                fragment.key!!.setCreationTimeSeconds(timeSecs)
            }
        }
        popupWindow.dismiss()
    }
}
