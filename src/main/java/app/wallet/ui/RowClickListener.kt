/*
 * Handles taps inside a transaction row, either by filling the send form's address field or by
 * opening the transaction screen for the item's txId.
 */
package app.wallet.ui

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TableLayout
import android.widget.TableRow
import androidx.navigation.fragment.NavHostFragment
import app.brilenor.embitwallet.R
import app.transaction.TransactionItem
import com.google.android.material.textfield.TextInputLayout

/**
 * Position 0 is the icon click, which copies item.address into the form. Any other position opens the
 * transaction screen. Both do nothing while the adapter is disabled.
 */
class RowClickListener(val adapter: TransactionAdapter, val item: TransactionItem, val position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Here position is the click kind that TransactionAdapter sets (0 for the icon, 1 for the
        // text), not the row index.
        when (position) {
            0 -> if (adapter.enabled) {
                // Climbs seven parents from the icon to the screen's RelativeLayout, then takes
                // its child 1 (a TableLayout), that table's row 1 and the row's first cell. Any
                // change to the layout along this path breaks the casts.
                val layout = v.parent.parent.parent.parent.parent.parent.parent as RelativeLayout
                (((layout.getChildAt(1) as TableLayout).getChildAt(1) as TableRow).getChildAt(0) as TextInputLayout).editText?.setText(item.address)
                adapter.toggleIcons[0].requestFocus()
            }
            else -> {
                if (adapter.enabled) {
                    val bundle = Bundle()
                    bundle.putString("transaction", item.txId)
                    bundle.putInt("position", adapter.spanCount)
                    try {
                        NavHostFragment.findNavController(adapter.fragment)
                                .navigate(R.id.action_HomeSecondFragment_to_TransactionFragment, bundle)
                    } catch (e: IllegalArgumentException) {
                        // navigation failures are ignored
                    }
                }
            }
        }
    }
}
