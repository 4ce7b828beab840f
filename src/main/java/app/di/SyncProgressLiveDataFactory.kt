/*
 * A Koin definition that ignores its scope and parameters and builds a new SyncProgressLiveData on
 * every call.
 */
package app.di

import app.transaction.SyncProgressLiveData
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SyncProgressLiveDataFactory: Function2<Scope, DefinitionParameters, SyncProgressLiveData> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SyncProgressLiveData {
        return SyncProgressLiveData()
    }

}
