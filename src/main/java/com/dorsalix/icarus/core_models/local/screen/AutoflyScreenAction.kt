/*
 * Defines every user intent the autofly screen can raise, as one sealed hierarchy grouped by area:
 * layout, remote session, media sync, flight, mission, confirmation, camera, left panel and
 * conductor autopilot. Each group is itself sealed, so a handler can match on the group and then
 * exhaustively on its members, and the compiler flags any `when` that misses a new action. Actions
 * without a payload are singletons, while those with one are data classes compared by value. The
 * types hold no state and impose no call order.
 */
package com.dorsalix.icarus.core_models.local.screen

import com.dorsalix.icarus.core_models.local.AutoflyExposureMode
import com.dorsalix.icarus.core_models.local.AutoflyMissionType
import com.dorsalix.icarus.core_models.local.AutoflyRectF
import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource
import com.dorsalix.icarus.core_models.local.AutoflyThermalPalette
import com.dorsalix.icarus.core_models.local.ConfirmMessage
import com.dorsalix.icarus.core_models.local.CustomRCButtonCommand
import com.dorsalix.icarus.core_models.local.IotCommand
import com.dorsalix.icarus.core_models.local.RemoteAccess
import com.dorsalix.icarus.core_models.local.StreamType
import com.dorsalix.icarus.core_models.local.SyncMode

/**
 * Sealed, so every implementation must sit in this package and module, keeping the set of actions
 * closed.
 */
sealed interface AutoflyScreenAction {
    /**
     * Some members here are plain objects rather than data objects, so their toString prints the
     * class name with an identity hash instead of the bare name; equality still works because each
     * is one instance.
     */
    sealed interface Layout : AutoflyScreenAction {
        data object BackPressed : Layout
        data object ToggleStreetView : Layout
        data class SetRtkEnabled(val enabled: Boolean) : Layout
        data object OpenMissions : Layout
        data object CloseMissions : Layout
        /**
         * Snooze and unsnooze carry only a string key, so pairing them depends on both using equal
         * strings.
         */
        data class SnoozeHealthMessage(val key: String) : Layout
        data class UnsnoozeHealthMessage(val key: String) : Layout
        data object DeviceHealthClick : Layout
        data object GpsSignalClick : Layout
        data object BatteryClick : Layout
        data object IotClick : Layout
        data object AirSenseClick : Layout
        data object AirSenseNeverShowAutoPopup : Layout
        data object ToggleFullscreen : Layout
        data object DisableFullscreen : Layout
        object PhotoVideoSwitchClick : Layout
        object CameraSettingsClick : Layout
        data object ClickMap : Layout
        object CaptureClick : Layout
        object CaptureWarningClick : Layout
    }

    sealed interface Remote : AutoflyScreenAction {
        data object ToggleRemoteAudio : Remote
        data object ToggleScreenShare : Remote
        data object ToggleLocalAudio : Remote
        /**
         * param is untyped and defaults to null, so a command needing no argument can omit it, and
         * the receiver must cast it to what the command expects.
         */
        data class Iot(val command: IotCommand, val param: Any? = null) : Remote

        data class ChangeStreamType(val type: StreamType) : Remote

        data class ChangeRemoteAccess(val access: RemoteAccess) : Remote

        data class RcButton(val command: CustomRCButtonCommand) : Remote
    }

    sealed interface Media : AutoflyScreenAction {
        data class StartSync(val mode: SyncMode) : Media
        /**
         * Has no mode field, so it cannot name which sync mode it applies to.
         */
        data object StopSync : Media
    }

    sealed interface Flight : AutoflyScreenAction {
        data object HoldToggle : Flight
        data object TakeOff : Flight
        data object Land : Flight
        data object CancelLand : Flight
        data object ConfirmLanding : Flight
        data object UpdateHomeFromRcLocation : Flight
        data object GoHome : Flight
        data object CancelGoHome : Flight
    }

    sealed interface Mission : AutoflyScreenAction {
        data object MissionButtonClick : Mission
        data object MissionButtonLongClick : Mission
        /**
         * missionId is nullable, so Select(null) is a valid value distinct from any real id.
         */
        data class Select(val missionId: String?) : Mission
        data object ShowStartConfirm : Mission
        data object CancelStartConfirm : Mission
        data object StartConfirmed : Mission
        data object ShowExecutingView : Mission
        data object HideExecutingView : Mission
        data object StartFlightPath : Mission
        data object Stop : Mission
        data object ShowStopConfirm : Mission
        data object CancelStopConfirm : Mission
        data object Pause : Mission
        data object Resume : Mission
    }

