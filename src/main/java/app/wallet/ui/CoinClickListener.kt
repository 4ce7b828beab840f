package app.wallet.ui

import android.view.View
import app.transaction.CoinEntry

/**
 * Listener class for type:{@link CoinAdapter.CoinViewHolder} radio button clicks
 */
class CoinClickListener(
    val adapter: CoinAdapter,
    val viewHolder: CoinAdapter.CoinViewHolder,
    val item: CoinEntry
) : View.OnClickListener {

    /**
     *  See View.OnClickListener#onClick(View)
     */
    override fun onClick(view: View) {
        // Read at click time, so the selection follows the row's current place; the full rebind
        // below then unchecks the old row.
        val clickedPosition = viewHolder.adapterPosition
        val key = item.key
        // RadioButtons are selected/deselected with a click
        adapter.selectedPosition = clickedPosition
        // update the shared bundle
        val callback = adapter.bundle
        // The null svg written next keeps the bundle from pairing this key with an earlier bitmap.
        callback.putString("bitcoin", key)
        // No SVG Bitmap
        callback.putByteArray("svg", null)
        // redraw the adapter dues to the radio button changes
        adapter.notifyDataSetChanged()
    }
}
