/*
 * Gathers wallet helpers for an Android bitcoinj app: it turns the send form into a SendRequest,
 * turns wallet transactions into display rows, and handles backups, wallet lists, payment URIs and
 * small drawing tasks. A memo that buildSendRequest writes into an OP_RETURN output is read back
 * by createTransactionItem through extractOpReturnData. The reader tries the same encodings in
 * turn: plain UTF-8, gzip (text or SVG), and ECDH plus AES-GCM with a stored reply key. Nearly
 * every function reads shared state from the MyApplication instance: network parameters, the
 * satoshi-or-bitcoin display setting, number formats and the memo color map. The form functions
 * depend on findEditTexts returning address, amount, fee and message at indices 0 to 3.
 */
package app.wallet

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import app.brilenor.embitwallet.MainActivity
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.R
import app.brilenor.embitwallet.ui.HomeSecondFragment
import app.brilenor.embitwallet.view.DecimalPicker
import app.di.ByteUtils
import app.transaction.CoinEntry
import app.transaction.ExtKey
import app.transaction.TransactionItem
import app.user.db.AddressViewModel
import app.user.db.User
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import com.google.android.material.textfield.TextInputLayout
import com.google.common.io.CharStreams
import com.google.common.primitives.Bytes
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream
import org.apache.commons.compress.compressors.gzip.GzipParameters
import org.bitcoinj.core.Address
import org.bitcoinj.core.AddressFormatException
import org.bitcoinj.core.BlockChain
import org.bitcoinj.core.Coin
import org.bitcoinj.core.ECKey
import org.bitcoinj.core.LegacyAddress
import org.bitcoinj.core.SegwitAddress
import org.bitcoinj.core.Transaction
import org.bitcoinj.script.Script
import org.bitcoinj.script.ScriptBuilder
import org.bitcoinj.script.ScriptException
import org.bitcoinj.script.ScriptOpCodes
import org.bitcoinj.wallet.SendRequest
import org.bitcoinj.wallet.UnreadableWalletException
import org.bitcoinj.wallet.Wallet
import org.bouncycastle.crypto.DataLengthException
import org.bouncycastle.crypto.InvalidCipherTextException
import org.bouncycastle.crypto.engines.AESFastEngine
import org.bouncycastle.crypto.modes.CBCBlockCipher
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher
import org.bouncycastle.crypto.params.ParametersWithIV
import org.bouncycastle.util.encoders.Hex
import wallet.TlsSocketFactory
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.math.BigDecimal
import java.math.BigInteger
import java.math.MathContext
import java.math.RoundingMode
import java.net.URL
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import java.security.Key
import java.util.Arrays
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.HttpsURLConnection
import kotlin.math.absoluteValue

/**
 * Reads the four form fields and converts them to coins, then delegates to buildSendRequest. The
 * amount is a raw satoshi integer in satoshi mode and a bitcoin decimal otherwise. The fee always
 * goes through toSatoshis with isBitcoin false, so an entry of "2" becomes 2000 satoshis per kB.
 * Empty amount or fee fields stay at zero.
 */
fun createSendRequestFromForm(satoshiMode: Boolean, tables: Array<LinearLayout>, wallet: Wallet, walletKeys: Map<String, ByteArray>): SendRequest {
    val editTexts = findEditTexts(tables)
    // The trim predicate removes every character at or below a space from both ends, which
    // includes control characters as well as whitespace.
    val addressString = editTexts[0]!!.text.toString().trim { it <= ' ' }
    val minMoneyString = editTexts[1]!!.text.toString().trim { it <= ' ' }
    val minFeeString = editTexts[2]!!.text.toString().trim { it <= ' ' }
    val msg = editTexts[3]!!.text.toString().trim { it <= ' ' }
    var address: Address? = null
    try {
        address = Address.fromString((MyApplication.appContext as MyApplication).params, addressString)
    } catch (e: AddressFormatException) {
        // Only an empty field sends the memo alone; a mistyped address is reported.
        if (addressString.isNotEmpty()) throw e
    }
    var minMoney = Coin.ZERO
    var minFee = Coin.ZERO
    if (minMoneyString.isNotEmpty()) {
        var satoshi: BigInteger? = null
        satoshi = if (satoshiMode) {
            // In satoshi mode the text must be a plain integer; "1.5" makes BigInteger throw
            // NumberFormatException, which is not caught here.
            BigInteger(minMoneyString)
        } else {
            toSatoshis(minMoneyString, true)
        }
        minMoney = Coin.valueOf(satoshi!!.toLong())
    }
    if (minFeeString.isNotEmpty()) {
        val satoshi = toSatoshis(minFeeString, false)
        minFee = Coin.valueOf(satoshi.toLong())
    }
    return buildSendRequest(wallet, address, minMoney, minFee, msg, walletKeys)
}

/**
 * Builds one address string per imported key, pairing each key with the flag at the same index
 * from WalletUtils.getWalletFlags. Each flag chooses a native segwit address over a legacy one for
 * the same public-key hash.
 */
fun getImportedAddresses(wallet: Wallet): ArrayList<String> {
    val nKeys = wallet.importedKeys.size
    val segWitFlags = WalletUtils.getWalletFlags(wallet)
    val addresses = ArrayList<String>()
    for (i in 0 until nKeys) {
        val useSegWitForOutput = segWitFlags[i]
        val pubKeyHash = wallet.importedKeys[i].pubKeyHash
        val address: Address = if (useSegWitForOutput) {
            SegwitAddress.fromHash((MyApplication.appContext as MyApplication).params, pubKeyHash)
        } else {
            LegacyAddress.fromPubKeyHash((MyApplication.appContext as MyApplication).params, pubKeyHash)
        }
        addresses.add(address.toString())
    }
    return addresses
}

