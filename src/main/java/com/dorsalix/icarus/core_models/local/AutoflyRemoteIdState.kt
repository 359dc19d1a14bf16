package com.dorsalix.icarus.core_models.local

/**
 * Remote ID status of the connected aircraft, including region, broadcast and registration details.
 */
data class AutoflyRemoteIdState(
    val supported: Boolean = false,
    val aircraftConnected: Boolean = false,
    val detectedAreaName: String = "",
    val detectedAreaCode: String = "",
    val detectedRegion: AutoflyRemoteIdRegion = AutoflyRemoteIdRegion.UNKNOWN,
    val regionOverride: AutoflyRemoteIdRegion? = null,
    val activeRegion: AutoflyRemoteIdRegion = AutoflyRemoteIdRegion.UNKNOWN,
    val broadcastEnabled: Boolean = false,
    val workingState: AutoflyRemoteIdWorkingState = AutoflyRemoteIdWorkingState.UNKNOWN,
    val uaRegistrationNumber: String? = null,
    val uaRegistrationNumberImported: Boolean = false,
    val operatorRegistrationNumber: String? = null,
    val operatorRegistrationNumberImported: Boolean = false,
    val electronicIdEnabled: Boolean = false,
    val cClass: AutoflyCClass = AutoflyCClass.UNKNOWN,
    val realNameState: AutoflyRealNameRegistrationState = AutoflyRealNameRegistrationState.UNKNOWN,
    val realNameTag: String? = null
) {
    /** True when a region override is set. */
    val regionOverridden: Boolean
        get() = regionOverride != null

    /** True when broadcast is enabled and the module reports it is working. */
    val broadcasting: Boolean
        get() = broadcastEnabled && workingState == AutoflyRemoteIdWorkingState.WORKING

    /** True when the active region requires a registration number that is missing. */
    val needsAttention: Boolean
        get() = when {
            // An unsupported aircraft never needs attention, whatever its region or numbers.
            !supported -> false
            // When the region requires a UA number, only that number is checked, and the operator
            // number is ignored even if the region also requires it.
            activeRegion.requiresUaRegistrationNumber -> {
                // A blank or whitespace-only number counts as missing, the same as null.
                uaRegistrationNumber.isNullOrBlank()
            }
            // Checked only when the region does not require a UA number.
            activeRegion.requiresOperatorRegistrationNumber -> {
                operatorRegistrationNumber.isNullOrBlank()
            }
            else -> false
        }
}
