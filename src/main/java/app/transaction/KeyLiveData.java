/*
 * Observable MutableLiveData holder carrying a TransactionSyncProgress value to its observers.
 */
package app.transaction;

import androidx.lifecycle.MutableLiveData;

public final class KeyLiveData extends MutableLiveData<TransactionSyncProgress> {
}
