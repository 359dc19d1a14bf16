package com.dorsalix.icarus.ui_media

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Equality and hash follow the wrapped function, so two wrappers of one function count as one
 * observer.
 */
internal class FunctionObserver(override val functionDelegate:(Any?)->Unit):Observer<Any?>, FunctionAdapter{
    override fun onChanged(value:Any?){ functionDelegate(value) }
    // observers wrapping the same function are equal
    override fun equals(other:Any?):Boolean = if(other is Observer<*> && other is FunctionAdapter) functionDelegate==other.functionDelegate else false
    override fun hashCode():Int = functionDelegate.hashCode()
}
