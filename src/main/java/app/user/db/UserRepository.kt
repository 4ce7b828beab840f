/*
 * Holds the UserDao that AddressViewModel calls directly for inserts and deletes.
 */
package app.user.db

class UserRepository(
    val userDao: UserDao,
)
