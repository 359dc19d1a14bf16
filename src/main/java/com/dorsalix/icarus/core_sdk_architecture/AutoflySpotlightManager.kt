/*
 * Runs the Spotlight mission through an optional data provider, starting or stopping that
 * provider's listening as the product connects or disconnects. Each action comes in two forms: a
 * suspend form that catches provider failures and turns them into a localized message on
 * errorChannel plus an optional toast, and a fire-and-forget form that launches the suspend form
 * on defaultCoroutineScope. Call onCreate first so the provider follows connection state, and call
 * onDestroy to stop listening and cancel the scopes. With no provider, state is a default
 * AutoflySpotlightState and provider calls are skipped.
 */
package com.dorsalix.icarus.core_sdk_architecture

import android.app.Application

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.isLocationCorrect
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.AutoflyMissionType
import com.dorsalix.icarus.core_models.local.AutoflyRectF
import com.dorsalix.icarus.core_models.local.AutoflySpotlightState
import com.dorsalix.icarus.core_models.local.AutoflyTargetType

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import timber.log.Timber

/**
 * Manager for the Spotlight / Auto-Sensing mission.
 */
class AutoflySpotlightManager(
    private val context: Application,
    private val djiManager: AutoflyDJIManager,
    private val dataProvider: AutoflySpotlightDataProvider? = null,
    private val toastUtils: ToastUtils,
) : BaseManager(), AutoflyMissionModeManager {

    companion object {
        private const val TAG = "AutoflySpotlightManager"
    }

    override val missionType: AutoflyMissionType = AutoflyMissionType.SPOTLIGHT

    /**
     * Read from the provider on every access. Without a provider, each read builds a new default
     * instance.
     */
    val state: AutoflySpotlightState get() = dataProvider?.state ?: AutoflySpotlightState()
    /**
     * Fixed at construction. Without a provider, it emits one default snapshot and completes, so
     * it never reflects later changes.
     */
    val stateFlow: Flow<AutoflySpotlightState> = dataProvider?.stateFlow ?: flowOf(state)

    /**
     * There is no replay, so messages sent while nothing is collecting are lost. The one-slot
     * buffer lets tryEmit succeed once for a slow collector, and further messages are dropped
     * until that slot frees.
     */
    private val _errorChannel = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val errorChannel: Flow<String> = _errorChannel.asSharedFlow()

    // Mode manager interface
    override val supportedTargetTypes: Set<AutoflyTargetType> get() = state.supportedTargetTypes
    override val isExecuting: Boolean get() = state.isExecuting

    /**
     * Holds the connection collector so that a repeated onCreate cancels the previous one instead
     * of stacking collectors.
     */
    private var listeningJob: Job? = null

    fun onCreate() {
        listeningJob.cancelCoroutine()
        // Each connection value drives the provider: true starts listening and false stops it. The
        // empty catch ends collection silently if the upstream flow fails.
        listeningJob = djiManager.isProductConnectedFlow.onEach { isConnected ->
            if (isConnected) {
                dataProvider?.startListening()
            } else {
                dataProvider?.stopListening()
            }
        }.catch { }.launchIn(defaultCoroutineScope)
    }

    /**
     * Cancels the connection collector before stopping the provider, then cancels the manager's
     * scopes.
     */
    fun onDestroy() {
        listeningJob.cancelCoroutine()
        listeningJob = null
        dataProvider?.stopListening()
        cancelScopes()
    }

    /**
     * The mode-manager entry point, which simply forwards to selectAutoTargetSuspend.
     */
    override suspend fun selectAutoSensingTargetSuspend(index: Int, withToast: Boolean) {
        selectAutoTargetSuspend(index, withToast)
    }

    /**
     * Never rethrows. A provider failure is logged, reported on errorChannel, and optionally
     * toasted, and the caller sees a normal return.
     */
    suspend fun selectAutoTargetSuspend(index: Int, withToast: Boolean = true) {
        try {
            dataProvider?.selectAutoTarget(index)
        } catch (e: Throwable) {
            Timber.tag(TAG).w("Error selecting Spotlight target $index: ${e.message}")
            val msg = context.getString(R.string.error_starting_spotlight_mission)
            _errorChannel.tryEmit(msg)
            if (withToast) toastUtils.showToast(R.string.error_starting_spotlight_mission)
        }
    }

    /**
     * The handler only sees exceptions that escape the suspend form, such as ones thrown inside
     * its catch path.
     */
    fun selectAutoTarget(index: Int, withToast: Boolean = true) {
        val handler = CoroutineExceptionHandler { _, t ->
            Timber.tag(TAG).w("Error selecting Spotlight target: ${t.message}")
        }
        defaultCoroutineScope.launch(handler) {
            selectAutoTargetSuspend(index, withToast)
        }
    }

    suspend fun startWithRectSuspend(rect: AutoflyRectF, withToast: Boolean = true) {
        try {
            dataProvider?.startWithRect(rect)
        } catch (e: Throwable) {
            Timber.tag(TAG).w("Error starting Spotlight with rect: ${e.message}")
            val msg = context.getString(R.string.error_starting_spotlight_mission)
            _errorChannel.tryEmit(msg)
            if (withToast) toastUtils.showToast(R.string.error_starting_spotlight_mission)
        }
    }

    fun startWithRect(rect: AutoflyRectF, withToast: Boolean = true) {
        val handler = CoroutineExceptionHandler { _, t ->
            Timber.tag(TAG).w("Error starting Spotlight with rect: ${t.message}")
        }
        defaultCoroutineScope.launch(handler) {
            startWithRectSuspend(rect, withToast)
        }
    }

    suspend fun startWithLocationSuspend(location: AutoflyLocationCoordinate3D?, withToast: Boolean = true) {
        // Rejects the location before the provider is reached. It reports the target-setting
        // message rather than the mission-start one.
        if (location == null || !location.isLocationCorrect()) {
            _errorChannel.tryEmit(context.getString(R.string.error_setting_spotlight_target))
            if (withToast) toastUtils.showToast(R.string.error_setting_spotlight_target)
            return
        }
        try {
            dataProvider?.startWithLocation(location)
        } catch (e: Throwable) {
            Timber.tag(TAG).w("Error starting Spotlight with location: ${e.message}")
            val msg = context.getString(R.string.error_starting_spotlight_mission)
            _errorChannel.tryEmit(msg)
            if (withToast) toastUtils.showToast(R.string.error_starting_spotlight_mission)
        }
    }

    fun startWithLocation(location: AutoflyLocationCoordinate3D?, withToast: Boolean = true) {
        val handler = CoroutineExceptionHandler { _, t ->
            Timber.tag(TAG).w("Error starting Spotlight with location: ${t.message}")
        }
        defaultCoroutineScope.launch(handler) {
            startWithLocationSuspend(location, withToast)
        }
    }

    /**
     * Uses the stopping message instead of the starting one, following the same catch, report, and
     * toast pattern.
     */
    override suspend fun stopSuspend(withToast: Boolean) {
        try {
            dataProvider?.stop()
        } catch (e: Throwable) {
            Timber.tag(TAG).w("Error stopping Spotlight: ${e.message}")
            val msg = context.getString(R.string.error_stopping_spotlight_mission)
            _errorChannel.tryEmit(msg)
            if (withToast) toastUtils.showToast(R.string.error_stopping_spotlight_mission)
        }
    }

    fun stop(withToast: Boolean = true) {
        val handler = CoroutineExceptionHandler { _, t ->
            Timber.tag(TAG).w("Error stopping Spotlight: ${t.message}")
        }
        defaultCoroutineScope.launch(handler) { stopSuspend(withToast) }
    }

    /**
     * Can only stop. When the mission is idle it just logs, because it has no target to start
     * with.
     */
    fun startOrStop(withToast: Boolean = true) {
        if (state.isExecuting) {
            stop(withToast)
        } else {
            Timber.tag(TAG).d("No target set to start spotlight")
        }
    }

    /**
     * When idle, a null rect does nothing, and a non-null rect starts the mission with toasts on.
     * Stopping always shows a toast.
     */
    suspend fun startOrStopSuspend(rect: AutoflyRectF? = null) {
        if (state.isExecuting) {
            stopSuspend(true)
        } else {
            rect?.let { startWithRectSuspend(it) }
        }
    }
}
