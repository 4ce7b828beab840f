package app.di

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import app.transaction.WalletFilesLiveData

class WalletFilesLiveDataLookup(private val callbacks: ComponentCallbacks) :
    Function0<WalletFilesLiveData> {
    /**
     * @return the [WalletFilesLiveData] resolved from the Koin container of [callbacks]
     */
    override fun invoke(): WalletFilesLiveData {
        // No qualifier and no parameters, so only an unnamed WalletFilesLiveData definition
        // matches. Koin throws if there is none.
        return callbacks.getKoin()
            .get<WalletFilesLiveData>(WalletFilesLiveData::class, null, null)
    }
}