/**
 * Builds the display row for one transaction, showing the amount without the fee. For a send of
 * 50000 satoshis with a 1000 fee, getValue is -51000 and value becomes -50000. The row then shows
 * 50000 with " (+1000)" appended and the upload icon. For a receipt, value is balance plus fee and
 * signedValue subtracts the fee again, so the net amount appears with the download icon. Fee-raise
 * transactions show only their fee, and zero-value ones show 0 plus the fee.
 */
fun createTransactionItem(default: String, satoshiMode: Boolean, transaction: Transaction, wallet: Wallet, walletKeys: Map<String, ByteArray>): TransactionItem {
    // A transaction whose fee bitcoinj cannot compute is treated as having no fee.
    val fee = transaction.fee ?: Coin.ZERO
    val hash = transaction.txId.toString()
    val confidenceType = transaction.confidence.confidenceType.value
    val purpose: Transaction.Purpose? = transaction.purpose
    val bal = transaction.getValue(wallet)
    val value: Coin = if (purpose == Transaction.Purpose.RAISE_FEE) {
        fee.negate()
    } else if (bal.isZero) {
        Coin.ZERO
    } else {
        bal.add(fee)
    }
    var formatterHuman = false
    if (value.signum() < 0) {
        formatterHuman = true
    }
    val formatUtc = UtcDateFormat("yyyy-MM-dd HH:mm:ss")
    val date = formatUtc.format(transaction.updateTime)
    val address = resolveCounterpartyAddress(transaction, wallet, default)
    val addressString = address

    val signedValue: Coin
    if (formatterHuman) {
        signedValue = Coin.valueOf(value.longValue().absoluteValue)
    } else if (value.isZero) {
        formatterHuman = true
        signedValue = value
    } else {
        signedValue = value.subtract(fee)
    }
    var amount = formatCoin(satoshiMode, signedValue, false)
    if (formatterHuman) {
        amount = amount + " (+" + formatCoin(satoshiMode, fee, false) + ")"
    }
    var memo = ""
    var svg = false
    val colorMap = (MyApplication.appContext as MyApplication).colorMap
    // Starts with the "normal" color, and each decoding branch below may override it. The final !!
    // requires the color map to hold every key used here.
    var color: Int? = colorMap["normal"]
    // Tries to find op_return data.
    val memoByte = extractOpReturnData(transaction)
    if (memoByte != null) {
        var memoString: String? = null
        // Tries to memo it as readable text.
        try {
            // The strict decoder throws on any invalid sequence, so only fully valid UTF-8 is kept
            // as text. Its decoded result is discarded, and the String constructor does the actual
            // conversion.
            val decoder = Charset.forName("UTF-8").newDecoder()
            decoder.decode(ByteBuffer.wrap(memoByte))
            memoString = String(memoByte, charset("UTF-8"))
        } catch (e: CharacterCodingException) {
        }

        // Memos readable memo or changes color.
        if (memoString != null) {
            memo = memoString
            color = colorMap["embedded"]
        } else {
            // Changes background color to black.
            memo = String(Hex.encode(memoByte), charset("UTF-8"))
            color = colorMap["black"]
            // Tries decompressing bytes.
            if (memoByte.size >= 2 && memoByte[0].toInt() == 31 && memoByte[1].toInt() == 139 - 256) {
                var isSvg = false
                try {
                    // The raw bytes go to the SVG parser. They count as an image only if parsing
                    // succeeds and documentWidth can be read. In that case the memo text is
                    // cleared and the svg flag is set, so the row renders the image instead.
                    val svgDocument = SVG.getFromInputStream(ByteArrayInputStream(memoByte))
                    try {
                        svgDocument.documentWidth
                        isSvg = true
                    } catch (e: IllegalArgumentException) {
                    }
                } catch (e: SVGParseException) {
                }
                // Changes background color and updates memo.
                if (isSvg) {
                    svg = true
                    memo = ""
                    color = colorMap["compressed"]
                } else {
                    // Gzip data that is not an SVG is unpacked and must again be strict UTF-8.
                    // CharacterCodingException is an IOException, so either a bad stream or bad
                    // text leaves the hex memo and black color in place.
                    val memoString = try {
                        val input = ByteArrayInputStream(memoByte)
                        val output = ByteArrayOutputStream()
                        decompressGzip(input, output)
                        val memoByteUnzip = output.toByteArray()
                        val decoder = Charset.forName("UTF-8").newDecoder()
                        decoder.decode(ByteBuffer.wrap(memoByteUnzip))
                        String(memoByteUnzip, charset("UTF-8"))
                    } catch (e: IOException) {
                        null
                    }
                    if (memoString != null) {
                        memo = memoString
                        color = colorMap["compressed"]
                    }
                }
            } else {
                // Otherwise the bytes may be an encrypted memo. The reply key is looked up by the
                // counterparty address, and this wallet's first imported key supplies the private
                // half of the ECDH agreement. This mirrors the encryption in buildSendRequest.
                val importedKey = wallet.importedKeys[0]
                val replyKeyBytes = walletKeys[addressString]
                var memoString: String? = null
                if (replyKeyBytes != null) {
                    val gcmIv = EcKeyCodec.gcmIv
                    // Stored key bytes may carry the IV as a prefix. When the IV is found at index
                    // 0, the first 16 bytes are dropped before the public key is decoded.
                    val replyKeyIvIndex = Bytes.indexOf(replyKeyBytes, gcmIv)
                    val replyPubKey = EcKeyCodec.decodePublicKey(if (replyKeyIvIndex == 0) replyKeyBytes.copyOfRange(16, replyKeyBytes.size) else replyKeyBytes)
                    val myPrivKey = EcKeyCodec.decodePrivateKey(importedKey.privKeyBytes)
                    // If key agreement fails, sharedSecret stays null and the !! below throws
                    // inside the next try block. The memo then falls back to hex on black.
                    var sharedSecret: Key? = null
                    try {
                        val keyAgreement = KeyAgreement.getInstance("ECDH", "BC")
                        keyAgreement.init(myPrivKey)
                        keyAgreement.doPhase(replyPubKey, true)
                        sharedSecret = keyAgreement.generateSecret("AES") as Key
                    } catch (e: Exception) {
                    }
                    try {
                        val secretKey = SecretKeySpec(sharedSecret!!.encoded, sharedSecret.algorithm)
                        val aesIv = IvParameterSpec(gcmIv)
                        val cipher = Cipher.getInstance("AES/GCM/NoPadding", "BC")
                        cipher.init(Cipher.DECRYPT_MODE, secretKey, aesIv)
                        // The output buffer is sized by getOutputSize. update fills part of it,
                        // and doFinal writes the rest starting at outputLength. A failed
                        // authentication check throws and leaves memoString null.
                        val memoByteDecrypt = ByteArray(cipher.getOutputSize(memoByte.size))
                        val outputLength = cipher.update(memoByte, 0, memoByte.size, memoByteDecrypt, 0)
                        cipher.doFinal(memoByteDecrypt, outputLength)
                        memoString = String(memoByteDecrypt, Charset.forName("UTF-8"))
                    } catch (e: Exception) {
                    }
                }
                if (memoString != null) {
                    memo = memoString
                    color = colorMap["encrypted"]
                } else {
                    memo = String(Hex.encode(memoByte), charset("UTF-8"))
                    color = colorMap["black"]
                }
            }
        }
    }
    // Outgoing, fee-raise and zero-value rows all set formatterHuman, so all of them get the
    // upload icon.
    val iconResource = if (formatterHuman) R.drawable.upload else R.drawable.download
    val txDisplay = TransactionItem()
    txDisplay.txId = hash
    txDisplay.confidenceType = confidenceType
    txDisplay.date = date
    txDisplay.amount = amount
    txDisplay.address = addressString
    txDisplay.memo = memo
    txDisplay.iconRes = iconResource
    txDisplay.colorRes = color!!
    txDisplay.isSvg = svg
    return txDisplay
}

