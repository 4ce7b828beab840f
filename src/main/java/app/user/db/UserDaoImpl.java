/*
 * Implements UserDao over a RoomDatabase. Writes run inside begin, mark-successful and end
 * transaction steps, so an exception before the mark rolls back the change. Reads take a pooled
 * RoomSQLiteQuery, bind the keys, map cursor rows to User, and close the cursor and release the
 * query in finally. Deletes reuse one shared compiled statement, acquired and released per call.
 * The constructor builds the insertion adapter and delete statement against the same database.
 */
package app.user.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.brilenor.embitwallet.model.room.MvvmDatabase;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserDaoImpl implements UserDao {
    public final RoomDatabase database;
    public final UserInsertionAdapter insertionAdapter;
    public final UserDeleteStatement deleteStatement;

    @Override
    public void insert(@NotNull User user) {
        // Room's check runs before any blocking database work here.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        try {
            this.insertionAdapter.insert(user);
            // Without this mark, endTransaction rolls the insert back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    @Nullable
    public User findById(@NotNull String key) {
        // The query is pooled with one argument slot and must be released, which the finally block
        // does.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM users WHERE id = ?", 1);
        // A null key binds SQL NULL, and id = NULL never matches, so the result is then null.
        if (key == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, key);
        }

        RoomSQLiteQuery _statement = query;
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);

        try {
            // Each column index is resolved by name and throws if the column is missing from the
            // result.
            int id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int value = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            User user;
            // Only the first row is mapped, and an empty cursor yields null.
            if (_cursor.moveToFirst()) {
                String _tmpUserId = _cursor.isNull(id) ? (String) null : _cursor.getString(id);
                String _tmpValue;
                if (_cursor.isNull(value)) {
                    _tmpValue = null;
                } else {
                    _tmpValue = _cursor.getString(value);
                }

                user = new User(_tmpUserId, _tmpValue);
            } else {
                user = null;
            }

            return user;
        } finally {
            // The cursor is closed before the query goes back to the pool.
            _cursor.close();
            query.release();
        }
    }

    @Override
    @NotNull
    public ArrayList<User> findByIds(@NotNull ArrayList<String> keys) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM users WHERE id IN (");
        int _inputSize = keys.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        String _sql = _stringBuilder.toString();
        // With three keys the SQL becomes "SELECT * FROM users WHERE id IN (?,?,?)" with three
        // argument slots.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(_sql, _inputSize + 0);
        // SQLite argument indexes start at 1.
        int _argIndex = 1;
        Iterator keyIterator = keys.iterator();

        while (keyIterator.hasNext()) {
            String _item = (String) keyIterator.next();
            if (_item == null) {
                query.bindNull(_argIndex);
            } else {
                query.bindString(_argIndex, _item);
            }

            ++_argIndex;
        }

        RoomSQLiteQuery _statement = query;
        this.database.assertNotSuspendingTransaction();
        // There is no ORDER BY, so the row order is not tied to the order of the keys. A duplicate
        // key still matches each row once.
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);

        try {
            int id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int value = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
            // The list is sized from the row count to avoid regrowth.
            ArrayList<User> result = new ArrayList<>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                String _tmpUserId = _cursor.isNull(id) ? (String) null : _cursor.getString(id);
                String _tmpValue;
                if (_cursor.isNull(value)) {
                    _tmpValue = null;
                } else {
                    _tmpValue = _cursor.getString(value);
                }

                result.add(new User(_tmpUserId, _tmpValue));
            }

            return result;
        } finally {
            _cursor.close();
            query.release();
        }

    }

    @Override
    public void deleteById(@NotNull String key) {
        this.database.assertNotSuspendingTransaction();
        // The shared statement is released in finally, after the transaction ends.
        SupportSQLiteStatement _stmt = this.deleteStatement.acquire();
        if (key == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, key);
        }

        this.database.beginTransaction();

        try {
            // The affected-row count is ignored, so an unknown id deletes nothing and raises no
            // error.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteStatement.release(_stmt);
        }

    }

    public UserDaoImpl(@NotNull MvvmDatabase database) {
        this.database = database;
        this.insertionAdapter = new UserInsertionAdapter(database);
        this.deleteStatement = new UserDeleteStatement(database);
    }
}
