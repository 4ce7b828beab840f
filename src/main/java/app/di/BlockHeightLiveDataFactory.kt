/*
 * Koin definition that ignores scope and parameters and returns a new BlockHeightLiveData.
 */
package app.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import app.transaction.BlockHeightLiveData

internal val BlockHeightLiveDataFactory = { _: Scope, _: DefinitionParameters ->
    BlockHeightLiveData()
}
