/*
 * Holds the transaction rows currently shown and binds each one to a square icon and a multi-line
 * text field. Callers pass a full list to filterItems, which narrows it by address, updates toggle
 * icon 1 and refreshes the whole list. The enabled flag that filterItems stores is read by
 * RowClickListener to ignore taps. View holders are built from recyclerview_transaction by looking
 * up each child by id.
 */
package app.wallet.ui

import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.brilenor.embitwallet.R
import app.databinding.LinearInputBinding
import app.transaction.TransactionItem
import com.google.android.material.textfield.TextInputLayout

class TransactionAdapter(
        val fragment: Fragment,
        val itemSize: Int,
        val spanCount: Int,
        val toggleIcons: Array<ImageView>,
        val iconResIds: IntArray
) : RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder>()
{ 
    val items = ArrayList<TransactionItem>()
	/**
	 * Set on every filterItems call. When false, RowClickListener ignores both icon taps and text
	 * taps.
	 */
	var enabled = true
	
	fun filterItems(sourceList: ArrayList<TransactionItem>, addressText: String, listEnabled: Boolean) {
	    enabled = listEnabled
		items.clear()
        val itemList: ArrayList<TransactionItem>
		// An empty filter shows every row and gives toggleIcons[1] the outline icon and tag. A
		// non-empty filter switches both to the filled variant, so the current mode can be read
		// from the tag.
		if (addressText.isEmpty()) {
			toggleIcons[1].setImageResource(iconResIds[0])
			toggleIcons[1].tag = "account_box_outline"
			itemList = sourceList
		}
		else {
		    itemList = ArrayList<TransactionItem>()
		    for (item in sourceList) {
		        // Matches only an exact, case-sensitive equality with item.address.
		        if (item.address == addressText) {
		            itemList.add(item)
		        }
		    }
			toggleIcons[1].setImageResource(iconResIds[1])
			toggleIcons[1].tag = "account_box"
		}
		items.addAll(itemList)
		notifyDataSetChanged()
	}
	
	override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
		// Marks the holder as not recyclable, so the pool does not hand it to another row.
		holder.setIsRecyclable(false)
		if (items.size > 0) {
			val item = items[position]
			val with = holder.binding
			// Width and height both use itemSize, which keeps the icon container square.
			with.innerLayout.layoutParams.width = itemSize
            with.innerLayout.layoutParams.height = itemSize
			val childView = with.innerLayout.getChildAt(0) as ImageView
			childView.setImageResource(item.iconRes)
			childView.setColorFilter(item.colorRes)
			childView.setOnClickListener(RowClickListener(this, item, 0))
            // Numbering counts down. With 5 items, position 0 shows #5 and position 4 shows #1.
            var rowText = "#" + (items.size - position) + " " + item.date + "\n" + item.address + "\n" + item.amount
			// Adds a fourth line only when item.memo has text.
			if (item.memo.isNotEmpty()) rowText += "\n" + item.memo
			with.inputLayout.editText?.setText(rowText)
			with.inputLayout.editText?.setOnClickListener(RowClickListener(this, item, 1))
			with.inputLayout.editText?.setOnLongClickListener(CopyOnLongClickListener())
			if (item.isSvg) {
				with.actionButton.visibility = View.VISIBLE
				with.actionButton.setOnClickListener {
				}
			}
		}
	}
	
	override fun onCreateViewHolder(
		parent: ViewGroup,
		viewType: Int
	): TransactionViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(
			R.layout.recyclerview_transaction,
			parent,
			false
		)
		// id of the first required child view that is missing
		var missingId = R.id.labelLayout
		val inputLayout = ViewBindings.findChildViewById<TextInputLayout>(view, R.id.labelLayout)
		if (inputLayout != null) {
			missingId = R.id.linearView
			val innerLayout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.linearView)
			if (innerLayout != null) {
				missingId = R.id.list_arrow
				val actionButton = ViewBindings.findChildViewById<ImageButton>(view, R.id.list_arrow)
				if (actionButton != null) {
					return TransactionViewHolder(
						LinearInputBinding(view as LinearLayout, inputLayout, innerLayout, actionButton)
					)
				}
			}
		}
		val resourceName = view.resources.getResourceName(missingId)
		throw NullPointerException("Missing required view with ID: " + resourceName)
	}
	
	override fun getItemCount(): Int {
		return items.size
	}
	
	inner class TransactionViewHolder(val binding: LinearInputBinding) : RecyclerView.ViewHolder(binding.linearRoot)
}
