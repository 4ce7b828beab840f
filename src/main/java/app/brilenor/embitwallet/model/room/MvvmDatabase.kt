package app.brilenor.embitwallet.model.room

import androidx.room.Database
import androidx.room.RoomDatabase
import app.user.db.User
import app.user.db.UserDao

/**
 * The "mvvm-user" database of address labels; Room builds MvvmDatabase_Impl.
 */
@Database(entities = [User::class], version = 1, exportSchema = false)
abstract class MvvmDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
}
