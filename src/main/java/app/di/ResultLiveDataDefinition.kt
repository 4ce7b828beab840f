/*
 * Koin definition function that returns a new ResultLiveData each time it is invoked, ignoring
 * scope and parameters.
 */
package app.di

import app.transaction.ResultLiveData
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ResultLiveDataDefinition : (Scope, DefinitionParameters) -> ResultLiveData {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): ResultLiveData {
        return ResultLiveData()
    }
}
