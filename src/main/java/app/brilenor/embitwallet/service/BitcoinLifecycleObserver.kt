/*
 * A lifecycle owner that observes itself in order to start LightBitcoinService.
 */
package app.brilenor.embitwallet.service

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.OnLifecycleEvent

/**
 * Starts the sync: once it observes its own lifecycle, it starts LightBitcoinService with no
 * action.
 */
class BitcoinLifecycleObserver(private val context: Context) : LifecycleOwner, LifecycleObserver {
    /**
     * The registry is already STARTED when built, so adding this object as an observer replays
     * ON_START and starts the service immediately.
     */
    private val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.STARTED }

    override fun getLifecycle(): Lifecycle = registry

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun startService() {
        context.startService(Intent(context, LightBitcoinService::class.java))
    }
}
