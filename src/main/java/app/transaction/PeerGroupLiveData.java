/*
 * Observable MutableLiveData holder carrying a bitcoinj PeerGroup to its observers.
 */
package app.transaction;

import androidx.lifecycle.MutableLiveData;

import org.bitcoinj.core.PeerGroup;

public final class PeerGroupLiveData extends MutableLiveData<PeerGroup> {
}
