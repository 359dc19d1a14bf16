package com.dorsalix.icarus.core_models.local

/**
 * Vendor-neutral Remote ID regional regulation identifier.
 */
enum class AutoflyRemoteIdRegion {
    US,
    JAPAN,
    FRANCE,
    EUROPEAN,
    CHINA,
    SINGAPORE,
    UNITED_ARAB_EMIRATES,
    GEORGIA,
    /**
     * Every flag below is false for UNKNOWN.
     */
    UNKNOWN;

    /**
     * FRANCE is a separate constant, so EU rules test both EUROPEAN and FRANCE.
     */
    val requiresOperatorRegistrationNumber: Boolean get() = this == EUROPEAN || this == FRANCE
    val requiresUaRegistrationNumber: Boolean get() = this == JAPAN
    val supportsElectronicId: Boolean get() = this == FRANCE
    val supportsCClass: Boolean get() = this == EUROPEAN || this == FRANCE
    /** Real-name registration is only supported for China. */
    val supportsRealNameRegistration: Boolean get() = this == CHINA
}
