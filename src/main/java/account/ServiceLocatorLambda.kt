/*
 * Each invocation resolves ResultLiveData from Koin through the BackupFragment, with no qualifier
 * and no parameters.
 */
package account

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import app.brilenor.embitwallet.ui.BackupFragment
import app.transaction.ResultLiveData

class ServiceLocatorLambda(owner: BackupFragment) : () -> Any {

    private val proxy: ComponentCallbacks = owner

    override fun invoke(): Any {
        return proxy.getKoin().get(ResultLiveData::class, null, null)
    }
}
