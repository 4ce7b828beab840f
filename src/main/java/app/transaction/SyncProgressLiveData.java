/*
 * Observable MutableLiveData holder carrying a WalletSyncProgress value to its observers.
 */
package app.transaction;

import androidx.lifecycle.MutableLiveData;

public final class SyncProgressLiveData extends MutableLiveData<WalletSyncProgress> {
}
