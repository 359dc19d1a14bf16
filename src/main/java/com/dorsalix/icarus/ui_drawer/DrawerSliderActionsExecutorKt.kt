/*
 * Wraps a SliderAction in a SliderActionWithParam that is built from the action alone.
 */
package com.dorsalix.icarus.ui_drawer

fun SliderAction.toEmptyParam(): SliderActionWithParam {
    return SliderActionWithParam(this)
}
