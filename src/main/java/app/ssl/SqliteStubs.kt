package app.ssl

import android.annotation.SuppressLint
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Neither method reads its arguments, and no SQL is ever executed.
 */
object SqliteStubs {
    /**
     * Always reports that no transaction is active.
     */
    @JvmStatic
    fun isTransactionActive(db: SupportSQLiteDatabase?): Boolean {
        // Returns false whether or not db is null or inside a transaction.
        return false
    }

    /**
     * Not supported; always throws.
     */
    @JvmStatic
    fun execSql(db: SupportSQLiteDatabase?, sql: String, @SuppressLint("ArrayReturn") bindArgs: Array<Any?>?) {
        // Throws for any sql and bindArgs, including null ones.
        throw UnsupportedOperationException()
    }
}
