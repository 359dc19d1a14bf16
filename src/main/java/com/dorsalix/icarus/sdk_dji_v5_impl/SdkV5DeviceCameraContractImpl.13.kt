package com.dorsalix.icarus.sdk_dji_v5_impl

import com.dorsalix.icarus.core_models.local.CameraAlert
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import dji.sdk.keyvalue.value.camera.CameraSDCardState
import dji.sdk.keyvalue.value.camera.SSDOperationState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

// Works out the current camera alert from the shoot-photo flag, the SD card state
// and the SSD operation state, and publishes the result to the alert flow.
class SdkV5DeviceCameraContractImpl : SdkDeviceCameraContract {

    private var shootPhotoNotAllowed = false
    /**
     * Holds None until the first recompute.
     */
    private val _cameraAlertFlow = MutableStateFlow<CameraAlert>(CameraAlert.None)
    private var sdCardState: CameraSDCardState? = null
    private var ssdOperationState: SSDOperationState? = null

    private fun recomputeAlert() {
        // Priority order: shoot restriction > SD card issues > SSD issues > none.
        val newAlert = when {
            shootPhotoNotAllowed -> CameraAlert.ShootPhotoNotAllowed
            // A null SD card state matches no SD branch and falls through to the SSD checks. When
            // both states are null, the alert is None.
            sdCardState == CameraSDCardState.NOT_INSERTED -> CameraAlert.StorageNotInserted
            sdCardState == CameraSDCardState.FULL -> CameraAlert.StorageFull
            sdCardState == CameraSDCardState.FORMAT_NEEDED ||
                sdCardState == CameraSDCardState.INVALID_FILE_SYSTEM -> CameraAlert.StorageFormatNeeded
            sdCardState == CameraSDCardState.FORMATTING -> CameraAlert.StorageFormatting
            sdCardState == CameraSDCardState.WRITING_SLOWLY ||
                sdCardState == CameraSDCardState.SLOW -> CameraAlert.StorageWritingSlow
            sdCardState == CameraSDCardState.UNKNOWN_ERROR ||
                sdCardState == CameraSDCardState.INVALID -> CameraAlert.StorageError
            ssdOperationState == SSDOperationState.NOT_FOUND -> CameraAlert.SsdNotAvailable
            // SSD alerts reuse the SD card alert types, so collectors cannot tell which storage
            // caused them.
            ssdOperationState == SSDOperationState.FULL -> CameraAlert.StorageFull
            ssdOperationState == SSDOperationState.FORMATTING_REQUIRED ||
                ssdOperationState == SSDOperationState.INVALID_FILE_SYSTEM -> CameraAlert.StorageFormatNeeded
            ssdOperationState == SSDOperationState.FORMATTING -> CameraAlert.StorageFormatting
            ssdOperationState == SSDOperationState.STATE_ERROR -> CameraAlert.StorageError
            else -> CameraAlert.None
        }
        // The lambda ignores the previous alert. A StateFlow drops a value equal to the current
        // one, so collectors see nothing when the alert is unchanged.
        _cameraAlertFlow.update { newAlert }
    }

    companion object

}
