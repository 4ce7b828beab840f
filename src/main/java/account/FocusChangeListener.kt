package account

import android.view.View
import android.widget.EditText
import app.brilenor.embitwallet.ui.BrainFragment
import app.brilenor.embitwallet.ui.ToolsFragment
import app.brilenor.embitwallet.view.DecimalPicker

class FocusChangeListener(private val target: Any, private val mode: Int) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (mode) {
            0 -> {
                val binding = target as BrainFragment
                val d = BrainFragment.DEFAULT_VALUE
                binding.selectMode(v!!.id, hasFocus)
            }
            1 -> {
                val binding = target as ToolsFragment
                val d = ToolsFragment.DEFAULT_STATE
                binding.updateInputVisibility(v!!.id, hasFocus)
            }
            else -> {
                val binding = target as DecimalPicker
                val d = DecimalPicker.DEFAULT_STYLE_ATTR
                if (!hasFocus) {
                    binding.applyNumber((v as EditText).text.toString())
                }
            }
        }
    }
}
