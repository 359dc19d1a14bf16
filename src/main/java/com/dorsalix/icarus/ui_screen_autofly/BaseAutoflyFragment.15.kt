package com.dorsalix.icarus.ui_screen_autofly

import android.view.View
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewbinding.ViewBinding
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.mission.TurbineInspectionConfig
import com.dorsalix.icarus.ui_common.MissionCardCallback
import com.dorsalix.icarus.ui_common.MissionExecutingCard
import com.dorsalix.icarus.ui_common.MissionExecutingCardCallback
import com.dorsalix.icarus.ui_common.MissionExecutingCardEvent
import com.dorsalix.icarus.ui_common.MissionStartCard
import com.dorsalix.icarus.ui_common.TelemetryBatteryView
import com.dorsalix.icarus.ui_common.TurbineConfigCallback
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import com.dorsalix.icarus.ui_media.sync.SyncUiState
import com.dorsalix.icarus.ui_media.sync.UploadSyncOverlay

abstract class BaseAutoflyFragment<T : ViewBinding> : BaseBindingFragment<T>() {

    // MISSION START CONFIRMATION

    // Ids of views which are added to main ClConstraintLayout (mainContainer) dinamically
    private var syncViewId: Int? = null
    private var batteryViewId: Int? = null

    private var missionConfirmStartCardId: Int? = null
    private var missionExecutingCardId: Int? = null

    private var confirmMissionCallback: MissionCardCallback? = null
    private var confirmTurbineConfigCallback: TurbineConfigCallback? = null

    private var missionExecutingCardCallback: MissionExecutingCardCallback? = null

