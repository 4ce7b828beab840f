package app.di

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import app.transaction.WalletListLiveData

class WalletListLiveDataLookup(private val callbacks: ComponentCallbacks) :
    Function0<WalletListLiveData> {
    /**
     * @return the [WalletListLiveData] resolved from the Koin container of [callbacks]
     */
    override fun invoke(): WalletListLiveData {
        // Koin looks this up by raw class, so the star projection matches any registered type
        // argument.
        return callbacks.getKoin()
            .get<WalletListLiveData>(WalletListLiveData::class, null, null)
    }
}
