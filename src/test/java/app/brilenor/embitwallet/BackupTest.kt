/*
 * Robolectric tests that drive the backup screen through its buttons and check what it reports.
 * Each test starts the app with one wallet through TestApp, opens the main activity and shows the
 * backup fragment, then works on that fragment's binding. The tests cover listing the address in a
 * pasted backup, restoring it as the wallets, refusing bad input, loading text from a document or
 * the clipboard, and exporting an older backup file.
 */
package app.brilenor.embitwallet

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.widget.ListView
import app.brilenor.embitwallet.ui.BackupFragment
import app.wallet.WalletUtils
import app.wallet.decryptWalletBackup
import org.bitcoinj.core.ECKey
import org.bitcoinj.core.LegacyAddress
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BackupTest {
    /**
     * Koin's global context is stopped after every test, so the next test's start of the app finds
     * none left over.
     */
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun backupIsListedThenRestoredAsTheWallets() {
        val app = TestApp.startWithWallets(ECKey())
        val main = TestApp.openMain()
        val backup = TestApp.show<BackupFragment>(main, R.id.nav_backup)
        val key = ECKey()
        // The field holds a fresh key's backup text encrypted with "password". The info and write
        // buttons both read their input from this field.
        backup.binding!!.walletInformation.setText(TestApp.backupOf(key, "password"))

        backup.binding!!.fileInfoButton.performClick()
        // The info button shows its result as a popup list. Robolectric's latest popup gives that
        // ListView, and its first item must be the key's legacy address on the app's network.
        val list = shadowOf(app).latestPopupWindow.contentView as ListView
        assertEquals(LegacyAddress.fromKey(app.params, key).toString(), list.adapter.getItem(0))

        // Writing replaces the wallets with the backup's content: one wallet whose first imported
        // key is the backup's key. The app's backup file is written again and still decrypts with
        // "password" to the same key.
        backup.binding!!.fileWriteButton.performClick()
        assertEquals("RESTORED WALLET", TestApp.snackbarText(main))
        val wallets = main.walletViewModel.walletProgress.value!!
        assertEquals(1, wallets.size)
        assertArrayEquals(key.pubKeyHash, wallets[0].importedKeys[0].pubKeyHash)
        val restored = decryptWalletBackup(app.backupFile.inputStream(), "password")
        assertArrayEquals(key.pubKeyHash, restored.importedKeys[0].pubKeyHash)
        backup.binding!!.fileWriteButton.isEnabled = true
        // Writing the same backup a second time is reported as the same wallet instead of being
        // restored again.
        backup.binding!!.fileWriteButton.performClick()
        assertEquals("SAME WALLET", TestApp.snackbarText(main))
    }

    @Test
    fun openLoadsADocumentAndPastePutsTheClipboardInTheField() {
        val app = TestApp.startWithWallets(ECKey())
        val main = TestApp.openMain()
        val backup = TestApp.show<BackupFragment>(main, R.id.nav_backup)
        // This file is what the document picker returns below; its text is a fresh key's backup.
        val document = File(app.cacheDir, "chosen").apply { writeText(TestApp.backupOf(ECKey(), "password")) }
        backup.binding!!.fileOpenButton.performClick()
        // The open button starts ACTION_OPEN_DOCUMENT for a result. Answering with RESULT_OK and
        // the file's Uri makes the fragment copy the file's text into the field unchanged.
        val request = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.action)
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(document)))
        assertEquals(document.readText(), backup.binding!!.walletInformation.text.toString())

        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // The clip has leading spaces and a trailing newline, and pasting trims them: "  pasted
        // text \n" becomes "pasted text".
        clipboard.setPrimaryClip(ClipData.newPlainText("backup", "  pasted text \n"))
        backup.binding!!.filePasteButton.performClick()
        assertEquals("pasted text", backup.binding!!.walletInformation.text.toString())
    }

    @Test
    fun wrongPasswordAndNonBase64AreRefused() {
        TestApp.startWithWallets(ECKey())
        val main = TestApp.openMain()
        val backup = TestApp.show<BackupFragment>(main, R.id.nav_backup)
        // A backup encrypted with a password other than the "password" the other tests use is
        // reported as an invalid wallet.
        backup.binding!!.walletInformation.setText(TestApp.backupOf(ECKey(), "another password"))
        backup.binding!!.fileInfoButton.performClick()
        assertEquals("INVALID WALLET", TestApp.snackbarText(main))
        // Text that is not Base64 gets its own message from the write button.
        backup.binding!!.walletInformation.setText("not base64 %%%")
        backup.binding!!.fileWriteButton.performClick()
        assertEquals("INVALID BASE64", TestApp.snackbarText(main))
    }

    @Test
    fun olderBackupIsListedAndExportCopiesIt() {
        val app = TestApp.startWithWallets(ECKey())
        val main = TestApp.openMain()
        // Saving bytes twice through the activity leaves older copies beside the backup file. The
        // adapter lists the current file first, and also a copy whose name is the file's name
        // followed by a dot.
        main.saveWalletBytes(TestApp.backupOf(ECKey(), "password").toByteArray())
        main.saveWalletBytes(TestApp.backupOf(ECKey(), "password").toByteArray())
        val backup = TestApp.show<BackupFragment>(main, R.id.nav_backup)
        val adapter = backup.binding!!.recyclerView.adapter as app.wallet.ui.FileListAdapter
        assertEquals(app.backupFile, adapter.files[0])
        assertTrue(adapter.files.any { it.name.startsWith(app.backupFile.name + ".") })

        // Position 1 is an older copy. Its save button asks for ACTION_CREATE_DOCUMENT, and
        // answering with a Uri makes the app write that copy's bytes there unchanged.
        val row = backup.binding!!.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView
        row.findViewById<android.view.View>(R.id.save).performClick()
        val request = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.action)
        val target = File(app.cacheDir, "exported")
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
        assertArrayEquals(adapter.files[1].readBytes(), target.readBytes())
    }
}
