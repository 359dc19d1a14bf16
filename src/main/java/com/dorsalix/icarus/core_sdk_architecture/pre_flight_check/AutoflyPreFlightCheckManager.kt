/*
 * Bridges the pre-flight check screen to an optional data source, tying listening to the lifecycle
 * and the drone connection. Registering lifecycleObserver makes ON_START collect
 * isProductConnectedFlow, starting the data source's listening on each connected value and
 * stopping it on each disconnected one. ON_STOP cancels that collection, hides the screen and
 * stops listening. State read back passes through withMetricCheck, and distance and altitude edits
 * go through toMetricIfNeed against isMetric before reaching the data source. With no data source
 * every call does nothing and the getters return null.
 */
package com.dorsalix.icarus.core_sdk_architecture.pre_flight_check

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.extensions.withMetricCheck
import com.dorsalix.icarus.core_common.helpers.toMetricIfNeed
import com.dorsalix.icarus.core_models.local.AutoflyFailsafeAction
import com.dorsalix.icarus.core_models.local.AutoflyRcControlMode
import com.dorsalix.icarus.core_models.local.PreFlightCheckState
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleAvoidanceType
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyPerceptionDirection
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class AutoflyPreFlightCheckManager(
    private val djiManager: AutoflyDJIManager,
    private val dataSource: AutoflyPreFlightCheckDataSource? = null
): BaseManager() {

    /**
     * Both ON_CREATE and ON_DESTROY set showPreFlightScreen to true, so a recreated fragment shows
     * the screen again.
     */
    val fragmentLifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> onFragmentCreate()
                Lifecycle.Event.ON_DESTROY -> onFragmentDestroy()
                else -> Unit
            }
        }
    }

    val lifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                // ON_START runs onCreate and ON_STOP runs onDestroy, so listening follows the
                // start and stop of the owner rather than its creation.
                Lifecycle.Event.ON_START -> onCreate()
                Lifecycle.Event.ON_STOP -> onDestroy()
                else -> Unit
            }
        }
    }

    val showPreFlightScreen: MutableStateFlow<Boolean> = MutableStateFlow(true)

    fun getStateFlow(): Flow<PreFlightCheckState>? {
        return dataSource?.getStateFlow()?.map { it.withMetricCheck() }
    }

    fun getState(): PreFlightCheckState? {
        return dataSource?.getState()?.withMetricCheck()
    }

    /**
     * Falls back to metric when there is no data source or no state yet; each call reads getState
     * afresh.
     */
    private fun isMetric() = getState()?.isMetricSystem ?: true

    private var listeningJob: Job? = null

    private fun onFragmentCreate() {
        showPreFlightScreen.value = true
    }

    private fun onFragmentDestroy() {
        showPreFlightScreen.value = true
    }

    private fun onCreate() {
        // Cancelling first keeps a repeated ON_START from leaving two collectors that both start
        // and stop the data source.
        listeningJob.cancelCoroutine()
        listeningJob = null
        // The empty catch ends collection quietly on an upstream error, leaving listening in
        // whatever state it last had.
        listeningJob = djiManager.isProductConnectedFlow
            .onEach { isConnected ->
                if (isConnected) startListening() else stopListening()
            }
            .catch {}
            .launchIn(defaultCoroutineScope)
    }

    private fun onDestroy() {
        // The collector is cancelled before stopListening, so no late connected value can restart
        // listening after it has been stopped.
        listeningJob.cancelCoroutine()
        listeningJob = null
        onPreFlightScreenClosed()
        stopListening()
        cancelScopes()
    }

    private fun startListening() {
        dataSource?.startListening()
    }

    private fun stopListening() {
        dataSource?.stopListening()
    }

    private fun onPreFlightScreenClosed() {
        showPreFlightScreen.value = false
    }

    /* Perception */
    fun changePerceptionBrakeDistances(direction: AutoflyPerceptionDirection, brakeDistance: Float) {
        // The distance is converted according to the unit flag read at call time, so a value
        // entered before the first state arrives is treated as metric.
        dataSource?.changeBrakeDistance(direction, brakeDistance.toMetricIfNeed(isMetric()))
    }

    fun changePerceptionWarnDistances(direction: AutoflyPerceptionDirection, warnDistance: Float) {
        dataSource?.changeWarnDistance(direction, warnDistance.toMetricIfNeed(isMetric()))
    }

    fun changeObstacleType(type: AutoflyObstacleAvoidanceType) {
        dataSource?.changeObstacleType(type)
    }

    fun changePerceptionEnabled(direction: AutoflyPerceptionDirection, isEnabled: Boolean) {
        dataSource?.changePerceptionEnabled(direction, isEnabled)
    }

    /* Advanced */
    fun changeRthAltitude(altitude: Int) = dataSource?.changeRthAltitude(altitude.toMetricIfNeed(isMetric()))

    fun changeMaxAltitude(altitude: Int) = dataSource?.changeMaxAltitude(altitude.toMetricIfNeed(isMetric()))

    fun changeMaxFlightDistance(distance: Int) = dataSource?.changeMaxFlightDistance(distance.toMetricIfNeed(isMetric()))

    fun changeMaxFlightDistanceEnabled(isEnable: Boolean) = dataSource?.changeMaxFlightDistanceEnabled(isEnable)

    fun changeSignalLostAction(action: AutoflyFailsafeAction) = dataSource?.changeSignalLostAction(action)

    fun changeRcControlMode(mode: AutoflyRcControlMode) = dataSource?.changeRcControlMode(mode)

    /**
     * Battery levels, like the toggle, signal-lost action and RC mode, are passed on without unit
     * conversion.
     */
    fun changeLowBatteryLevel(level: Int) = dataSource?.changeLowBatteryLevel(level)

    fun changeCriticalLowBatteryLevel(level: Int) = dataSource?.changeCriticalLowBatteryLevel(level)
}
