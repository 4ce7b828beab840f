/*
 * Observable MutableLiveData holder carrying a map from String keys to byte arrays.
 */
package app.transaction;

import androidx.lifecycle.MutableLiveData;

import java.util.Map;

public final class KeyValueMapLiveData extends MutableLiveData<Map<String, byte[]>> {
}
