package com.dorsalix.icarus.feature_dji_sdk_v5.extensions

import com.dorsalix.icarus.core_models.local.AutoflyLaserInfo
import com.dorsalix.icarus.core_models.local.AutoflyLaserMeasureState
import com.dorsalix.icarus.core_models.local.AutoflyLaserWorkMode
import com.dorsalix.icarus.core_models.local.AutoflyNTRIPConfig
import com.dorsalix.icarus.core_models.local.AutoflyPoint2D
import com.dorsalix.icarus.core_models.local.AutoflyRcControlMode
import com.dorsalix.icarus.core_models.local.AutoflyRcFlightMode
import com.dorsalix.icarus.core_models.local.DroneRcConnectionType
import com.dorsalix.icarus.core_models.local.megaphone.MegaphonePayloadIndex
import com.dorsalix.icarus.core_models.local.megaphone.MegaphonePlayMode
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneStatus
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneWorkMode
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleAvoidanceType
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyPerceptionDirection
import com.dorsalix.icarus.feature_dji_sdk_v5.R
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyLocation3D
import dji.sdk.keyvalue.value.airlink.WlmLinkQualityLevel
import dji.sdk.keyvalue.value.camera.DateTime
import dji.sdk.keyvalue.value.camera.LaserMeasureInformation
import dji.sdk.keyvalue.value.camera.LaserMeasureState
import dji.sdk.keyvalue.value.camera.LaserWorkMode
import dji.sdk.keyvalue.value.camera.MediaFileType
import dji.sdk.keyvalue.value.camera.PhotoAEBPhotoCount
import dji.sdk.keyvalue.value.camera.PhotoRatio
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.sdk.keyvalue.value.flightassistant.VisionAssistDirection
import dji.sdk.keyvalue.value.flightcontroller.RemoteControllerFlightMode
import dji.sdk.keyvalue.value.remotecontroller.ControlMode
import dji.sdk.keyvalue.value.rtkbasestation.RTKCustomNetworkSetting
import dji.v5.manager.aircraft.lte.LTELinkType
import dji.v5.manager.aircraft.megaphone.MegaphoneIndex
import dji.v5.manager.aircraft.megaphone.PlayMode
import dji.v5.manager.aircraft.megaphone.WorkMode
import dji.v5.manager.aircraft.perception.data.ObstacleAvoidanceType
import dji.v5.manager.aircraft.perception.data.PerceptionDirection
import java.util.Calendar
import dji.v5.manager.aircraft.megaphone.MegaphoneStatus as DJIMegaphoneStatus

// Conversions between the drone SDK's types and the app's models that sdk_dji_v5_impl/util does not
// already hold.

// region media

/**
 * The camera's clock has no time zone: it is read as local time. Missing fields count as 0 (month
 * and day as 1).
 */
fun DateTime.toMilliseconds(): Long = Calendar.getInstance().apply {
    clear()
    set(year ?: 1970, (month ?: 1) - 1, day ?: 1, hour ?: 0, minute ?: 0, second ?: 0)
}.timeInMillis

val MediaFileType.isPhoto: Boolean
    get() = this == MediaFileType.JPEG || this == MediaFileType.DNG || this == MediaFileType.TIFF ||
            this == MediaFileType.HEIF || this == MediaFileType.PANORAMA

/**
 * Width over height, e.g. 16:9 gives 1.78; UNKNOWN falls back to 16:9.
 */
fun PhotoRatio.numberValue(): Float = when (this) {
    PhotoRatio.RATIO_4COLON3 -> 4f / 3f
    PhotoRatio.RATIO_3COLON2 -> 3f / 2f
    PhotoRatio.RATIO_SQUARE -> 1f
    PhotoRatio.RATIO_18COLON9 -> 2f
    PhotoRatio.RATIO_5COLON4 -> 5f / 4f
    PhotoRatio.RATIO_16COLON9, PhotoRatio.UNKNOWN -> 16f / 9f
}

/**
 * The number of AEB shots; null (or UNKNOWN) gives the smallest count, 3.
 */
fun PhotoAEBPhotoCount?.toInt(): Int = when (this) {
    PhotoAEBPhotoCount.COUNT_5 -> 5
    PhotoAEBPhotoCount.COUNT_7 -> 7
    else -> 3
}

// endregion

// region link, RC and flight assistance

/**
 * Signal bars: NO_SIGNAL is 0, LEVEL_1..LEVEL_5 are 1..5; UNKNOWN gives null.
 */
fun WlmLinkQualityLevel.toInt(): Int? = when (this) {
    WlmLinkQualityLevel.NO_SIGNAL -> 0
    WlmLinkQualityLevel.LEVEL_1 -> 1
    WlmLinkQualityLevel.LEVEL_2 -> 2
    WlmLinkQualityLevel.LEVEL_3 -> 3
    WlmLinkQualityLevel.LEVEL_4 -> 4
    WlmLinkQualityLevel.LEVEL_5 -> 5
    WlmLinkQualityLevel.UNKNOWN -> null
}

