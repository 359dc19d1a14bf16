/*
 * Wraps a lambda as an Observer whose equality and hash follow the wrapped function, so separate
 * adapters around one lambda count as the same observer.
 */
package com.dorsalix.icarus.ui_map.map

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class AutoflyMapObserverAdapter(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: Any?) = function(value)

    /**
     * Any Observer that also implements FunctionAdapter matches if its delegate function is equal.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()
}
