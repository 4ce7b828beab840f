package app.wallet

import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.R
import app.transaction.ExtKey
import app.transaction.TransactionData
import app.transaction.TransactionItem
import app.wallet.ui.ConfidenceListener
import com.google.protobuf.ByteString
import org.bitcoinj.core.Address
import org.bitcoinj.core.BlockChain
import org.bitcoinj.core.LegacyAddress
import org.bitcoinj.core.SegwitAddress
import org.bitcoinj.core.Transaction
import org.bitcoinj.core.TransactionConfidence
import org.bitcoinj.utils.Threading
import org.bitcoinj.wallet.UnreadableWalletException
import org.bitcoinj.wallet.Wallet
import org.bitcoinj.wallet.WalletProtobufSerializer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Wallet files and their I/O. Each wallet holds imported keys only; the SegWit flag of each key is
 * kept in the wallet's "segwit" tag, one byte per key. A wallet lives in filesDir as
 * "embit-<n>-<net>.wallet", the name BackupFileFilter(0) accepts, and a backup is one wallet
 * with every key, encrypted by WalletBackupCodec.
 */
object WalletUtils {
    private const val SEGWIT_TAG = "segwit"

    private val application: MyApplication
        get() = MyApplication.appContext as MyApplication

    /**
     * The stored backup password of the current network, or its default.
     */
    val password: String?
        get() = if (application.isMainNet) application.settings.getString("PwdMain", "!password")
        else application.settings.getString("PwdTest", "password")

    private fun walletFile(index: Int) =
        File(application.filesDir, "embit-$index-${application.prefix.substringAfter('-')}.wallet")

    /**
     * One file set per saved wallet, in wallet order.
     */
    fun listWalletFiles(): ArrayList<Array<File>> {
        val names = application.filesDir.list(BackupFileFilter(0)) ?: emptyArray()
        return ArrayList(names.sortedBy { it.split('-')[1].toInt() }.map { arrayOf(File(application.filesDir, it)) })
    }

    /**
     * File sets 0 until count for wallets about to replace the saved ones; saved wallets past
     * count are deleted.
     */
    fun createWalletFileSets(count: Int): ArrayList<Array<File>> {
        var index = count
        while (walletFile(index).exists()) walletFile(index++).delete()
        return ArrayList((0 until count).map { arrayOf(walletFile(it)) })
    }

    fun loadWallets(files: ArrayList<Array<File>>): ArrayList<Wallet> =
        ArrayList(files.map { loadWallet(it[0]) })

    @Throws(IOException::class)
    fun loadWallet(file: File): Wallet = FileInputStream(file).use {
        try {
            readWallet(it, false)
        } catch (e: UnreadableWalletException) {
            throw IOException(e)
        }
    }

    @Throws(UnreadableWalletException::class)
    fun readWallet(input: InputStream, forceReset: Boolean): Wallet =
        WalletProtobufSerializer().readWallet(input, forceReset, arrayOf(AppWalletExtension()))

    /**
     * A wallet of the given keys, saved to files[0] when files are given.
     */
    fun createWallet(keys: List<ExtKey>, files: Array<File>?): Wallet {
        val wallet = Wallet.createBasic(application.params)
        wallet.importKeys(keys.map { it.ecKey })
        wallet.setTag(SEGWIT_TAG, ByteString.copyFrom(ByteArray(keys.size) { if (keys[it].bSegwit) 1 else 0 }))
        wallet.addExtension(AppWalletExtension())
        if (files != null) wallet.saveToFile(File.createTempFile("wallet", null, application.cacheDir), files[0])
        return wallet
    }

    fun getWalletFlags(wallet: Wallet): List<Boolean> {
        val flags = wallet.maybeGetTag(SEGWIT_TAG)?.toByteArray() ?: ByteArray(0)
        return wallet.importedKeys.indices.map { it < flags.size && flags[it].toInt() != 0 }
    }

    /**
     * The address of the wallet's first key, SegWit or legacy as its flag says.
     */
    fun getWalletAddress(wallet: Wallet): Address {
        val key = wallet.importedKeys[0]
        return if (getWalletFlags(wallet)[0]) SegwitAddress.fromKey(application.params, key)
        else LegacyAddress.fromKey(application.params, key)
    }

    /**
     * The legacy and SegWit addresses of the first saved wallet's key; empty without a wallet.
     */
    fun getAddressPair(): Array<String> {
        val files = listWalletFiles()
        if (files.isEmpty()) return arrayOf("", "")
        val key = loadWallet(files[0][0]).importedKeys[0]
        return arrayOf(
            LegacyAddress.fromKey(application.params, key).toString(),
            SegwitAddress.fromKey(application.params, key).toString()
        )
    }

    /**
     * Per wallet, its address maps to its public key, and to the rows of its transactions;
     * defaultAddress stands for a counterparty that can't be told.
     */
    fun fillWalletViews(
        wallets: List<Wallet>, keys: MutableMap<String, ByteArray>,
        views: MutableMap<String, TransactionData>, defaultAddress: String
    ) {
        val satoshiMode = application.defaultSettings
            .getBoolean(application.getString(R.string.service_btc), true)
        for (wallet in wallets) keys[getWalletAddress(wallet).toString()] = wallet.importedKeys[0].pubKey
        for (wallet in wallets) {
            val codes = HashMap<Transaction, TransactionItem>()
            for (tx in wallet.getTransactions(false)) {
                codes[tx] = createTransactionItem(defaultAddress, satoshiMode, tx, wallet, keys)
            }
            views[getWalletAddress(wallet).toString()] = TransactionData(codes)
        }
    }

    @Throws(IOException::class)
    fun writeEncryptedWallet(password: String, wallet: Wallet, output: OutputStream) {
        val bytes = ByteArrayOutputStream()
        WalletProtobufSerializer().writeWallet(wallet, bytes)
        output.write(WalletBackupCodec.encrypt(bytes.toByteArray(), password.toCharArray()).toByteArray(Charsets.UTF_8))
    }

    /**
     * The backup of several wallets: one wallet holding all their keys.
     */
    @Throws(IOException::class)
    fun writeWallets(password: String, wallets: List<Wallet>, output: OutputStream) {
        val keys = wallets.flatMap { wallet ->
            val flags = getWalletFlags(wallet)
            wallet.importedKeys.mapIndexed { i, key -> ExtKey(key, flags[i]) }
        }
        writeEncryptedWallet(password, createWallet(keys, null), output)
    }

    /**
     * Watches the transaction until it is in a block, then saves the wallet.
     */
    fun watchConfidence(chain: BlockChain, wallet: Wallet, file: File, tx: Transaction, item: TransactionItem) {
        tx.confidence.addEventListener(Threading.SAME_THREAD, ConfidenceListener(wallet, file, tx, item, chain, null))
    }

    fun saveOnBuilding(
        chain: BlockChain, wallet: Wallet, file: File, tx: Transaction,
        confidence: TransactionConfidence, item: TransactionItem
    ) {
        item.confidenceType = confidence.confidenceType.value
        wallet.saveToFile(File.createTempFile("wallet", null, application.cacheDir), file)
    }

    /**
     * The fee picker's bounds: [min, max] as the fee server last gave them, else 1 to 500.
     */
    fun getFeeRange(): IntArray =
        intArrayOf(application.settings.getInt("vMinFeeMain", 1), application.settings.getInt("vMaxFeeMain", 500))
}
