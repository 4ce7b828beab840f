package app.wallet.ui

import app.di.ByteUtils
import org.bitcoinj.core.BlockChain
import org.bitcoinj.core.Peer
import org.bitcoinj.core.PeerGroup
import org.bitcoinj.core.listeners.PeerConnectedEventListener

class ChainHeightListener(private val chain: BlockChain, private val peerGroup: PeerGroup) :
	PeerConnectedEventListener {
	override fun onPeerConnected(peer: Peer, peerCount: Int) {
		// Detaching first makes this run once, so syncStartHeight holds the best height at the first
		// connection.
		peerGroup.removeConnectedEventListener(this)
		ByteUtils.syncStartHeight = chain.bestChainHeight
	}

}
