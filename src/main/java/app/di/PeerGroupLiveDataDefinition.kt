/*
 * Koin definition function that returns a new PeerGroupLiveData per invoke, leaving the scope and
 * parameters unused.
 */
package app.di

import app.transaction.PeerGroupLiveData
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PeerGroupLiveDataDefinition : (Scope, DefinitionParameters) -> PeerGroupLiveData {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): PeerGroupLiveData {
        return PeerGroupLiveData()
    }
}
