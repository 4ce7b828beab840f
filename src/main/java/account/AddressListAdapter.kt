/*
 * Shows each address in a sim_item row, then wires the row's text to select that address and its
 * button to ask for deletion of the key at the same position.
 */
package account

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.TextView
import app.brilenor.embitwallet.R
import app.brilenor.embitwallet.ui.BrainFragment

class AddressListAdapter(
    private val addresses: Array<String?>,
    private val titles: Array<ByteArray?>,
    private val fragment: BrainFragment,
    private val popupWindow: PopupWindow,
    context: Context
) :
    ArrayAdapter<String?>(context, R.layout.sim_item, R.id.text1, addresses) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = super.getView(position, convertView, parent)
        val tv = row.findViewById<TextView>(R.id.text1)
        val b = row.findViewById<ImageButton>(R.id.button1)
        // New listeners are attached on each getView call, so a recycled row always carries the
        // position it is now bound to.
        tv.setOnClickListener(
            AddressClickListener(
                addresses, position, titles, fragment, this,
                popupWindow
            )
        )
        b.setOnClickListener(
            DeleteClickListener(fragment, titles, position, popupWindow)
        )
        return row
    }
}
