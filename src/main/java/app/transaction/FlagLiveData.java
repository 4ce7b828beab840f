/*
 * Observable MutableLiveData holder carrying a Boolean flag to its observers.
 */
package app.transaction;

import androidx.lifecycle.MutableLiveData;

public final class FlagLiveData extends MutableLiveData<Boolean> {
}