    sealed interface Confirm : AutoflyScreenAction {
        /**
         * Carries back the shown ConfirmMessage, so one handler can tell which prompt was
         * accepted; Dismiss carries nothing.
         */
        data class Accept(val message: ConfirmMessage) : Confirm
        data object Dismiss : Confirm
    }

    sealed interface Camera : AutoflyScreenAction {
        data object GimbalStart : Camera
        /**
         * Carries speeds rather than target angles; nothing in these types requires GimbalStart
         * before it or GimbalStop after.
         */
        data class GimbalRotate(val yawSpeed: Double, val pitchSpeed: Double) : Camera
        data object GimbalStop : Camera

        data object CycleFocusMode : Camera
        /**
         * The Int is not range-checked, so values outside 0..100 can be constructed.
         */
        data class SetManualFocusPercent(val percent: Int) : Camera
        data object ToggleAeLock : Camera

        data class SetStorageLens(val source: AutoflyStorageLensSource, val isOn: Boolean) : Camera
        data object ToggleThermalPip : Camera
        data object ToggleZoomPipLink : Camera
        /**
         * SetZoom and ZoomRatio both carry an absolute ratio while ZoomStep carries a delta;
         * SetZoom(2f) and ZoomRatio(2f) are still unequal because they are different classes.
         */
        data class SetZoom(val ratio: Float) : Camera
        data class ZoomStep(val delta: Float) : Camera
        data class ZoomRatio(val ratio: Float) : Camera

        /**
         * Coordinates are percentages by name, not pixels; nothing here fixes whether the scale is
         * 0..1 or 0..100.
         */
        data class TapFocusMeter(val xPercent: Double, val yPercent: Double) : Camera
        data object ToggleThermalPalettePanel : Camera
        data object DismissThermalPalettePanel : Camera
        data class SelectThermalPalette(val palette: AutoflyThermalPalette) : Camera
        data object CviPanelOpened : Camera

        data object ToggleThermalIsotherm : Camera

        data object CancelSpotlightDraw : Camera

        data class SetInteractionEnabled(val enabled: Boolean) : Camera

        data class ToggleAutoSensing(val enabled: Boolean) : Camera

        data class SetApertureIndex(val index: Int) : Camera

        data class SetOverlayEnabled(val enabled: Boolean) : Camera
        data class SetOverlayPosition(val position: Int) : Camera

        data class SetIsoIndex(val index: Int) : Camera
        data class SetShutterIndex(val index: Int) : Camera

        data class SetOverlaySize(val size: Float) : Camera
        data class SetOverlayThickness(val thickness: Float) : Camera
        data class SetOverlayColor(val color: Int) : Camera

        data class SetEv(val index: Int) : Camera

        data class ThermalSpot(val xPercent: Double, val yPercent: Double) : Camera

        /**
         * The type does not order from and to, so SetThermalIsothermRange(50f, 20f) can be built.
         */
        data class SetThermalIsothermRange(val from: Float, val to: Float) : Camera

        /**
         * Four separate edges rather than the AutoflyRectF used by StartSpotlightWithRect; left
         * may exceed right, since nothing checks it.
         */
        data class ThermalRegion(val left: Double, val top: Double, val right: Double, val bottom: Double) : Camera

        /**
         * The index is paired with a mission type, so the same index can point at different
         * targets under different types.
         */
        data class SelectAutoSensingTarget(
            val missionType: AutoflyMissionType,
            val index: Int,
        ) : Camera

        data class SetSpotlightDrawArmed(val armed: Boolean) : Camera

        data class StartSpotlightWithRect(val rect: AutoflyRectF) : Camera

        data class SetExposureMode(val mode: AutoflyExposureMode) : Camera

    }

    sealed interface LeftPanel : AutoflyScreenAction {
        data class ButtonClick(val button: LeftPanelButtonId) : LeftPanel
        data class SetHidden(val hidden: Boolean) : LeftPanel
    }
    /**
     * No ordering among Start, Pause, Resume and Exit is enforced by these types.
     */
    sealed interface ConductorAutopilot : AutoflyScreenAction {
        data class SetCorrection(val multiplier: Float) : ConductorAutopilot
        data object Start : ConductorAutopilot
        data object Pause : ConductorAutopilot
        data object Resume : ConductorAutopilot
        data object Exit : ConductorAutopilot
        data class SetFocusLock(val enabled: Boolean) : ConductorAutopilot
        data object MeasureFocusDistance : ConductorAutopilot
        /**
         * A relative change in metres, unlike SetSpeed's absolute value; a negative deltaM is
         * representable.
         */
        data class AdjustFocusDistance(val deltaM: Float) : ConductorAutopilot
        data class SetSpeed(val metresPerSecond: Float) : ConductorAutopilot
    }
}
