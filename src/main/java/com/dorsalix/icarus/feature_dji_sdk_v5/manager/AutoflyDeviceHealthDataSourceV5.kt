/*
 * Turns the SDK's device health and device status callbacks into a list of health messages and a
 * nullable status, and mirrors each in a state flow. startListening registers two SDK listeners.
 * Both call updateState, which re-reads the current status and health infos from the managers and
 * replaces the stored values. stopListening unregisters both listeners and drops the references.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_models.local.AutoflyDeviceHealthMessage
import com.dorsalix.icarus.core_models.local.AutoflyDeviceStatus
import com.dorsalix.icarus.core_sdk_architecture.device_health.AutoflyDeviceHealthDataSource
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyHealthMessage
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyStatus

import dji.v5.manager.diagnostic.DJIDeviceHealthInfoChangeListener
import dji.v5.manager.diagnostic.DJIDeviceStatusChangeListener
import dji.v5.manager.diagnostic.DeviceHealthManager
import dji.v5.manager.diagnostic.DeviceStatusManager

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class AutoflyDeviceHealthDataSourceV5 : BaseManager(), AutoflyDeviceHealthDataSource {

    override val healthState: List<AutoflyDeviceHealthMessage> get() = _healthState.toList()
    private val _healthState = mutableListOf<AutoflyDeviceHealthMessage>()
    /**
     * Starts as a copy of the empty list, so collectors first see an empty list.
     */
    private val _healthStateFlow = MutableStateFlow<List<AutoflyDeviceHealthMessage>>(_healthState.toList())
    override val healthStateFlow: Flow<List<AutoflyDeviceHealthMessage>> get() = _healthStateFlow.asStateFlow()

    private var _deviceStatus: AutoflyDeviceStatus? = null
    /**
     * Every status write goes through here so that the plain field and the flow never disagree.
     */
    private fun setDeviceStatus(value: AutoflyDeviceStatus?) {
        _deviceStatus = value
        _deviceStatusFlow.value = value
    }
    override val deviceStatus: AutoflyDeviceStatus? get() = _deviceStatus

    /**
     * Properties initialise in declaration order and _deviceStatus is still null here, so the flow
     * starts at null.
     */
    private val _deviceStatusFlow = MutableStateFlow(_deviceStatus)
    override val deviceStatusFlow: Flow<AutoflyDeviceStatus?> get() = _deviceStatusFlow.asStateFlow()

    private var deviceStatusChangeListener: DJIDeviceStatusChangeListener? = null
    private var healthInfoChangeListener: DJIDeviceHealthInfoChangeListener? = null

    override fun startListening() {
        // runCatching swallows any exception from creating or registering the listeners, so a
        // failure leaves updates off without signalling it.
        runCatching {
            healthInfoChangeListener = DJIDeviceHealthInfoChangeListener { updateState() }
            deviceStatusChangeListener = DJIDeviceStatusChangeListener { _, _ ->
                updateState()
            }
            DeviceHealthManager.getInstance()?.addDJIDeviceHealthInfoChangeListener(healthInfoChangeListener)
            DeviceStatusManager.getInstance()?.addDJIDeviceStatusChangeListener(deviceStatusChangeListener)
        }
    }

    override fun stopListening() {
        runCatching {
            // The null checks make a call before startListening, or a second call, do nothing.
            healthInfoChangeListener?.let {
                DeviceHealthManager.getInstance()?.removeDJIDeviceHealthInfoChangeListener(it)
            }
            deviceStatusChangeListener?.let {
                DeviceStatusManager.getInstance()?.removeDJIDeviceStatusChangeListener(it)
            }

            healthInfoChangeListener = null
            deviceStatusChangeListener = null
        }
    }

    /**
     * Callback arguments are ignored; either listener triggers a full re-read of both managers.
     */
    private fun updateState() = runCatching {
        // Clearing first makes the new infos replace the previous ones instead of appending to
        // them.
        _healthState.clear()
        setDeviceStatus(DeviceStatusManager.getInstance().currentDJIDeviceStatus.toAutoflyStatus())
        // Infos that convert to null are dropped.
        _healthState += DeviceHealthManager.getInstance().currentDJIDeviceHealthInfos.mapNotNull { it.toAutoflyHealthMessage() }
        // Emit a copy so the state flow sees a new value instead of the same mutated list
        _healthStateFlow.value = _healthState.toList()
    }
}
