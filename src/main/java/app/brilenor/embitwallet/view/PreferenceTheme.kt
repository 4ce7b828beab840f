/*
 * A Preference whose row shows the button from pref_done_button; each bind copies text and
 * clickListener onto it, so changes to them appear only after the row is bound again.
 */
package app.brilenor.embitwallet.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import app.brilenor.embitwallet.R

class PreferenceTheme(context: Context?, attrs: AttributeSet?) : Preference(context!!, attrs) {
    var text: String? = null
    var clickListener: View.OnClickListener? = null

    init {
        widgetLayoutResource = R.layout.pref_done_button
    }

    /**
     * Assigned on first bind; reading it before then throws.
     */
    lateinit var button: Button
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        button = holder.findViewById(R.id.button1) as Button
        button.isEnabled = true
        button.text = text
        button.setOnClickListener(clickListener)
    }
}
