/*
 * Shows the about screen by inflating its layout, filling three text views and wiring two tap
 * actions. onCreateView builds the binding, onViewCreated uses it for the address click, and
 * onDestroyView clears it, so the binding is non-null only between view creation and destruction.
 * The first text gets a clickable span that opens an email chooser. The second and third texts
 * show the two entries returned by WalletUtils.getAddressPair().
 */
package app.brilenor.embitwallet.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import app.brilenor.embitwallet.MainActivity
import app.brilenor.embitwallet.R
import app.databinding.TextScrollBinding
import app.transaction.ProgressViewModel
import app.wallet.WalletUtils
import com.google.android.material.textview.MaterialTextView

class AboutFragment : Fragment() {
    /**
     * Set in onCreateView and reset to null in onDestroyView, so the binding!! calls below rely on
     * being inside that window.
     */
    private var binding: TextScrollBinding? = null
    private lateinit var viewModel: ProgressViewModel



    companion object {
        const val ZERO_VALUE = 0
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // The lookups below follow a fixed order, and each step runs only if the one before found
        // its view.
        val view = inflater.inflate(R.layout.fragment_about, container, false)
        // Look up the required child views, remembering which one is missing
        var missingId = R.id.txtAbout
        val txtAbout = ViewBindings.findChildViewById<MaterialTextView>(view, missingId)
        if (txtAbout != null) {
            missingId = R.id.txtLabel
            val txtLabel = ViewBindings.findChildViewById<MaterialTextView>(view, missingId)
            if (txtLabel != null) {
                missingId = R.id.txtView
                val txtView = ViewBindings.findChildViewById<MaterialTextView>(view, missingId)
                if (txtView != null) {
                    binding = TextScrollBinding(view as ScrollView, txtAbout, txtLabel, txtView)

                    val aboutString = getString(R.string.aboutString)
                    // Every occurrence of the literal "1.00" is replaced; if none is present, the
                    // text is shown unchanged.
                    val aboutVersion = aboutString.replace("1.00", "5.07")
                    // The span runs from the first "C" through the first "r" after replacement,
                    // e.g. for "xCor" i1 = 1 and i2 = 3, so the span covers indices 1 to 3.
                    val i1	= aboutVersion.indexOf("C")
                    val i2	= aboutVersion.indexOf("r")
                    // ClickableSpan only receives taps when the TextView has a LinkMovementMethod.
                    binding!!.firstText.movementMethod = LinkMovementMethod.getInstance()
                    // BufferType.SPANNABLE makes the stored text a Spannable, which the cast on
                    // the next line depends on.
                    binding!!.firstText.setText(aboutVersion, TextView.BufferType.SPANNABLE)
                    val s: Spannable = binding!!.firstText.text as Spannable
                    val cs: ClickableSpan = object : ClickableSpan()
                    {
                        override fun onClick(tv: View)
                        {
                            val email = getString(R.string.mailString)
                            val emailIntent = Intent(Intent.ACTION_SEND)
                            emailIntent.type = "text/plain"
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                            // If no activity can handle the chooser, the exception is swallowed
                            // and the tap does nothing.
                            try
                            {
                                startActivity(Intent.createChooser(emailIntent, "Choose an Email client:"))

                            }
                            catch (ex: ActivityNotFoundException)
                            {
                            }
                        }
                    }
                    // The end index is exclusive, so i2 + 1 keeps the "r" inside the clickable
                    // range.
                    s.setSpan(cs, i1, i2 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


                    // Index 1 of the pair goes to thirdText and index 0 to secondText; the pair is
                    // fetched separately for each.
                    binding!!.thirdText.setText(WalletUtils.getAddressPair()[1])
                    binding!!.secondText.setText(WalletUtils.getAddressPair()[0])
                    binding!!.secondText.movementMethod = LinkMovementMethod.getInstance()

                    return binding!!.scrollRoot
                }
            }
        }
        // Reached when any lookup above returned null, and missingId then holds the ID of the
        // first absent view.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tap opens whatever text secondText currently holds as a URI in a browser chooser.
        binding!!.secondText.setOnClickListener {
            // The address shown is opened, so a wallet made or dropped since the start counts.
            val i = Intent(Intent.ACTION_VIEW, binding!!.secondText.text.toString().toUri())
            startActivity(Intent.createChooser(i, "Choose browser"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException.
        viewModel = (requireActivity() as MainActivity).walletViewModel
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dropping the binding keeps the fragment from holding views after they are destroyed.
        binding = null
    }
}
