/*
 * Lets any ComponentCallbacks lazily obtain the ResultLiveData registered with Koin.
 */
package app.di

import android.content.ComponentCallbacks
import org.koin.android.ext.android.inject
import app.transaction.ResultLiveData

internal fun ComponentCallbacks.injectResultLiveData(): Lazy<ResultLiveData> = inject()
