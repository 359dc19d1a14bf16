package com.dorsalix.icarus.core_models.local

/**
 * Storage info.
 */
public data class AutoflyCameraStorageInfo(
    val location: StorageLocation = StorageLocation.SD_CARD,
    val state: AutoflyStorageState = AutoflyStorageState.NOT_INSERTED,
    val availableCapacityMb: Int = 0,
    val availableCaptureCount: Int? = null,
    val availableRecordingSeconds: Int? = null,
)
