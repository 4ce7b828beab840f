/*
 * A raw Comparator that sorts bitcoinj transactions by their update time, in milliseconds, newest
 * first.
 */
package app.wallet;

import com.google.common.primitives.Longs;

import java.util.Comparator;

import org.bitcoinj.core.Transaction;

/////
//orders transactions by update time, newest first.
/////
public final class TransactionUpdateTimeComparator implements Comparator {
    @Override
    public final int compare(Object valueO, Object valueT) {
        // The casts throw ClassCastException if the list holds anything other than Transaction
        // objects.
        Transaction transactionO = (Transaction) valueO;
        Transaction transactionT = (Transaction) valueT;
        long updateO = transactionO.getUpdateTime().getTime();
        long updateT = transactionT.getUpdateTime().getTime();
        // Negating reverses the order and is safe because Longs.compare returns only -1, 0 or 1;
        // for 1000 and 2000 it gives -(-1) = 1, so the 2000 transaction comes first.
        return - Longs.compare(updateO, updateT);
    }
}
