/*
 * Wraps a value for LiveData so that it is delivered only once. The first EventObserver to see an
 * Event marks it handled and passes the content on. Any later onChanged for the same Event does
 * nothing, including a redelivery after the observer is added again.
 */
package app.transaction

import androidx.lifecycle.Observer
import com.google.common.base.Preconditions

class Event<out T>(private val content: T) {

    var handled: Boolean = false
        internal set

    abstract class EventObserver<T> : Observer<Event<T>> {

        override fun onChanged(event: Event<T>) {
            when (event.handled) {
                false -> {
                    Preconditions.checkState(!event.handled)
                    event.handled = true
                    onContentReceived(event.content)
                }

                true -> { }
            }
        }

        abstract fun onContentReceived(content: T)
    }
}