/**
 * OcuSync with LTE enhancement is OSU_LTE; plain OcuSync is OSU. UNKNOWN gives null.
 */
fun LTELinkType.toV5OsuType(): DroneRcConnectionType? = when (this) {
    LTELinkType.OCU_SYNC -> DroneRcConnectionType.OSU
    LTELinkType.OCU_SYNC_LTE -> DroneRcConnectionType.OSU_LTE
    else -> null
}

fun DroneRcConnectionType.toV5OsuType(): LTELinkType = when (this) {
    DroneRcConnectionType.OSU -> LTELinkType.OCU_SYNC
    DroneRcConnectionType.OSU_LTE -> LTELinkType.OCU_SYNC_LTE
}

fun ControlMode.toAutoflyFormat(): AutoflyRcControlMode? = when (this) {
    ControlMode.JP -> AutoflyRcControlMode.JP
    ControlMode.USA -> AutoflyRcControlMode.USA
    ControlMode.CH -> AutoflyRcControlMode.CH
    ControlMode.CUSTOM -> AutoflyRcControlMode.CUSTOM
    else -> null
}

fun RemoteControllerFlightMode.toAutoflyFormat(): AutoflyRcFlightMode? = when (this) {
    RemoteControllerFlightMode.F -> AutoflyRcFlightMode.F
    RemoteControllerFlightMode.A -> AutoflyRcFlightMode.A
    RemoteControllerFlightMode.P -> AutoflyRcFlightMode.P
    RemoteControllerFlightMode.S -> AutoflyRcFlightMode.S
    RemoteControllerFlightMode.G -> AutoflyRcFlightMode.G
    RemoteControllerFlightMode.M -> AutoflyRcFlightMode.M
    RemoteControllerFlightMode.T -> AutoflyRcFlightMode.T
    else -> null
}

fun ObstacleAvoidanceType.toAutoflyFormat(): AutoflyObstacleAvoidanceType = when (this) {
    ObstacleAvoidanceType.BRAKE -> AutoflyObstacleAvoidanceType.BRAKE
    ObstacleAvoidanceType.BYPASS -> AutoflyObstacleAvoidanceType.BYPASS
    ObstacleAvoidanceType.CLOSE -> AutoflyObstacleAvoidanceType.DISABLED
}

fun AutoflyObstacleAvoidanceType.toSdkFormat(): ObstacleAvoidanceType = when (this) {
    AutoflyObstacleAvoidanceType.BRAKE -> ObstacleAvoidanceType.BRAKE
    AutoflyObstacleAvoidanceType.BYPASS -> ObstacleAvoidanceType.BYPASS
    AutoflyObstacleAvoidanceType.DISABLED -> ObstacleAvoidanceType.CLOSE
}

fun AutoflyPerceptionDirection.toSdkFormat(): PerceptionDirection = when (this) {
    AutoflyPerceptionDirection.UPWARDS -> PerceptionDirection.UPWARD
    AutoflyPerceptionDirection.DOWNWARDS -> PerceptionDirection.DOWNWARD
    AutoflyPerceptionDirection.HORIZONTAL -> PerceptionDirection.HORIZONTAL
}

/**
 * The label of the vision assist camera's direction; OFF and UNKNOWN have none.
 */
fun VisionAssistDirection.labelRes(): Int? = when (this) {
    VisionAssistDirection.FRONT -> R.string.vision_assist_front
    VisionAssistDirection.BACK -> R.string.vision_assist_back
    VisionAssistDirection.LEFT -> R.string.vision_assist_left
    VisionAssistDirection.RIGHT -> R.string.vision_assist_right
    VisionAssistDirection.UP -> R.string.vision_assist_up
    VisionAssistDirection.DOWN -> R.string.vision_assist_down
    VisionAssistDirection.AUTO -> R.string.vision_assist_auto
    else -> null
}

// endregion

// region RTK

fun AutoflyNTRIPConfig.toNTRIPConfigV5(): RTKCustomNetworkSetting =
    RTKCustomNetworkSetting(host, port, user, password, mountPoint)

/**
 * The SDK setting has no id: the result has an empty one.
 */
fun RTKCustomNetworkSetting.toAutoflyFormat(): AutoflyNTRIPConfig = AutoflyNTRIPConfig(
    host = serverAddress ?: "",
    port = port ?: -1,
    user = userName ?: "",
    password = password ?: "",
    mountPoint = mountPoint ?: "",
)

// endregion

// region laser range finder

fun LaserMeasureState.toAutoflyFormat(): AutoflyLaserMeasureState = when (this) {
    LaserMeasureState.NORMAL -> AutoflyLaserMeasureState.NORMAL
    LaserMeasureState.TOO_CLOSE -> AutoflyLaserMeasureState.TOO_CLOSE
    LaserMeasureState.TOO_FAR -> AutoflyLaserMeasureState.TOO_FAR
    LaserMeasureState.NO_SIGNAL -> AutoflyLaserMeasureState.NO_SIGNAL
    LaserMeasureState.OUT_OF_RANGE -> AutoflyLaserMeasureState.OUT_OF_RANGE
    LaserMeasureState.UNKNOWN -> AutoflyLaserMeasureState.UNKNOWN
}