/**
 * Pairs wallets with walletKeys by position: the i-th key in the map's iteration order labels the
 * i-th wallet. The map therefore needs at least as many entries as the list, in a matching order.
 * Balances use the ESTIMATED type, which includes unconfirmed transactions.
 */
fun createWalletItems(addressViewModel: AddressViewModel, walletList: ArrayList<Wallet>, walletKeys: Map<String, ByteArray>): ArrayList<CoinEntry> {
    val nWallets = walletList.size
    val coinEntries = ArrayList<CoinEntry>()
    val keys = ArrayList<String>(walletKeys.keys)
    for (i in 0 until nWallets) {
        val entry = CoinEntry()
        entry.key = keys[i]
        entry.coin = walletList[i].getBalance(Wallet.BalanceType.ESTIMATED)
        coinEntries.add(entry)
    }
    if (coinEntries.isNotEmpty()) {
        loadWalletLabels(addressViewModel, coinEntries)
    }
    return coinEntries
}

/**
 * Formats an amount for the current display mode. In satoshi mode the long goes straight to the
 * shared number format. Otherwise it is divided by 100000000, so 1500 satoshis becomes 0.000015,
 * or 0.00001500 when isFee forces all eight decimals.
 */
fun formatCoin(satoshiMode: Boolean, coin: Coin, isFee: Boolean): String {
    var value = 0.0
    var pattern = ""
    if (satoshiMode) {
        return (MyApplication.appContext as MyApplication).numberInstance.format(coin.longValue())
    } else {
        value = coin.longValue().toDouble() / 100000000.0
        pattern = if (isFee) {
            "0.00000000"
        } else {
            "0.########"
        }
    }
    (MyApplication.appContext as MyApplication).decimalInstance.applyPattern(pattern)
    return (MyApplication.appContext as MyApplication).decimalInstance.format(value)
}

/**
 * Finds the wallet whose first imported key produces the expected address. The candidate is built
 * in the same style as the expected address: native segwit for P2WPKH, legacy pay-to-pubkey-hash
 * for every other script type. Only the first key of each wallet is checked, and null means no
 * wallet matched.
 */
fun findKeyForAddress(walletList: ArrayList<Wallet>, expectedAddress: Address): ECKey? {
    for (wallet in walletList) {
        val storedKeys = wallet.importedKeys
        val storedKey = storedKeys[0]
        val pubKeyHash = storedKey.pubKeyHash
        val scriptType = expectedAddress.outputScriptType
        val segwit = scriptType == Script.ScriptType.P2WPKH
        val storedAddress: Address = if (segwit) {
            SegwitAddress.fromHash((MyApplication.appContext as MyApplication).params, pubKeyHash)
        } else {
            LegacyAddress.fromPubKeyHash((MyApplication.appContext as MyApplication).params, pubKeyHash)
        }
        if (storedAddress == expectedAddress) return storedKey
    }
    return null
}

