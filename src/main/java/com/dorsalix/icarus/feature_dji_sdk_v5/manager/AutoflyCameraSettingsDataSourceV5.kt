/*
 * Keeps one camera settings state for the drone camera and feeds it from two sources: the camera
 * contract's per-setting flows, and DJI key listeners for interval shooting, AEB, panorama and
 * gimbal lock. startListening merges every contract flow into a job that folds each value into the
 * shared MutableStateFlow. A second job re-registers the key listeners whenever the current camera
 * or lens changes. stopListening tears down both jobs and the listeners. The change methods only
 * forward requests to the executor contract, so any change shows up in state only once a flow or
 * key reports it back.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.throttleLatest
import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource
import com.dorsalix.icarus.core_models.local.CameraSettingsState
import com.dorsalix.icarus.core_sdk_architecture.camera_settings.AutoflyCameraSettingsDataSource
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.core_sdk_contracts.SdkExecutorContract
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toAutoflyFormat
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toInt
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyFormat
import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.value.common.ComponentIndexType
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import timber.log.Timber

class AutoflyCameraSettingsDataSourceV5(
    private val keyManager: DJIKeyManager,
    private val cameraContract: SdkDeviceCameraContract,
    private val executorContract: SdkExecutorContract,
) : BaseManager(), AutoflyCameraSettingsDataSource {

    /**
     * Gives a synchronous snapshot of the latest merged state for callers that don't collect the
     * flow.
     */
    override val state: CameraSettingsState
        get() = _stateFlow.value

    /**
     * Exposes a read-only view, so only this class can write. Like any StateFlow, new collectors
     * get the current value at once and then only distinct later values.
     */
    override val stateFlow: Flow<CameraSettingsState>
        get() = _stateFlow.asStateFlow()

    /**
     * Collects the merged contract flows; null while not listening.
     */
    private var contractJob: Job? = null
    /**
     * Watches camera and lens changes to re-register key listeners; null while not listening.
     */
    private var cameraSwitchJob: Job? = null
    /**
     * Starts from a default CameraSettingsState. Both the contract collectors and the key
     * callbacks write here through update, so writes from different sources each change only their
     * own fields and don't lose each other's.
     */
    private val _stateFlow = MutableStateFlow(CameraSettingsState())

    override fun startListening() {
        // Tears down any earlier jobs and listeners first, so calling startListening twice doesn't
        // leave duplicate collectors or duplicate key registrations.
        stopListening()

        // Each intoState flow emits Unit after its update, so the merged flow exists only for its
        // side effects. Any exception is logged by catch and ends the whole collection until
        // startListening runs again.
        contractJob = merge(
            cameraContract.cameraModeFlow.intoState { state, mode -> state.copy(cameraMode = mode) },
            cameraContract.photoRatioFlow.intoState { state, ratio -> state.copy(photoRatio = ratio) },
            cameraContract.photoRatioRangeFlow.intoState { state, range ->
                state.copy(photoRatioRange = range)
            },
            cameraContract.photoFormatFlow.intoState { state, format ->
                state.copy(photoFormat = format)
            },
            cameraContract.photoFormatRangeFlow.intoState { state, range ->
                state.copy(photoFormatRange = range)
            },
            cameraContract.videoResolutionFlow.intoState { state, res ->
                state.copy(videoResolution = res)
            },
            cameraContract.videoResolutionRangeFlow.intoState { state, range ->
                state.copy(videoResolutionRange = range)
            },
            cameraContract.videoFrameRateFlow.intoState { state, rate ->
                state.copy(videoFrameRate = rate)
            },
            cameraContract.videoFrameRateRangeFlow.intoState { state, range ->
                state.copy(videoFrameRateRange = range)
            },
            cameraContract.storageLensesFlow.intoState { state, lenses ->
                state.copy(storageLenses = lenses)
            },
            cameraContract.availableStorageLensesFlow.intoState { state, lenses ->
                state.copy(availableStorageLenses = lenses)
            },
            cameraContract.useCurrentVideoFeedStorageLensFlow.intoState { state, use ->
                state.copy(useCurrentVideoFeedStorageLens = use)
            },
            cameraContract.ledOffWhenShootingFlow.intoState { state, off ->
                state.copy(ledOffWhenShooting = off)
            },
        )
            .catch { e -> Timber.tag(TAG).e(e, "Camera contract collection failed") }
            .launchIn(defaultCoroutineScope)

        // When switching between lenses/cameras, listen to the relevant keys on the new camera/lens
        cameraSwitchJob = merge(
            cameraContract.currentCameraFlow,
            cameraContract.currentLensFlow
        )
            .throttleLatest(500L)
            .onEach {
                // Drops every listener held by this instance before listening again for the new
                // camera index, so callbacks from the previous camera stop writing into state. Key
                // listeners are registered only after one of these two flows has emitted.
                keyManager.cancelListen(this)
                listenCameraKeys()
            }
            .catch { }
            .launchIn(defaultCoroutineScope)
    }

    /**
     * Leaves the last state in place rather than resetting it, so state and stateFlow still show
     * the final known values after stopping.
     */
    override fun stopListening() {
        contractJob.cancelCoroutine()
        contractJob = null
        cameraSwitchJob.cancelCoroutine()
        cameraSwitchJob = null
        keyManager.cancelListen(this)
    }

    /**
     * Returns once the executor call completes. ledOffWhenShooting in state updates only when the
     * contract flow emits the new value.
     */
    override suspend fun changeLEDOffWhenShooting(isOff: Boolean) {
        executorContract.setVideoLedOffWhenShooting(isOff)
    }

    override suspend fun changeLockGimbalWhenShooting(isLocked: Boolean) {
        executorContract.setLockGimbalWhenShooting(isLocked)
    }

    override suspend fun changeStorageLens(source: AutoflyStorageLensSource, isOn: Boolean) {
        executorContract.setStorageLens(source, isOn)
    }

    override suspend fun changeUseCurrentVideoFeedStorageLens(useCurrent: Boolean) {
        executorContract.setUseCurrentVideoFeedStorageLens(useCurrent)
    }

    companion object {
        private const val TAG = "CameraSetDS"
    }

    /**
     * Maps the current camera index to the enum constant with that ordinal. A null index or one
     * outside the enum's range falls back to LEFT_OR_MAIN.
     */
    private fun listenCameraKeys() {
        val componentType = cameraContract.currentCamera?.let { index ->
            ComponentIndexType.values().getOrNull(index)
        } ?: ComponentIndexType.LEFT_OR_MAIN

        keyManager.listen(
            key = CameraKey.KeyPhotoIntervalShootSettings,
            componentIndexType = componentType,
            holder = this,
        ) { settings ->
            val interval = settings?.interval?.toInt()
            // A reading with neither field present is ignored. Otherwise a missing field keeps its
            // old value: interval 3 with count null sets the interval to 3 and keeps the previous
            // count.
            val count = settings?.count
            if (interval == null && count == null) return@listen

            _stateFlow.update { state ->
                state.copy(
                    periodicShotIntervalSeconds = interval
                        ?: state.periodicShotIntervalSeconds,
                    periodicShotPhotoCount = count
                        ?: state.periodicShotPhotoCount,
                )
            }
        }

        // Unlike interval shooting, a null reading here overwrites the AEB offset with null
        // instead of keeping the old value.
        keyManager.listen(
            key = CameraKey.KeyAEBSettings,
            componentIndexType = componentType,
            holder = this,
        ) { target ->
            val count = target?.count
            val offset = target?.offset?.toAutoflyFormat()
            _stateFlow.update { state ->
                state.copy(
                    aebExposureOffset = offset,
                    aebPhotoCount = count.toInt(),
                )
            }
        }

        // A null panorama reading clears panoramaMode in state.
        keyManager.listen(
            key = CameraKey.KeyPhotoPanoramaMode,
            componentIndexType = componentType,
            holder = this,
        ) { target ->
            _stateFlow.update { state ->
                state.copy(
                    panoramaMode = target?.toAutoflyFormat(),
                )
            }
        }

        keyManager.listen(
            key = CameraKey.KeyLockGimbalDuringShootPhotoEnabled,
            componentIndexType = componentType,
            holder = this,
        ) { lock ->
            if (lock != null) {
                // Null readings are skipped, so lockGimbalWhenShooting keeps its last known value
                // until the key reports a real one.
                _stateFlow.update { state ->
                    state.copy(
                        lockGimbalWhenShooting = lock,
                    )
                }
            }
        }
    }

    // Folds each emitted value into the shared state and emits Unit
    private fun <T> Flow<T>.intoState(
        reduce: (CameraSettingsState, T) -> CameraSettingsState
    ): Flow<Unit> = map { value ->
        _stateFlow.update { state -> reduce(state, value) }
    }
}
