/*
 * Adapts a one-argument function into a lifecycle Observer that forwards every value to that
 * function.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class ObserverFunctionAdapter(
  private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {

  override fun getFunctionDelegate(): Function<*> = function

  /**
   * Two adapters are equal when their wrapped functions are equal.
   */
  override fun equals(other: Any?) =
    other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
  override fun hashCode() = getFunctionDelegate().hashCode()
  override fun onChanged(value: Any?) = function(value)
}
