/*
 * A Koin definition that ignores its scope and parameters and builds a new WalletFilesLiveData on
 * every call.
 */
package app.di

import app.transaction.WalletFilesLiveData
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object WalletFilesLiveDataFactory: Function2<Scope, DefinitionParameters, WalletFilesLiveData> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): WalletFilesLiveData {
        return WalletFilesLiveData()

    }
}