    private fun addConfirmMissionStartCard() {
        // The id doubles as an "already added" flag, so repeated calls never stack a second card.
        if (isAutostart || missionConfirmStartCardId != null) return // we ignore confirm mission card in favor of autostart
        // Failures here, such as requireContext() on a detached fragment, are swallowed. When they
        // happen before the id is assigned, the id stays null and a later call can try again.
        runCatching {
            MissionStartCard(requireContext()).also { confirmCard ->
                confirmCard.layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintSet.WRAP_CONTENT,
                    ConstraintSet.WRAP_CONTENT
                )
                confirmCard.id = View.generateViewId()
                missionConfirmStartCardId = confirmCard.id // remember id which is dynamically generated
                // The card must be a child before clone() so the cloned set includes it. Otherwise
                // applyTo() would not position it.
                mainContainer.addView(confirmCard)
                val constraintSet = ConstraintSet().apply {
                    clone(mainContainer)
                    // Z of 64 keeps the mission cards above the sync overlay, which uses 32.
                    setTranslationZ(confirmCard.id, 64f)
                    // The card is anchored to the take-off panel when that panel exists, and falls
                    // back to the container otherwise.
                    connect(
                        confirmCard.id,
                        ConstraintSet.END,
                        rightTakeOffPanel?.id ?: mainContainer.id,
                        ConstraintSet.START
                    )
                    connect(
                        confirmCard.id,
                        ConstraintSet.BOTTOM,
                        mainContainer.id,
                        ConstraintSet.BOTTOM
                    )
                    applyTo(mainContainer)
                }
                val missionCallback = object : MissionCardCallback {
                    override fun onConfirm() {
                        // A selected mission takes precedence. A flight path starts only when no
                        // mission is selected, a path is chosen and it is not already running.
                        if (missionStatusManager.originSelectedMission != null) {
                            missionsViewModel.onStartMissionConfirmed()
                        } else if (flightPathManager.state.selectedFlightPath != null && !flightPathManager.state.inProgress) {
                            flightPathManager.startFlightPath()
                        }
                    }

                    override fun onInteraction() {
                        missionUIManager.handleMissionConfirmUserInteraction()
                    }

                    override fun onCancel() {
                        missionUIManager.handleCancelMissionConfirmEvent()
                    }

                    override fun onFavoriteMissionSelected(id: String) {
                        handleMissionClick(id)
                    }

                    override fun onOpenMissionView() {
                        openMissionView()
                    }
                }
                // The callbacks are kept in fields so they live as long as the card. The remove
                // path nulls them.
                confirmMissionCallback = missionCallback

                val turbineCallback = object : TurbineConfigCallback {
                    override fun onConfigChange(config: TurbineInspectionConfig) {
                        turbineConfigManager.onConfigChanged(config)
                    }
                }
                confirmTurbineConfigCallback = turbineCallback

                confirmCard.setCallback(missionCallback)
                confirmCard.setTurbineCallback(turbineCallback)
                confirmCard.setMission(
                    missionStatusManager.missionStatus.selectedMission,
                    missionStatusManager.selectedTemplate?.thumbnailUrl
                )
                confirmCard.setIsMetric(telemetryViewModel.isMetricSystem())
                confirmCard.setTurbineConfig(turbineConfigManager.config)
                confirmCard.setTurbineConfigVisibility(missionUIManager.uiState.isTurbineInspectionConfigAllowedForSI)
                confirmCard.setFavoriteMissions(missionsViewModel.favoriteSIMissions)
            }
        }
        // This runs even if card creation failed inside runCatching. It is skipped only by the
        // early return above.
        updateTurbineConfig(turbineConfigManager.config)
    }

    private fun removeConfirmMissionStartCard() {
        if (missionConfirmStartCardId == null) return
        runCatching {
            confirmMissionCallback = null
            confirmTurbineConfigCallback = null
            missionConfirmStartCard?.let {
                mainContainer.removeView(it)
            }
        }
        // The id is reset outside runCatching, so a failed removal still lets the next add create
        // a fresh card.
        missionConfirmStartCardId = null
    }

    private fun addExecutingMissionCard() {
        // Like the confirm card, this card is never shown in autostart mode and is never added
        // twice.
        if (isAutostart || missionExecutingCardId != null) return
        runCatching {
            MissionExecutingCard(requireContext()).also { executingCard ->
                executingCard.layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintSet.WRAP_CONTENT,
                    ConstraintSet.WRAP_CONTENT
                )
                executingCard.id = View.generateViewId()
                missionExecutingCardId = executingCard.id
                mainContainer.addView(executingCard)
                val constraintSet = ConstraintSet().apply {
                    clone(mainContainer)
                    // Same Z as the confirm card, above the sync overlay.
                    setTranslationZ(executingCard.id, 64f)
                    connect(
                        executingCard.id,
                        ConstraintSet.END,
                        rightTakeOffPanel?.id ?: mainContainer.id,
                        ConstraintSet.START
                    )
                    connect(
                        executingCard.id,
                        ConstraintSet.BOTTOM,
                        mainContainer.id,
                        ConstraintSet.BOTTOM
                    )
                    applyTo(mainContainer)
                }
                val callback = object : MissionExecutingCardCallback {
                    override fun onClick(event: MissionExecutingCardEvent) {
                        when (event) {
                            MissionExecutingCardEvent.PAUSE_RESUME_CLICK -> missionsViewModel.pauseOrResumeMission()
                            MissionExecutingCardEvent.STOP_CLICK -> missionUIManager.handleShowMissionStopConfirm()
                            // The stop-confirm prompt and the executing view are hidden before the
                            // mission is stopped.
                            MissionExecutingCardEvent.STOP_CONFIRMED -> {
                                missionUIManager.handleCancelMissionStopConfirmEvent()
                                missionUIManager.handleHideMissionExecutingView()
                                missionsViewModel.stopMission()
                            }

                            MissionExecutingCardEvent.CLOSE -> {
                                missionUIManager.handleHideMissionExecutingView()
                            }

                            MissionExecutingCardEvent.OPEN_MISSION_VIEW -> {
                                openMissionView()
                            }
                        }
                    }
                }
                missionExecutingCardCallback = callback
                executingCard.setCallback(callback)
                executingCard.updateState(
                    missionStatusManager.missionStatus,
                    missionUIManager.uiState
                )
            }
        }
    }

    private fun removeExecutingMissionCard() {
        if (missionExecutingCardId == null) return
        runCatching {
            missionExecutingCardCallback = null
            missionExecutingCard?.let {
                mainContainer.removeView(it)
            }
        }
        // This is cleared unconditionally so a later add is not blocked by a failed removal.
        missionExecutingCardId = null
    }

    // SYNC

    /**
     * Adds upload sync view dynamically to main container
     *
     * Since sync view is a Compose Views block,
     * ensure that sync view can be correctly added and removed by handling `syncViewId`
     * and sync view instance itself
     *
     */
    fun addSyncView() {
        // A non-null id means the overlay is already attached.
        if (syncViewId != null) return
        // Without a reducer, no view is created and the id stays null, so a later call can still
        // add it.
        val syncReducer = syncReducer ?: return
        runCatching {
            ComposeView(requireContext()).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintSet.WRAP_CONTENT,
                    ConstraintSet.WRAP_CONTENT
                )
                id = View.generateViewId()
                // The id is recorded before the view is attached, so removeSyncView can find it by
                // this id.
                syncViewId = id
                // The composition is disposed when the view leaves the window, so removeView also
                // stops collecting sync state.
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)

                setContent {
                    // SyncUiState() is shown until the reducer's flow emits its first value.
                    val syncState = syncReducer.state.collectAsState(SyncUiState())
                    AppTheme {
                        // In onCancel, the stage is read and the event is sent before cancel(), so
                        // the event carries the stage that was active when the user tapped cancel.
                        UploadSyncOverlay(
                            state = syncState.value,
                            onCancel = {
                                val stage = syncState.value.stage
                                eventsManager.provideEvent(
                                    AutoflyEvent.MediaSyncCanceled(
                                        baseMediaManager?.syncSessionId,
                                        stage?.analyticsName,
                                    )
                                )
                                syncReducer.cancel()
                            },
                        )
                    }
                }

                mainContainer.addView(this)
                ConstraintSet().apply {
                    clone(mainContainer)
                    // Z of 32 places the overlay below the mission cards.
                    setTranslationZ(id, 32f)
                    // Unlike the cards, this requires both rightTakeOffPanel and
                    // remoteAccessSelector. If either is null, the exception is swallowed after
                    // the view was already added and the id recorded.
                    connect(
                        id,
                        ConstraintSet.END,
                        rightTakeOffPanel!!.id,
                        ConstraintSet.START,
                        resources.getDimensionPixelSize(R.dimen.half_padding)
                    )
                    connect(
                        id,
                        ConstraintSet.TOP,
                        remoteAccessSelector!!.id,
                        ConstraintSet.BOTTOM,
                        resources.getDimensionPixelSize(R.dimen.quarter_padding)
                    )
                }.applyTo(mainContainer)
            }
        }
    }

    fun removeSyncView() {
        if (syncViewId == null) return
        runCatching {
            syncView?.also {
                mainContainer.removeView(it)
            }
        }
        // This is reset even if removal threw, so addSyncView can run again.
        syncViewId = null
    }

    // CLOSEBLE VIEWS

    /**
     * Adds battery view to the main container
     */
    private fun addBatteryView() {
        // The id guards against adding a second battery view.
        if (batteryViewId != null) return
        runCatching {
            TelemetryBatteryView(requireContext()).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintSet.WRAP_CONTENT,
                    ConstraintSet.WRAP_CONTENT
                )
                id = View.generateViewId()
                batteryViewId = id
                mainContainer.addView(this)
                ConstraintSet().apply {
                    clone(mainContainer)
                    // The view is pinned inside the top-end corner of the FPV widget, inset by
                    // default_padding. It falls back to the container's corner when the widget is
                    // absent.
                    connect(
                        id,
                        ConstraintSet.END,
                        fpvWidget?.id ?: mainContainer.id,
                        ConstraintSet.END,
                        resources.getDimensionPixelSize(R.dimen.default_padding)
                    )
                    connect(
                        id,
                        ConstraintSet.TOP,
                        fpvWidget?.id ?: mainContainer.id,
                        ConstraintSet.TOP,
                        resources.getDimensionPixelSize(R.dimen.default_padding)
                    )
                }.applyTo(mainContainer)

                // The view is shown only when a battery level is known. Otherwise it is added but
                // kept gone.
                telemetryViewModel.state.batteryPercentage?.let { batteryLevel ->
                    this.setBatteryPercentage(batteryLevel.toInt())
                    this.visible()
                } ?: run {
                    this.gone()
                }
            }
        }
    }

    private fun removeBatteryView() {
        if (batteryViewId == null) return
        runCatching {
            batteryView?.also {
                mainContainer.removeView(it)
            }
        }
        // Cleared regardless of whether removal succeeded.
        batteryViewId = null
    }

}
