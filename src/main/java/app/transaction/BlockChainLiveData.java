/*
 * Observable MutableLiveData holder carrying a bitcoinj BlockChain to its observers.
 */
package app.transaction;

import androidx.lifecycle.MutableLiveData;

import org.bitcoinj.core.BlockChain;

public final class BlockChainLiveData extends MutableLiveData<BlockChain> {
}
