package com.dorsalix.icarus.core_sdk_architecture

import android.app.Application
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.extensions.statusTextColorRes
import com.dorsalix.icarus.core_common.extensions.statusTextRes
import com.dorsalix.icarus.core_common.extensions.visibleNameRes
import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoStreamSource
import com.dorsalix.icarus.core_models.local.LensControlState
import com.dorsalix.icarus.core_models.local.MissionButtonState
import com.dorsalix.icarus.core_models.local.MissionStatus
import com.dorsalix.icarus.core_models.local.mission.MissionUIState
import com.dorsalix.icarus.core_models.rest.FlightTask
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.core_sdk_contracts.SdkExecutorContract
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import timber.log.Timber

open class AutoflyDroneViewModel(
    private val context: Application,
    private val cameraContract: SdkDeviceCameraContract,
    private val executorContract: SdkExecutorContract
) : BaseViewModel(), KoinComponent {
    companion object {
        val TAG: String = AutoflyDroneViewModel::class.java.simpleName
    }

    /** Camera + Lens */

    /**
     * Advances through available lenses in a wrap-around cycle. UNKNOWN entries are filtered.
     * If the current lens is not among them, the first lens is selected.
     */
    fun onLensSwitchClick() {
        val lenses = cameraContract.availableLenses?.filter { it != AutoflyCameraVideoStreamSource.UNKNOWN } ?: emptyList()
        // With zero or one usable lens there is nothing to switch to, so no coroutine is launched.
        if (lenses.size <= 1) return
        // A current lens missing from the list gives index -1, so the first lens is chosen;
        // otherwise it wraps, e.g. three lenses with current at index 2 gives (2 + 1) % 3 = 0.
        val nextIndex = lenses.indexOf(cameraContract.currentLens).takeIf { it >= 0 }?.let { (it + 1) % lenses.size } ?: 0
        val nextSource = lenses[nextIndex]
        defaultCoroutineScope.launch {
            // The switch runs asynchronously; a failure is only logged, never rethrown, so callers
            // get no signal that the lens did not change.
            runCatching { executorContract.setVideoStreamSource(nextSource) }
                .onFailure { Timber.tag(TAG).e(it, "Lens switch failed") }
        }
    }

    /** Sets the active lens source. UNKNOWN sources are silently ignored. */
    fun setLens(source: AutoflyCameraVideoStreamSource) {
        if (source == AutoflyCameraVideoStreamSource.UNKNOWN) return
        defaultCoroutineScope.launch {
            runCatching { executorContract.setVideoStreamSource(source) }
                .onFailure { Timber.tag(TAG).e(it, "Set lens failed") }
        }
    }

    private fun buildLensControl(
        lenses: List<AutoflyCameraVideoStreamSource>?,
        current: AutoflyCameraVideoStreamSource?,
        labelVisible: Boolean
    ): LensControlState {
        val available = lenses?.filter { it != AutoflyCameraVideoStreamSource.UNKNOWN } ?: emptyList()
        // Fewer than two usable lenses hides the lens control entirely.
        if (available.size <= 1) return LensControlState(false)
        // Empty name when the current lens is null or UNKNOWN.
        val cameraName = current?.takeIf { it != AutoflyCameraVideoStreamSource.UNKNOWN }?.let { context.getString(it.visibleNameRes()) } ?: ""
        // Uses the same next-index rule as onLensSwitchClick so the label names the lens a tap
        // will actually select.
        val nextIndex = available.indexOf(current).takeIf { it >= 0 }?.let { (it + 1) % available.size } ?: 0
        val nextSource = available[nextIndex]
        val nextLabel = context.getString(nextSource.visibleNameRes())
        return LensControlState(true, cameraName, nextLabel, nextSource, labelVisible)
    }

    /** Mission */

    /** Builds the mission button state. */
    private fun buildMissionButtonState(
        missionStatus: MissionStatus,
        flightTask: FlightTask?,
        missionUiState: MissionUIState,
        isCompany: Boolean,
        uiState: AutoflyUIState
    ): MissionButtonState {
        val isMapView = isNormal(uiState) && !uiState.isFullscreen
        val inProgress = missionUiState.flightPathState.inProgress

        // Precedence is flight task title, then selected mission name, then a generic label chosen
        // by isCompany.
        val effectiveMissionName = when {
            flightTask != null -> flightTask.title.orEmpty()
            missionStatus.isMissionSelected -> missionStatus.missionName
            else -> context.getString(if (isCompany) R.string.flight_tasks else R.string.missions)
        }
        val effectiveMissionIcon = if (missionStatus.isStarted || inProgress) {
            R.drawable.ic_play_pause
        } else {
            R.drawable.ic_not_started_24
        }
        // An in-progress flight path shows green even when the mission is paused.
        val effectiveMissionIconColor = if (missionStatus.isInProgress || inProgress) {
            R.color.autofly_green
        } else if (missionStatus.isPaused) {
            R.color.orange
        } else {
            R.color.white
        }
        val statusLabel: String?
        val statusLabelColor: Int
        val statusLabelIconColor: Int?
        val isFlightPathWarning: Boolean
        // A selected flight path that has not started yet takes precedence over the mission status
        if (missionUiState.flightPathState.selectedFlightPath != null && !inProgress) {
            statusLabel = context.getString(R.string.flight_path_not_started)
            statusLabelColor = R.color.white
            statusLabelIconColor = R.color.autofly_red
            isFlightPathWarning = true
        } else {
            // Only the not-started flight path warning carries an icon color.
            statusLabelIconColor = null
            statusLabel = when {
                missionUiState.isRestartingMission -> context.getString(R.string.restarting_mission)
                inProgress -> context.getString(R.string.in_progress)
                missionStatus.isMissionSelected -> context.getString(missionStatus.statusTextRes())
                else -> null
            }
            // Restarting keeps the label white regardless of progress or mission status.
            statusLabelColor = when {
                missionUiState.isRestartingMission -> R.color.white
                inProgress -> R.color.autofly_green
                else -> missionStatus.statusTextColorRes()
            }
            isFlightPathWarning = false
        }
        // The button shows only while flying and not fullscreen; labels appear only in the map
        // view, and the status label only when there is text.
        return MissionButtonState(
            !uiState.isFullscreen && uiState.isFlying,
            effectiveMissionName,
            uiState.screenUIState.showButtonsLabelsInMainScreen && uiState.isFlying && isMapView,
            effectiveMissionIcon,
            effectiveMissionIconColor,
            statusLabel,
            uiState.screenUIState.showButtonsLabelsInMainScreen && isMapView && statusLabel != null,
            statusLabelColor,
            isFlightPathWarning,
            statusLabelIconColor
        )
    }

    /** Handles mission button tap. Returns true if the event was consumed. */
    fun onMissionButtonClick(): Boolean {
        val s = missionStatusManager.missionStatus
        return when {
            // Returns false when nothing applies, including a started mission with an
            // obstacle-interrupted error, so the caller handles the tap.
            s.isMissionSelected && !s.isStarted -> {
                missionUIManager.handleShowMissionConfirmEvent(); true
            }
            s.isStarted && !missionUIManager.uiState.isObstacleInterruptedError -> {
                missionUIManager.handleShowMissionExecutingView(); true
            }
            else -> false
        }
    }

    /** Landing */

    protected open suspend fun onLand() {
        missionUIManager.dropMission()
    }

    open fun printLogs() {}
}
