package app.di

import android.content.ComponentCallbacks
import android.support.v4.media.a_2
import app.transaction.KeyValueMapLiveData

class ComponentKoinLookupThree(private val callbacks: ComponentCallbacks) : Function0<Any?> {
    /**
     * @return the [KeyValueMapLiveData] resolved from the Koin container of [callbacks]
     */
    override fun invoke(): KeyValueMapLiveData<*, *> {
        // The lookup key is only the KClass, so both star-projected type arguments are ignored.
        return a_2.z(callbacks)
            .get<KeyValueMapLiveData<*, *>>(KeyValueMapLiveData::class, null, null)
    }
}
