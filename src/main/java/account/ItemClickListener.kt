/*
 * Handles list item clicks by mode with an untyped target: mode 0 dismisses a popup, and any other
 * mode treats the target as a ToolsFragment. In that case, a non-null chosen item makes the
 * fragment tidy its address box and hide the keyboard.
 */
package account

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.PopupWindow
import app.brilenor.embitwallet.ui.ToolsFragment

class ItemClickListener(private val target: Any, private val mode: Int) : AdapterView.OnItemClickListener {

    override fun onItemClick(adapterView: AdapterView<*>?, v: View?, position: Int, id: Long) {
        when (mode) {
            0 -> {
                val popupWindow = target as PopupWindow
                popupWindow.dismiss()
            }
            else -> {
                val fragment = target as ToolsFragment
                if (adapterView!!.getItemAtPosition(position) != null) {
                    // Focusing, putting the cursor at index 0 and then clearing focus leaves the
                    // text shown from its start with no field focused before the keyboard is
                    // hidden.
                    fragment.binding!!.autoCompleteAddress.requestFocus()
                    fragment.binding!!.autoCompleteAddress.setSelection(0)
                    fragment.binding!!.autoCompleteAddress.clearFocus()
                    // hide the soft keyboard
                    val view = fragment.view
                    if (view != null) {
                        val activity = fragment.activity
                        if (activity != null) {
                            val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            // The keyboard is hidden only while the input method is active and the
                            // fragment still has a view and an activity.
                            if (inputMethodManager.isActive)
                                inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)
                        }
                    }
                }
            }
        }
    }
}
