/*
 * Loads the wallet's coin entries off the main thread and shows them in the expandable card.
 * update runs ContactLoader on the IO dispatcher, then, back in the calling context, sums the
 * coins into a balance, sets the card's value and label, and hands the list to the CoinAdapter.
 * The steps after withContext touch views, so update has to be called from a coroutine running on
 * the main thread.
 */
package account

import app.brilenor.embitwallet.R
import app.wallet.ui.CoinAdapter
import app.databinding.ExpandableListBinding
import app.transaction.CoinEntry
import app.wallet.createWalletItems
import app.wallet.formatCoin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.bitcoinj.core.Coin

class ContactListUpdater(
    private val fragment: AccountFragment,
    private val updated: Boolean,
    private val holder: ExpandableListBinding,
) {

    class ContactLoader(private val fragment: AccountFragment) {
        fun load(): ArrayList<CoinEntry>? {
            var ret: ArrayList<CoinEntry>? = null

            // Missing progress data leaves the list null
            try {
                val model = fragment.addressViewModel
                // Each !! throws NullPointerException while its progress value is still unset, and
                // the catch below turns that into a null result.
                val noWallet = fragment.progressViewModel.walletProgress.value!!
                val networkBackup = fragment.progressViewModel.keysProgress.value!!
                ret = createWalletItems(model, noWallet, networkBackup)
            } catch (e: NullPointerException) {
            }

            return ret
        }
    }

    suspend fun update() {
        val items = withContext(Dispatchers.IO) { ContactLoader(fragment).load() }

        if (items != null) {
            if (items.isNotEmpty()) {
                var label = fragment.getString(R.string.normalLabel)
                if (!updated) {
                    label += " (not updated)"
                }
                var balance = Coin.ZERO
                // Summing starts from Coin.ZERO, so entries of 0.1 and 0.25 BTC give a card value
                // of the formatted 0.35 BTC.
                for (c in items) {
                    balance = balance.add(c.coin)
                }
                // A zero balance is shown too, so the card never keeps an earlier value.
                val balanceString = formatCoin(
                    fragment.serviceBtcEnabled,
                    balance,
                    true
                )
                fragment.binding!!.expandableCard.setValue(balanceString)
                fragment.binding!!.expandableCard.setLabel(label)
                (holder.itemList.adapter as CoinAdapter).apply {
                    this@apply.items = items
                    notifyDataSetChanged()
                }
            }

            (holder.itemList.adapter as CoinAdapter).apply {
                this@apply.items = items
                notifyDataSetChanged()
            }
        }
    }
}
