package account

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.PopupWindow
import app.brilenor.embitwallet.ui.BackupFragment
import app.brilenor.embitwallet.ui.ToolsFragment

class ItemClickListener(private val target: Any, private val mode: Int) : AdapterView.OnItemClickListener {

    override fun onItemClick(adapterView: AdapterView<*>?, v: View?, position: Int, id: Long) {
        when (mode) {
            0 -> {
                val popupWindow = target as PopupWindow
                val d = BackupFragment.ZERO_VALUE
                popupWindow.dismiss()
            }
            else -> {
                val binding = target as ToolsFragment
                val d = ToolsFragment.DEFAULT_STATE
                if (adapterView!!.getItemAtPosition(position) != null) {
                    binding.binding!!.viewInput.requestFocus()
                    binding.binding!!.viewInput.setSelection(0)
                    binding.binding!!.viewInput.clearFocus()
                    // hide the soft keyboard
                    val view = binding.view
                    if (view != null) {
                        val activity = binding.activity
                        if (activity != null) {
                            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            if (inputMethodManager.isActive)
                                inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)
                        }
                    }
                }
            }
        }
    }
}
