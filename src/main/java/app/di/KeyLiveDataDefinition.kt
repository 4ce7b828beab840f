/*
 * Koin definition function that creates a fresh KeyLiveData per invoke; scope and parameters go
 * unused.
 */
package app.di

import app.transaction.KeyLiveData
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object KeyLiveDataDefinition : (Scope, DefinitionParameters) -> KeyLiveData {

    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): KeyLiveData {
        return KeyLiveData()
    }
}
