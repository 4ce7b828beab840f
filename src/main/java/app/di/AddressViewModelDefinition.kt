/*
 * Koin definition that builds an AddressViewModel from whatever the scope resolves for its one
 * constructor argument.
 */
package app.di

import app.user.db.AddressViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AddressViewModelDefinition : (Scope, DefinitionParameters) -> AddressViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): AddressViewModel {
        return AddressViewModel(scope.get())
    }
}
