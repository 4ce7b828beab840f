/*
 * Room database implementation that opens the "mvvm-user" file at schema version 1.
 * createOpenHelper supplies a delegate that creates the users table and Room's master table with
 * the identity hash. On open, it keeps the database and starts the invalidation tracker, which
 * watches only "users". userDao lazily builds one shared UserDaoImpl.
 */
package app.brilenor.embitwallet.model.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.user.db.UserDao;
import app.user.db.UserDaoImpl;

import java.util.HashMap;

/**
 * The database class Room.databaseBuilder instantiates by name: it creates the "users" table and
 * hands out the one UserDaoImpl.
 */
public final class MvvmDatabase_Impl extends MvvmDatabase {
    /**
     * Written into room_master_table on creation and compared with the stored value whenever the
     * database is opened.
     */
    private static final String IDENTITY = "5f1c0c3e1f9a4e7b8d2a6c4b3e9f0a71";
    /**
     * Volatile so the double-checked creation in userDao publishes a fully built instance to other
     * threads.
     */
    private volatile UserDao userDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // id is the primary key, so each id holds one value row.
                db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`id` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL(RoomMasterTable.CREATE_QUERY);
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY));
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `users`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The field must be set before the tracker starts, since the tracker works on this
                // database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Validation always passes, so an existing users table is accepted whatever its
                // columns.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY, IDENTITY);
        SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context).name(configuration.name).callback(openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "users");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // All rows are deleted inside one transaction, so either all go or none do.
            super.beginTransaction();
            db.execSQL("DELETE FROM `users`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public UserDao userDao() {
        // The first check skips locking once the DAO exists; the second, under the lock, keeps two
        // threads from each building one.
        if (userDao == null) {
            synchronized (this) {
                if (userDao == null) {
                    userDao = new UserDaoImpl(this);
                }
            }
        }
        return userDao;
    }
}
