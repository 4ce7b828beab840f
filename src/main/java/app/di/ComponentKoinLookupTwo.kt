package app.di

import android.content.ComponentCallbacks
import android.support.v4.media.a_2
import app.transaction.WalletListLiveData

class ComponentKoinLookupTwo(private val callbacks: ComponentCallbacks) :
    Function0<Any?> {
    /**
     * @return the [WalletListLiveData] resolved from the Koin container of [callbacks]
     */
    override fun invoke(): WalletListLiveData<*> {
        // Koin looks this up by raw class, so the star projection matches any registered type
        // argument.
        return a_2.z(callbacks)
            .get<WalletListLiveData<*>>(WalletListLiveData::class, null, null)
    }
}
