/*
 * When invoked on a Koin module, registers the user repository, Room database and DAO as lazily
 * created singletons, and the address view model as a view model definition.
 */
package app.di

import app.brilenor.embitwallet.MyApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

internal class AppKoinModule(private val application: MyApplication): (Module) -> Unit {
    override fun invoke(module: Module) {
        module.single(definition = UserRepositoryFactory)
        module.single(definition = RoomDatabaseFactory(application))
        module.single(definition = DatabaseDaoProvider)
        module.viewModel(definition = AddressViewModelDefinition)
    }
}
