/*
 * Observable MutableLiveData holder carrying a BitcoinProgress value to its observers.
 */
package app.transaction;

import androidx.lifecycle.MutableLiveData;

public final class ResultLiveData extends MutableLiveData<BitcoinProgress> {
}
