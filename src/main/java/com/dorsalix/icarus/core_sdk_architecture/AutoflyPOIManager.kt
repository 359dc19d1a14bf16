/*
 * Wraps an optional POI data provider with the controls for a point-of-interest mission: setting
 * the target, starting and stopping the mission, picking an auto-sensed target, and locking pitch
 * or speed. onCreate ties the provider's listening to the DJI manager's product-connection flow.
 * onDestroy cancels that job, stops listening and calls cancelScopes, so commands launched
 * afterwards have no live provider session. Each command has a suspend form that catches failures,
 * logs them, emits a localized message on errorChannel and optionally shows a toast. It also has a
 * fire-and-forget form launched on defaultCoroutineScope. State is read live from the provider, or
 * falls back to a default AutoflyPOIState when there is none.
 */
package com.dorsalix.icarus.core_sdk_architecture

import android.app.Application
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.isLocationCorrect
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.AutoflyMissionType
import com.dorsalix.icarus.core_models.local.AutoflyPOIState
import com.dorsalix.icarus.core_models.local.AutoflyTargetType
import kotlinx.coroutines.CancellationException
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
 * With a null dataProvider every command skips its provider call through the safe call, and the
 * call's argument is never evaluated. A null target therefore raises no error there; only
 * setTarget's own check and startOrStopPOIMissionSuspend's null branch still report one.
 */
