/*
 * A Koin definition that ignores its scope and parameters and builds a new KeyValueMapLiveData on
 * every call.
 */
package app.di

import app.transaction.KeyValueMapLiveData
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object KeyValueMapLiveDataFactory : Function2<Scope, DefinitionParameters, KeyValueMapLiveData> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): KeyValueMapLiveData {
        return KeyValueMapLiveData()
    }

}
