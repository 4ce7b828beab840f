/*
 * Checks wallet storage through WalletUtils and the Room label table, under Robolectric's
 * application without TestApp's restart. An encrypted backup must give back the private key and
 * the per-key flag, and it must refuse a different password. Wallets written to file sets must be
 * listed and loaded back in set order with their flags. Labels are written, looked up and deleted
 * through the user DAO taken from Koin.
 */
package app.brilenor.embitwallet

import app.transaction.ExtKey
import app.user.db.User
import app.user.db.UserRepository
import app.wallet.WalletUtils
import org.koin.android.ext.android.getKoin
import app.wallet.decryptWalletBackup
import org.bitcoinj.core.ECKey
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class WalletStorageTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun backupIsReadBackWithItsPasswordOnly() {
        val key = ECKey()
        val wallet = WalletUtils.createWallet(listOf(ExtKey(key, true)), null)
        val backup = ByteArrayOutputStream()
        WalletUtils.writeEncryptedWallet("password1", wallet, backup)

        val restored = decryptWalletBackup(ByteArrayInputStream(backup.toByteArray()), "password1")
        assertArrayEquals(key.privKeyBytes, restored.importedKeys[0].privKeyBytes)
        assertEquals(listOf(true), WalletUtils.getWalletFlags(restored))

        // The AssertionError is not an IOException, so it escapes the catch and fails the test if
        // the wrong password decrypts.
        try {
            decryptWalletBackup(ByteArrayInputStream(backup.toByteArray()), "password2")
            throw AssertionError("a wrong password was accepted")
        } catch (expected: IOException) {
        }
    }

    @Test
    fun walletsAreSavedListedAndLoadedBack() {
        val keys = listOf(ECKey(), ECKey(), ECKey())
        val files = WalletUtils.createWalletFileSets(3)
        keys.forEachIndexed { i, key -> WalletUtils.createWallet(listOf(ExtKey(key, i == 1)), files[i]) }

        val loaded = WalletUtils.loadWallets(WalletUtils.listWalletFiles())
        // Key hashes are byte arrays, which compare by identity, so they are turned into lists
        // first.
        assertEquals(keys.map { it.pubKeyHash.toList() }, loaded.map { it.importedKeys[0].pubKeyHash.toList() })
        assertEquals(listOf(false, true, false), loaded.map { WalletUtils.getWalletFlags(it)[0] })

        // Fewer file sets drop the saved wallets past them.
        WalletUtils.createWalletFileSets(1)
        assertEquals(1, WalletUtils.listWalletFiles().size)
    }

    @Test
    fun labelsAreStoredFoundAndDeletedInRoom() {
        val dao = TestApp.app.getKoin().get<UserRepository>().userDao
        dao.insert(User("addr1", "Alice"))
        dao.insert(User("addr2", "Bob"))
        // The test expects this second insert under addr1 to replace the first rather than add a
        // row or fail.
        dao.insert(User("addr1", "Alice B"))
        assertEquals("Alice B", dao.findById("addr1")!!.value)
        // addr3 has no row and is simply absent from the result, and comparing sets makes the
        // order irrelevant.
        assertEquals(setOf("Alice B", "Bob"), dao.findByIds(arrayListOf("addr1", "addr2", "addr3")).map { it.value }.toSet())
        dao.deleteById("addr1")
        assertNull(dao.findById("addr1"))
    }
}
