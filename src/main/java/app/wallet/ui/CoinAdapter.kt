package app.wallet.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.brilenor.embitwallet.R
import app.databinding.RadioInputBinding
import app.transaction.CoinEntry
import app.user.db.AddressViewModel
import app.wallet.formatCoin

/**
 * Adapter class for type:{@link CoinEntry}
 */
class CoinAdapter(
    val bundle: Bundle,
    var selectedPosition: Int,
    val showBalance: Boolean?,
    val addressViewModel: AddressViewModel
) : RecyclerView.Adapter<CoinAdapter.CoinViewHolder?>() {

    /*
     **  Data into the adapter recycle view
     */
    var items = ArrayList<CoinEntry>()

    /**
     * See RecyclerView.Adapter#onCreateViewHolder(ViewGroup, int)
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoinViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return CoinViewHolder(
            RadioInputBinding.bind(
                layoutInflater.inflate(
                    R.layout.tab_list_content,
                    parent,
                    false
                )
            )
        )
    }

    /**
     * Create a viewHolder using the RecyclerView.Adapter
     */
    inner class CoinViewHolder(val binding: RadioInputBinding) :
        RecyclerView.ViewHolder(binding.linearRoot)

    /**
     * See RecyclerView.Adapter#getItemCount()
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * See RecyclerView.Adapter#onBindViewHolder(VH, int)
     */
    override fun onBindViewHolder(holder: CoinViewHolder, position: Int) {
        // Holders are kept out of the recycled pool, so the watcher and listener added below are
        // not left on a row reused for another item.
        holder.setIsRecyclable(false)
        val item = items[position]
        // Copied once per bind; CoinClickListener changes the property and then triggers a full
        // rebind.
        val selectedPosition = selectedPosition

        val binding = holder.binding

        // Selection label attach
        binding.labelText.text = item.key

        // RadioButtons are selected/deselected with a click
        val radio = binding.radioButton
        // Only the row matching the stored position is checked, giving single choice across the
        // list.
        radio.isChecked = selectedPosition == position
        radio.setOnClickListener(CoinClickListener(this, holder, item))

        // Use a supplied room db label as edit text
        val cryptoName = binding.secondInput
        cryptoName.editText?.setText(item.label)
        // Added after setText, so loading the stored label does not fire this watcher's save.
        cryptoName.editText?.addTextChangedListener(TrimTextWatcher(this, holder))
        // A null showBalance marks the label-editing screen; the balance field is left as
        // inflated.
        if (showBalance == null) {
            // The selection screen shows  and the user can edit the crypto label
            return
        }
        // This page is a balance display
        val balance = binding.firstInput
        balance.setVisibility(View.VISIBLE)
        val text = balance.editText
        text?.gravity = Gravity.END
        text?.setTextIsSelectable(true)
        // No key listener makes the balance read-only while it can still be selected and copied.
        text?.keyListener = null
        // non-zero sats
        if (!item.coin.isPositive) {
            return
        }
        val coinEntry = formatCoin(showBalance, item.coin, true)
        // display the formated string
        text?.setText(coinEntry)
    }
}
