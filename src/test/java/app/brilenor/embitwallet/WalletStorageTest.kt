package app.brilenor.embitwallet

import app.transaction.ExtKey
import app.wallet.WalletUtils
import app.wallet.decryptWalletBackup
import org.bitcoinj.core.ECKey
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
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

        try {
            decryptWalletBackup(ByteArrayInputStream(backup.toByteArray()), "password2")
            throw AssertionError("a wrong password was accepted")
        } catch (expected: IOException) {
        }
    }
}
