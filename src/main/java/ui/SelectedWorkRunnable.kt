/*
 * A Runnable that branches on an integer type into one of two jobs. For type 2 it shows a
 * BitcoinTicker's price on a NotificationActivity card and in that product's edit texts. For any
 * other type it finds the wallet that matches a contact address and sends that wallet's key data
 * to the application's uicc through a series of transmit calls. The arguments arrive untyped and
 * are cast at the start of each branch, so a caller must pass the types that branch expects or run
 * throws.
 */
package ui

import android.widget.EditText
import android.widget.Toast
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.R
import app.brilenor.embitwallet.graph.NotificationActivity
import app.brilenor.embitwallet.model.BitcoinTicker
import java.nio.ByteBuffer
import org.bitcoinj.core.Address
import org.bitcoinj.core.AddressFormatException
import org.bitcoinj.params.MainNetParams
import org.bitcoinj.params.TestNet3Params
import org.bitcoinj.wallet.Wallet
import app.wallet.WalletUtils

// Runs the work selected by [type]; the other values are that work's arguments.
class SelectedWorkRunnable(val first: Any?, val type: Int, val second: Any?, val third: Any?) : Runnable {
    override fun run() {
        when (type) {
            2 -> {
                // These casts smart-cast the values for the rest of the branch. A null price skips
                // every update, while a null second or third throws because those casts are to
                // non-null types.
                first as Double?
                second as BitcoinTicker
                third as NotificationActivity
                if (first != null) {
                    val price = first.toDouble()
                    val productId = second.productId
                    // The pattern is set on the activity's shared formatter, so it applies to
                    // every format call below. Only tickers[3] gets five decimals: 0.123456 prints
                    // as 0.12346, and as 0.12 for any other product.
                    third.decimalFormat.applyPattern(
                        if (productId == third.tickers[3]) "0.00000" else "0.00"
                    )
                    // The product id must have at least seven characters. For example, BTC-USD at
                    // price 123.45 gives "1 BTC: 123.45 USD", while a shorter id throws.
                    val value = "1 ${productId?.substring(0, 3)}: ${
                        third.decimalFormat.format(price)
                    } ${
                        productId?.substring(4, 7)
                    }"
                    // A field the message lacks leaves its edit text empty.
                    val open = second.open24h?.toDouble()?.let { third.decimalFormat.format(it) }
                    val low = second.low24h?.toDouble()?.let { third.decimalFormat.format(it) }
                    val high = second.high24h?.toDouble()?.let { third.decimalFormat.format(it) }
                    val bid = second.bestBid?.toDouble()?.let { third.decimalFormat.format(it) }
                    val ask = second.bestAsk?.toDouble()?.let { third.decimalFormat.format(it) }
                    // Ticker order differs from card order, so tickers[3] goes to firstCard and
                    // tickers[0] goes to fourthCard. A product matching no ticker updates no card,
                    // but its edit texts are still filled if inputs holds it.
                    if (productId == third.tickers[0]) {
                        third.binding.contentBinding.fourthCard.setValue(value)
                    } else if (productId == third.tickers[1]) {
                        third.binding.contentBinding.secondCard.setValue(value)
                    } else if (productId == third.tickers[2]) {
                        third.binding.contentBinding.thirdCard.setValue(value)
                    } else if (productId == third.tickers[3]) {
                        third.binding.contentBinding.firstCard.setValue(value)
                    }
                    (third.inputs[productId]?.get(R.id.openEditText) as EditText?)?.setText(open)
                    (third.inputs[productId]?.get(R.id.volumeEditText) as EditText?)?.setText(second.volume24h)
                    (third.inputs[productId]?.get(R.id.lowEditText) as EditText?)?.setText(low)
                    (third.inputs[productId]?.get(R.id.highEditText) as EditText?)?.setText(high)
                    (third.inputs[productId]?.get(R.id.bidEditText) as EditText?)?.setText(bid)
                    (third.inputs[productId]?.get(R.id.askEditText) as EditText?)?.setText(ask)
                    (third.inputs[productId]?.get(R.id.sideEditText) as EditText?)?.setText(second.side)
                    (third.inputs[productId]?.get(R.id.timeEditText) as EditText?)?.setText(second.time)
                    (third.inputs[productId]?.get(R.id.sizeEditText) as EditText?)?.setText(second.lastSize)
                }
            }
            else -> {
                // Every type other than 2 takes this path.
                val addressList = first as ArrayList<String>
                val contact = second as String
                val walletList = third as ArrayList<Wallet>
                // The first transmit has an empty payload. If it succeeds and its first data byte
                // is 1, a second transmit must also succeed before the key is sent.
                val uiccResponse1 = (MyApplication.appContext as MyApplication).uicc.transmit(
                    byteArrayOf(), 0, 0, 0x40)
                if (uiccResponse1.isSuccess) {
                    if (uiccResponse1.data[0].toInt() == 1) {
                        val uiccResponse2 = (MyApplication.appContext as MyApplication).uicc.transmit(
                            byteArrayOf(2), 0, 0, 0x41)
                        if (!uiccResponse2.isSuccess) {
                            return
                        }
                    }
                    // The wallet is looked up by the contact's position in addressList, so
                    // addressList and walletList must be parallel. A missing contact gives index
                    // -1, and the lookup throws.
                    val walletIndex = addressList.indexOf(contact)
                    val wallet = walletList[walletIndex]
                    val privateKey = wallet.importedKeys[0]
                    // compareTo(false) turns the first wallet flag into 1 for true and 0 for
                    // false.
                    val compressed = WalletUtils.getWalletFlags(wallet).get(0).compareTo(false).toByte()
                    var payee: Address?
                    try {
                        // The address is parsed first under the app's network, then under the
                        // other of MainNet and TestNet3. If both parses fail, payee is null and
                        // the !! below throws.
                        payee = Address.fromString((MyApplication.appContext as MyApplication).params, contact)
                    } catch (e: AddressFormatException) {
                        try {
                            payee = Address.fromString(if ((MyApplication.appContext as MyApplication).params is TestNet3Params) MainNetParams.get() else TestNet3Params.get(), contact)
                        } catch (e: AddressFormatException) {
                            payee = null
                        }
                    }
                    val payeeHash = payee!!.hash
                    // The 21 bytes hold one flag byte followed by a 20-byte hash, and a longer
                    // hash overflows the buffer.
                    val addressVersionHash = ByteBuffer.allocate(21).put(compressed).put(payeeHash).array()
                    // ByteBuffer writes big-endian by default, so the creation seconds become four
                    // bytes with the most significant byte first.
                    val creationTime = ByteBuffer.allocate(4).putInt(privateKey.creationTimeSeconds.toInt()).array()
                    val keyBytes = privateKey.privKeyBytes
                    // Tag, length and value for the address hash, the creation time and the private key
                    val uiccResponse = (MyApplication.appContext as MyApplication).uicc.transmit(
                        byteArrayOf(0xF1.toByte(),
                            addressVersionHash.size.toByte(), *addressVersionHash,
                            0xF2.toByte(), creationTime.size.toByte(), *creationTime,
                            0xF3.toByte(), keyBytes.size.toByte(), *keyBytes), 0, 0, 0x30)
                    // The toast appears only when every transmit succeeded, and a failure at any
                    // earlier step ends run without a message.
                    if (uiccResponse.isSuccess) {
                        (MyApplication.appContext as MyApplication).currentActivity!!
                            .runOnUiThread { Toast.makeText(MyApplication.appContext, contact, Toast.LENGTH_SHORT).show() }
                    }
                }
            }
        }
    }
}
