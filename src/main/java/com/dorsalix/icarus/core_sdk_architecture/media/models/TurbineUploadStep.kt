package com.dorsalix.icarus.core_sdk_architecture.media.models

/**
 * Represents the different phases of turbine folder creation
 */
enum class TurbineUploadStep {
    /**
     * Declaration order fixes ordinal and compareTo, so reordering changes both.
     */
    JOB,
    TASK,
    BLADE,
    BLADE_SIDE
}
