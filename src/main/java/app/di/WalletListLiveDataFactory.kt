/*
 * A Koin definition that ignores its scope and parameters and builds a new WalletListLiveData on
 * every call.
 */
package app.di

import app.transaction.WalletListLiveData
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object WalletListLiveDataFactory : Function2<Scope, DefinitionParameters, WalletListLiveData> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): WalletListLiveData {
        return WalletListLiveData()
    }

}
