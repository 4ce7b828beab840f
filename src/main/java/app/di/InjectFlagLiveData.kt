/*
 * Lets any ComponentCallbacks lazily obtain the FlagLiveData registered with Koin.
 */
package app.di

import android.content.ComponentCallbacks
import org.koin.android.ext.android.inject
import app.transaction.FlagLiveData

internal fun ComponentCallbacks.injectFlagLiveData(): Lazy<FlagLiveData> = inject()
