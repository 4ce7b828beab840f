/*
 * Dialog button handler whose action is set by the type code given at construction. For 0 it reads
 * the ManageSpaceActivity's own content provider meta-data and opens the "play" URI found there.
 * For 1 and 2 it only closes the activity. For any other value it closes the activity that hosts
 * an ErrorDialogFragment. The target is cast on every click, so its class must match the type code
 * or a ClassCastException is thrown.
 */
package app.di

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageItemInfo
import android.content.pm.PackageManager
import android.net.Uri
import app.brilenor.embitwallet.ManageSpaceActivity
import org.xmlpull.v1.XmlPullParser
import ui.settings.ErrorDialogFragment

internal class ManageSpaceClickListener(private val target: Any, private val type: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (type) {
            0 -> with(target as ManageSpaceActivity) {
                val viewIntent: Intent = Intent(Intent.ACTION_VIEW)
                // Looks up the provider whose authority equals the package name; the !! throws if
                // no such provider exists.
                val providerInfo: PackageItemInfo = packageManager.resolveContentProvider(packageName, PackageManager.GET_META_DATA)!!
                // Opens the "play" entry of the provider's BITCOIN_URIS meta-data
                val xml: XmlPullParser = providerInfo.loadXmlMetaData(packageManager, "BITCOIN_URIS")
                // The loop keeps scanning after a match, so each "play" uri element starts its own
                // activity.
                while (xml.next() != XmlPullParser.END_DOCUMENT) {
                    val eventType: Int = xml.eventType

                    if (eventType == XmlPullParser.START_TAG) {
                        val tagName: String = xml.name
                        if ("uri" == tagName) {
                            val uriName: String? = xml.getAttributeValue(null, "name")
                            if ("play" == uriName) {
                                // path is a non-null String, so a "play" entry with no path attribute
                                // throws here.
                                val path: String = xml.getAttributeValue(null, "path")
                                viewIntent.data = Uri.parse(path)
                                startActivity(viewIntent)
                                finish()

                            }
                        }
                    }
                }
            }
            1 -> with(target as ManageSpaceActivity) {
                finish()
            }
            2 -> with(target as ManageSpaceActivity) {
                finish()
            }
            else -> with(target as ErrorDialogFragment) {
                requireActivity().finish()
            }
        }
    }
}
