/*
 * Turns bitcoinj peer download events into LiveData updates for the UI. Each downloaded block
 * posts an animation state and a WalletSyncProgress pairing the local best height with the peer
 * group's most common height. The start of a chain download posts only the progress. postValue is
 * used, so these callbacks may run off the main thread.
 */
package app.wallet.ui

import app.transaction.BlockHeightLiveData
import app.transaction.SyncProgressLiveData
import app.transaction.WalletSyncProgress
import org.bitcoinj.core.Block
import org.bitcoinj.core.BlockChain
import org.bitcoinj.core.FilteredBlock
import org.bitcoinj.core.Peer
import org.bitcoinj.core.PeerGroup
import org.bitcoinj.core.listeners.AbstractPeerDataEventListener

class SyncProgressListener(
	private val chain: BlockChain,
	private val peerGroup: PeerGroup,
	private val syncProgress: SyncProgressLiveData,
	private val animProgress: BlockHeightLiveData,
) : AbstractPeerDataEventListener() {

	override fun onBlocksDownloaded(
		peer: Peer,
		block: Block,
		filteredBlock: FilteredBlock?,
		blocksLeft: Int
	) {

		// The animation state is -1 while the local chain is still at height 0. It is 1 once the
		// local height reaches the peers' common height, and 0 while behind (local 800, peers 1000
		// gives 0). Nothing is posted while peers report no height.
		val currentHeight = chain.bestChainHeight
		if (currentHeight == 0){
			animProgress.postValue(-1)
		} else if (peerGroup.mostCommonChainHeight > 0) {
			animProgress.postValue(if (chain.bestChainHeight >= peerGroup.mostCommonChainHeight) 1 else 0)
		}
		val progress =
			WalletSyncProgress(
				chain.bestChainHeight,
				peerGroup.mostCommonChainHeight
			)
		syncProgress.postValue(progress)
	}

	override fun onChainDownloadStarted(peer: Peer, blocksLeft: Int) {
		val progress =
			WalletSyncProgress(
				chain.bestChainHeight,
				peerGroup.mostCommonChainHeight
			)
		syncProgress.postValue(progress)
	}

}
