/*
 * Six focus status values, from OFF and NOT_MEASURED through SET, TOO_CLOSE and FAILED.
 */
package com.dorsalix.icarus.core_models.local.screen

enum class ConductorFocusStatus {
    OFF,
    NOT_MEASURED,
    READY,
    SET,
    TOO_CLOSE,
    FAILED,
}
