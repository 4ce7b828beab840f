/*
 * Lists files in a RecyclerView, one row per entry of the public files list that callers fill, so
 * the row count follows that list's size. Each row shows the file's last-modified time. The
 * primary button gets a listener built from the file and the text area. The secondary button gets
 * one built from this adapter and the file.
 */
package app.wallet.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.brilenor.embitwallet.R
import app.databinding.InputButtonsBinding
import app.brilenor.embitwallet.view.EditTextWithAll
import app.wallet.UtcDateFormat
import java.io.File
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

class FileListAdapter(val fragment: Fragment, textArea: EditTextWithAll) :
	RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	private val textArea = textArea as EditText
	val files = ArrayList<File>()

	override fun onCreateViewHolder(
		parent: ViewGroup,
		viewType: Int
	): RecyclerView.ViewHolder {
		val itemLayout = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item, parent, false)
		val binding = InputButtonsBinding.bind(itemLayout)
		return FileViewHolder(binding)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int){
		val vh = holder as FileViewHolder
		vh.setIsRecyclable(false)
		if (files.size > 0) {
			val file = files[position]
			val date = Date(file.lastModified())
			// The pattern gives a 24-hour year-month-day hours:minutes:seconds stamp. The next
			// line sets the format to the device's default time zone, so the time shows in local
			// time.
			val dateTimeFormat: DateFormat = UtcDateFormat("yyyy-MM-dd HH:mm:ss")
			dateTimeFormat.timeZone = Calendar.getInstance().timeZone
			val fileDate = dateTimeFormat.format(date)
			vh.binding.inputLayout.editText?.setText(fileDate)

			// Listeners are rebuilt on every bind, so each one holds the file for the row's
			// current position.
			val loadButtonListener = ActionClickListener(file, textArea)
			vh.binding.primaryButton.setOnClickListener(loadButtonListener)

			val deleteButtonListener = ActionClickListener(this, file)
			vh.binding.secondaryButton.setOnClickListener(deleteButtonListener)
		}
	}

	override fun getItemCount(): Int {
		return files.size
	}

	inner class FileViewHolder(itemBinding: InputButtonsBinding) :
		RecyclerView.ViewHolder(itemBinding.root) {
		val binding = itemBinding
	}

}
