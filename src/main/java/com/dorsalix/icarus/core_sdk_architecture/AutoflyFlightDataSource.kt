/*
 * Collects live telemetry from the SDK contracts and the mission, stream, media and sensor
 * managers, and packs it into one FlightData snapshot on demand. init starts coroutines on
 * ioCoroutineScope that cache the selected device id and username from DataStore: a one-shot read,
 * plus flow collectors that overwrite the cached values on each emission. onDestroy cancels that
 * scope. Each getter reads the current value from its source and substitutes a default when the
 * value is null. getFlightData calls every getter in turn and returns null if any of them throws.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.LaserManager
import com.dorsalix.icarus.core_common.asAutoflyLocation2D
import com.dorsalix.icarus.core_common.checkForNan
import com.dorsalix.icarus.core_common.SensorsRepository
import com.dorsalix.icarus.core_common.StreamsCountManager
import com.dorsalix.icarus.core_common.extensions.cachedDeviceId
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.BaseMissionState
import com.dorsalix.icarus.core_models.local.FlightData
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

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Contract for sdk data. Provide main telemetry as:
 * - altitude, geolocation
 * - velocities, angles
 * - battery levels
 * - etc...
 */
open class AutoflyFlightDataSource(
    private val djiManager: AutoflyDJIManager,
    private val dataStoreRepository: DataStoreRepository,
    private val gimbalManager: AutoflyGimbalManager?,
    private val telemetryContract: SdkDeviceTelemetryContract,
    private val connectionContract: SdkDeviceConnectionContract,
    private val gimbalContract: SdkDeviceGimbalContract,
    private val batteryContract: SdkDeviceBatteryContract,
    private val cameraContract: SdkDeviceCameraContract,
    private val dynamicGeofenceManager: AutoflyDynamicGeofenceManager,
    private val streamsCountManager: StreamsCountManager,
    private val sensorsRepository: SensorsRepository,
    private val streamManager: AutoflyBaseStreamManager,
    private val holdManager: AutoflyHoldManager,
    private val missionStatusManager: AutoflyMissionStatusManager,
    private val missionConfigManager: AutoflyMissionConfigManager,
    private val missionRemainingTimeManager: MissionRemainingTimeManager,
    private val syncMediaManager: AutoflySyncSDKManager<*>?,
    private val laserManager: LaserManager?,
    private val zoomManager: AutoflyZoomManager?,
) : BaseManager() {
    /**
     * Written only by the IO coroutines started in init and read by getDeviceId. It stays null
     * until the first read or emission, and in that case the snapshot carries an empty deviceId.
     */
    private var _selectedDeviceId: String? = null
    private var _username: String? = null

    /**
     * Open flags are copied as they are into every snapshot, so a subclass changes what is
     * reported by overriding them.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    open val preciseLand = false

    @Suppress("MemberVisibilityCanBePrivate")
    open val joystickSupported = true

    open val isZoomSupported = true

    /**
     * Must run before getFlightData if deviceId and userId are to be filled. Each call launches a
     * new set of collectors, so calling it twice leaves duplicate writers on the same fields.
     */
    fun init() {
        // The empty handler swallows any exception from the one-shot read, which leaves the fields
        // as they were. This read runs at the same time as the flow collectors below, so whichever
        // writes last wins.
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            _selectedDeviceId = dataStoreRepository.cachedDeviceId()
            _username = dataStoreRepository.getString("key_email")
        }
        // Keeps _selectedDeviceId in step with the stored value for as long as ioCoroutineScope is
        // alive.
        dataStoreRepository
            .getStringFlow("selected_device_id")
            .onEach { _selectedDeviceId = it }
            .launchIn(ioCoroutineScope)
        dataStoreRepository
            .getStringFlow("key_email")
            .onEach { _username = it }
            .launchIn(ioCoroutineScope)
    }

    /**
     * Cancelling the scope stops the collectors, but the cached id and username keep their last
     * values.
     */
    fun onDestroy() {
        cancelIOScope()
    }

    fun isConnected() =
        connectionContract.isConnected

    /**
     * When location3D is null, the safe call passes null into checkForNan. The same pattern is
     * used for latitude, longitude and the attitude getters below.
     */
    fun getAlt() =
        telemetryContract.location3D
            ?.altitude.checkForNan()

    fun getAltWGS84() =
        telemetryContract.altitudeWGS84

    fun getAltEGM96() =
        telemetryContract.altitudeEGM96

    fun getLat() =
        telemetryContract.location3D
            ?.latitude.checkForNan()

    fun getLng() =
        telemetryContract.location3D
            ?.longitude.checkForNan()

    fun getPitch() =
        telemetryContract.attitude
            ?.pitch
            .checkForNan()

    fun getYaw() =
        telemetryContract.heading360
            .checkForNan()

    fun getRoll() =
        telemetryContract.attitude
            ?.roll
            .checkForNan()

    /**
     * Gimbal angles are converted to Float before checkForNan, unlike the aircraft attitude
     * getters above.
     */
    fun getGimPitch() =
        gimbalContract.attitude?.pitch
            ?.toFloat()
            .checkForNan()

    fun getGimYaw() =
        gimbalContract.heading360
            ?.toFloat()
            .checkForNan()

    fun getGimRoll() =
        gimbalContract.attitude?.roll
            ?.toFloat()
            .checkForNan()

    /**
     * Each velocity axis is read from a separate velocity access, so the three axes are not
     * guaranteed to come from the same sample.
     */
    fun getVelX() =
        telemetryContract.velocity
            ?.x
            ?.toFloat()
            .checkForNan()

    fun getVelY() =
        telemetryContract.velocity
            ?.y
            ?.toFloat()
            .checkForNan()

    fun getVelZ() =
        telemetryContract.velocity
            ?.z
            ?.toFloat()
            .checkForNan()

    fun getFlightMode() =
        djiManager.getFlightModeStatus()

    fun getFlightModeStatus() =
        djiManager.getAutoflyDeviceStatus()?.warningLevel?.name

    /**
     * An unknown remaining time is reported as 0, the same as a real zero.
     */
    fun getTimeLeft() =
        djiManager.getRemainingFlightTimeSeconds() ?: 0

    fun getGpsLevel() =
        djiManager.getGpsCount() ?: 0

    /**
     * Returns an empty array rather than null when there is no battery data, so the snapshot
     * always holds an array.
     */
    fun getBatt() =
        batteryContract.batteryChargeArray ?: intArrayOf()

    fun getBattVoltages() =
        batteryContract.batteryVoltagesArray ?: intArrayOf()

    /**
     * A distance of exactly 0 becomes null, so being at the home point is reported the same way as
     * an unknown distance.
     */
    fun getDistHome() =
        djiManager.distanceHome.takeIf { it != 0 }

    /**
     * Converts milliseconds to whole seconds, truncating toward zero: 2500 becomes 2.5f and then
     * 2. A null time stays null.
     */
    fun getTimeElapsed() =
        djiManager.getTimeSinceTakeOff()?.div(1000f)?.toInt()

    fun getStreamNum() =
        streamsCountManager.streamNum

    fun getSignalStrength() =
        sensorsRepository.cellSignalStrength ?: 0

    fun getWifiLevel() =
        sensorsRepository.wifiSignalStrength ?: 0

    fun getRcSignal() =
        telemetryContract.rcSignalStrengthPercent ?: 0

    /**
     * Reports the enum ordinal, so reordering that enum changes the number consumers receive.
     */
    open fun getRemoteAccess() =
        streamManager.currentRemoteAccess.ordinal

    fun getCameraMode() =
        cameraContract.cameraMode?.ordinal ?: 0

    fun isSyncing() = syncMediaManager?.isSyncing ?: false

    fun isMediaPreview() =
        syncMediaManager?.isMediaPreviewMode ?: false

    /**
     * The stream-stats getters use -1 when streamStats is null, which keeps "no stats" apart from
     * a real 0 kbps.
     */
    fun getAgoraSendVideoBitrate() =
        streamManager.streamStats?.txVideoKBitRate ?: -1

    fun getAgoraUploadVideoBitrate() =
        streamManager.streamStats?.rxVideoKBitRate ?: -1

    fun getAgoraSendBitrate() =
        streamManager.streamStats?.txKBitRate ?: -1

    fun getAgoraUploadBitrate() =
        streamManager.streamStats?.rxKBitRate ?: -1

    fun isHoldOn() =
        holdManager.isHoldButtonOn()

    fun isFlying() =
        telemetryContract.isFlying

    fun isRecording() =
        cameraContract.isRecording

    fun isMissionInProgress() =
        missionStatusManager.missionStatus.isInProgress()

    /**
     * The first branch wins. If the mission is not started and originSelectedMission.isSI() is
     * true, the result is READY_TO_EXECUTE whatever the status is. Otherwise an IDLE status is
     * reported as READY_TO_UPLOAD, and any other status as its own ordinal.
     */
    fun getMissionState() =
        if (!missionStatusManager.missionStatus.isStarted &&
            missionStatusManager.originSelectedMission?.isSI() == true
        ) BaseMissionState.READY_TO_EXECUTE.ordinal
        else if (missionStatusManager.missionStatus.status == BaseMissionState.IDLE)
            BaseMissionState.READY_TO_UPLOAD.ordinal
        else missionStatusManager.missionStatus.status.ordinal

    fun getMissionId() =
        missionStatusManager.missionStatus.selectedMission?.id

    fun getMissionTimeRemaining() =
        missionRemainingTimeManager.remainingMissionTime

    fun getCurrentLens() =
        cameraContract.currentLens?.ordinal ?: 0

    /**
     * A null lens list counts as size 0, so this is true only when at least two lenses are listed.
     */
    fun isMultiLens() =
        (cameraContract.availableLenses?.size ?: 0) > 1

    /**
     * An empty list stands in for a null lens list, and each lens becomes its ordinal.
     */
    fun getLenses() =
        cameraContract.availableLenses?.map { it.ordinal } ?: emptyList()

    fun getMissionFinish() =
        missionConfigManager.missionConfig.finishAction.value

    fun getZoomLevel() =
        zoomManager?.currentZoom

    fun getLaserRangeDistance() =
        laserManager?.laserInfo?.targetDistance

    /*
    * Point where was measured target distance
    * */
    fun getLaserRangePoint() =
        laserManager?.laserInfo?.targetLocation?.asAutoflyLocation2D()

    /**
     * Wall-clock milliseconds, taken while the snapshot is being built.
     */
    private fun getTimestamp() =
        System.currentTimeMillis()

    /**
     * Turns a missing id into an empty string, so the snapshot never holds null here.
     */
    private fun getDeviceId() =
        _selectedDeviceId.orEmpty()

    private fun getUsername() =
        _username.orEmpty()

    /**
     * Any exception from any getter or from the FlightData constructor makes the whole snapshot
     * null, so callers must handle a null result rather than a partly filled one.
     */
    fun getFlightData() = runCatching {
        // The arguments are evaluated in order, so the values come from slightly different
        // instants. lrfPoint is written as "latitude;longitude". gimbalMode is "UNKNOWN" when
        // either the manager or its mode is null. The dynamic geofence flag is reported as true or
        // null, never false, and the heights are sent only while it is enabled. Because
        // stateFlow.value is read separately for each field, a state change between those reads
        // can mix two states.
        FlightData(
            droneOn = isConnected(),
            alt = getAlt(),
            altWGS84 = getAltWGS84(),
            altEGM96 = getAltEGM96(),
            lat = getLat(),
            lng = getLng(),
            pitch = getPitch(),
            yaw = getYaw(),
            roll = getRoll(),
            gimPitch = getGimPitch(),
            gimYaw = getGimYaw(),
            gimRoll = getGimRoll(),
            timeLeft = getTimeLeft(),
            velX = getVelX(),
            velY = getVelY(),
            velZ = getVelZ(),
            flightMode = getFlightMode(),
            flightModeStatus = getFlightModeStatus(),
            gpsLevel = getGpsLevel(),
            batt = getBatt(),
            battVoltages = getBattVoltages(),
            distHome = getDistHome(),
            timeElapsed = getTimeElapsed(),
            timestamp = getTimestamp(),
            deviceId = getDeviceId(),
            userId = getUsername(),
            streamNum = getStreamNum(),
            signalStrength = getSignalStrength(),
            wifiLevel = getWifiLevel(),
            rcSignal = getRcSignal(),
            remoteAccess = getRemoteAccess(),
            cameraMode = getCameraMode(),
            isSyncing = isSyncing(),
            isMediaPreview = isMediaPreview(),
            agoraSendVideoBitrate = getAgoraSendVideoBitrate(),
            agoraUploadVideoBitrate = getAgoraUploadVideoBitrate(),
            agoraSendBitrate = getAgoraSendBitrate(),
            agoraUploadBitrate = getAgoraUploadBitrate(),
            isHoldOn = isHoldOn(),
            isFlying = isFlying(),
            isRecording = isRecording(),
            isMissionInProgress = isMissionInProgress(),
            missionState = getMissionState(),
            missionId = getMissionId(),
            missionTimeRemaining = getMissionTimeRemaining(),
            isZoomSupported = isZoomSupported,
            currentLens = getCurrentLens(),
            isMultiLens = isMultiLens(),
            lenses = getLenses(),
            gimbalMode = gimbalManager?.gimbalMode?.name ?: "UNKNOWN",
            preciseLand = preciseLand,
            joystickSupported = joystickSupported,
            missionFinish = getMissionFinish(),
            zoomLevel = getZoomLevel(),
            lrfDistance = getLaserRangeDistance(),
            lrfPoint = getLaserRangePoint()?.run { "$latitude;$longitude" },
            dynamicGeofenceOn = dynamicGeofenceManager.stateFlow.value.isEnabled.takeIf { it },
            dynamicGeofenceMinHeight = dynamicGeofenceManager.stateFlow.value.minHeight
                .takeIf { dynamicGeofenceManager.stateFlow.value.isEnabled },
            dynamicGeofenceMaxHeight = dynamicGeofenceManager.stateFlow.value.maxHeight
                .takeIf { dynamicGeofenceManager.stateFlow.value.isEnabled }
        )
    }.getOrNull()
}
