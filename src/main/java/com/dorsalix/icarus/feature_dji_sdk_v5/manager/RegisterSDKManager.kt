/*
 * Registers the DJI SDK v5 and turns its callbacks and product-type key updates into a single
 * connection status. connectSDK runs SDK init once. When init reports INITIALIZE_COMPLETE the app
 * is registered, and a successful registration initialises the geoid manager and subscribes again
 * to the product connection and type keys. Each product-type update goes to handleProductType,
 * which stores the aircraft name and image and reports success, or loading for an unknown type.
 * Each status this class sets passes through updateConnectionStatusInternal, which sends a
 * connected flag to the device contracts.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import android.app.Application
import com.dorsalix.icarus.core_common.ApiResource
import com.dorsalix.icarus.core_sdk_architecture.AutoflySDKRegisterManager
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceBatteryContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceCameraContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceConnectionContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceGimbalContract
import com.dorsalix.icarus.core_sdk_contracts.SdkDeviceTelemetryContract
import com.dorsalix.icarus.core_sdk_contracts.SdkRemoteIdContract
import com.dorsalix.icarus.feature_dji_sdk_v5.R
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.displayName
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.imageRes
import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.key.ProductKey
import dji.sdk.keyvalue.value.product.ProductType
import dji.v5.common.error.IDJIError
import dji.v5.common.register.DJISDKInitEvent
import dji.v5.common.utils.GeoidManager
import dji.v5.manager.SDKManager
import dji.v5.manager.interfaces.SDKManagerCallback
import timber.log.Timber

class RegisterSDKManager(
    private val context: Application,
    private val keyManager: DJIKeyManager,
    private val djiManager: DJIManager,
    private val deviceConnectionContract: SdkDeviceConnectionContract,
    private val deviceTelemetryContract: SdkDeviceTelemetryContract,
    private val deviceGimbalContract: SdkDeviceGimbalContract?,
    private val deviceCameraContract: SdkDeviceCameraContract?,
    private val deviceBatteryContract: SdkDeviceBatteryContract?,
    private val remoteIdContract: SdkRemoteIdContract?,
) : AutoflySDKRegisterManager() {

    /**
     * Guards against running SDK init twice. It is set before init is called and cleared only by
     * disconnectSDK.
     */
    private var isInit: Boolean = false

    /**
     * Subscribes to the product keys without waiting for registration. onRegisterSuccess repeats
     * the subscription, and initListeners calls cancelListen first so the listeners do not stack.
     */
    override fun init() {
        initListeners()
    }

    override fun onDestroy() {
        // Only drops key listeners held under this instance; destroying the SDK is left to
        // disconnectSDK.
        keyManager.cancelListen(this)
    }

    override fun connectSDK() {
        // When already initialised, init is skipped and the current product type is read again
        // from keyManager. A second call therefore reports success or loading again without
        // restarting registration.
        if (isInit || isScreenShareActive) {
            handleProductType(keyManager.get(ProductKey.KeyProductType))
            return
        }
        // Set before init so that calls made while registration is running take the early path.
        isInit = true
        updateConnectionStatusInternal(ApiResource.loading())

        runCatching {
            SDKManager.getInstance()?.init(context, object : SDKManagerCallback {
                override fun onRegisterSuccess() {
                    Timber.tag(TAG).d("onRegisterSuccess")
                    this@RegisterSDKManager.onRegisterSuccess()
                }

                override fun onRegisterFailure(error: IDJIError?) {
                    Timber.tag(TAG).d("onRegisterFailure")
                    // A registration failure reports an error with a localized message, so every
                    // contract sees a disconnected device.
                    updateConnectionStatusInternal(ApiResource.error(Throwable(context.getString(R.string.sdk_register_fail))))
                }

                override fun onProductDisconnect(product: Int) {
                    Timber.tag(TAG).d("onProductDisconnect")
                    // isInit stays true here, so a later connectSDK only reads the product type
                    // again instead of initialising again.
                    updateConnectionStatusInternal(ApiResource.error(Throwable("")))
                }

                override fun onProductConnect(product: Int) {
                    Timber.tag(TAG).d("onProductConnect")

                }

                override fun onProductChanged(product: Int) {
                    Timber.tag(TAG).d("onProductChanged")

                }

                override fun onInitProcess(event: DJISDKInitEvent?, totalProcess: Int) {
                    Timber.tag(TAG)
                        .d("onInitProcess: event = ${event?.name}")
                    // Only this event triggers registerApp. The registration outcome arrives
                    // through onRegisterSuccess or onRegisterFailure.
                    if (event == DJISDKInitEvent.INITIALIZE_COMPLETE) {
                        runCatching { SDKManager.getInstance().registerApp() }
                    }
                }

                override fun onDatabaseDownloadProgress(current: Long, total: Long) {
                    Timber.tag(TAG)
                        .d("onDatabaseDownloadProgress: ${current}/${total}")
                }
            })
        }
    }

    /**
     * Destroys the SDK only if it is registered. Clearing isInit lets the next connectSDK run a
     * full init, and the error status marks all contracts as disconnected.
     */
    override fun disconnectSDK() {
        runCatching {
            if (SDKManager.getInstance()?.isRegistered == true) {
                Timber.tag(TAG).i("disconnectSDK")
                SDKManager.getInstance()?.destroy()
            }
        }
        isInit = false
        updateConnectionStatusInternal(ApiResource.error(Throwable("")))

    }

    /**
     * Called after registration succeeds. It initialises the geoid manager, then subscribes to the
     * keys again.
     */
    private fun onRegisterSuccess() {
        GeoidManager.getInstance()?.init(context)
        initListeners()
    }

    private fun initListeners() {
        keyManager.cancelListen(this)
        keyManager.listen(
            ProductKey.KeyConnection, this
        ) {
            Timber.tag(TAG).i("KeyConnection: ${it.toString()}")
        }
        keyManager.listen(
            ProductKey.KeyProductType, this
        ) {
            Timber.tag(TAG).i("KeyProductType: ${it?.name}")
            handleProductType(it)
        }
    }

    /**
     * A null or UNRECOGNIZED type reports loading. For a known type, the enum name becomes
     * aircraftSdkName, and the display name comes from the resource given by
     * displayName(cameraType), falling back to the enum name when that is null. Exceptions are
     * caught, which leaves the previous status in place.
     */
    private fun handleProductType(productType: ProductType?) {
        runCatching {
            if (productType != null && productType.name != "UNRECOGNIZED") {
                djiManager.productType = productType
                val cameraType = keyManager.get(CameraKey.KeyCameraType)
                aircraftSdkName = productType.name
                _aircraftName = productType.displayName(cameraType)?.let { context.getString(it) }
                    ?: productType.name
                _aircraftImageRes = productType.imageRes(cameraType)
                updateConnectionStatusInternal(ApiResource.success(true))
            } else {
                updateConnectionStatusInternal(ApiResource.loading())
            }
        }
    }

    private fun updateConnectionStatusInternal(status: ApiResource<Boolean>) {
        updateConnectionStatus(status)
        // Connected is true only when the status data is true, for example after success(true).
        // Null optional contracts are skipped.
        val isConnected = status.data == true
        deviceConnectionContract.onDeviceConnectionChange(isConnected)
        deviceTelemetryContract.onDeviceConnectionChange(isConnected)
        deviceGimbalContract?.onDeviceConnectionChange(isConnected)
        deviceCameraContract?.onDeviceConnectionChange(isConnected)
        deviceBatteryContract?.onDeviceConnectionChange(isConnected)
        remoteIdContract?.onDeviceConnectionChange(isConnected)
    }

    companion object {
        private const val TAG = "RegisterSDKManager"
    }
}
