/*
 * Kinds of vehicle a device can be, plus UNKNOWN.
 */
package com.dorsalix.icarus.core_models.local

enum class AutoflyDeviceType {
    MULTIROTOR,
    FIXED_WING,
    VTOL,
    ROVER,
    UNKNOWN
}
