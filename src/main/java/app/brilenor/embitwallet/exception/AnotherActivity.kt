/*
 * Shows the text from the launching intent's "error" extra in a selectable text view, inflating
 * the layout and assembling its view binding by hand before setting it as the content.
 */
package app.brilenor.embitwallet.exception

import android.app.Activity
import android.os.Bundle
import android.widget.ScrollView
import androidx.viewbinding.ViewBindings
import app.brilenor.embitwallet.R
import com.google.android.material.textview.MaterialTextView
import app.databinding.ScrollOnlyBinding

class AnotherActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.activity_another, null, false)
        val errorView = ViewBindings.findChildViewById<MaterialTextView>(root, R.id.error)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(R.id.error))
        // The cast requires the layout's root to be a ScrollView, otherwise this throws
        // ClassCastException before any content is set.
        val binding = ScrollOnlyBinding(root as ScrollView, errorView)
        setContentView(binding.rootScroll)
        errorView.text = intent.getStringExtra("error")
        errorView.setTextIsSelectable(true)
    }
}
