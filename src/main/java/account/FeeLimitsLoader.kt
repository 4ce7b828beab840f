/*
 * Downloads a JSON document from the given address on the IO dispatcher and reads limits.min and
 * limits.max from it. It stores them in the app settings as vMinFeeMain and vMaxFeeMain, then asks
 * the fragment to show its confirm dialog with the key and value it was given.
 */
package account

import app.brilenor.embitwallet.MyApplication
import app.wallet.downloadText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

class FeeLimitsLoader(private val feeManager: AccountFragment, private val prefKey: String, private val prefValue: String, private val url:String)  {

    suspend fun load() {
        val url = url
        val result = withContext(Dispatchers.IO) { downloadText(url) }
        // These defaults survive a null download or a document without limits; if min parses but
        // max is missing, min is updated and max stays 500.
        var min = 1
        var max = 500

        result?.let {
            try {
                val jsonObject = JSONObject(result)
                min = jsonObject.getJSONObject("limits").getInt("min")
                max = jsonObject.getJSONObject("limits").getInt("max")
            } catch (e: JSONException) {
            }
        }

        val edit = (MyApplication.appContext as MyApplication).settings.edit()
        edit.putInt("vMinFeeMain", min)
        edit.putInt("vMaxFeeMain", max)
        // commit writes synchronously, so the new limits are stored before the dialog opens.
        edit.commit()


        feeManager.showConfirmDialog(prefKey, prefValue)
    }
}
