/*
 * Declares a read-only view of a connected aircraft, its camera, gimbal, batteries, controller and
 * links. Most readings are declared twice: once as a StateFlow for observers, and once as a plain
 * property for one-off reads. The interface does not link the two, so each implementing class
 * supplies both and decides how they stay in step. A few values, such as the serials, the log path
 * and the stick states, exist only as plain properties. Connection changes enter through
 * onProductConnectionChange, the only method declared here.
 */
package com.dorsalix.icarus.core_sdk_contracts

import com.dorsalix.icarus.core_models.local.AutoflyAttitude
import com.dorsalix.icarus.core_models.local.AutoflyAuxiliaryLightMode
import com.dorsalix.icarus.core_models.local.AutoflyCameraFrameRate
import com.dorsalix.icarus.core_models.local.AutoflyCameraMode
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoResolution
import com.dorsalix.icarus.core_models.local.AutoflyDeviceHealthMessage
import com.dorsalix.icarus.core_models.local.AutoflyDeviceStatus
import com.dorsalix.icarus.core_models.local.AutoflyFailsafeAction
import com.dorsalix.icarus.core_models.local.AutoflyFlightMode
import com.dorsalix.icarus.core_models.local.AutoflyGimbalMode
import com.dorsalix.icarus.core_models.local.AutoflyLaserInfo
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.AutoflyPhotoFormat
import com.dorsalix.icarus.core_models.local.AutoflyPhotoRatio
import com.dorsalix.icarus.core_models.local.AutoflyRcControlMode
import com.dorsalix.icarus.core_models.local.AutoflyRcFlightMode
import com.dorsalix.icarus.core_models.local.AutoflyStickState
import com.dorsalix.icarus.core_models.local.AutoflyVelocity3D
import com.dorsalix.icarus.core_models.local.FlyingState
import com.dorsalix.icarus.core_models.local.IntStateWithLimit
import com.dorsalix.icarus.core_models.local.LTEConnectionState
import com.dorsalix.icarus.core_models.local.MaxFlightDistanceState
import kotlinx.coroutines.flow.StateFlow

