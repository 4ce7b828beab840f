/*
 * Feeds a RecyclerView of wallet tiles from three lists: items drives the rows, while wallets and
 * labels go to each row's long-click listener. updateDataSet does not fill items itself; it hands
 * the wallets and their matching keys to LoadAddressesTask in a coroutine tied to the fragment's
 * view lifecycle. Each bound row shows its CodeAddress bitmap and address, or an address-type
 * label when the address is empty.
 */
package app.wallet.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.brilenor.embitwallet.R
import account.HomeTilesFragment
import account.LoadAddressesTask
import app.di.ByteUtils
import app.databinding.IconRowBinding
import app.transaction.CodeAddress
import app.transaction.ResultLiveData
import app.wallet.setAddressTypeLabel
import kotlinx.coroutines.launch
import org.bitcoinj.wallet.Wallet

/**
 * Adapter class for type:{@link CodeAddress}
 */
class AddressAdapter(
    val activity: FragmentActivity,
    val fragment: Fragment,
    val bitcoinProvider: ResultLiveData
) : RecyclerView.Adapter<AddressAdapter.AddressViewHolder?>() {

    /*
     **  Data into the adapter recycle view
     */
    val items = ArrayList<CodeAddress>()
    val wallets = ArrayList<Wallet>()
    val labels = ArrayList<String>()

    /**
     * See RecyclerView.Adapter#onCreateViewHolder(ViewGroup, int)
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val addressBinding =
            IconRowBinding.bind(
                layoutInflater.inflate(
                    R.layout.recyclerview_address,
                    parent,
                    false
                )
            )
        return AddressViewHolder(addressBinding)
    }

    /**
     * Create a viewHolder using the RecyclerView.Adapter
     */
    inner class AddressViewHolder(val binding: IconRowBinding) :
        RecyclerView.ViewHolder(binding.rowRoot)

    /**
     * Shows a tile per wallet, its address being the wallet's key in keysProgress (wallets come
     * first there, in order), and the "+" tile.
     */
    fun updateDataSet(wallets: ArrayList<*>) {
        val home = fragment as HomeTilesFragment
        /**
         * Keys follow map iteration order: with keys a, b, c and two wallets the list is [a, b];
         * !! throws if keysProgress has no value yet.
         */
        val addressList = ArrayList(home.progressViewModel.keysProgress.value!!.keys.take(wallets.size))
        /**
         * The coroutine is cancelled once the fragment's view is destroyed.
         */
        home.viewLifecycleOwner.lifecycleScope.launch {
            // Every element must be a Wallet or the cast throws; the task gets new lists, not the
            // caller's.
            LoadAddressesTask(home, ArrayList(wallets.map { it as Wallet }), addressList).run()
        }
    }

    /**
     * See RecyclerView.Adapter#getItemCount()
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * See RecyclerView.Adapter#onBindViewHolder(VH, int)
     */
    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        // Holders are kept out of the recycle pool, so one row's listeners and bitmap are not
        // reused for another position.
        holder.setIsRecyclable(false)
        if (items.size > 0) {
            val codeAddress = items[position]
            val addressRow = holder.binding
            val labelCode = addressRow.rowLabel
            // New listeners are built on every bind, each bound to this row's address.
            val clickListener: WalletItemClickListener = WalletItemClickListener(
                fragment,
                activity,
                labels,
                codeAddress.address,
                labelCode,
                codeAddress.bitmap
            )
            val longClickListener: WalletItemLongClickListener = WalletItemLongClickListener(
                activity, bitcoinProvider, wallets,
                labels, codeAddress.address
            )
            // Add bitmap to the image view & listeners
            if (codeAddress.bitmap != null) {
                // Without a bitmap the icon gets neither image nor listeners.
                val icon = addressRow.rowIcon
                icon.setImageBitmap(codeAddress.bitmap)
                icon.setOnClickListener(clickListener)
                icon.setOnLongClickListener(longClickListener)
            }
            // Add address label & listeners
            if (codeAddress.address.isEmpty()) {
                // An empty address shows the type label for segwitForNewWallet and gets no label
                // click listener.
                setAddressTypeLabel(labelCode, ByteUtils.segwitForNewWallet)
            } else {
                labelCode.text = codeAddress.address
                labelCode.setTextColor(
                    ContextCompat.getColor(
                        labelCode.context, R.color.blue
                    )
                )
                labelCode.setOnClickListener(clickListener)
            }
        }
    }
}
