/*
 * Room entity for the users table, keyed by a string id.
 */
package app.user.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "users")
data class User(@PrimaryKey val id: String,
                val value: String)
