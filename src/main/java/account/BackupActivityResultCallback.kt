package account

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.ui.BackupFragment
import app.wallet.decryptWalletBackup
import com.google.android.material.snackbar.Snackbar
import com.google.common.io.ByteStreams
import com.google.common.io.Files
import java.io.ByteArrayInputStream
import java.io.FileNotFoundException
import java.io.IOException
import org.bouncycastle.util.encoders.Base64

class BackupActivityResultCallback(
    private val fragment: BackupFragment,
    private val mode: Int
) : ActivityResultCallback<ActivityResult> {
    /**
     * Mode 0 writes the backup to the chosen document. Any other mode reads a chosen backup file.
     */
    override fun onActivityResult(result: ActivityResult?) {
        when (mode) {
            0 -> {
                if (result!!.resultCode == Activity.RESULT_OK) { // The document selected by the user won't be returned in the intent.
                    // Instead, a URI to that document will be contained in the return intent
                    // provided to this method as a parameter.  Pull that URI using resultData.getData()
                    val uri = result.data?.data
                    try {
                        // Copies backupFile into the chosen document; a document that can't be
                        // opened is told.
                        val stream = fragment.requireActivity().contentResolver.openOutputStream(uri!!)
                        stream!!.use {
                            Files.copy(fragment.backupFile, it)
                        }
                    } catch (e: FileNotFoundException) {
                        Snackbar.make(fragment.requireView(), e.message ?: e.toString(), Snackbar.LENGTH_SHORT).show()
                    }
                }
                // Runs on every result, including a cancelled pick, so backupFile is refreshed
                // either way.
                fragment.backupFile = (MyApplication.appContext as MyApplication).backupFile
            }

            else -> {
                if (result!!.resultCode == Activity.RESULT_OK) { // The document selected by the user won't be returned in the intent.
                    // Instead, a URI to that document will be contained in the return intent
                    // provided to this method as a parameter.  Pull that URI using resultData.getData()
                    val uri = result.data?.data
                    val bounds = fragment.sizeRange
                    val messageClue: ByteArray
                    try {
                        // The whole file is read into memory before its size is checked.
                        messageClue = fragment.requireActivity().contentResolver.openInputStream(uri!!)!!.use { ByteStreams.toByteArray(it) }
                    }
                    catch (e: FileNotFoundException) {
                        return
                    }
                    // Files outside sizeRange are dropped without a message.
                    if (messageClue.size !in bounds) return
                    // Decoded with the platform default charset, which is UTF-8 on Android.
                    val messageClueString = String(messageClue)
                    try {
                        // Checks only that the text is Base64. The decoded bytes are not used.
                        Base64.decode(messageClueString)
                    }
                    catch (r: RuntimeException) {
                        val message = "INVALID BASE64"
                        Snackbar.make(fragment.requireView(), message, Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show()
                        return
                    }
                    try {
                        ByteArrayInputStream(messageClue).let { inputStream ->
                            val binding = fragment.binding!!
                            val password = binding.passwordInformation.text.toString()
                            // Decrypts with the password currently typed in passwordInformation.
                            val wallet = decryptWalletBackup(inputStream, password)
                            // The text is put into walletInformation only when the backup holds
                            // imported keys. WalletImportClickListener reads that field.
                            if (wallet.importedKeys.isNotEmpty()) {
                                binding.walletInformation.run {
                                    setText(messageClueString)
                                    clearFocus()
                                }
                            }
                        }
                    }
                    catch (e: IOException) {
                        try {
                            val message = "INVALID WALLET"
                            Snackbar.make(fragment.requireView(), message, Snackbar.LENGTH_SHORT)
                                .setAction("Action", null).show()
                        }
                        catch (r: RuntimeException) {
                            val message = "INVALID BASE64"
                            Snackbar.make(fragment.requireView(), message, Snackbar.LENGTH_SHORT)
                                .setAction("Action", null).show()
                        }
                    }
                    catch (r: RuntimeException) {
                        val message = "INVALID BASE64"
                        Snackbar.make(fragment.requireView(), message, Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show()
                    }
                }
            }
        }
    }
}
