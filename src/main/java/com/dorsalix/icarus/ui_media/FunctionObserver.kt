/*
 * Adapts a plain function to a LiveData Observer and forwards each value to that function.
 */
package com.dorsalix.icarus.ui_media

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(private val delegate:(Any?)->Unit):Observer<Any?>, FunctionAdapter{
    override fun getFunctionDelegate(): Function<*> = delegate
    override fun onChanged(value:Any?){ delegate(value) }
    // observers wrapping the same function are equal
    override fun equals(other:Any?):Boolean = if(other is Observer<*> && other is FunctionAdapter) getFunctionDelegate()==other.getFunctionDelegate() else false
    /**
     * Hashes the delegate so that the hash agrees with equals, which compares delegates.
     */
    override fun hashCode():Int = delegate.hashCode()
}
