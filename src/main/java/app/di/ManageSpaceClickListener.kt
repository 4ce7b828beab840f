package app.di

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageItemInfo
import android.content.pm.PackageManager
import android.net.Uri
import app.brilenor.embitwallet.ManageSpaceActivity
import org.xmlpull.v1.XmlPullParser
import ui.settings.ErrorDialogFragment

/**
 * type picks the branch and also how target is cast, so a mismatched target throws
 * ClassCastException on click.
 */
internal class ManageSpaceClickListener(private val target: Any, private val type: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (type) {
            0 -> with(target as ManageSpaceActivity) {
                val moon: Intent = Intent(Intent.ACTION_VIEW)
                // The !! throws if no content provider is registered under this package's name.
                val date: PackageItemInfo = packageManager.resolveContentProvider(packageName, PackageManager.GET_META_DATA)!!
                // Opens the "play" entry of the provider's BITCOIN_URIS meta-data
                val xml: XmlPullParser = date.loadXmlMetaData(packageManager, "BITCOIN_URIS")
                // Scanning does not stop after a match, so several "play" entries would each start
                // an activity.
                while (xml.next() != XmlPullParser.END_DOCUMENT) {
                    val j: Int = xml.eventType

                    if (j == XmlPullParser.START_TAG) {
                        val n: String = xml.name
                        if ("uri" == n) {
                            val sun: String? = xml.getAttributeValue(null, "name")
                            if ("play" == sun) {
                                // p is a non-null String, so a "play" entry with no path attribute
                                // throws here.
                                val p: String = xml.getAttributeValue(null, "path")
                                moon.data = Uri.parse(p)
                                startActivity(moon)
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
