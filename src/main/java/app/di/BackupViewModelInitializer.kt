package app.di

import android.content.ComponentCallbacks
import android.support.v4.media.a_2
import app.transaction.WalletFilesLiveData

class BackupViewModelInitializer(private val callbacks: ComponentCallbacks) :
    Function0<Any?> {
    /**
     * @return the [WalletFilesLiveData] resolved from the Koin container of [callbacks]
     */
    override fun invoke(): WalletFilesLiveData {
        // No qualifier and no parameters, so only an unnamed WalletFilesLiveData definition
        // matches. Koin throws if there is none.
        return a_2.z(callbacks)
            .get<WalletFilesLiveData>(WalletFilesLiveData::class, null, null)
    }
}
