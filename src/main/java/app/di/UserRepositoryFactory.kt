/*
 * Koin definition that resolves a UserDao from the scope and wraps it in a new UserRepository.
 */
package app.di

import app.user.db.UserDao
import app.user.db.UserRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val UserRepositoryFactory = { scope: Scope, _: DefinitionParameters ->
    UserRepository(scope.get<UserDao>())
}
