/*
 * Shows a transaction's inputs and outputs as cards, each with an address line and a read-only
 * value field. items is set by the caller and mixes TransactionInput and TransactionOutput
 * entries. An input whose spent output is not connected shows its outpoint reference in accent
 * colour instead of an address. An output whose script starts with OP_RETURN shows the pushed data
 * as hex in place of an amount.
 */
package app.wallet.ui

import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.R
import app.databinding.CardFormBinding
import app.wallet.formatCoin
import org.bitcoinj.core.ChildMessage
import org.bitcoinj.core.Coin
import org.bitcoinj.core.TransactionInput
import org.bitcoinj.core.TransactionOutput
import org.bitcoinj.script.Script
import org.bouncycastle.util.encoders.Hex

class TransactionItemAdapter(private val fragment: Fragment, private val showFiat: Boolean) :
	RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	var items: List<ChildMessage> = ArrayList()

	override fun onCreateViewHolder(
		parent: ViewGroup,
		viewType: Int,

		): RecyclerView.ViewHolder {
		val itemLayout = LayoutInflater.from(parent.context).inflate(R.layout.each_item, parent, false)
		val binding = CardFormBinding.bind(itemLayout)
		return ItemViewHolder(binding)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val vh = holder as ItemViewHolder
		val item = items[position]
		val isInput = item is TransactionInput
		val txData: Coin?
		val script: Script?
		var toAddress = ""
		var opReturn: String? = null

		if (isInput) {
			val input = item as TransactionInput
			val outpoint = input.outpoint
			val connectedOutput = outpoint.connectedOutput
			// With no connected output there is no script to decode and no value, so the row shows
			// the reference as "hash:index" instead.
			if (connectedOutput == null) {
				val ref = outpoint.hash.toString() + ":" + outpoint.index
				vh.binding.bodyText.setText(ref, TextView.BufferType.SPANNABLE)
				vh.binding.bodyText.movementMethod = LinkMovementMethod.getInstance()
				vh.binding.bodyText.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.colorAccent))
				vh.binding.bodyText.setOnClickListener {
					Log.i("PREV_TX", "Clicked on $ref")
				}
				txData = null
				script = null
			} else {
				script = connectedOutput.scriptPubKey
				// A null script type means the script is not a recognised standard form, so
				// toAddress stays empty.
				if (script!!.scriptType != null) {
					val networkParameters = (MyApplication.appContext as MyApplication).params
					toAddress = script.getToAddress(networkParameters)?.toString()?: ""
				}
				vh.binding.bodyText.text = toAddress
				// The input's value comes from the connected output, so it is only read on this
				// branch.
				txData = input.value
			}
		} else if (item is TransactionOutput) {
			val out = item as TransactionOutput
			script = out.scriptPubKey
			if (script!!.scriptType != null) {
				val networkParameters = (MyApplication.appContext as MyApplication).params
				toAddress = script.getToAddress(networkParameters)?.toString()?: ""
			}
			vh.binding.bodyText.text = toAddress
			txData = out.value
			val opReturnData = script.chunks

			// 106 is OP_RETURN; the following chunk holds the embedded data
			if (opReturnData.isNotEmpty() && opReturnData[0].isOpCode() && opReturnData[0].equalsOpCode(106)) {
				// A bare OP_RETURN with no data chunk leaves opReturn null, so the row falls back
				// to the amount branch.
				if(opReturnData.size >1){
					val encodedKey = Hex.toHexString(opReturnData[1].data)
					opReturn =  encodedKey
				}
			}
		}else{
			// Other ChildMessage types get neither an amount nor a script.
			txData = null
			script = null
		}
		vh.binding.inputLayout.editText?.setTextIsSelectable(true)
		// Removing the key listener keeps the field selectable for copying but stops it from being
		// edited.
		vh.binding.inputLayout.editText?.keyListener = null
		if(opReturn == null){
			vh.binding.inputLayout.editText?.gravity = Gravity.END
			// The text is cleared before the amount is set, so a reused holder does not keep the
			// previous row's amount when this row has none.
			vh.binding.inputLayout.editText?.setText("")
			if (txData != null) {
				// Zero or negative amounts leave the field empty.
				if(txData.isPositive()){
					val amountTxt = formatCoin(showFiat, txData, true)
					vh.binding.inputLayout.editText?.setText(amountTxt)
				}
			}
		}else{
			// Hex data can be long, so the field is made multi-line. The card is then laid out
			// again so it grows to fit the text.
			vh.binding.inputLayout.editText?.setSingleLine(false)
			vh.binding.inputLayout.editText?.imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION
			vh.binding.inputLayout.editText?.isVerticalScrollBarEnabled = false
			vh.binding.inputLayout.editText?.isHorizontalScrollBarEnabled = false
			vh.binding.inputLayout.editText?.setText(opReturn)
			vh.binding.bottomCard.requestLayout()
		}
	}

	override fun getItemCount(): Int {
		return items.size
	}
	class ItemViewHolder(itemBinding: CardFormBinding) :
		RecyclerView.ViewHolder(itemBinding.root) {
		val binding = itemBinding
		companion object {
			const val DEFAULT_INDEX = 0
		}

	}

}
