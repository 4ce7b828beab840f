/*
 * Clears the view model's address list, then, on the IO dispatcher, copies the bundle's
 * "addresses" entries into a new list and loads wallet labels for it, and publishes that list once
 * the IO block returns.
 */
package app.user.db

import android.os.Bundle
import app.transaction.CoinEntry
import app.wallet.loadWalletLabels
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AddressLoader(val viewModel: AddressViewModel, val args: Bundle) {
    suspend fun load()
    {
        val addresseList = arrayListOf<CoinEntry>()
        viewModel.addresses.value = arrayListOf()

        val wallets = withContext(Dispatchers.IO) {
                val adds= args.getParcelableArrayList<CoinEntry>("addresses")
                // With no "addresses" entry in the bundle, the empty list is published and no
                // labels are loaded.
                adds?.let {
                    for(address in adds)
                        addresseList.add(address)
                    loadWalletLabels(viewModel, addresseList)
                }
            addresseList
        }
        viewModel.addresses.value = wallets
    }
}
