/*
 * Immutable value pairing a current and a highest block number. The no-argument constructor starts
 * both at zero. Equality, hashing and toString all use the two fields, so two instances with the
 * same numbers are interchangeable as map keys or LiveData values.
 */
package app.transaction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WalletSyncProgress {
    public final int currentBlock;
    public final int highestBlock;
    
    public WalletSyncProgress() {
        this(0, 0);
    }
    
    @Override
    @NotNull
    public final String toString() {
        return new StringBuilder("WalletSyncProgress(currentBlock=").append(this.currentBlock).append(", highestBlock=").append(this.highestBlock).append(')').toString();
    }
    
    public WalletSyncProgress(int currentBlock, int highestBlock) {
        this.currentBlock = currentBlock;
        this.highestBlock = highestBlock;
    }
    
    @Override
    public final int hashCode() {
        // For (10, 20) this gives 10*31+20 = 330. Large values wrap silently in int arithmetic,
        // which is still consistent with equals.
        return ((this.currentBlock * 31) + this.highestBlock);
    }
    
    @Override
    public final boolean equals(@Nullable Object other) {
        // The same reference is equal at once. Otherwise the other object must be a
        // WalletSyncProgress with both fields equal.
        if (this != other) {
            if (other instanceof WalletSyncProgress) {
                if (this.currentBlock == ((WalletSyncProgress) other).currentBlock) {
                    if (this.highestBlock == ((WalletSyncProgress) other).highestBlock) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }
}
