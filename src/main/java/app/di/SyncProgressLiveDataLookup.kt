package app.di

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import app.transaction.SyncProgressLiveData

class SyncProgressLiveDataLookup(private val callbacks: ComponentCallbacks) : Function0<SyncProgressLiveData> {
    /**
     * @return the [SyncProgressLiveData] resolved from the Koin container of [callbacks]
     */
    override fun invoke(): SyncProgressLiveData {
        // This matches only an unnamed SyncProgressLiveData definition. Koin throws if none is
        // registered.
        return callbacks.getKoin()
            .get<SyncProgressLiveData>(SyncProgressLiveData::class, null, null)
    }
}
