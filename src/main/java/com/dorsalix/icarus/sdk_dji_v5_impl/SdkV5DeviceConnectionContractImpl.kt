/*
 * Mirrors the aircraft's link state and product name into state flows by listening to product keys
 * while a device is connected. A true connection change registers both listeners. A false one
 * cancels them and resets the flows to false and null. Serials are read on each access.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import com.dorsalix.icarus.core_models.local.AutoflyDeviceType
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceConnectionContract

import dji.sdk.keyvalue.key.DJIKey
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.ProductKey
import dji.sdk.keyvalue.key.RemoteControllerKey
import dji.sdk.keyvalue.value.product.ProductType
import dji.v5.et.create
import dji.v5.et.get
import dji.v5.et.listen
import dji.v5.manager.KeyManager

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import timber.log.Timber

class SdkV5DeviceConnectionContractImpl : SdkDeviceConnectionContract {
    
    private val _isConnectedFlow = MutableStateFlow(false)
    override val isConnectedFlow: StateFlow<Boolean> = _isConnectedFlow.asStateFlow()
    
    private val _deviceNameFlow = MutableStateFlow<String?>(null)
    override val deviceNameFlow: StateFlow<String?> = _deviceNameFlow.asStateFlow()


    /**
     * Read from the flight controller key on every access; nothing is cached.
     */
    override val deviceSerial: String?
        get() = FlightControllerKey.KeySerialNumber.create().get()
    /**
     * Fixed at MULTIROTOR whatever product type is reported.
     */
    override val deviceType: AutoflyDeviceType
        get() {
            return AutoflyDeviceType.MULTIROTOR
        }
    
    override val gcsSerial: String?
        get() = RemoteControllerKey.KeySerialNumber.create().get()
    
    /**
     * Held so stopListeners can cancel the same key instances that were registered with this
     * object as holder.
     */
    private var connectionKey: DJIKey<Boolean>? = null
    private var productTypeKey: DJIKey<ProductType>? = null


    
    override fun onDeviceConnectionChange(isConnected: Boolean) {
        if (isConnected) {
            initListeners()
        } else {
            stopListeners()
        }
    }
    
    private fun initListeners() {
        Timber.tag("DeviceConnection").d("Initializing listeners for device connection")


        connectionKey = ProductKey.KeyConnection.create()
        // A null connection value is treated as disconnected.
        connectionKey?.listen(this) { isConnected ->
            _isConnectedFlow.value = isConnected ?: false
        }
        
        productTypeKey = ProductKey.KeyProductType.create()
        // The flow gets the enum constant's name, or null when no product type is reported.
        productTypeKey?.listen(this) { productType ->
            _deviceNameFlow.update { productType?.name }
        }
    }
    
    private fun stopListeners() {
        Timber.tag("DeviceConnection").d("Stopping listeners for device connection")


        connectionKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        productTypeKey?.let { KeyManager.getInstance().cancelListen(it, this) }
        
        connectionKey = null
        productTypeKey = null
        // Reset after cancelling so collectors see disconnected and no name even if no listener
        // fired.
        _isConnectedFlow.value = false
        _deviceNameFlow.value = null
    }
}
