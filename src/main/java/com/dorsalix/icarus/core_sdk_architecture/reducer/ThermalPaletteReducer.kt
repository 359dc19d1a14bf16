/*
 * Mirrors the drone camera's thermal palette and isotherm settings into one observable screen
 * state and forwards user choices to the executor. wire subscribes to the camera flows in the
 * caller's scope, and each emission is merged into the shared state through a compare-and-set
 * loop. unwire cancels those subscriptions and forgets the scope. Actions run only between wire
 * and unwire and log failures instead of throwing.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.AutoflyThermalPalette
import com.dorsalix.icarus.core_models.local.screen.ThermalPaletteOption
import com.dorsalix.icarus.core_models.local.screen.ThermalPaletteState
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.core_sdk_contracts.SdkExecutorContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import timber.log.Timber

class ThermalPaletteReducer(
    private val cameraContract: SdkDeviceCameraContract,
    private val executorContract: SdkExecutorContract,
) {
    companion object {
        internal const val TAG = "ThermalPaletteReducer"
    }

    private val _state = MutableStateFlow(ThermalPaletteState())
    val state: StateFlow<ThermalPaletteState> = _state.asStateFlow()

    /**
     * Null until wire and after unwire; actions issued then return without doing anything.
     */
    private var scope: CoroutineScope? = null
    private val jobs = mutableListOf<Job>()

    fun wire(scope: CoroutineScope) {
        // Cancels any earlier subscriptions so that a second wire leaves only one set of
        // collectors writing into the state.
        unwire()
        this.scope = scope

        // combine emits only after both flows have emitted once; with palettes [A, B] and current
        // B the options become A unselected and B selected.
        jobs += combine(cameraContract.thermalPalettesFlow, cameraContract.currentThermalPaletteFlow) { palettes, current ->
            palettes.map { ThermalPaletteOption(it, it == current) }
        }.onEach { options -> update { it.copy(palettes = options) } }
            .catchLog()
            .launchIn(scope)
        jobs += cameraContract.isothermEnabledFlow
            .onEach { v -> update { it.copy(isothermEnabled = v == true) } }
            .catchLog()
            .launchIn(scope)
        jobs += cameraContract.isothermRangeFlow
            .onEach { range -> update { it.copy(isothermFrom = range?.first, isothermTo = range?.second) } }
            .catchLog()
            .launchIn(scope)
    }

    fun unwire() {
        jobs.forEach { it.cancelCoroutine() }
        jobs.clear()
        scope = null
    }

    fun selectPalette(palette: AutoflyThermalPalette) =
        launchAction {
            // A rejection is only logged; the selection changes only when
            // currentThermalPaletteFlow emits.
            if (!executorContract.setThermalPalette(palette)) {
                Timber.tag(TAG).w("Thermal palette $palette rejected by the drone")
            }
        }

    /** Asks the drone to flip iso-therm and mirrors the new flag in the state only when the drone accepts it. */
    fun toggleIsotherm() {
        // The target comes from the state before the drone answers, so two taps before acceptance
        // request the same value.
        val target = !_state.value.isothermEnabled
        val job = scope ?: return
        job.launch {
            try {
                val accepted = executorContract.setThermalIsothermEnabled(target)
                if (accepted) update { it.copy(isothermEnabled = target) }
                else Timber.tag(TAG).w("Isotherm enabled=$target rejected by the drone")
            } catch (t: Throwable) {
                Timber.tag(TAG).w(t, "thermal-palette action failed")
            }
        }
    }

    fun setIsothermRange(from: Float, to: Float) =
        launchAction { executorContract.setThermalIsothermRange(from, to) }

    private inline fun update(transform: (ThermalPaletteState) -> ThermalPaletteState) {
        // Retries when another writer changed the state between read and write, so transform may
        // run more than once.
        while (true) {
            val value = _state.value
            if (_state.compareAndSet(value, transform(value))) return
        }
    }

    private inline fun launchAction(crossinline block: suspend () -> Unit) {
        val job = scope ?: return
        job.launch {
            try { block() } catch (t: Throwable) { Timber.tag(TAG).w(t, "thermal-palette action failed") }
        }
    }

    /** Logs an upstream error and ends the flow instead of propagating it. */
    private fun <T> Flow<T>.catchLog(): Flow<T> =
        catch { t -> Timber.tag(TAG).w(t, "thermal-palette flow error") }
}
