package com.dorsalix.icarus.core_models.local

/**
 * Outcome of a Remote ID save operation.
 *
 * - [APPLIED]                 — config applied to the aircraft.
 * - [STORED_PENDING_AIRCRAFT] — config stored, waiting for an aircraft.
 * - [FAILED]                  — the save failed.
 */
enum class AutoflyRemoteIdSaveResult {
    APPLIED,
    /**
     * Not a failure: the config was stored and waits for an aircraft.
     */
    STORED_PENDING_AIRCRAFT,
    FAILED,
}
