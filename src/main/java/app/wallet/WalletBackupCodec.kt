/*
 * encrypt draws a fresh random salt and derives the key and IV from the password and that salt. It
 * then encrypts with AES-CBC and padding, prepends the marker and the salt, and base64-encodes the
 * result with a line break every 76 characters. deriveParameters is public, so the same key and IV
 * can be rebuilt from a stored salt.
 */
package app.wallet

import com.google.common.io.BaseEncoding
import java.io.IOException
import java.security.SecureRandom
import org.bouncycastle.crypto.DataLengthException
import org.bouncycastle.crypto.InvalidCipherTextException
import org.bouncycastle.crypto.PBEParametersGenerator
import org.bouncycastle.crypto.engines.AESFastEngine
import org.bouncycastle.crypto.generators.OpenSSLPBEParametersGenerator
import org.bouncycastle.crypto.modes.CBCBlockCipher
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher
import org.bouncycastle.crypto.params.ParametersWithIV

/**
 * Produces OpenSSL legacy-format ciphertext: the `Salted__` marker, an 8-byte
 * salt and the AES/CBC/PKCS#7 ciphertext, base64-encoded. Key and IV are
 * derived from the password with OpenSSL's PBE parameters generator.
 */
object WalletBackupCodec {

    /**
     * These eight bytes open every output, before the 8-byte salt.
     */
    val INTERNAL_MARKER = "Salted__".toByteArray(Charsets.UTF_8)

    private val base64Lf: BaseEncoding = BaseEncoding.base64().withSeparator("\n", 76)
    /**
     * This encoding uses the same layout as the private one but separates lines with CRLF.
     */
    val base64Crlf: BaseEncoding = BaseEncoding.base64().withSeparator("\r\n", 76)

    /**
     * A single generator is shared by all calls, so each call gets a distinct random salt.
     */
    private val r = SecureRandom()

    init {
        // Base64 prefix of the marker and a buffer of its length; neither is read afterwards.
        val saltedTextPrefix = base64Lf.encode(INTERNAL_MARKER).substring(0, 10)
        CharArray(saltedTextPrefix.length)
    }

    @Throws(IOException::class)
    fun encrypt(plainTextAsBytes: ByteArray, password: CharArray?): String {
        try {
            val salt = ByteArray(8)
            r.nextBytes(salt)

            val parameters = deriveParameters(salt, password)

            val cipher = PaddedBufferedBlockCipher(CBCBlockCipher(AESFastEngine()))
            cipher.init(true, parameters)

            // getOutputSize is an upper bound that includes padding: 20 input bytes reserve 32.
            val output = ByteArray(cipher.getOutputSize(plainTextAsBytes.size))
            var bytesProcessed = cipher.processBytes(
                plainTextAsBytes, 0, plainTextAsBytes.size,
                output, 0
            )
            // doFinal adds the padded final block, so the total is always a multiple of 16. A
            // 16-byte input yields 32 bytes because a full padding block is added.
            bytesProcessed += cipher.doFinal(output, bytesProcessed)

            // Trims the buffer to the bytes actually written, in case the reserved size overshot.
            val encryptedBytes = output.copyOf(bytesProcessed)
            // Salt first, then the ciphertext
            val saltedOutput = ByteArray(encryptedBytes.size + salt.size)
            System.arraycopy(salt, 0, saltedOutput, 0, salt.size)
            System.arraycopy(encryptedBytes, 0, saltedOutput, salt.size, encryptedBytes.size)

            // For 20 plaintext bytes this is 8 + 8 + 32 = 48 bytes, which encodes to 64 base64
            // characters on a single line.
            val internalJunk = ByteArray(saltedOutput.size + INTERNAL_MARKER.size)

            System.arraycopy(INTERNAL_MARKER, 0, internalJunk, 0, INTERNAL_MARKER.size)
            System.arraycopy(
                saltedOutput, 0, internalJunk,
                INTERNAL_MARKER.size, saltedOutput.size
            )

            return base64Lf.encode(internalJunk)
        } catch (e: InvalidCipherTextException) {
            // Both cipher failures are wrapped as IOException, so callers only handle the declared
            // checked type.
            throw IOException("Could not encrypt bytes", e)
        } catch (e: DataLengthException) {
            throw IOException("Could not encrypt bytes", e)
        }
    }

    fun deriveParameters(salt: ByteArray, password: CharArray?): ParametersWithIV {
        val pbeGenerator = OpenSSLPBEParametersGenerator()
        pbeGenerator.init(
            PBEParametersGenerator.PKCS5PasswordToBytes(password),
            salt,
            1024
        )
        // The result is a 256-bit AES key and a 128-bit IV matching the AES block. Because an IV
        // size is requested, the generator returns ParametersWithIV, which is what the cast relies
        // on.
        return pbeGenerator.generateDerivedParameters(256, 128) as ParametersWithIV
    }
}
