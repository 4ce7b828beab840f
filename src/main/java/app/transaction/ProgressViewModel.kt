/*
 * Holds twelve objects passed in through the constructor, among them a NetworkLiveData, so they
 * live as long as the ViewModel across configuration changes. loaded starts false and addresses
 * starts null, and nothing here changes either, so the owner must set them.
 */
package app.transaction

import androidx.lifecycle.ViewModel

class ProgressViewModel(val impediments: NetworkLiveData,
                        val status: FlagLiveData,
                        val dataProgress: WalletFilesLiveData,
                        val walletProgress: WalletListLiveData,
                        val keysProgress: KeyValueMapLiveData,
                        val syncProgress: SyncProgressLiveData,
                        val syncBackup: FileLiveData,
                        val animProgress: BlockHeightLiveData,
                        val viewProgress: MapLiveData,
                        val blockChainProvider: BlockChainLiveData,
                        val peerGroupProvider: PeerGroupLiveData,
                        val transactionSyncProgress: KeyLiveData) : ViewModel() {

    var loaded = false
    var addresses: ArrayList<CodeAddress>? = null

}