interface SdkDataSourceContract {
    /**
     * Cameras and lenses are identified by plain Int values. Nothing in the types makes
     * currentCamera or currentLens an entry of these lists, and the current values are nullable,
     * so consumers must handle null.
     */
    val availableCamerasFlow: StateFlow<List<Int>>
    val availableLensesFlow: StateFlow<List<Int>>
    val currentCameraFlow: StateFlow<Int?>
    val cameraTypeFlow: StateFlow<Int?>
    val currentLensFlow: StateFlow<Int?>
    val currentZoomFlow: StateFlow<Float?>
    val productNameFlow: StateFlow<String>
    val cameraModeFlow: StateFlow<AutoflyCameraMode>
    val videoResolutionFlow: StateFlow<AutoflyCameraVideoResolution>
    /**
     * Each camera setting comes with a matching range list of selectable options. The types do not
     * require the current value to be in its range, and an empty list is allowed.
     */
    val videoResolutionRangeFlow: StateFlow<List<AutoflyCameraVideoResolution>>
    val videoFrameRateFlow: StateFlow<AutoflyCameraFrameRate>
    val videoFrameRateRangeFlow: StateFlow<List<AutoflyCameraFrameRate>>
    val photoFormatFlow: StateFlow<AutoflyPhotoFormat>
    val photoFormatRangeFlow: StateFlow<List<AutoflyPhotoFormat>>
    val photoRatioFlow: StateFlow<AutoflyPhotoRatio>
    val photoRatioRangeFlow: StateFlow<List<AutoflyPhotoRatio>>
    val gimbalModeFlow: StateFlow<AutoflyGimbalMode>
    val gimbalAttitudeFlow: StateFlow<AutoflyAttitude>
    /**
     * Headings are nullable Ints, one in a 360 form and one relative to the aircraft. The name
     * order here (gimbalHeadingFlow360) differs from productHeading360Flow, so search for both
     * spellings.
     */
    val gimbalHeadingFlow360: StateFlow<Int?>
    val gimbalHeadingRelativeProductFlow: StateFlow<Int?>
    val productAttitudeFlow: StateFlow<AutoflyAttitude>
    val productHeading360Flow: StateFlow<Int?>
    val productLocation3DFlow: StateFlow<AutoflyLocationCoordinate3D>
    val productVelocityFlow: StateFlow<AutoflyVelocity3D>
    val flyingStateFlow: StateFlow<FlyingState>
    val gpsSatellitesCountFlow: StateFlow<Int?>
    val gpsSignalFlow: StateFlow<Int?>
    val flightModeFlow:StateFlow<AutoflyFlightMode>
    /**
     * The flight mode is exposed both as a typed value and as a separate String flow. Nothing here
     * derives one from the other, so they can be observed independently.
     */
    val flightModeStringFlow:StateFlow<String>
    val isProductConnectedFlow:StateFlow<Boolean>
    val landingConfirmationNeedFlow: StateFlow<Boolean?>
    val homePointSetFlow:StateFlow<Boolean>
    val needCompassCalibrationFlow:StateFlow<Boolean>
    val homeLocationFlow:StateFlow<AutoflyLocationCoordinate2D>
    /**
     * A StateFlow of a List skips an emission that is structurally equal to the current list.
     * Re-sending the same messages therefore does not wake collectors.
     */
    val productHealthMessagesFlow:StateFlow<List<AutoflyDeviceHealthMessage>>
    val takeOffAltitudeFlow: StateFlow<Float?>
    val statusLEDOnFlow:StateFlow<Boolean>
    val rearLEDOnFlow:StateFlow<Boolean>
    val frontLEDOnFlow:StateFlow<Boolean>
    val navigationLEDOnFlow:StateFlow<Boolean>
    val auxLightTopModeFlow:StateFlow<AutoflyAuxiliaryLightMode>
    val auxLightBottomModeFlow:StateFlow<AutoflyAuxiliaryLightMode>
    val isRtkOnFlow: StateFlow<Boolean>
    val isRtkHealthyFlow:StateFlow<Boolean>
    val productStatusFlow:StateFlow<AutoflyDeviceStatus>
    val isGoingHomeFlow: StateFlow<Boolean?>
    /**
     * Altitude limits use IntStateWithLimit, while the distance limit uses its own
     * MaxFlightDistanceState type.
     */
    val maxAltitudeStateFlow: StateFlow<IntStateWithLimit>
    val rthAltitudeStateFlow: StateFlow<IntStateWithLimit>
    val maxFlightDistanceStateFlow: StateFlow<MaxFlightDistanceState>
    val ledOffWhenShootingFlow: StateFlow<Boolean?>
    val lowBatteryWarnValueFlow: StateFlow<Int?>
    val criticalLowBatteryValueFlow: StateFlow<Int?>
    val lockGimbalWhenShootingFlow: StateFlow<Boolean?>
    val gcsControlModeFlow:StateFlow<AutoflyRcControlMode>
    val gcsFlightModeFlow:StateFlow<AutoflyRcFlightMode>
    val gcsChargeFlow:StateFlow<Int?>
    val gcsSignalQualityFlow:StateFlow<Int?>
    val signalLostActionFlow:StateFlow<AutoflyFailsafeAction>
    val lteConnectionStateFlow:StateFlow<LTEConnectionState>
    val sdRemainingMemoryMbFlow:StateFlow<Int?>
    val lrfAvailableFlow:StateFlow<Boolean>
    val lrfInfoFlow:StateFlow<AutoflyLaserInfo>
    val isLandingFlow : StateFlow<Boolean?>
    /**
     * StateFlow compares values with equals, which for arrays is reference identity. An
     * implementation must emit a new array for collectors to see a change, and a mutated array
     * that is emitted again is not re-delivered.
     */
    val batteryChargeArrayFlow: StateFlow<IntArray>
    val batteryVoltagesArrayFlow: StateFlow<IntArray>
    /**
     * Temperatures are a FloatArray here, while SdkDeviceBatteryContract declares the same-named
     * flow as a DoubleArray.
     */
    val batteriesTemperaturesFlow: StateFlow<FloatArray>
    /**
     * From here on, the snapshot properties mirror the flows above. They carry no default getters,
     * unlike the battery contract, so an implementer must keep each one consistent with its flow.
     */
    val isProductConnected:Boolean
    val isRtkOn: Boolean
    val isRtkHealthy:Boolean
    val isGoingHome:Boolean?
    val isLanding: Boolean?
    val currentLogKey:Int?
    val gimbalHeadingRelativeProduct: Int?
    val gimbalHeading360: Int?
    val gimbalMode: AutoflyGimbalMode
    val gimbalAttitude: AutoflyAttitude
    val cameraMode:AutoflyCameraMode
    val videoResolution: AutoflyCameraVideoResolution
    val videoResolutionRange: List<AutoflyCameraVideoResolution>
    val videoFrameRate: AutoflyCameraFrameRate
    val videoFrameRateRange: List<AutoflyCameraFrameRate>
    val photoFormat: AutoflyPhotoFormat
    val photoFormatRange: List<AutoflyPhotoFormat>
    val photoRatio: AutoflyPhotoRatio
    val photoRatioRange: List<AutoflyPhotoRatio>
    val availableCameras: List<Int>
    val availableLenses: List<Int>
    val currentZoom: Float?
    val currentCamera:Int?
    val currentLens:Int?
    val cameraType:Int?
    val totalFlightDistance: Double?
    val gpsSatellitesCount:Int?
    val gpsSignal:Int?
    val sdRemainingMemoryMb:Int?
    val lteConnectionState: LTEConnectionState
    val flyingState: FlyingState
    val productVelocity: AutoflyVelocity3D
    val productLocation3D: AutoflyLocationCoordinate3D
    val productAttitude: AutoflyAttitude
    val productHeading360: Int?
    val productName: String
    /**
     * productSerial has no StateFlow counterpart and can only be polled. The same holds for
     * currentLogKey, totalFlightDistance, flightLogDirPath, the stick states, gcsSerial and
     * gcsName.
     */
    val productSerial: String
    val productStatus:AutoflyDeviceStatus
    val flightMode: AutoflyFlightMode
    val flightModeString: String
    val batteryChargeArray: IntArray
    val batteryVoltagesArray: IntArray
    val batteriesTemperatures:FloatArray
    val homePointSet: Boolean
    val needCompassCalibration:Boolean
    val homeLocation: AutoflyLocationCoordinate2D
    val productHealthMessages:List<AutoflyDeviceHealthMessage>
    val takeOffAltitude: Float?
    val statusLEDOn:Boolean
    val rearLEDOn:Boolean
    val frontLEDOn:Boolean
    val navigationLEDOn:Boolean
    val auxLightTopMode:AutoflyAuxiliaryLightMode
    val auxLightBottomMode:AutoflyAuxiliaryLightMode
    val maxAltitudeState: IntStateWithLimit
    val rthAltitudeState: IntStateWithLimit
    val maxFlightDistanceState: MaxFlightDistanceState
    /**
     * The log directory is a non-null String, so an implementation must return some value even
     * when no product is connected.
     */
    val flightLogDirPath:String
    val ledOffWhenShooting:Boolean?
    val lowBatteryWarnValue:Int?
    val criticalLowBatteryValue:Int?
    val lockGimbalWhenShooting:Boolean?
    val rightStickState:AutoflyStickState
    val leftStickState:AutoflyStickState
    val gcsFlightMode:AutoflyRcFlightMode
    val gcsControlMode:AutoflyRcControlMode
    val gcsSignalQuality:Int?
    val gcsCharge:Int?
    val gcsSerial:String
    val gcsName:String
    val signalLostAction:AutoflyFailsafeAction
    val lrfAvailable:Boolean
    val lrfInfo:AutoflyLaserInfo
    val landingConfirmationNeed:Boolean?
    val productRTKLocation3D: AutoflyLocationCoordinate3D
    /**
     * Two RTK positions are exposed: productRTKLocation3D and a WGS84 variant. Each has its own
     * plain property and flow, declared below.
     */
    val productRTKWGS84Location3D: AutoflyLocationCoordinate3D
    val productRTKLocation3DFlow: StateFlow<AutoflyLocationCoordinate3D>
    val productRTKWGS84Location3DFlow: StateFlow<AutoflyLocationCoordinate3D>

    /**
     * This is the only method in the contract. An implementer receives connection changes here,
     * while readers observe the result through isProductConnectedFlow and isProductConnected.
     */
    fun onProductConnectionChange(isConnected: Boolean)
}