/**
 * Assembles an unsigned transaction: a payment output when an address is given, then at most one
 * zero-value OP_RETURN output carrying the memo. The memo is encrypted when a reply key is stored
 * for the address. Otherwise it is truncated to 80 bytes when sent plainly to an address, or
 * gzip-compressed when there is no recipient. createTransactionItem reverses each of these forms.
 */
fun buildSendRequest(wallet: Wallet, address: Address?, minMoney: Coin, minFee: Coin, msg: String, walletKeys: Map<String, ByteArray>): SendRequest {
    val sortByTime = Transaction.SORT_TX_BY_UPDATE_TIME
    val tx = Transaction((MyApplication.appContext as MyApplication).params)
    if (address != null) {
        tx.addOutput(minMoney, address)
    }
    if (msg.isNotEmpty()) {
        try {
            var memoByte: ByteArray? = null
            // Reply keys are looked up by address string, the same lookup createTransactionItem
            // uses for the counterparty address.
            val replyKeyBytes = walletKeys[address.toString()]
            val publicKey = if (replyKeyBytes != null) EcKeyCodec.decodePublicKey(replyKeyBytes) else null
            memoByte = if (publicKey != null) {
                // Encrypts the memo with an ECDH secret shared with the recipient.
                val privKeyBytes = wallet.importedKeys[0].privKeyBytes
                val gcmIv = EcKeyCodec.gcmIv
                val myPrivKey = EcKeyCodec.decodePrivateKey(privKeyBytes)
                var sharedSecret: SecretKey? = null
                try {
                    val keyAgreement = KeyAgreement.getInstance("ECDH", "BC")
                    keyAgreement.init(myPrivKey)
                    keyAgreement.doPhase(publicKey, true)
                    sharedSecret = keyAgreement.generateSecret("AES") as SecretKey
                } catch (e: Exception) {
                }
                // ECDH gives the same secret from this wallet's private key with the recipient's
                // public key as from the recipient's private key with this wallet's public key.
                // That symmetry is what lets the receiving side decrypt the memo.
                EcKeyCodec.encryptGcm(sharedSecret, msg)
            } else {
                val output = msg.toByteArray(charset("UTF-8"))
                if (address != null) {
                    // Truncates plain memos sent to an address.
                    truncateUtf8Memo(output)
                } else {
                    // Gzip-compresses memos of transactions without a recipient.
                    val generator = ByteArrayOutputStream()
                    val gzipParameters = GzipParameters()
                    // Level 9 is gzip's strongest compression, giving the smallest memo bytes.
                    gzipParameters.compressionLevel = 9
                    // Operating system code 3 marks Unix in the gzip header. The fixed
                    // modification time keeps the header independent of the clock, so the same
                    // memo always compresses to the same bytes.
                    gzipParameters.operatingSystem = 3
                    gzipParameters.modificationTime = java.lang.Integer.MAX_VALUE * 1000L
                    // use closes the gzip stream before toByteArray is called, which writes the
                    // gzip trailer. Reading the buffer inside the block would give an incomplete
                    // stream.
                    val outCompress = GzipCompressorOutputStream(generator, gzipParameters).use { outCompress2 ->
                        outCompress2.write(output)
                    }
                    generator.toByteArray()
                }
            }
            if (memoByte != null) {
                val memoScript = ScriptBuilder().op(ScriptOpCodes.OP_RETURN).data(memoByte).build()
                tx.addOutput(Coin.ZERO, memoScript)
            }
        } catch (e: UnsupportedEncodingException) {
        }
    }
    val request = SendRequest.forTx(tx)

    // Change returns to the wallet's own address. Coin selection and the final fee are settled
    // later, when the wallet completes this request, using feePerKb as the rate.
    val changeAddress = WalletUtils.getWalletAddress(wallet)
    request.changeAddress = changeAddress
    request.feePerKb = minFee
    request.ensureMinRequiredFee = true
    return request
}

/**
 * Fetches stored labels for all entries' keys in one DAO query and copies each user's value onto
 * the entry with the same key. Entries without a stored user get an empty label. If the query
 * throws IllegalStateException, every label ends up empty.
 */
fun loadWalletLabels(addressViewModel: AddressViewModel, items: ArrayList<CoinEntry>) {
    val identifiers = ArrayList<String>()
    for (item in items) identifiers.add(item.key)
    val userRepository = addressViewModel.repository
    var userList: List<User>? = null
    try {
        userList = userRepository.userDao.findByIds(identifiers)
    } catch (e: IllegalStateException) {
        userList = emptyList()
    }
    val descriptionMap = userList!!.map({ it.id to it.value }).toMap()
    items.forEach { it.label = descriptionMap[it.key] ?: "" }
}

/**
 * Converts a decimal string to whole satoshis by multiplying by 1e8 for bitcoin or 1e3 otherwise.
 * MathContext precision 0 means unlimited precision, so the product is exact, and toBigInteger
 * then drops any fraction. For example, "0.000000015" bitcoin gives 1.5 and returns 1, and a fee
 * of "2.5" returns 2500. Non-numeric text throws NumberFormatException.
 */
