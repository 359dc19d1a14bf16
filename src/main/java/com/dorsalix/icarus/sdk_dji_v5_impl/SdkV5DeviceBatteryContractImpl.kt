/*
 * Publishes the drone's battery telemetry and low-battery thresholds from DJI MSDK v5 keys as
 * StateFlows for the SdkDeviceBatteryContract interface. onDeviceConnectionChange drives the
 * lifecycle: on connect, initListeners creates each key, stores it in a field and registers a
 * listener held by this instance. Each callback either writes a per-slot map and rebuilds an array
 * flow, or writes one flow directly. On disconnect, stopListeners uses the stored keys to cancel
 * those listeners, then clears the maps and returns every flow to its initial value.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceBatteryContract
import dji.sdk.keyvalue.key.BatteryKey
import dji.sdk.keyvalue.key.DJIKey
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.value.flightcontroller.LowBatteryRTHInfo
import dji.v5.et.create
import dji.v5.et.listen
import dji.v5.manager.KeyManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class SdkV5DeviceBatteryContractImpl: SdkDeviceBatteryContract {

    /**
     * Each key field keeps the exact key instance that was listened to, so stopListeners can
     * cancel it; null means no listener is registered for it.
     */
    private var remainingCharge1Key: DJIKey<Int?>? = null
    private var remainingCharge2Key: DJIKey<Int?>? = null
    private var voltage1Key: DJIKey<Int?>? = null
    private var voltage2Key: DJIKey<Int?>? = null
    private var temperature1Key: DJIKey<Double?>? = null
    private var temperature2Key: DJIKey<Double?>? = null
    private var isLowKey: DJIKey<Boolean?>? = null
    private var lowBatteryInfoKey: DJIKey<LowBatteryRTHInfo?>? = null
    private var lowThresholdKey: DJIKey<Int?>? = null
    private var seriousLowThresholdKey: DJIKey<Int?>? = null

    /**
     * Per-slot readings keyed by battery index 0 or 1. These are insertion-ordered maps, so the
     * published arrays follow the order in which slots first reported, not the index. If slot 1
     * reports before slot 0, the charge array is [slot1, slot0].
     */
    private val chargeRemainingInPercent = mutableMapOf<Int, Int>()
    private val voltagges = mutableMapOf<Int, Int>()
    private val temperaturesInDegrees = mutableMapOf<Int, Double>()

    /**
     * Holds zero, one or two entries, mirroring the map size; an empty array means no reading has
     * arrived since connect or disconnect.
     */
    private val _batteryChargeArrayFlow = MutableStateFlow(IntArray(0))
    override val batteryChargeArrayFlow: StateFlow<IntArray> = _batteryChargeArrayFlow.asStateFlow()

    private val _batteriesTemperaturesFlow = MutableStateFlow(DoubleArray(0))
    override val batteriesTemperaturesFlow: StateFlow<DoubleArray> = _batteriesTemperaturesFlow.asStateFlow()

    private val _batteryVoltagesArrayFlow = MutableStateFlow(IntArray(0))
    override val batteryVoltagesArrayFlow: StateFlow<IntArray> = _batteryVoltagesArrayFlow.asStateFlow()

    /**
     * Starts false and is reset to false on disconnect, so collectors never see null here.
     */
    private val _isLowBatteryFlow = MutableStateFlow<Boolean>(false)
    override val isLowBatteryFlow: StateFlow<Boolean> = _isLowBatteryFlow.asStateFlow()

    /**
     * The nullable flows below stay null until the first flight-controller value arrives, and
     * return to null on disconnect.
     */
    private val _remainingFlightTimeSecondsFlow = MutableStateFlow<Int?>(null)
    override val remainingFlightTimeSecondsFlow: StateFlow<Int?> = _remainingFlightTimeSecondsFlow.asStateFlow()
    private val _needToLandPercentageFlow = MutableStateFlow<Int?>(null)
    override val needToLandPercentageFlow: StateFlow<Int?> = _needToLandPercentageFlow.asStateFlow()
    private val _needToGoHomePercentageFlow = MutableStateFlow<Int?>(null)
    override val needToGoHomePercentageFlow: StateFlow<Int?> = _needToGoHomePercentageFlow.asStateFlow()
    private val _lowThresholdPercentageFlow = MutableStateFlow<Int?>(null)
    override val lowThresholdPercentageFlow: StateFlow<Int?> = _lowThresholdPercentageFlow.asStateFlow()
    private val _seriousLowThresholdPercentageFlow = MutableStateFlow<Int?>(null)
    override val seriousLowThresholdPercentageFlow: StateFlow<Int?> = _seriousLowThresholdPercentageFlow.asStateFlow()

    /**
     * true registers all listeners; false cancels them and resets published state to the
     * constructed defaults.
     */
    override fun onDeviceConnectionChange(isConnected: Boolean) {
        if (isConnected) {
            initListeners()
        } else {
            stopListeners()
        }
    }

    // Battery keys are created for component index 0 and 1, one per battery slot.
    private fun initListeners() {
        // A null charge is skipped entirely, so that slot stays absent from the array. If slot 1
        // only ever reports null, the array holds just slot 0's value.
        remainingCharge1Key = BatteryKey.KeyChargeRemainingInPercent.create(0).also {
            it.listen(this) { value ->
                value?.let {
                    // Map entry first, then a full snapshot to the flow, so the flow always
                    // matches the map's current contents.
                    chargeRemainingInPercent[0] = value
                    _batteryChargeArrayFlow.update { chargeRemainingInPercent.values.toIntArray() }
                }
            }
        }

        remainingCharge2Key = BatteryKey.KeyChargeRemainingInPercent.create(1).also {
            it.listen(this) { value ->
                value?.let {
                    chargeRemainingInPercent[1] = value
                    _batteryChargeArrayFlow.update { chargeRemainingInPercent.values.toIntArray() }
                }
            }
        }

        voltage1Key = BatteryKey.KeyVoltage.create(0).also {
            // Unlike charge, a null voltage is stored as 0, so the slot still takes a place in the
            // array. Slot 0 reporting null gives [0] rather than [].
            it.listen(this) { value ->
                voltagges[0] = value ?: 0
                _batteryVoltagesArrayFlow.update { voltagges.values.toIntArray() }
            }
        }

        voltage2Key = BatteryKey.KeyVoltage.create(1).also {
            it.listen(this) { value ->
                voltagges[1] = value ?: 0
                _batteryVoltagesArrayFlow.update { voltagges.values.toIntArray() }
            }
        }

        temperature1Key = BatteryKey.KeyBatteryTemperature.create(0).also {
            // A null temperature becomes 0.0 and keeps its slot in the array, the same rule as
            // voltage.
            it.listen(this) { value ->
                temperaturesInDegrees[0] = value ?: 0.0
                _batteriesTemperaturesFlow.update { temperaturesInDegrees.values.toDoubleArray() }
            }
        }

        temperature2Key = BatteryKey.KeyBatteryTemperature.create(1).also {
            it.listen(this) { value ->
                temperaturesInDegrees[1] = value ?: 0.0
                _batteriesTemperaturesFlow.update { temperaturesInDegrees.values.toDoubleArray() }
            }
        }

        // Created without an index, unlike the per-slot keys above. A null reading is published as
        // false.
        isLowKey = BatteryKey.KeyIsLowCellVoltageDetected.create().also {
            it.listen(this) { value ->
                _isLowBatteryFlow.update {
                    value ?: false
                }
            }
        }

        // One callback feeds three flows. A null info object sets all three to null together.
        lowBatteryInfoKey = FlightControllerKey.KeyLowBatteryRTHInfo.create().also {
            it.listen(this) { value ->
                _remainingFlightTimeSecondsFlow.update {
                    value?.remainingFlightTime
                }
                _needToLandPercentageFlow.update {
                    value?.batteryPercentNeededToLand
                }
                _needToGoHomePercentageFlow.update {
                    value?.batteryPercentNeededToGoHome
                }
            }
        }

        lowThresholdKey = FlightControllerKey.KeyLowBatteryWarningThreshold.create().also {
            it.listen(this) { value ->
                _lowThresholdPercentageFlow.update {
                    value
                }
            }
        }

        seriousLowThresholdKey = FlightControllerKey.KeySeriousLowBatteryWarningThreshold.create().also {
            it.listen(this) { value ->
                _seriousLowThresholdPercentageFlow.update {
                    value
                }
            }
        }
    }

    private fun stopListeners() {
        // Cancellation pairs each key with this instance as holder, matching the holder given to
        // listen in initListeners.
        remainingCharge1Key?.let { KeyManager.getInstance().cancelListen(it, this) }
        remainingCharge2Key?.let { KeyManager.getInstance().cancelListen(it, this) }
        voltage1Key?.let { KeyManager.getInstance().cancelListen(it, this) }
        voltage2Key?.let { KeyManager.getInstance().cancelListen(it, this) }
        temperature1Key?.let { KeyManager.getInstance().cancelListen(it, this) }
        temperature2Key?.let { KeyManager.getInstance().cancelListen(it, this) }
        isLowKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        lowBatteryInfoKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        lowThresholdKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        seriousLowThresholdKey?.let { KeyManager.getInstance().cancelListen(it, this) }

        // Nulling the fields lets a later stopListeners call skip the cancels, because every ?.let
        // then does nothing.
        remainingCharge1Key = null
        remainingCharge2Key = null
        voltage1Key = null
        voltage2Key = null
        temperature1Key = null
        temperature2Key = null
        isLowKey = null
        lowBatteryInfoKey = null
        lowThresholdKey = null
        seriousLowThresholdKey = null

        // Clearing the maps is needed so that after reconnect the arrays grow again from empty in
        // fresh first-report order.
        chargeRemainingInPercent.clear()
        voltagges.clear()
        temperaturesInDegrees.clear()

        // The flows return to their constructed values, so collectors see empty arrays, false and
        // nulls while disconnected, not stale readings.
        _batteryChargeArrayFlow.update { IntArray(0) }
        _batteryVoltagesArrayFlow.update { IntArray(0) }
        _batteriesTemperaturesFlow.update { DoubleArray(0) }
        _isLowBatteryFlow.update { false }
        _remainingFlightTimeSecondsFlow.update { null }
        _needToLandPercentageFlow.update { null }
        _needToGoHomePercentageFlow.update { null }
        _lowThresholdPercentageFlow.update { null }
        _seriousLowThresholdPercentageFlow.update { null }
    }
}
