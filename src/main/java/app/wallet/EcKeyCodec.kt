package app.wallet

import java.math.BigInteger
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.ECPrivateKeySpec
import java.security.spec.ECPublicKeySpec
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import org.bouncycastle.jce.ECNamedCurveTable
import org.bouncycastle.jce.ECPointUtil
import org.bouncycastle.jce.spec.ECNamedCurveSpec

/**
 * Decodes raw secp256k1 EC key material and provides an AES/GCM encryption helper.
 */
object EcKeyCodec {

    val gcmIv: ByteArray = byteArrayOf(
        1, 2, 3, 4, 5, 6, 7, 8,
        9, 16, 17, 18, 19, 20, 21, 22
    )

    private val secp256k1Spec = run {
        val p = ECNamedCurveTable.getParameterSpec("secp256k1")
        ECNamedCurveSpec("secp256k1", p.curve, p.g, p.n)
    }

    /**
     * Encrypts with AES/GCM/NoPadding using a fixed IV; returns null on any failure.
     */
    fun encryptGcm(key: SecretKey?, plainText: String): ByteArray? {
        return try {
            val ivParameterSpec = IvParameterSpec(gcmIv)

            val cipher = Cipher.getInstance("AES/GCM/NoPadding", "BC")
            val pt = plainText.toByteArray(Charsets.UTF_8)
            cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec)

            val ct = ByteArray(cipher.getOutputSize(pt.size))
            val ctLength = cipher.update(pt, 0, pt.size, ct, 0)
            cipher.doFinal(ct, ctLength)
            ct
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Decodes a raw secp256k1 private scalar to a PrivateKey (EC private key type).
     */
    fun decodePrivateKey(privKey: ByteArray): PrivateKey? {
        try {
            val ks = ECPrivateKeySpec(BigInteger(1, privKey), secp256k1Spec)
            val kf = KeyFactory.getInstance("EC", "BC")
            return kf.generatePrivate(ks)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Decodes an encoded secp256k1 point to a PublicKey (EC public key type).
     */
    fun decodePublicKey(pubKey: ByteArray): PublicKey? {
        try {
            val params = secp256k1Spec
            val point = ECPointUtil.decodePoint(params.curve, pubKey)
            val key = ECPublicKeySpec(point, params)

            val kf = KeyFactory.getInstance("EC", "BC")
            return kf.generatePublic(key)
        } catch (e: Exception) {
            return null
        }
    }
}
