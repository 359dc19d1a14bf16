/*
 * Adapts a Kotlin function to an androidx Observer, passing each onChanged value straight to it.
 */
package com.dorsalix.icarus.ui_drawer

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class SamObserverAdapter<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: T) {
        function(value)
    }

    /**
     * Equal to any Observer that is also a FunctionAdapter with an equal delegate, so a new
     * adapter around the same function equals an earlier one.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