/**
 * The measurement only: whether the laser is on and its work mode come from their own keys. No
 * measurement gives an UNKNOWN state with no target.
 */
fun LaserMeasureInformation?.toAutoflyLaserInfo(): AutoflyLaserInfo = AutoflyLaserInfo(
    measureState = this?.laserMeasureState?.toAutoflyFormat() ?: AutoflyLaserMeasureState.UNKNOWN,
    targetDistance = this?.distance?.toFloat(),
    targetLocation = this?.location3D.toAutoflyLocation3D(),
    targetScreenPosition = this?.targetPoint?.let { point ->
        val x = point.x ?: return@let null
        val y = point.y ?: return@let null
        AutoflyPoint2D(x, y)
    },
)

fun LaserWorkMode.toAutoflyFormat(): AutoflyLaserWorkMode = when (this) {
    LaserWorkMode.OPEN_ON_DEMAND -> AutoflyLaserWorkMode.OPEN_ON_DEMAND
    LaserWorkMode.OPEN_ALWAYS -> AutoflyLaserWorkMode.ALWAYS_ON
    LaserWorkMode.UNKNOWN -> AutoflyLaserWorkMode.UNKNOWN
}

fun AutoflyLaserWorkMode.toSdkFormat(): LaserWorkMode = when (this) {
    AutoflyLaserWorkMode.OPEN_ON_DEMAND -> LaserWorkMode.OPEN_ON_DEMAND
    AutoflyLaserWorkMode.ALWAYS_ON -> LaserWorkMode.OPEN_ALWAYS
    AutoflyLaserWorkMode.UNKNOWN -> LaserWorkMode.UNKNOWN
}

// endregion

// region megaphone

/**
 * UNKNOWN reads as SINGLE, the mode a megaphone starts in.
 */
fun PlayMode.toAutoflyFormat(): MegaphonePlayMode = when (this) {
    PlayMode.LOOP -> MegaphonePlayMode.LOOP
    else -> MegaphonePlayMode.SINGLE
}

fun MegaphonePlayMode.toV5Format(): PlayMode = when (this) {
    MegaphonePlayMode.SINGLE -> PlayMode.SINGLE
    MegaphonePlayMode.LOOP -> PlayMode.LOOP
}

/**
 * UNKNOWN reads as VOICE, the mode a megaphone starts in.
 */
fun WorkMode.toAutoflyFormat(): MegaphoneWorkMode = when (this) {
    WorkMode.TTS -> MegaphoneWorkMode.TTS
    WorkMode.REAL_TIME -> MegaphoneWorkMode.REAL_TIME
    else -> MegaphoneWorkMode.VOICE
}

fun MegaphoneWorkMode.toV5Format(): WorkMode = when (this) {
    MegaphoneWorkMode.TTS -> WorkMode.TTS
    MegaphoneWorkMode.VOICE -> WorkMode.VOICE
    MegaphoneWorkMode.REAL_TIME -> WorkMode.REAL_TIME
}

fun DJIMegaphoneStatus.toAutoflyFormat(): MegaphoneStatus = when (this) {
    DJIMegaphoneStatus.IDLE -> MegaphoneStatus.IDLE
    DJIMegaphoneStatus.IN_TRANSMISSION -> MegaphoneStatus.IN_TRANSMISSION
    DJIMegaphoneStatus.PLAYING -> MegaphoneStatus.PLAYING
    DJIMegaphoneStatus.IN_EXCEPTION -> MegaphoneStatus.IN_EXCEPTION
    DJIMegaphoneStatus.TTS_IN_CONVERSION -> MegaphoneStatus.TTS_IN_CONVERSION
    else -> MegaphoneStatus.UNKNOWN
}

/**
 * Both sides name the same positions.
 */
fun MegaphoneIndex.toMegaphonePayloadIndex(): MegaphonePayloadIndex = MegaphonePayloadIndex.valueOf(name)

/**
 * The gimbal ports: the main (left) one is PORTSIDE, the right one STARBOARD, the top one UPSIDE;
 * the extension ports keep their numbers.
 */
fun ComponentIndexType.toMegaphonePayloadIndex(): MegaphonePayloadIndex = when (this) {
    ComponentIndexType.LEFT_OR_MAIN -> MegaphonePayloadIndex.PORTSIDE
    ComponentIndexType.RIGHT -> MegaphonePayloadIndex.STARBOARD
    ComponentIndexType.UP -> MegaphonePayloadIndex.UPSIDE
    else -> MegaphonePayloadIndex.entries.firstOrNull { it.name == name } ?: MegaphonePayloadIndex.UNKNOWN
}

/**
 * Both sides name the same positions.
 */
fun MegaphonePayloadIndex.toV5Format(): MegaphoneIndex = MegaphoneIndex.valueOf(name)

// endregion
