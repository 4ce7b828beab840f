/*
 * Shared compiled statement that deletes one users row by id. The caller binds argument 1 between
 * acquire and release.
 */
package app.user.db;

import androidx.annotation.NonNull;
import androidx.room.SharedSQLiteStatement;

import app.brilenor.embitwallet.model.room.MvvmDatabase;

import org.jetbrains.annotations.NotNull;

public final class UserDeleteStatement extends SharedSQLiteStatement {
    @Override
    @NonNull
    @NotNull
    public final String createQuery() {
        return "DELETE FROM users WHERE id = ?";
    }

    public UserDeleteStatement(MvvmDatabase database) {
        super(database);
    }
}
