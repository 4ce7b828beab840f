/*
 * Observable MutableLiveData holder carrying a single File to its observers.
 */
package app.transaction;

import androidx.lifecycle.MutableLiveData;

import java.io.File;

public final class FileLiveData extends MutableLiveData<File> {
}
