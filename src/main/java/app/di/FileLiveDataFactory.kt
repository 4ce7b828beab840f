/*
 * A Koin definition that ignores its scope and parameters and builds a new FileLiveData on every
 * call.
 */
package app.di

import app.transaction.FileLiveData
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FileLiveDataFactory: Function2<Scope, DefinitionParameters, FileLiveData> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FileLiveData {
        return FileLiveData()
    }

}
