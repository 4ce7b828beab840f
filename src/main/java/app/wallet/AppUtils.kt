/*
 * Gathers static helpers usable from Kotlin and Java: plain-text paste handling, posting a
 * notification that fires a broadcast, hiding the soft keyboard, saving a bitcoinj wallet through
 * a temp file, and two Callable tasks that exchange byte messages with the application's uicc
 * object. KeyLookupTask sends a title and parses a public and a private key out of the reply.
 * KeyListTask walks through numbered pages of replies to collect titles. Both read
 * tag-length-value bytes with a small state machine and use the transmit result directly, so the
 * thread running call() waits for each reply.
 */
package app.wallet

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Spanned
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.R
import app.brilenor.embitwallet.service.MyBroadcastReceiver
import java.io.File
import java.io.IOException
import java.util.concurrent.Callable
import org.bitcoinj.wallet.Wallet
import app.uicc.DecodedKey

object AppUtils {

    /**
     * Maps a menu item id for a paste action. On API 23 and later, paste becomes pasteAsPlainText.
     * Below that, the id is returned unchanged and the clipboard is rewritten as plain text, so an
     * ordinary paste drops the styling. Any other id passes through untouched.
     */
    @JvmStatic
    fun handlePaste(id: Int): Int {
        var state = id
        if (id == android.R.id.paste) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                state = android.R.id.pasteAsPlainText
            } else {
                // No plain-text paste before API 23: replace the clipboard content with plain text
                val clipboard = MyApplication.appContext
                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = clipboard.primaryClip
                if (null != clip) {
                    // Each item replaces the whole primary clip, so with several items only the
                    // last non-null text stays on the clipboard.
                    for (i in 0 until clip.itemCount) {
                        val item = clip.getItemAt(i)
                        var text = item.coerceToText(
                            MyApplication.appContext
                        )
                        // coerceToText may return styled text; toString drops the spans before the
                        // text is copied.
                        if (text is Spanned) text = text.toString()
                        if (text != null) {
                            val newClip =
                                ClipData.newPlainText(
                                    "rebase_copy",
                                    text.toString()
                                )
                            val clipboard1 = MyApplication.appContext
                                .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            clipboard1.setPrimaryClip(newClip)
                        }
                    }
                }
            }
        }
        return state
    }

    /**
     * Posts a notification whose tap sends the bundle to MyBroadcastReceiver. Request code 0 with
     * FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and overwrite its extras.
     * FLAG_IMMUTABLE exists only from API 23, which matches the RequiresApi annotation.
     */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.M)
    fun NotificationManagerCompat.showNotification(
        name: String,
        text: String,
        bundle: Bundle
    ) {
        val intent = Intent(MyApplication.appContext, MyBroadcastReceiver::class.java)
        intent.setAction("app.brilenor.MY_NOTIFICATION")
        intent.putExtras(bundle)
        val pendingIntent = PendingIntent.getBroadcast(
            MyApplication.appContext, 0,
            intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // The channel id comes from the application's prefix; on API 26 and later a channel with
        // that id must exist for the notification to show.
        val builder = NotificationCompat.Builder(
            MyApplication.appContext,
            (MyApplication.appContext as MyApplication).prefix
        )
            .setContentTitle(name)
            .setContentText(text)
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.ic_stat_name)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
        // On API 33 and later, posting needs POST_NOTIFICATIONS. The request runs asynchronously
        // against the current activity, and notify below is called straight after it whatever the
        // user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && ContextCompat.checkSelfPermission(
                MyApplication.appContext,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                (MyApplication.appContext as MyApplication).currentActivity as Activity,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0
            )
        }
        // The fixed id 456 makes each call replace the notification posted by the previous one.
        notify(456, builder.build())
    }

    /**
     * Hides the soft keyboard for view's window and does nothing when no input method is active.
     */
    @JvmStatic
    fun hideKeyboard(activity: FragmentActivity, view: View) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * bitcoinj writes the wallet into the temp file, then renames it over file, so a failed write
     * leaves the old file intact and throws IOException. The temp name prefix depends on exists.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun Wallet.saveWallet(file: File, exists: Boolean) {
        val fix = if (exists) {
            "wallex"
        } else {
            "wallet"
        }

        // With a null suffix, createTempFile adds a random part and .tmp, so repeated saves get
        // distinct temp names.
        val temp = File.createTempFile(fix, null, MyApplication.appContext.cacheDir)
        saveToFile(temp, file)
    }

    /**
     * Looks up one key by its title. Example: a 3-byte title gives the 5-byte request F1 03 t0 t1
     * t2. Returns null when transmit fails or the reply lacks either key.
     */
    class KeyLookupTask(val title: ByteArray) : Callable<DecodedKey?> {
        override fun call(): DecodedKey? {
            val uicc = (MyApplication.appContext as MyApplication).uicc
            // Request: 0xF1, title length, title bytes
            val message = ByteArray(title.size + 2)
            message[0] = 0xf1.toByte()
            message[1] = title.size.toByte()
            System.arraycopy(title, 0, message, 2, title.size)
            val response = uicc.transmit(message, 0x00, 0x00, 50)
            if (response.isSuccess) {
                // Response: 0xF2, length, public key, then 0xF3, length, private key
                var publicKey: ByteArray? = null
                var privateKey: ByteArray? = null
                var vector = ByteArray(0)
                // State 0 waits for F2, 1 reads its length, 2 fills the public key, 3 waits for
                // F3, 4 reads its length, and 5 fills the private key and goes back to 0. Other
                // bytes seen while waiting are skipped.
                var state = 0
                var vectorIndex = 0
                for (b in response.data) {
                    when (state) {
                        0 -> if (b.toInt() and 0xFF == 0xf2) state =
                            1

                        1 -> {
                            // Masking with 0xFF reads the length byte as 0 to 255 instead of a
                            // negative value.
                            vector = ByteArray(b.toInt() and 0xFF)
                            state = 2
                            vectorIndex = 0
                        }

                        2 -> {
                            vector[vectorIndex++] = b
                            if (vectorIndex == vector.size) {
                                publicKey = vector
                                state = 3
                            }
                        }

                        3 -> if (b.toInt() and 0xFF == 0xf3) state =
                            4

                        4 -> {
                            vector = ByteArray(b.toInt() and 0xFF)
                            state = 5
                            vectorIndex = 0
                        }

                        5 -> {
                            vector[vectorIndex++] = b
                            if (vectorIndex == vector.size) {
                                privateKey = vector
                                state = 0
                            }
                        }
                    }
                }
                // Example: data F2 02 AA BB F3 01 CC gives public key AA BB and private key CC. A
                // reply that ends before the F3 block is complete leaves privateKey null and
                // yields null.
                return if (publicKey != null && privateKey != null) {
                    DecodedKey(title, publicKey, privateKey)
                } else {
                    null
                }
            }

            return null
        }
    }

    /**
     * Collects titles page by page, passing page numbers 0 to 255 as transmit's second argument.
     * It stops early when a page fails or repeats the previous page, and returns whatever was
     * gathered so far, never null.
     */
    class KeyListTask : Callable<ArrayList<DecodedKey>?>
    {
        override fun call(): ArrayList<DecodedKey> {
            val list: ArrayList<DecodedKey> = ArrayList()
            var previous_list: ArrayList<DecodedKey>? = null
            for (cycle in 0 until 256) {
                val uicc = (MyApplication.appContext as MyApplication).uicc
                val response = uicc.transmit(ByteArray(0), cycle, 0x00, 54)
                // Response: repeated entries of 0xF1, length, title bytes
                var request_list: ArrayList<DecodedKey>? = fun(): ArrayList<DecodedKey>? {
                    if (!response.isSuccess) return null
                    val list: ArrayList<DecodedKey> = ArrayList<DecodedKey>()
                    var publicKey: ByteArray = ByteArray(0)
                    var state = 0
                    var vectorIndex = 0
                    for (b in response.data) {
                        when (state) {
                            0 -> if (b.toInt() and 0xFF == 0xf1) state =
                                1

                            1 -> {
                                publicKey = ByteArray(b.toInt() and 0xFF)
                                state = 2
                                vectorIndex = 0
                            }

                            2 -> {
                                publicKey[vectorIndex++] = b
                                if (vectorIndex == publicKey.size) {
                                    list.add(DecodedKey(publicKey, null, null))
                                    state = 0
                                }
                            }
                        }
                    }
                    return list
                }()

                // A failed page ends the scan but keeps the titles from earlier pages.
                if (null == request_list) return list

                // Stop once a page repeats the previous one
                val previous = previous_list
                if (previous != null)
                {
                    // Two pages match only with the same count and the same titles in the same
                    // order. Example: pages [A,B], [C], [C] give [A,B,C]. Two empty pages in a row
                    // also end the loop.
                    val core_check =
                        request_list.size == previous.size
                        && previous.indices.all {
                            request_list[it].title.contentEquals(previous[it].title)
                        }
                    if (core_check)
                    {
                        return list
                    }
                }
                list.addAll(request_list)
                previous_list = request_list
            }
            return list
        }
    }
}
