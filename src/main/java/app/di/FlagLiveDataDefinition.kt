/*
 * Koin definition function whose invoke returns a new FlagLiveData each time, without reading the
 * scope or parameters.
 */
package app.di

import app.transaction.FlagLiveData
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FlagLiveDataDefinition : (Scope, DefinitionParameters) -> FlagLiveData {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): FlagLiveData {
        return FlagLiveData()
    }
}