class AutoflyPOIManager(
    private val context: Application,
    private val djiManager: AutoflyDJIManager,
    private val dataProvider: AutoflyPOIDataProvider? = null,
    private val toastUtils: ToastUtils,
) : BaseManager(), AutoflyMissionModeManager {

    companion object {
        private const val TAG = "AutoflyPOIManager"
    }

    override val missionType: AutoflyMissionType = AutoflyMissionType.POI

    override val supportedTargetTypes: Set<AutoflyTargetType>
        get() = state.supportedTargetTypes

    override val isExecuting: Boolean
        get() = state.isExecuting

    /**
     * Re-read on each access, so callers always see the provider's latest state. Without a
     * provider each read builds a fresh default.
     */
    val state: AutoflyPOIState
        get() = dataProvider?.state ?: AutoflyPOIState()

    /**
     * Chosen once at construction; without a provider it emits a single default state and
     * completes.
     */
    val stateFlow: Flow<AutoflyPOIState> = dataProvider?.stateFlow ?: flowOf(state)

    /**
     * Replay is zero, so messages emitted while nobody collects are lost. The one extra buffer
     * slot lets tryEmit hand a message to a slow collector without suspending; tryEmit never
     * waits.
     */
    private val _errorChannel = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val errorChannel: Flow<String> = _errorChannel.asSharedFlow()

    private var listeningJob: Job? = null

    fun onCreate() {
        // Cancels any earlier collector so that calling onCreate twice does not run two listeners
        // against the provider.
        listeningJob.cancelCoroutine()
        listeningJob = null

        // The data provider only listens while a product is connected
        listeningJob = djiManager.isProductConnectedFlow.onEach {
            // A connection emits true and starts provider listening; a disconnect stops it. The
            // empty catch ends collection quietly if the upstream flow throws, and nothing
            // restarts it.
            if (it) {
                dataProvider?.startListening()
            } else {
                dataProvider?.stopListening()
            }
        }.catch { } .launchIn(defaultCoroutineScope)
    }

    fun onDestroy() {
        listeningJob.cancelCoroutine()
        listeningJob = null

        // Cancelling the job only stops collecting, so the provider is told directly to stop
        // listening.
        dataProvider?.stopListening()

        cancelScopes()
    }

    suspend fun setTargetSuspend(target: AutoflyLocationCoordinate3D?, withToast: Boolean = true) {
        try {
            // requireNotNull throws IllegalArgumentException for a null target, which the catch
            // below reports as a setting error rather than an invalid-target error.
            dataProvider?.setTarget(requireNotNull(target))
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Timber.tag(TAG).w("Error setting POI target: " + t.message)
            _errorChannel.tryEmit(context.getString(R.string.error_setting_poi_target))
            if (withToast) {
                toastUtils.showToast(R.string.error_setting_poi_target)
            }
        }
    }

    fun setTarget(target: AutoflyLocationCoordinate3D?, withToast: Boolean = true) {
        // The handler only logs what escapes the body; provider failures are already caught and
        // reported inside setTargetSuspend.
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).w("Error setting POI target: " + throwable.message)
        }) {
            // Rejects the target before the provider is touched, reporting
            // error_invalid_poi_target instead of error_setting_poi_target.
            if (target == null || !target.isLocationCorrect()) {
                _errorChannel.tryEmit(context.getString(R.string.error_invalid_poi_target))
                if (withToast) {
                    toastUtils.showToast(R.string.error_invalid_poi_target)
                }
                return@launch
            }

            setTargetSuspend(target, withToast)
        }
    }

    override suspend fun selectAutoSensingTargetSuspend(index: Int, withToast: Boolean) {
        try {
            dataProvider?.selectAutoSensingTarget(index)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Timber.tag(TAG).w("Error selecting POI target $index: ${t.message}")
            _errorChannel.tryEmit(context.getString(R.string.error_selecting_poi_target))
            if (withToast) {
                toastUtils.showToast(R.string.error_selecting_poi_target)
            }
        }
    }

    /**
     * The mission-mode stop maps onto the POI-specific stop, so both paths report the same errors.
     */
    override suspend fun stopSuspend(withToast: Boolean) = stopPOIMissionSuspend(withToast)

    suspend fun startPOIMissionSuspend(target: AutoflyLocationCoordinate3D?, withToast: Boolean = true) {
        try {
            dataProvider?.startPOIMission(requireNotNull(target))
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Timber.tag(TAG).w("Error starting POI mission: " + t.message)
            _errorChannel.tryEmit(context.getString(R.string.error_starting_poi_mission))
            if (withToast) {
                toastUtils.showToast(R.string.error_starting_poi_mission)
            }
        }
    }

    /**
     * Takes a non-null target, unlike the suspend form, which still guards against null with
     * requireNotNull.
     */
    fun startPOIMission(target: AutoflyLocationCoordinate3D, withToast: Boolean = true) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).w("Error starting POI mission: " + throwable.message)
        }) {
            startPOIMissionSuspend(target, withToast)
        }
    }

    suspend fun stopPOIMissionSuspend(withToast: Boolean = true) {
        try {
            dataProvider?.stopPOIMission()
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Timber.tag(TAG).w("Error stopping POI mission: " + t.message)
            _errorChannel.tryEmit(context.getString(R.string.error_stopping_poi_mission))
            if (withToast) {
                toastUtils.showToast(R.string.error_stopping_poi_mission)
            }
        }
    }

    fun stopPOIMission(withToast: Boolean = true) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).w("Error stopping POI mission: " + throwable.message)
        }) {
            stopPOIMissionSuspend(withToast)
        }
    }

    suspend fun lockPitchSuspend(isLocked: Boolean, withToast: Boolean = true) {
        try {
            dataProvider?.lockPitch(isLocked)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Timber.tag(TAG).w("Error locking pitch: " + (if (isLocked) "Locking" else "Unlocking") + " - " + t.message)
            // The message follows the requested direction: isLocked true reports
            // error_locking_pitch, false reports error_unlocking_pitch.
            val errorLockingPitch = if (isLocked) R.string.error_locking_pitch else R.string.error_unlocking_pitch
            _errorChannel.tryEmit(context.getString(errorLockingPitch))
            if (withToast) {
                toastUtils.showToast(errorLockingPitch)
            }
        }
    }

    fun lockPitch(isLocked: Boolean, withToast: Boolean = true) {
        // The handler ignores the throwable and logs only the direction that was requested.
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ ->
            Timber.tag(TAG).w("Error locking pitch: " + (if (isLocked) "Locking" else "Unlocking"))
        }) {
            lockPitchSuspend(isLocked, withToast)
        }
    }

    /**
     * Asks for the opposite of state.isPitchLocked as read at call time, so the result depends on
     * how current the provider's state is.
     */
    suspend fun togglePitchLockSuspend(withToast: Boolean = true) = lockPitchSuspend(!state.isPitchLocked, withToast)

    fun togglePitchLock(withToast: Boolean = true) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).w("Error toggling pitch lock: " + throwable.message)
        }) {
            togglePitchLockSuspend(withToast)
        }
    }

    suspend fun lockSpeedSuspend(isLocked: Boolean, withToast: Boolean = true) {
        try {
            dataProvider?.lockSpeed(isLocked)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Timber.tag(TAG).w("Error locking speed: " + (if (isLocked) "Locking" else "Unlocking") + " - " + t.message)
            // Same direction-based choice as for pitch: true gives error_locking_speed, false
            // gives error_unlocking_speed.
            val errorLockingSpeed = if (isLocked) R.string.error_locking_speed else R.string.error_unlocking_speed
            _errorChannel.tryEmit(context.getString(errorLockingSpeed))
            if (withToast) {
                toastUtils.showToast(errorLockingSpeed)
            }
        }
    }

    /**
     * Flips the speed lock based on state.isSpeedLocked at the moment of the call.
     */
    suspend fun toggleSpeedLockSuspend(withToast: Boolean = true) = lockSpeedSuspend(!state.isSpeedLocked, withToast)

    fun toggleSpeedLock(withToast: Boolean = true) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).w("Error toggling speed lock: " + throwable.message)
        }) {
            toggleSpeedLockSuspend(withToast)
        }
    }

    fun lockSpeed(isLocked: Boolean, withToast: Boolean = true) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ ->
            Timber.tag(TAG).w("Error locking speed: " + (if (isLocked) "Locking" else "Unlocking"))
        }) {
            lockSpeedSuspend(isLocked, withToast)
        }
    }

    /**
     * Checks run in order: an executing mission is stopped whatever the target, otherwise a
     * non-null target starts one. For example, isExecuting false with a null target falls through
     * to the invalid-target error, plus a toast when withToast is true. isLocationCorrect is not
     * applied on this path.
     */
    suspend fun startOrStopPOIMissionSuspend(target: AutoflyLocationCoordinate3D?, withToast: Boolean = true) {
        if (state.isExecuting) {
            stopPOIMissionSuspend(withToast)
            return
        }

        if (target != null) {
            startPOIMissionSuspend(target, withToast)
            return
        }

        _errorChannel.tryEmit(context.getString(R.string.error_invalid_poi_target))
        if (withToast) {
            toastUtils.showToast(R.string.error_invalid_poi_target)
        }
    }

    /**
     * Fire-and-forget wrapper; failures reach errorChannel and the toast through the suspend form,
     * and the handler only logs what escapes it.
     */
    fun startOrStopPOIMission(target: AutoflyLocationCoordinate3D?, withToast: Boolean = true) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
            Timber.tag(TAG).w("Error starting/stopping POI mission: " + throwable.message)
        }) {
            startOrStopPOIMissionSuspend(target, withToast)
        }
    }
}
