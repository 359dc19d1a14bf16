/*
 * Camera warnings, mostly storage problems, as singleton objects that carry no data and compare by
 * identity.
 */
package com.dorsalix.icarus.core_models.local

sealed class CameraAlert {
    /**
     * Default alert in CameraControlsState, meaning nothing to report.
     */
    object None : CameraAlert()
    object RecordingTimeLimitApproaching : CameraAlert()
    object ShootPhotoNotAllowed : CameraAlert()
    object SsdNotAvailable : CameraAlert()
    object StorageError : CameraAlert()
    object StorageFormatNeeded : CameraAlert()
    object StorageFormatting : CameraAlert()
    object StorageFull : CameraAlert()
    object StorageNotInserted : CameraAlert()
    object StorageNotSupported : CameraAlert()
    object StorageWritingSlow : CameraAlert()
}
