/*
 * Koin definition that resolves the MvvmDatabase from the scope and returns its userDao().
 */
package app.di

import app.brilenor.embitwallet.model.room.MvvmDatabase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val DatabaseDaoProvider = { scope: Scope, _: DefinitionParameters ->
    scope.get<MvvmDatabase>().userDao()
}
