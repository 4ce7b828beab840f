/*
 * Observable MutableLiveData holder carrying a HashMap from String to TransactionData.
 */
package app.transaction;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;

public final class MapLiveData extends MutableLiveData<HashMap<String, TransactionData>> {
}
