/*
 * Binds the shared flight data source to the DJI SDK v5 objects. The class has no body of its own;
 * it only hands its nineteen dependencies to AutoflyFlightDataSource, where all the behaviour
 * lives. The DJI-specific pieces are the DJIManager, the v5 GimbalManager and a media sync manager
 * typed to the SDK's MediaFile. Construction is the only step here, and any order of calls the
 * data source needs is set by the base class.
 */
package com.dorsalix.icarus.app_dji_v5.manager

import com.dorsalix.icarus.core_common.LaserManager
import com.dorsalix.icarus.core_common.SensorsRepository
import com.dorsalix.icarus.core_common.StreamsCountManager
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightDataSource
import com.dorsalix.icarus.core_sdk_architecture.AutoflyHoldManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyZoomManager
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflySyncSDKManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionConfigManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionStatusManager
import com.dorsalix.icarus.core_sdk_architecture.mission.MissionRemainingTimeManager
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyDynamicGeofenceManager
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceBatteryContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceConnectionContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceGimbalContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceTelemetryContract
import com.dorsalix.icarus.core_streaming.AutoflyBaseStreamManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.DJIManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.GimbalManager

import dji.v5.manager.datacenter.media.MediaFile

/**
 * Arguments reach the base constructor by position, in an order that differs from this parameter
 * list. Adding or moving a parameter therefore means matching the base signature, not this one.
 * laserManager is nullable and is passed through unchanged, null included.
 */
class FlightDataSourceV5(
    djiManager: DJIManager,
    telemetryContract: SdkDeviceTelemetryContract,
    streamsCountManager: StreamsCountManager,
    sensorsRepository: SensorsRepository,
    streamManager: AutoflyBaseStreamManager,
    holdManager: AutoflyHoldManager,
    gimbalManager: GimbalManager,
    syncMediaManager: AutoflySyncSDKManager<MediaFile>,
    dataStoreRepository: DataStoreRepository,
    missionRemainingTimeManager: MissionRemainingTimeManager,
    missionStatusManager: AutoflyMissionStatusManager,
    missionConfigManager: AutoflyMissionConfigManager,
    laserManager: LaserManager?,
    zoomManager: AutoflyZoomManager,
    dynamicGeofenceManager: AutoflyDynamicGeofenceManager,
    connectionContract: SdkDeviceConnectionContract,
    gimbalContract: SdkDeviceGimbalContract,
    batteryContract: SdkDeviceBatteryContract,
    cameraContract: SdkDeviceCameraContract,
) : AutoflyFlightDataSource(
    djiManager,
    dataStoreRepository,
    gimbalManager,
    telemetryContract,
    connectionContract,
    gimbalContract,
    batteryContract,
    cameraContract,
    dynamicGeofenceManager,
    streamsCountManager,
    sensorsRepository,
    streamManager,
    holdManager,
    missionStatusManager,
    missionConfigManager,
    missionRemainingTimeManager,
    syncMediaManager,
    laserManager,
    zoomManager
)
