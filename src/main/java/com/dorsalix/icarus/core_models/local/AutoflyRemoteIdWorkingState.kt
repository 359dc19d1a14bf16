package com.dorsalix.icarus.core_models.local

/**
 * Working state reported for the aircraft's Remote ID broadcast.
 */
enum class AutoflyRemoteIdWorkingState {
    IDLE,
    /**
     * Only this state makes broadcasting true.
     */
    WORKING,
    OPERATOR_LOCATION_LOST_ERROR,
    FIRMWARE_ERROR,
    NO_BROADCAST,
    NOT_SUPPORTED,
    UNKNOWN_ERROR,
    /**
     * Default before any report arrives.
     */
    UNKNOWN
}
