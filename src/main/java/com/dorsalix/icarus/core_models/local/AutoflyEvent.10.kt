package com.dorsalix.icarus.core_models.local

/**
 * Sealed, so every subclass lives in this file and each exhaustive `when` over AutoflyEvent needs
 * a new branch when a case is added.
 */
sealed class AutoflyEvent {
    data class SpotlightDrawArmed(val source: String) : AutoflyEvent()
    object SpotlightDrawCanceled : AutoflyEvent()
    data class SpotlightMissionStarted(
        val source: String,
        val targetType: String?,
        val rectAreaPct: Double?,
        val subjectType: String?
    ) : AutoflyEvent()
    /**
     * durationSeconds is a nullable Long, unlike StreamStopped's non-null Int.
     */
    data class SpotlightMissionStopped(
        val durationSeconds: Long?,
        val stoppedManually: Boolean
    ) : AutoflyEvent()

    /* ───────────── STREAMING ───────────── */
    data class StreamStarted(
        val type: StreamType,
        val isScreenShare: Boolean,
        val incidentIdPresent: Boolean = false
    ) : AutoflyEvent()

    data class StreamStopped(
        val type: StreamType,
        val isScreenShare: Boolean,
        val durationSeconds: Int,
        val incidentIdPresent: Boolean = false
    ) : AutoflyEvent()

    /**
     * Unlike the other stream events, incidentIdPresent has no default here, so every caller must
     * pass it.
     */
    data class StreamFailed(
        val type: StreamType,
        val isScreenShare: Boolean,
        val incidentIdPresent: Boolean
    ) : AutoflyEvent()

    /* ───────────── STREET VIEW ───────────── */
    data class StreetViewToggled(
        /**
         * Target state for the Street View overlay.
         * true => entering overlay, false => exiting overlay.
         */
        val enabled: Boolean,
        /**
         * Snapshot of the current flight status at the moment the Street View toggle was requested.
         */
        val isFlying: Boolean?,
        /**
         * Who triggered the action.
         */
        val source: String
    ) : AutoflyEvent()

}
