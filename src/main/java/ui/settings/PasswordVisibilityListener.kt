/*
 * Toggles masking on all of the given EditTexts together. A checked box removes the transformation
 * so the text shows plainly, and an unchecked one applies PasswordTransformationMethod.
 */
package ui.settings

import android.text.method.PasswordTransformationMethod
import android.widget.CompoundButton
import android.widget.EditText

class PasswordVisibilityListener(@JvmField vararg val passwords: EditText) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val transformationMethod = if (isChecked) null else PasswordTransformationMethod.getInstance()
        for (editText in passwords) {
            editText.setTransformationMethod(transformationMethod)
        }
    }
}
