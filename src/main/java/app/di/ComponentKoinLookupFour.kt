package app.di

import android.content.ComponentCallbacks
import android.support.v4.media.a_2
import app.transaction.SyncProgressLiveData

class ComponentKoinLookupFour(private val callbacks: ComponentCallbacks) : Function0<Any?> {
    /**
     * @return the [SyncProgressLiveData] resolved from the Koin container of [callbacks]
     */
    override fun invoke(): SyncProgressLiveData {
        // This matches only an unnamed SyncProgressLiveData definition. Koin throws if none is
        // registered.
        return a_2.z(callbacks)
            .get<SyncProgressLiveData>(SyncProgressLiveData::class, null, null)
    }
}
