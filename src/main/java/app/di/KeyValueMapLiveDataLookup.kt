package app.di

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import app.transaction.KeyValueMapLiveData

class KeyValueMapLiveDataLookup(private val callbacks: ComponentCallbacks) : Function0<KeyValueMapLiveData> {
    /**
     * @return the [KeyValueMapLiveData] resolved from the Koin container of [callbacks]
     */
    override fun invoke(): KeyValueMapLiveData {
        // The lookup key is only the KClass, so both star-projected type arguments are ignored.
        return callbacks.getKoin()
            .get<KeyValueMapLiveData>(KeyValueMapLiveData::class, null, null)
    }
}
