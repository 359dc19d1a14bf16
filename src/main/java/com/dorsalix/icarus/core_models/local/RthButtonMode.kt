/*
 * Three modes for the RTH button: hidden, go home, or cancel.
 */
package com.dorsalix.icarus.core_models.local

enum class RthButtonMode {
    HIDDEN,
    GO_HOME,
    CANCEL
}
