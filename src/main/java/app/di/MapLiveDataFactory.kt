/*
 * Koin definition that ignores scope and parameters and returns a new MapLiveData.
 */
package app.di

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import app.transaction.MapLiveData

internal val MapLiveDataFactory = { _: Scope, _: DefinitionParameters ->
    MapLiveData()
}
