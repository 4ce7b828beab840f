package app.di

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import app.transaction.MapLiveData

class MapLiveDataLookup(private val callbacks: ComponentCallbacks) : Function0<MapLiveData> {
    /**
     * @return the [MapLiveData] resolved from the Koin container of [callbacks]
     */
    override fun invoke(): MapLiveData {
        // Each invoke resolves again. Whether the instance is shared depends on how it was
        // registered.
        return callbacks.getKoin().get<MapLiveData>(MapLiveData::class, null, null)
    }
}
