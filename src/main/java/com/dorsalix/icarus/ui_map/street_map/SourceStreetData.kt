/*
 * Groups a 3D location, absolute gimbal yaw, gimbal attitude, camera field of view and zoom ratio;
 * every field is nullable, so any may be missing.
 */
package com.dorsalix.icarus.ui_map.street_map

import com.dorsalix.icarus.core_models.local.AutoflyAttitude
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.CameraFOV

internal data class SourceStreetData(
    val location: AutoflyLocationCoordinate3D?,
    val gimbalYawAbs: Double?,
    val gimbalAttitude: AutoflyAttitude?,
    val cameraFov: CameraFOV?,
    val cameraZoomRatio: Float?,
)
