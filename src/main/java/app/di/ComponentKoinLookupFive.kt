package app.di

import android.content.ComponentCallbacks
import android.support.v4.media.a_2
import app.transaction.MapLiveData

class ComponentKoinLookupFive(private val callbacks: ComponentCallbacks) : Function0<Any?> {
    /**
     * @return the [MapLiveData] resolved from the Koin container of [callbacks]
     */
    override fun invoke(): MapLiveData {
        // Each invoke resolves again. Whether the instance is shared depends on how it was
        // registered.
        return a_2.z(callbacks).get<MapLiveData>(MapLiveData::class, null, null)
    }
}
