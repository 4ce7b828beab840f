/*
 * Observable MutableLiveData holder carrying a list of File arrays to its observers.
 */
package app.transaction;

import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.util.ArrayList;

public final class WalletFilesLiveData extends MutableLiveData<ArrayList<File[]>> {
}
