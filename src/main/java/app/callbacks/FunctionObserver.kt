/*
 * Wraps a ServiceStatusCallback as a lifecycle Observer that passes every changed value on to it.
 */
package app.callbacks

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(private val delegate: ServiceStatusCallback) : Observer<Any?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = delegate

    override fun onChanged(value: Any?) {
        delegate.invoke(value)
    }

    override fun equals(other: Any?): Boolean
    {
        // Two wrappers are equal when they hold the same callback, so a new wrapper around that
        // callback matches an existing one, and hashCode follows the callback to keep equals and
        // hashCode consistent.
        if ((other is Observer<*>) && (other is FunctionAdapter))
        {
            return delegate == other.functionDelegate
        }
        return false
    }

    override fun hashCode(): Int = delegate.hashCode()
}
