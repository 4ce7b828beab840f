/*
 * Observable MutableLiveData holder carrying an Integer value named block height.
 */
package app.transaction;

import androidx.lifecycle.MutableLiveData;

public final class BlockHeightLiveData extends MutableLiveData<Integer> {
}
