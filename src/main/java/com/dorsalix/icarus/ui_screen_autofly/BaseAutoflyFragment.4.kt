package com.dorsalix.icarus.ui_screen_autofly

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_common.hideSystemUI
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_sdk_architecture.UIState
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseAutoflyFragment<T : ViewBinding> : BaseBindingFragment<T>() {

    private var compositeDisposable: CompositeDisposable? = null

    /**
     * Passed to handleEvent through EventWithParam, sometimes with a value, as
     * CLICK_CHANGE_REMOTE_ACCESS shows.
     */
    enum class Event {
        FPV_INTERACTIONS_ENABLE,
        FPV_SET_Z_ON_TOP_ORDER,
        CLICK_OPEN_DRAWER,
        CLICK_CHANGE_REMOTE_ACCESS,
        NAVIGATE_COMPASS_CALIBRATION,
        NAVIGATE_HOTPOINT_MISSION,
        CONFIRM_TAKE_OFF,
        CHANGE_LENS,
        ZOOM_IN_OR_OUT,
        RESTART_VIDEO_FEED
    }

    /**
     * These observers follow the fragment lifecycle and outlive any single view. An observer added
     * late is still brought up to the current state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The IoT observer is registered only outside autostart. onDestroy repeats the same check,
        // so isAutostart() must give the same answer at both points or the observer is left
        // attached.
        if (!isAutostart()) {
            lifecycle.addObserver(iotViewModel.lifecycleObserver)
        }
        baseMediaManager?.mainFragmentViewLifecycleObserver?.let {
            lifecycle.addObserver(it)
        }
        lifecycle.addObserver(baseDroneViewModel.fragmentLifecycleObserver)
        lifecycle.addObserver(missionUIManager.fragmentLifecycleObserver)
        lifecycle.addObserver(preFlightCheckManager.fragmentLifecycleObserver)
        lifecycle.addObserver(streamingViewModel.fragmentLifecycleObserver)
        lifecycle.addObserver(continueTaskSuggestionManager.fragmentLifecycleObserver)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!isAutostart()) lifecycle.removeObserver(iotViewModel.lifecycleObserver)
        baseMediaManager?.mainFragmentViewLifecycleObserver?.let {
            lifecycle.removeObserver(it)
        }
        lifecycle.removeObserver(baseDroneViewModel.fragmentLifecycleObserver)
        lifecycle.removeObserver(missionUIManager.fragmentLifecycleObserver)
        lifecycle.removeObserver(preFlightCheckManager.fragmentLifecycleObserver)
        lifecycle.removeObserver(streamingViewModel.fragmentLifecycleObserver)
        lifecycle.removeObserver(continueTaskSuggestionManager.fragmentLifecycleObserver)
    }

    /**
     * These observers are bound to the view lifecycle, so each view recreation attaches them
     * again. They are registered before the init calls below so they are in place when the
     * observers start.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewLifecycleOwner.lifecycle.addObserver(baseUIViewModel.viewLifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(streamingViewModel.viewLifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(flightTasksManager.lifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(baseDroneViewModel.viewLifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(missionsViewModel.lifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(confirmViewModel.lifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(simpleConfirmViewModel.lifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(flightRecordManager.autoflyScreenLifecycleObserver)
        lteManager?.lifecycleObserver?.let {
            viewLifecycleOwner.lifecycle.addObserver(it)
        }
        viewLifecycleOwner.lifecycle.addObserver(customCommentManager.mainScreenLifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(deviceHealthManager.lifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(overlayManager.viewLifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(userLocationManager.lifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(missionPreviewManager.lifecycleObserver)
        viewLifecycleOwner.lifecycle.addObserver(intelligentFlightManager.lifecycleObserver)

        telemetryViewModel.init()

        baseCustomizeButtonsViewModel?.init()

        initUIObservers()
        initIotObservers()
        initDroneObservers()
        initMissionObservers()
        initTelemetryObservers()
        initDrawerMenuObservers()
        initCustomizeButtonsObservers()
        initMediaObservers()
        initConfirmationObservers()
        initStreamingObservers()
        checkCompassCalibration()
    }

    override fun onDestroyView() {
        // Nulled after disposing, so a second call does nothing.
        compositeDisposable?.let {
            it.dispose()
            compositeDisposable = null
        }
        removeAutoflyTelemetryView()
        removeLeftPanelView()
        removePoiView()
        removeSpotlightView()
        removeConductorAutopilotView()
        removeThermalPaletteView()
        removeLandingPromptView()
        removeDJITelemetryView()
        removeTopPanelView()
        removeRightPanelView()
        removeMissionView()
        removeSyncView()
        removeConfirmMissionStartCard()
        removeExecutingMissionCard()
        removeBatteryView()
        removeCustomCommentInputPopup()
        removeContinueTaskPopup()
        removeMegaphoneView()
        removeGeofenceStatePopup()
        removeStreetMap()
        super.onDestroyView()

        viewLifecycleOwner.lifecycle.removeObserver(baseUIViewModel.viewLifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(streamingViewModel.viewLifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(flightTasksManager.lifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(baseDroneViewModel.viewLifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(missionsViewModel.lifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(confirmViewModel.lifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(simpleConfirmViewModel.lifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(flightRecordManager.autoflyScreenLifecycleObserver)
        lteManager?.lifecycleObserver?.let {
            viewLifecycleOwner.lifecycle.removeObserver(it)
        }
        viewLifecycleOwner.lifecycle.removeObserver(customCommentManager.mainScreenLifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(deviceHealthManager.lifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(overlayManager.viewLifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(userLocationManager.lifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(missionPreviewManager.lifecycleObserver)
        viewLifecycleOwner.lifecycle.removeObserver(intelligentFlightManager.lifecycleObserver)
    }

    override fun onStart() {
        super.onStart()

        companiesViewModel.loadCompanyIfNeed()

        // Reapplies visibility for the current UI state on every start, because the state can
        // change while the fragment is stopped.
        updateViewsVisibility(baseUIViewModel.uiState)
    }

    override fun onStop() {
        super.onStop()
        movementViewModel.onStop()
    }

    override fun onResume() {
        super.onResume()
        activity?.hideSystemUI()
        baseMediaManager?.resetMode()
    }

    /**
     * Uses viewLifecycleOwner, so it must run only while a view exists. Calling it before
     * onCreateView or after onDestroyView throws.
     */
    protected open fun initViews() {
        openDrawerButton?.setOnDrawerClickListener {
            handleEvent(EventWithParam(Event.CLICK_OPEN_DRAWER))
        }
        autoflyMap?.setOnMapClickListener {
            // Captured before onMapClicked() so the listener returns whether the state was NORMAL
            // before this click, not after the view model changes it.
            val ret = baseUIViewModel.uiState.state == UIState.NORMAL
            baseUIViewModel.onMapClicked()
            ret
        }
        remoteAccessSelector?.setOnClickCallback {
            handleEvent(EventWithParam(Event.CLICK_CHANGE_REMOTE_ACCESS, it))
        }
        fpvWidget?.setOnClickListener {
            baseUIViewModel.onFPVClicked()
        }
        missionButton?.setOnClickListener {
            // The drone view model gets the click first. Missions open only when it returns false
            // and the missions state is not already active.
            if (!baseDroneViewModel.onMissionButtonClick()) {
                if (!baseUIViewModel.isStateMissions) {
                    baseUIViewModel.onMissionsClick()
                }
            }
        }
        // A long click skips the drone view model and always consumes the event, so no regular
        // click follows.
        missionButton?.setOnLongClickListener {
            if (!baseUIViewModel.isStateMissions) {
                baseUIViewModel.onMissionsClick()
            }
            true
        }

        // The empty handler drops any exception, and the selector then keeps its previous
        // full-control setting.
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            remoteAccessSelector?.setFullControlEnable(streamingViewModel.isFullControlEnable())
        }
        // Top and right panels are added with staggered delays
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            delay(200L)
            addTopPanelView()
        }
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            delay(400L)
            addRightPanelView()
        }
        addLeftPanelView()
    }

    protected fun toggleMegaphone() {
        // A null megaphoneView means the panel is closed. MegaphonePanelOpened is sent only when
        // opening, never when closing.
        if (megaphoneView == null) {
            eventsManager.provideEvent(AutoflyEvent.MegaphonePanelOpened)
            addMegaphoneView()
        } else {
            removeMegaphoneView()
        }
    }
}
