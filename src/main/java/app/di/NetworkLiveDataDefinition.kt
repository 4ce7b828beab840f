/*
 * Koin definition function that builds a NetworkLiveData around the Android context held by the
 * resolving scope.
 */
package app.di

import app.transaction.NetworkLiveData
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object NetworkLiveDataDefinition : (Scope, DefinitionParameters) -> NetworkLiveData {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): NetworkLiveData {
        // Needs the Android context registered first, as KoinStartupConfig does.
        return NetworkLiveData(scope.androidContext())
    }
}
