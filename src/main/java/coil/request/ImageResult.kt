package coil.request

import android.graphics.drawable.Drawable
import coil.decode.DataSource
import coil.memory.MemoryCache

/**
 * The result of executing an [ImageRequest].
 */
sealed class ImageResult {

    /** The request that was executed. */
    abstract val request: ImageRequest

    /** The image. */
    abstract val drawable: Drawable?

    /** Additional metadata about the request. */
    data class Metadata(
        val memoryCacheKey: MemoryCache.Key?,
        val isSampled: Boolean,
        val dataSource: DataSource,
        val isPlaceholderMemoryCacheKeyPresent: Boolean
    )
}
