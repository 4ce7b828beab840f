package app.di

import androidx.lifecycle.Observer

// Every kind forwards the value unchanged to the callback.
class LiveDataObserver(val kind: Int, val callback: ((Any?) -> Unit)): Observer<Any?> {
    /**
     * kind is never read. Null values reach the callback unchanged.
     */
    override fun onChanged(t: Any?) {
        callback.invoke(t)
    }
}
