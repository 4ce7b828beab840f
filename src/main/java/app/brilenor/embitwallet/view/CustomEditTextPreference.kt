/*
 * Subclasses EditTextPreference with the two-argument view constructor, and throws if the context
 * is null.
 */
package app.brilenor.embitwallet.view

import android.content.Context
import android.util.AttributeSet
import androidx.preference.EditTextPreference

class CustomEditTextPreference(
    context: Context?,
    attrs: AttributeSet?
) : EditTextPreference(context!!, attrs)
