/*
 * Koin definition that builds the Room MvvmDatabase stored under the name "mvvm-user" from the
 * application context, ignoring scope and parameters.
 */
package app.di

import androidx.room.Room
import app.brilenor.embitwallet.MyApplication
import app.brilenor.embitwallet.model.room.MvvmDatabase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class RoomDatabaseFactory(private val application: MyApplication) : (Scope, DefinitionParameters) -> MvvmDatabase {
    /**
     * allowMainThreadQueries stops Room from throwing when DAO calls run on the UI thread.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MvvmDatabase =
        Room.databaseBuilder(application.applicationContext, MvvmDatabase::class.java, "mvvm-user").allowMainThreadQueries()
            .build()
}
