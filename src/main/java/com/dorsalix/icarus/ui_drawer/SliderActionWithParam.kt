/*
 * Pairs a slider action with an optional untyped parameter, null by default; a receiver must cast
 * param itself.
 */
package com.dorsalix.icarus.ui_drawer

data class SliderActionWithParam(val action: SliderAction, val param: Any? = null)
