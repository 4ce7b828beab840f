/*
 * Performs a send when a TransactionSyncProgress with force 1 arrives, using the wallet at
 * value.position and the form in value.tables. The buttonOk command builds the transaction offline
 * from a wallet loaded from its file, puts it into the list and locks the form. The "send" command
 * broadcasts through the peer group from the in-memory wallet list and resets the form. Any
 * failure is written to the message view of the dialog in tables[3].
 */
package app.wallet.ui

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.R
import app.transaction.BlockChainLiveData
import app.transaction.KeyValueMapLiveData
import app.transaction.MapLiveData
import app.transaction.PeerGroupLiveData
import app.transaction.TransactionItem
import app.transaction.TransactionSyncProgress
import app.transaction.WalletFilesLiveData
import app.transaction.WalletListLiveData
import app.wallet.EcKeyCodec
import app.wallet.createSendRequestFromForm
import app.wallet.createTransactionItem
import app.wallet.findEditTexts
import app.wallet.describeWalletStatus
import app.wallet.setDecimalPickerText
import app.wallet.setFormEnabled
import app.wallet.setRowText
import app.wallet.WalletUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.common.primitives.Bytes
import org.bitcoinj.core.InsufficientMoneyException
import org.bitcoinj.core.Transaction
import org.bitcoinj.wallet.Wallet

class WalletSendObserver(
        val dataProgress: WalletFilesLiveData,
        val walletProgress: WalletListLiveData,
        val blockChainProvider: BlockChainLiveData,
        val peerGroupProvider: PeerGroupLiveData,
        val keysProgress: KeyValueMapLiveData,
        val viewProgress: MapLiveData
) : Observer<TransactionSyncProgress> {
    override fun onChanged(value: TransactionSyncProgress) {
        val tables = value.tables
        if (value.force == 1) {
            if (value.command == MyApplication.appContext.getString(R.string.buttonOk) || value.command == "send") {
                // The btc setting defaults to true when it is unset. It is passed to the form and
                // item helpers and also turns on the shortage-message rewrite below.
                val btc = (MyApplication.appContext as MyApplication).defaultSettings.getBoolean(MyApplication.appContext.getString(R.string.service_btc), true)
                try {
                    val recyclerList: RecyclerView = (tables[1].getChildAt(0) as RecyclerView)
                    val isSend = value.command == MyApplication.appContext.getString(R.string.buttonOk)
                    val walletNumber = value.position
                    val toggleIcons = value.views
                    if (isSend) {
                        setDecimalPickerText(tables)
                        val allFiles = dataProgress.value!!
                        // The wallet comes from the first file of entry walletNumber, not from
                        // walletProgress.
                        val selectedParsed: Wallet = WalletUtils.loadWallet(allFiles[walletNumber][0])
                        val sendResult = selectedParsed.sendCoinsOffline(createSendRequestFromForm(btc, tables, selectedParsed, keysProgress.value!!))
                        setFormEnabled(tables, toggleIcons, false)
                        (toggleIcons[0] as FloatingActionButton).setImageResource(R.drawable.send)
                        (toggleIcons[0] as FloatingActionButton).tag = "send"
                        val seedKeys = ArrayList(keysProgress.value!!.keys)
                        // walletNumber indexes the key set's iteration order, so that order must
                        // match the order of the dataProgress and walletProgress entries.
                        val keys = seedKeys[walletNumber]
                        val mapItems = HashMap<Transaction, TransactionItem>()
                        val walletStructure = viewProgress.value!![keys]!!
                        mapItems.putAll(walletStructure.codes)
                        // The new transaction is added to a copy of the wallet's existing item
                        // map, so walletStructure.codes is left as it was.
                        mapItems.put(sendResult, createTransactionItem(keys, btc, sendResult, selectedParsed, keysProgress.value!!))
                        // bitcoinj's update-time comparator sorts newest first, which is why the
                        // list is later scrolled to position 0.
                        val listItems = ArrayList(mapItems.toSortedMap(Transaction.SORT_TX_BY_UPDATE_TIME).values)
                        setRowText(tables[0], describeWalletStatus(selectedParsed, blockChainProvider.value!!))
                        
                        (recyclerList.adapter as TransactionAdapter).filterItems(listItems, "", false)
                        
                        // After the offline step only the send button stays active: the form was
                        // disabled above, and filterItems was given listEnabled false.
                        toggleIcons[0].setColorFilter(ContextCompat.getColor(MyApplication.appContext, R.color.colorAccent))
                        toggleIcons[0].isClickable = true
                    } else {
                        val selectedWallet = walletProgress.value!![walletNumber]
                        val sendRequest = createSendRequestFromForm(btc, tables, selectedWallet, keysProgress.value!!)
                        // This branch uses the live wallet and the peer group, so the transaction
                        // is broadcast rather than only created.
                        selectedWallet.sendCoins(peerGroupProvider.value!!, sendRequest)
                        
                        // drop the leading 16-byte IV from stored key bytes
                        val seedKeys = ArrayList(keysProgress.value!!.keys)
                        for (i in seedKeys.indices) {
                            var seedValue = keysProgress.value!![seedKeys[i]]!!
                            // An index of 0 means the stored bytes begin with EcKeyCodec.gcmIv.
                            // Values without that prefix are left as they are.
                            if (Bytes.indexOf(seedValue, EcKeyCodec.gcmIv) == 0) {
                                seedValue = seedValue.copyOfRange(16, seedValue.size)
                                keysProgress.value!![seedKeys[i]] = seedValue
                            }
                        }
                        
                        val viewList = findEditTexts(tables)
                        // Clears the first four text fields, so findEditTexts must return at least
                        // four entries.
                        for (i in 0..3) viewList[i]?.setText("")
                        setFormEnabled(tables, toggleIcons, true)
                        (toggleIcons[0] as FloatingActionButton).setImageResource(R.drawable.android_messages)
                        (toggleIcons[0] as FloatingActionButton).tag = "android_messages"
                    }
                    // Runs after either branch succeeds; the close button is inside child 7 of the
                    // dialog table.
                    recyclerList.scrollToPosition(0)
                    (tables[3].getChildAt(7) as LinearLayout).findViewById<Button>(R.id.button_close).performClick()
                } catch (e: Exception) {
                    if (e is InsufficientMoneyException) {
                        // If the exception has no message, the handler returns and leaves the
                        // dialog text unchanged.
                        var shortageGuide: String? = e.message ?: return
                        if (btc) {
                            // Drops the message's last word, cuts back to just after the next
                            // space, then appends the missing amount's raw value and the text
                            // inside contactPhoneLabel's first parentheses. For example, "short by
                            // 0.5 BTC" with a missing value of 50000000 becomes "short by 50000000
                            // " followed by that label text.
                            val fund = shortageGuide!!.substring(0, shortageGuide.lastIndexOf(' '))
                            shortageGuide = fund.substring(0, fund.lastIndexOf(' ') + 1) + e.missing?.value + ' ' + MyApplication.appContext.getString(R.string.contactPhoneLabel).substring(MyApplication.appContext.getString(R.string.contactPhoneLabel).indexOf('(', 0) + 1, MyApplication.appContext.getString(R.string.contactPhoneLabel).indexOf(')', 0))
                        }
                        (tables[3].getChildAt(6) as TextView).text = shortageGuide
                    } else {
                        val popError = tables[3]
                        val errorGuide = (popError.getChildAt(6) as TextView)
                        // Other errors show their message, or the exception's own string when the
                        // message is null.
                        errorGuide.text = if (e.message != null) "" + e.message else "" + e
                    }
                }
            }
        }
    }
}