fun toSatoshis(value: String, isBitcoin: Boolean): BigInteger {
    var denominator = 1e3
    if (isBitcoin) {
        denominator = 1e8
    }
    return BigDecimal(denominator).multiply(BigDecimal(value), MathContext(0, RoundingMode.HALF_UP)).toBigInteger()
}

/**
 * Picks the address shown for a transaction, first taking the first output that does not belong to
 * the wallet and has a parseable destination. When every output is the wallet's own, as with an
 * incoming payment, it derives the sender's address from the public key in the first input. If
 * that also fails, it returns default.
 */
fun resolveCounterpartyAddress(tx: Transaction, wallet: Wallet, default: String): String {
    var address: Address? = null
    for (output in tx.outputs) {
        try {
            if (output.isMine(wallet)) continue
            val scriptPubKey = output.scriptPubKey
            address = scriptPubKey.getToAddress((MyApplication.appContext as MyApplication).params, true)
            break
        } catch (e: ScriptException) {
            // skip unparseable outputs
        }
    }
    if (address == null) {
        try {
            val isSegWitSend = tx.hasWitnesses()
            var pubKey: ECKey? = null
            if (isSegWitSend) {
                // In a segwit spend the witness holds the signature at push 0 and the public key
                // at push 1.
                pubKey = ECKey.fromPublicOnly(tx.getInput(0).witness.getPush(1))
            } else {
                val scriptSigParts = tx.getInput(0).scriptSig.chunks
                // A legacy pay-to-pubkey-hash input has two chunks, signature then public key.
                // Only a 33-byte compressed key is accepted here.
                if (scriptSigParts.size == 2) {
                    val data = scriptSigParts[1].data
                    if (data != null && data.size == 33) {
                        pubKey = ECKey.fromPublicOnly(scriptSigParts[1].data)
                    }
                }
            }
            if (pubKey != null) {
                val pubKeyHash = pubKey.pubKeyHash
                address = if (isSegWitSend) {
                    SegwitAddress.fromHash((MyApplication.appContext as MyApplication).params, pubKeyHash)
                } else {
                    LegacyAddress.fromPubKeyHash((MyApplication.appContext as MyApplication).params, pubKeyHash)
                }
            }
        } catch (e: Exception) {
            // fall back to the default
        }
    }
    return address?.toString() ?: default
}

/**
 * Opens the transaction in a block explorer, using the testnet path unless the app runs on the
 * main network. A negative outputNumber shows the whole transaction, while an outputNumber of 1
 * appends "?output:1".
 */
fun openTransactionInBrowser(outputNumber: Int, fragment: Fragment, tx: String) {
    val explorerBase = if ((MyApplication.appContext as MyApplication).isMainNet) "https://blockstream.info/" else "https://blockstream.info/testnet/"
    var transactionUrl = explorerBase + "tx/" + tx
    if (outputNumber > -1) transactionUrl = transactionUrl + "?output:" + outputNumber
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse(transactionUrl)
    fragment.startActivity(intent)
}

/**
 * Parses a bitcoin payment URI and pre-fills the send form. For
 * "bitcoin:ADDR?amount=0.001&message=Hi%20there" the address becomes ADDR and the message is
 * URL-decoded to "Hi there". The amount is stored both as "0.001" under key false and as "100000"
 * satoshis under key true, and the display setting picks which one is used. Text without a bitcoin
 * scheme passes through unchanged as the address. Nothing happens when navigationHost is null.
 */
fun handleBitcoinUri(activity: Activity, navigationHost: Fragment?, uriString: String) {
    if (navigationHost != null) {
        val amounts = mutableMapOf(false to "", true to "")
        var message = ""
        var intentUri = uriString
        if (intentUri.startsWith("bitcoin:") || intentUri.startsWith("bitcointestnet:")) {
            // Bitcoin URI scheme for payment requests.
            val parts = intentUri.split("?")
            intentUri = parts[0].substring(parts[0].indexOf(':') + 1)
            // The query is read only when the URI contains exactly one '?'.
            if (parts.size == 2) {
                val params = parts[1].split("&")
                for (i in params.indices) {
                    // A parameter without '=' makes pair[1] throw IndexOutOfBoundsException, a
                    // RuntimeException, so the catches below skip it just like an unparseable
                    // amount.
                    val pair = params[i].split("=")
                    if (pair[0] == "amount") {
                        try {
                            amounts[false] = pair[1]
                            val satoshis = toSatoshis(pair[1], true)
                            amounts[true] = satoshis.toString()
                        } catch (e: RuntimeException) {
                        }
                    }
                    if (pair[0] == "message") {
                        try {
                            message = URLDecoder.decode(pair[1], "UTF-8")
                        } catch (e: RuntimeException) {
                        }
                    }
                }
            }
        }
        val settings = (MyApplication.appContext as MyApplication).defaultSettings
        val satoshis = settings.getBoolean(MyApplication.appContext.getString(R.string.service_btc), true)
        // If the send screen is already the host, its fields are filled directly, but only while
        // its bottom sheet dialog is closed. Otherwise the values travel in a bundle to that
        // screen, and only when at least one wallet exists.
        if (navigationHost is HomeSecondFragment) {
            val dialog = navigationHost.bottomSheetDialog
            if (!dialog.isShowing) {
                navigationHost.binding!!.searchInput.setText(intentUri)
                navigationHost.views[0].requestFocus()
                if (amounts[satoshis]!!.isNotEmpty()) navigationHost.bindingDialog.amountEdit.setText(amounts[satoshis])
                if (message.isNotEmpty()) navigationHost.bindingDialog.inputLayout.editText?.setText(message)
            }
        } else {
            // The !! requires walletProgress to hold a value before a URI arrives.
            val walletList = (activity as MainActivity).walletViewModel.walletProgress.value!!
            if (!walletList.isEmpty()) {
                val bundle = Bundle()
                bundle.putString("bitcoin", intentUri)
                if (amounts[satoshis]!!.isNotEmpty()) {
                    bundle.putString("amount", amounts[satoshis])
                }
                if (message.isNotEmpty()) bundle.putString("messaging", message)
                try {
                    // An IllegalArgumentException from navigate is swallowed, so a navigation
                    // action that cannot run from the current destination does nothing.
                    Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.action_home_second, bundle)
                } catch (e: IllegalArgumentException) {
                }
            }
        }
    }
}

