/*
 * Room insertion adapter that binds a User into an INSERT OR REPLACE on users. A row whose key
 * conflicts is replaced rather than rejected. Null fields are bound as SQL NULL.
 */
package app.user.db;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.brilenor.embitwallet.model.room.MvvmDatabase;

import org.jetbrains.annotations.NotNull;

public final class UserInsertionAdapter extends EntityInsertionAdapter<User> {
    @Override
    public final void bind(@NotNull SupportSQLiteStatement statement, @NotNull User user) {
        // Positions 1 and 2 must follow the id, value column order in createQuery.
        String it = user.getId();
        if (it == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, it);
        }

        it = user.getValue();
        if (it == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, it);
        }
    }

    @Override
    @NonNull
    @NotNull
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `users` (`id`,`value`) VALUES (?,?)";
    }

    public UserInsertionAdapter(MvvmDatabase database) {
        super(database);
    }
}
