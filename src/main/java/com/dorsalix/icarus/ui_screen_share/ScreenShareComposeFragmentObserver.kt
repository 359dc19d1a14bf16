/*
 * Adapts a plain function to a LiveData Observer by calling it with every changed value.
 */
package com.dorsalix.icarus.ui_screen_share

import androidx.lifecycle.Observer

internal class ScreenShareComposeFragmentObserver<T>(
    private val function: (T) -> Unit,
) : Observer<T>, kotlin.jvm.internal.FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(value: T) {
        function.invoke(value)
    }

    /**
     * Equality and hash follow the wrapped function, so code comparing observers with equals
     * treats two adapters around the same function as one observer.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is kotlin.jvm.internal.FunctionAdapter
                && getFunctionDelegate() == other.getFunctionDelegate()

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