/**
 * Builds a three-line status. The first line is the label and estimated balance, with
 * "(unconfirmed)" appended when any pending transaction exists. The second is the best chain
 * height, and the third is the chain head block's time.
 */
fun describeWalletStatus(wallet: Wallet, blockChain: BlockChain): String {
    var status = getContactLabel() + ": "
    val value = wallet.getBalance(Wallet.BalanceType.ESTIMATED)
    val settings = (MyApplication.appContext as MyApplication).defaultSettings
    val satoshis = settings.getBoolean(MyApplication.appContext.getString(R.string.service_btc), true)
    status += formatCoin(satoshis, value, false)
    val pending = wallet.pendingTransactions.iterator().hasNext()
    if (pending) status += " (unconfirmed)"
    status += "\n"
    status += "Last block: " + blockChain.bestChainHeight
    status += "\n"
    status += blockChain.chainHead.header.time
    return status
}

/**
 * Reads a base64 backup, skips the marker prefix and splits off an 8-byte salt. It then derives
 * the AES key and IV from the salt and password, decrypts with padded AES-CBC and parses the
 * result as a wallet. Every failure becomes an IOException, including a backup for another network
 * or one that fails the consistency check. Closing the reader also closes the given stream.
 */
@Throws(IOException::class)
fun decryptWalletBackup(backupFileStream: InputStream?, password: String): Wallet {
    val backin = InputStreamReader(backupFileStream, Charsets.UTF_8)
    val backinReader = BufferedReader(backin)
    val stringBuilder = StringBuilder()
    CharStreams.copy(backinReader, stringBuilder)
    backinReader.close()
    val cipherText = stringBuilder.toString()
    val pass = password.toCharArray()

    if (cipherText.isEmpty()) {
        throw IOException("empty ciphertext")
    }
    val encryptedBytes: ByteArray
    try {
        encryptedBytes = WalletBackupCodec.base64Crlf.decode(cipherText)
    } catch (e: IllegalArgumentException) {
        throw IOException("invalid base64 encoding")
    }
    // The data must hold at least the marker and the 8-byte salt, or the splits below could not be
    // made.
    if (encryptedBytes.size < WalletBackupCodec.INTERNAL_MARKER.size + 8) {
        throw IOException("out of salt")
    }
    // The marker bytes are skipped by length; their contents are not compared.
    val saltySecret = ByteArray(encryptedBytes.size - WalletBackupCodec.INTERNAL_MARKER.size)
    System.arraycopy(encryptedBytes, WalletBackupCodec.INTERNAL_MARKER.size, saltySecret, 0, encryptedBytes.size - WalletBackupCodec.INTERNAL_MARKER.size)
    var cipherBytes: ByteArray
    try {
        val salt = ByteArray(8)
        System.arraycopy(saltySecret, 0, salt, 0, 8)
        val cipherBytesTemp = ByteArray(saltySecret.size - 8)
        System.arraycopy(saltySecret, 8, cipherBytesTemp, 0, saltySecret.size - 8)
        val parameters = WalletBackupCodec.deriveParameters(salt, pass) as ParametersWithIV
        val decryptCipher = PaddedBufferedBlockCipher(CBCBlockCipher(AESFastEngine()))
        decryptCipher.init(false, parameters)
        val buffered = ByteArray(decryptCipher.getOutputSize(cipherBytesTemp.size))
        var processedLength = decryptCipher.processBytes(cipherBytesTemp, 0, cipherBytesTemp.size, buffered, 0)
        // doFinal strips the padding and may return fewer bytes than getOutputSize reserved. The
        // result is therefore trimmed to the length actually processed.
        processedLength += decryptCipher.doFinal(buffered, processedLength)
        cipherBytes = Arrays.copyOf(buffered, processedLength)
    } catch (e: InvalidCipherTextException) {
        throw IOException("Could not decrypt bytes", e)
    } catch (e: DataLengthException) {
        throw IOException("Could not decrypt bytes", e)
    }
    val byteArrayDecrypted = ByteArrayInputStream(cipherBytes)
    try {
        val backupWallet = WalletUtils.readWallet(byteArrayDecrypted, true)
        // Rejects a backup whose network parameters differ from the ones the app is configured
        // for.
        if (backupWallet.params != (MyApplication.appContext as MyApplication).params) {
            throw IOException("bad wallet backup network parameters: " + backupWallet.params.id)
        }
        if (!backupWallet.isConsistent()) {
            throw IOException("inconsistent wallet backup")
        }
        return backupWallet
    } catch (e: UnreadableWalletException) {
        throw IOException("unreadable wallet")
    }
}

