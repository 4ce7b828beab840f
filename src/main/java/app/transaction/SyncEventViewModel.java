/*
 * ViewModel exposing two LiveData streams of Event-wrapped Booleans for sync started and sync
 * stopped. JvmField makes them plain public fields for Kotlin callers.
 */
package app.transaction;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.jvm.JvmField;

import org.jetbrains.annotations.NotNull;

public final class SyncEventViewModel extends ViewModel {

    @JvmField
    @NotNull
    public final MutableLiveData<Event<Boolean>> syncStarted = new MutableLiveData<>();
    
    @JvmField
    @NotNull
    public final MutableLiveData<Event<Boolean>> syncStopped = new MutableLiveData<>();
    
}
