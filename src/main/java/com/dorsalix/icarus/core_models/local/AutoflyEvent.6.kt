package com.dorsalix.icarus.core_models.local

// This file is an excerpt of the sealed class AutoflyEvent. It holds the nested event
// types from MapStyleChanged through MenuClosed.
sealed class AutoflyEvent {

    /**
     * Tracks a change of the map style.
     *
     * @param style The map style identifier. Null if unknown.
     */
    data class MapStyleChanged(val style: String?) : AutoflyEvent()
    /**
     * Tracks closing the menu. It is an object because the event carries no fields, so every
     * emission is the same single instance. Handlers can match it with "is MenuClosed" or "==
     * MenuClosed". Unlike the data classes here, it has no copy or componentN functions. Adding a
     * field later means turning it into a class and updating every place that matches it as an
     * object.
     */
    object MenuClosed : AutoflyEvent()

    /**
     * Tracks opening the megaphone panel.
     */
    object MegaphonePanelOpened : AutoflyEvent()

    /**
     * Tracks starting megaphone broadcast.
     *
     * @param workMode Current work mode. Null if unknown.
     * @param playMode Selected play mode. Null if unknown.
     */
    data class MegaphoneBroadcastStarted(
        val workMode: String?,
        val playMode: String?
    ) : AutoflyEvent()

    /**
     * Tracks stopping megaphone broadcast.
     *
     * @param durationSeconds Duration of broadcast in seconds. Null if unknown.
     */
    data class MegaphoneBroadcastStopped(val durationSeconds: Long?) : AutoflyEvent()

    /**
     * Tracks megaphone file upload results.
     *
     * @param isSuccess True if upload completed successfully
     * @param isRecent Whether the upload is a recent one
     */
    data class MegaphoneFileUploaded(
        val isSuccess: Boolean,
        val isRecent: Boolean
    ) : AutoflyEvent()

    /**
     * Tracks a media sync request.
     */
    data class MediaSyncRequested(
        val sessionId: String,
        val source: String,
        val mode: String?
    ) : AutoflyEvent()

    /**
     * Tracks cancellation of a media sync session.
     */
    data class MediaSyncCanceled(
        val sessionId: String?,
        val stage: String?
    ) : AutoflyEvent()

    /**
     * Tracks a retry of a media sync session.
     */
    data class MediaSyncRetried(
        val sessionId: String?,
        val attempt: Int,
        val maxAttempts: Int,
        val fileCount: Int?
    ) : AutoflyEvent()

    /**
     * Tracks a stalled media sync session.
     */
    data class MediaSyncStalled(
        val sessionId: String?,
        val reason: String,
        val durationSeconds: Long?
    ) : AutoflyEvent()

    /**
     * Tracks deletion of a media session.
     */
    data class MediaSessionDeleted(val fileCount: Int?) : AutoflyEvent()
}