/**
 * Appends a wallet built from one key: newKey, or a fresh random key with the default segwit flag
 * when newKey is null. Its encrypted file is taken at index walletList.size, so encryptedFiles
 * must follow the wallet list's order and hold an entry for the new position. The caller's list is
 * changed in place.
 */
fun addWalletFromKey(walletList: ArrayList<Wallet>, encryptedFiles: ArrayList<Array<File>>?, newKey: ECKey?, newKeySegWit: Boolean) {
    val encryptedFile = encryptedFiles?.get(walletList.size)
    val newWallet = WalletUtils.createWallet((if (newKey == null) listOf<ExtKey>(ExtKey(ECKey(), ByteUtils.segwitForNewWallet)) else listOf<ExtKey>(ExtKey(newKey, newKeySegWit))), encryptedFile)
    if (walletList.isNotEmpty()) {
        // The new wallet takes over the sync position of the first wallet.
        val lastBlockSeenHash = walletList[0].getLastBlockSeenHash()
        newWallet.setLastBlockSeenHash(lastBlockSeenHash)
        val lastBlockSeenHeight = walletList[0].getLastBlockSeenHeight()
        newWallet.setLastBlockSeenHeight(lastBlockSeenHeight)
        val lastBlockSeenTimeSecs = walletList[0].getLastBlockSeenTimeSecs()
        newWallet.setLastBlockSeenTimeSecs(lastBlockSeenTimeSecs)
    }
    walletList.add(newWallet)
}

/**
 * Sets the text of the second view inside the layout's second child; both positions are fixed by
 * the layout.
 */
fun setRowText(linearLayout: LinearLayout, string: String) {
    val row = linearLayout.getChildAt(1) as LinearLayout
    val view = row.getChildAt(1) as TextView
    view.text = string
}

/**
 * Enables or disables every form field and recolors the icons, accent when enabled and gray when
 * disabled, also switching their clickability.
 */
fun setFormEnabled(tables: Array<LinearLayout>, views: Array<ImageView>, on: Boolean) {
    val texts = findEditTexts(tables)
    texts.forEach { if (it != null) it.isEnabled = on }
    val color = ContextCompat.getColor(MyApplication.appContext, if (on) R.color.colorAccent else R.color.gray)
    for (icon in views) {
        icon.setColorFilter(color)
        icon.isClickable = on
    }
}

/**
 * Passes the fee field's own trimmed text back through its DecimalPicker, which is the field's
 * grandparent view.
 */
fun setDecimalPickerText(tables: Array<LinearLayout>) {
    val editTexts = findEditTexts(tables)
    val amount = editTexts[2]!!.text.toString().trim { it <= ' ' }
    (editTexts[2]!!.parent!!.parent as DecimalPicker).applyNumber(amount)
}

/**
 * Shows the code label, swapping the legacy wording for the segwit wording when segwitMode is set.
 * A label that does not contain the legacy string is shown unchanged.
 */
fun setAddressTypeLabel(textView: TextView, segwitMode: Boolean) {
    val legacy = MyApplication.appContext.getString(R.string.legacy)
    val segwit = MyApplication.appContext.getString(R.string.segwit)
    val text = MyApplication.appContext.getString(R.string.codeLabel)
    textView.text = if (segwitMode) text.replace(legacy, segwit) else text
}

/**
 * Copies a whole gzip stream into output in 1 KB chunks. read returns -1 at the end, which stops
 * the loop, and use closes the gzip stream. Malformed data throws IOException.
 */
@Throws(IOException::class)
fun decompressGzip(input: ByteArrayInputStream, output: ByteArrayOutputStream) {
    GzipCompressorInputStream(input).use { ziis: InputStream ->
        val buffer = ByteArray(1024)
        var len = ziis.read(buffer)
        while (len > 0) {
            output.write(buffer, 0, len)
            len = ziis.read(buffer)
        }
    }
}

/**
 * Downloads a text resource over HTTPS with the app's TlsSocketFactory, reading one character at a
 * time. Any exception is swallowed, and the function returns whatever text was read before it,
 * which is empty if the connection failed.
 */
fun downloadText(spec: String): String {
    var text = ""
    try {
        val mURL = URL(spec)
        with(mURL.openConnection() as HttpsURLConnection) {
            sslSocketFactory = TlsSocketFactory()
            val input = inputStream
            val responseBuffer = BufferedReader(InputStreamReader(input, Charset.forName("UTF-8")))
            while (true) {
                val c = responseBuffer.read()
                if (c != -1) {
                    text += c.toChar()
                } else break
            }
        }
    } catch (e: Exception) {
    }
    return text
}

/**
 * Cuts a plain memo to at most 80 bytes. A cut inside a multi-byte character leaves a partial
 * sequence, which the decoder replaces with a space, and trim then removes it along with edge
 * whitespace. For example, an 81-byte memo ending in a two-byte character comes back as its first
 * 79 bytes.
 */
private fun truncateUtf8Memo(memo: ByteArray): ByteArray {
    val decoder = Charset.forName("UTF-8").newDecoder()
    decoder.onMalformedInput(CodingErrorAction.REPLACE)
    decoder.onUnmappableCharacter(CodingErrorAction.REPLACE)
    decoder.replaceWith(" ")
    val maxLength = 80
    val size = if (memo.size > maxLength) maxLength else memo.size
    val inputBytes = memo.copyOfRange(0, size)
    val byteBuffer = ByteBuffer.wrap(inputBytes)
    val charBuffer = decoder.decode(byteBuffer)
    val charBufferString = charBuffer.toString()
    val output = charBufferString.trim()
    return output.toByteArray(charset("UTF-8"))
}

