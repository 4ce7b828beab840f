/*
 * Koin definition function that builds a new BlockChainLiveData on each invoke, ignoring both the
 * scope and the definition parameters.
 */
package app.di

import app.transaction.BlockChainLiveData
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object BlockChainLiveDataDefinition : (Scope, DefinitionParameters) -> BlockChainLiveData {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): BlockChainLiveData {
        return BlockChainLiveData()
    }
}
