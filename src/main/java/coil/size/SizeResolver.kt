package coil.size

import androidx.annotation.MainThread

/**
 * A [SizeResolver] asynchronously computes the [Size] for a request.
 */
interface SizeResolver {

    /**
     * Callers must invoke this on the main thread.
     */
    @MainThread
    suspend fun size(): Size

    companion object {
        // Allows `SizeResolver(size)` to be called like a constructor.
        @JvmStatic
        @JvmName("create")
        operator fun invoke(size: Size): SizeResolver {
            // Each call builds a new resolver around the given size.
            return RealSizeResolver(size)
        }
    }
}