/**
 * Returns the first imported key of each wallet, in list order; every wallet needs at least one
 * imported key.
 */
fun collectFirstKeys(walletList: ArrayList<Wallet>): ArrayList<ECKey> {
    val firstKeyList = ArrayList<ECKey>()
    for (wallet in walletList) {
        firstKeyList.add(wallet.importedKeys[0])
    }
    return firstKeyList
}

/**
 * In bitcoin display mode only the label's first word is kept, the text before the first space.
 */
fun getContactLabel(): String {
    var text = MyApplication.appContext.getString(R.string.contactPhoneLabel)
    val settings = (MyApplication.appContext as MyApplication).defaultSettings
    val satoshis = settings.getBoolean(MyApplication.appContext.getString(R.string.service_btc), true)
    if (!satoshis) {
        val space = text.indexOf(' ')
        text = text.substring(0, space)
    }
    return text
}

/**
 * Splits a multi-key wallet into one wallet per imported key, keeping each key's segwit flag by
 * index. files[i] must be the file for key i, so files needs an entry for every key.
 */
fun splitWalletPerKey(w: Wallet, files: ArrayList<Array<File>>): ArrayList<Wallet> {
    val segWitFlags = WalletUtils.getWalletFlags(w)
    val splitWallets = ArrayList<Wallet>()
    val n = w.importedKeys.size
    for (i in 0 until n) {
        val key = w.importedKeys[i]
        val useSegWitForOutput = segWitFlags[i]
        splitWallets.add(WalletUtils.createWallet(listOf(ExtKey(key, useSegWitForOutput)), files[i]))
    }
    return splitWallets
}

/**
 * Returns the data pushed right after OP_RETURN in the first output whose script starts with that
 * opcode and has another chunk. Outputs whose scripts do not parse are skipped, and null means no
 * such output exists.
 */
fun extractOpReturnData(tx: Transaction): ByteArray? {
    for (output in tx.outputs) {
        try {
            val parts = output.scriptPubKey.chunks
            if (parts.size > 1 && parts[0].isOpCode && parts[0].equalsOpCode(ScriptOpCodes.OP_RETURN)) {
                return parts[1].data
            }
        } catch (e: ScriptException) {
            // skip
        }
    }
    return null
}

@Throws(WriterException::class)
fun createQrBitmap(qrSize: Int, qrCodeWriter: QRCodeWriter, prefix: String): Bitmap {
    // The "bitcoin:" scheme is added here in front of prefix. Each matrix module becomes one black
    // or white pixel in an RGB_565 bitmap sized as the writer returns it.
    val bitMatrix: BitMatrix = qrCodeWriter.encode("bitcoin:$prefix", BarcodeFormat.QR_CODE, qrSize, qrSize)
    val width = bitMatrix.width
    val height = bitMatrix.height
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
    for (x in 0 until width) {
        for (y in 0 until height) {
            bitmap.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
        }
    }
    return bitmap
}

/**
 * Finds the form's editable fields by fixed positions in the view tree and returns them in the
 * order address, amount, fee, message, which callers read by index. Any layout change that moves
 * these children either breaks the casts with a ClassCastException or returns the wrong fields.
 */
fun findEditTexts(tables: Array<LinearLayout>): Array<EditText?> {
    val addressRow = tables[2].getChildAt(1) as TableRow

    // Address
    val addressLayout = addressRow.getChildAt(0) as TextInputLayout
    val addressEdit = addressLayout.editText

    // Amount
    val amountRow = tables[3].getChildAt(3) as LinearLayout
    val amountLayout = amountRow.getChildAt(0) as TextInputLayout
    val amountEdit = amountLayout.editText

    // Fee picker
    val feeRow = tables[3].getChildAt(3) as LinearLayout
    val feePicker = feeRow.getChildAt(1) as DecimalPicker
    val feeBinding = feePicker.binding
    val feeEdit = feeBinding.editText

    // Message
    val messageLayout = tables[3].getChildAt(5) as TextInputLayout
    val messageEdit = messageLayout.editText

    return arrayOf(addressEdit, amountEdit, feeEdit, messageEdit)
}

/**
 * Draws a green "+" on a white square bitmap whose side is the larger of the glyph's width and
 * height. The glyph is centered horizontally, with its baseline at minus the ascent so its top
 * meets the edge. With ascent -30, descent 8 and width 20, the baseline is 30, the side is 38 and
 * x is 19 - 10 = 9.
 */
fun createPlusIconBitmap(labelTextSize: Float): Bitmap {
    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    textPaint.textSize = labelTextSize
    textPaint.color = ContextCompat.getColor(MyApplication.appContext, R.color.green)
    textPaint.textAlign = Paint.Align.LEFT

    val baseline = -textPaint.ascent() // ascent() is negative
    val textWidth = textPaint.measureText("+")
    var canvasSize = textWidth.toInt()
    val textHeight = (baseline + textPaint.descent()).toInt()
    if (canvasSize < textHeight) canvasSize = textHeight

    // Square bitmap large enough for the glyph in both directions.
    val image = Bitmap.createBitmap(canvasSize, canvasSize, Bitmap.Config.ARGB_8888)

    val canvas = Canvas(image)

    canvas.drawColor(Color.WHITE)
    canvas.drawText("+", canvasSize / 2 - textWidth.toInt() / 2f, baseline, textPaint)
    return image
}
