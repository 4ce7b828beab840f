package account

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import app.brilenor.embitwallet.ui.BackupFragment
import app.transaction.ResultLiveData
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

class ServiceLocatorLambda(owner: BackupFragment) : Lambda<Any>(0), Function0<Any> {

    private val proxy: ComponentCallbacks = owner

    override fun invoke(): Any {
        return proxy.getKoin().get(Reflection.getOrCreateKotlinClass(ResultLiveData::class.java), null, null)
    }
}
