/*
 * Koin definition function creating a fresh ProgressLiveData on each invoke; neither scope nor
 * parameters are read.
 */
package app.di

import app.transaction.ProgressLiveData
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ProgressLiveDataDefinition : (Scope, DefinitionParameters) -> ProgressLiveData {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): ProgressLiveData {
        return ProgressLiveData()
    }
}
