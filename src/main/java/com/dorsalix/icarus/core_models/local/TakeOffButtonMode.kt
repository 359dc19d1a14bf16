/*
 * Sets the takeoff button's state, where HIDDEN is one of the four values.
 */
package com.dorsalix.icarus.core_models.local

enum class TakeOffButtonMode {
    HIDDEN, TAKE_OFF, LAND, CANCEL_LAND
}
