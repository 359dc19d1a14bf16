/*
 * Declares a plain enum with two constants, NORMAL and MINI, with no fields or behaviour.
 */
package com.dorsalix.icarus.ui_common

enum class TelemetryState {
    NORMAL,
    MINI
}
