/*
 * Keeps charge, voltage and temperature for batteries 0 and 1 in maps keyed by battery index,
 * filled by DJIKeyManager listeners. Charge and temperature are also pushed to state flows, but
 * voltages can only be read through their getter. startListeningChanges registers six listeners
 * with this object as the holder. stopListeningChanges cancels the same six key and index pairs.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_sdk_architecture.AutoflyBatteryManager

import dji.sdk.keyvalue.key.BatteryKey

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class BatteryManager(private val keyManager: DJIKeyManager) : AutoflyBatteryManager() {

    /**
     * The setter runs only when the whole map is reassigned, not on index writes, so the listeners
     * push the flow themselves.
     */
    private var chargeRemainingInPercent: MutableMap<Int, Int> = mutableMapOf()
        set(value) {
            field = value
            _batteryChargeArrayFlow.value = value.values.toIntArray()
        }
    /**
     * mutableMapOf keeps insertion order, so positions follow the order of the first reports, not
     * the battery index. For example, if battery 1 reports 80 before battery 0 reports 90, the
     * array is [80, 90].
     */
    override val batteryChargeArray: IntArray get() = chargeRemainingInPercent.values.toIntArray()

    private val _batteryChargeArrayFlow: MutableStateFlow<IntArray> = MutableStateFlow(batteryChargeArray)
    /**
     * Arrays compare by identity, so every new toIntArray copy is emitted even when the values are
     * unchanged.
     */
    override val batteryChargeArrayFlow: Flow<IntArray> = _batteryChargeArrayFlow.asStateFlow()

    /**
     * No flow mirrors these values; they are read only through batteryVoltagesArray.
     */
    private var voltagges: MutableMap<Int, Int> = mutableMapOf()
    override val batteryVoltagesArray: IntArray get() = voltagges.values.toIntArray()

    private var temperaturesInDegrees: MutableMap<Int, Double> = mutableMapOf()
    /**
     * Reads the getter declared below, which copies the still-empty map, so the initial value is
     * an empty map.
     */
    private val _batteryTemperature: MutableStateFlow<Map<Int, Double>> = MutableStateFlow(batteriesTemperatures)
    override val batteriesTemperaturesFlow: StateFlow<Map<Int, Double>> = _batteryTemperature.asStateFlow()

    override val batteriesTemperatures: Map<Int, Double> get() = temperaturesInDegrees.toMap()

    override fun startListeningChanges() {
        // A null value is ignored and the last known charge is kept.
        keyManager.listen(BatteryKey.KeyChargeRemainingInPercent, 0, this) {
            it?.let {
                chargeRemainingInPercent[0] = it
                _batteryChargeArrayFlow.value = chargeRemainingInPercent.values.toIntArray()
            }
        }
        keyManager.listen(BatteryKey.KeyChargeRemainingInPercent, 1, this) {
            it?.let {
                chargeRemainingInPercent[1] = it
                _batteryChargeArrayFlow.value = chargeRemainingInPercent.values.toIntArray()
            }
        }

        keyManager.listen(BatteryKey.KeyVoltage, 0, this) {
            it?.let { voltagges[0] = it }
        }
        keyManager.listen(BatteryKey.KeyVoltage, 1, this) {
            it?.let { voltagges[1] = it }
        }

        keyManager.listen(BatteryKey.KeyBatteryTemperature, 0, this) {
            it?.let {
                temperaturesInDegrees[0] = it
                // The getter returns a new copy, and maps compare by content, so a repeated
                // identical reading does not re-emit.
                _batteryTemperature.value = batteriesTemperatures
            }
        }
        keyManager.listen(BatteryKey.KeyBatteryTemperature, 1, this) {
            it?.let {
                temperaturesInDegrees[1] = it
                _batteryTemperature.value = batteriesTemperatures
            }
        }
    }

    override fun stopListeningChanges() {
        with(keyManager) {
            // Inside with(keyManager), plain this would be the key manager, so the holder must be
            // qualified.
            cancelListen(BatteryKey.KeyChargeRemainingInPercent, 0, this@BatteryManager)
            cancelListen(BatteryKey.KeyChargeRemainingInPercent, 1, this@BatteryManager)

            cancelListen(BatteryKey.KeyVoltage, 0, this@BatteryManager)
            cancelListen(BatteryKey.KeyVoltage, 1, this@BatteryManager)

            cancelListen(BatteryKey.KeyBatteryTemperature, 0, this@BatteryManager)
            cancelListen(BatteryKey.KeyBatteryTemperature, 1, this@BatteryManager)
        }
    }
}
