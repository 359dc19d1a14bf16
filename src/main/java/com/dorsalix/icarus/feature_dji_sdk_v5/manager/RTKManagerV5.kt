/*
 * Bridges the aircraft's RTK and network (NTRIP) correction service from the DJI SDK to the app's
 * AutoflyRTKManager interface. Host lifecycle events drive it: ON_CREATE registers a location
 * listener and a network service state listener, and ON_DESTROY unregisters both and cancels any
 * jobs. Service state updates set one connection flag, which isRTKConnected and isRTKConnectedFlow
 * both read. The enable, availability and NTRIP calls pass straight to RTKCenter and report their
 * outcome through Boolean callbacks.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.isLocationCorrect
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.AutoflyNTRIPConfig
import com.dorsalix.icarus.core_sdk_architecture.AutoflyRTKManager
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toNTRIPConfigV5
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import dji.rtk.CoordinateSystem
import dji.sdk.keyvalue.key.RemoteControllerKey
import dji.sdk.keyvalue.key.RtkMobileStationKey
import dji.sdk.keyvalue.value.product.ProductType
import dji.sdk.keyvalue.value.remotecontroller.RCMode
import dji.sdk.keyvalue.value.rtkbasestation.RTKReferenceStationSource
import dji.sdk.keyvalue.value.rtkbasestation.RTKServiceState
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.aircraft.rtk.RTKCenter
import dji.v5.manager.aircraft.rtk.RTKLocationInfoListener
import dji.v5.manager.aircraft.rtk.network.INetworkServiceInfoListener
import dji.v5.manager.interfaces.INetworkRTKManager
import dji.v5.manager.interfaces.IRTKCenter
import dji.v5.utils.common.ContextUtil
import dji.v5.utils.common.DjiSharedPreferencesManager
import dji.v5.utils.common.NetworkUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber
import java.lang.System.currentTimeMillis

class RTKManagerV5(
    private val djiManager: DJIManager,
    private val djiKeyManager: DJIKeyManager,
    private val userConfigManager: UserConfigManager
) : BaseManager(), AutoflyRTKManager {

    private var listenerJob: Job? = null
    private var connectingJob: Job? = null

    /**
     * Both getters look up RTKCenter again on every access, so no SDK reference is cached between
     * calls, and any of them may be null.
     */
    private val rtkManager: IRTKCenter? get() = RTKCenter.getInstance()
    private val ntripManager: INetworkRTKManager? get() = rtkManager?.customRTKManager

    // Locations
    private var rtkLocationInfoListener: RTKLocationInfoListener? = null

    private var rtkListener: INetworkServiceInfoListener? = null

    //region Lifecycle
    val lifecycleObserver: LifecycleEventObserver by lazy {
        // Being lazy, this is the same observer object each time it is read, so the instance that
        // is added to a lifecycle can also be removed.
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> onCreate()
                Lifecycle.Event.ON_DESTROY -> onDestroy()
                else -> Unit
            }
        }
    }

    private fun onCreate() {
        rtkListener = object : INetworkServiceInfoListener {
            override fun onServiceStateUpdate(state: RTKServiceState?) {
                // Even a healthy service state counts as connected only while the aircraft reports
                // RTK enabled. For example, TRANSMITTING with KeyRTKEnable false still gives
                // false.
                val isRTKEnable = djiKeyManager.get(RtkMobileStationKey.KeyRTKEnable) == true

                // A null state matches none of the six states, so it clears the flag.
                set_isRTKConnected(
                    if (isRTKEnable)
                        state == RTKServiceState.RTCM_CONNECTED ||
                                state == RTKServiceState.RTCM_NORMAL ||
                                state == RTKServiceState.RTCM_USER_HAS_ACTIVATE ||
                                state == RTKServiceState.RTCM_USER_ACCOUNT_EXPIRES_SOON ||
                                state == RTKServiceState.RTCM_USE_DEFAULT_MOUNT_POINT ||
                                state == RTKServiceState.TRANSMITTING
                    else false
                )

                Timber.tag(TAG).e("listener onServiceStateUpdate: ${state?.name}; _isRTKConnected = $_isRTKConnected")
            }

            override fun onErrorCodeUpdate(code: IDJIError?) {
                Timber.tag(TAG).e("listener onErrorCodeUpdate: $code")
                // Any error reported by the service clears the connected flag, whatever the last
                // state was.
                set_isRTKConnected(false)
            }
        }

        var lastLOCATION = currentTimeMillis()
        // Starting 20 s in the past means the first correct location already passes the 20000 ms
        // gap check, instead of waiting 20 s after creation.
        var lastCorrectLOCATION = currentTimeMillis() - 20000 // get first correct location
        rtkLocationInfoListener = RTKLocationInfoListener { info ->
            info?.rtkLocation?.mobileStationLocation?.let { mobileStationLocation ->
                if (currentTimeMillis() - lastLOCATION > 500) {
                    lastLOCATION = currentTimeMillis()

                    val lat = mobileStationLocation.latitude
                    val lng = mobileStationLocation.longitude
                    val alt = mobileStationLocation.altitude.toFloat()

                    // The correct-location time moves forward at most once per 20 s, and only for
                    // a position that isLocationCorrect accepts.
                    if (AutoflyLocationCoordinate3D(lat, lng, alt).isLocationCorrect() &&
                        currentTimeMillis() - lastCorrectLOCATION > 20000
                    ) {
                        lastCorrectLOCATION = currentTimeMillis()
                    }
                }
            }
        }
        // Both listeners are registered only after they are built. If RTKCenter or its custom
        // manager is null at this point, nothing is registered.
        rtkLocationInfoListener?.let { rtkManager?.addRTKLocationInfoListener(it) }
        rtkListener?.let { ntripManager?.addNetworkRTKServiceInfoListener(it) }
    }

    private fun onDestroy() {
        rtkLocationInfoListener.let { rtkManager?.removeRTKLocationInfoListener(it) }
        // Clearing the references lets a later ON_CREATE build fresh listeners rather than reuse
        // ones already removed from the SDK.
        rtkLocationInfoListener = null

        djiKeyManager.cancelListen(this)
        rtkListener?.let { ntripManager?.removeNetworkRTKServiceInfoListener(it) }
        rtkListener = null

        // Jobs are cancelled and then nulled, so after destruction the manager holds no running
        // coroutine work.
        listenerJob.cancelCoroutine()
        listenerJob = null
        connectingJob.cancelCoroutine()
        connectingJob = null
    }
    //endregion

    //region NTRIP State
    private var _isRTKConnected: Boolean = false
    /**
     * Updates the plain field and the StateFlow together, so the synchronous getter and the flow
     * always agree. On a MutableStateFlow, tryEmit always succeeds, and writing the value it
     * already holds does not notify collectors again.
     */
    private fun set_isRTKConnected(value: Boolean) {
        _isRTKConnected = value
        _isRTKConnectedFlow.tryEmit(value)
    }

    /**
     * Declared after _isRTKConnected, so it starts from that field's initial value, false.
     */
    private val _isRTKConnectedFlow = MutableStateFlow(_isRTKConnected)
    //endregion

    //region Interface
    override fun isRTKAvailable(): Boolean {
        val isConnected = djiKeyManager.get(RtkMobileStationKey.KeyIsRTKDongleConnect) ?: false

        // The Mini 3, Mini 3 Pro and Mini 4 Pro are always unavailable. The Mavic 3 Enterprise
        // series also needs the RTK dongle connected. Every other product only needs the product
        // to be initialised.
        return when (djiManager.productType) {
            ProductType.DJI_MINI_3,
            ProductType.DJI_MINI_3_PRO,
            ProductType.DJI_MINI_4_PRO -> false
            ProductType.DJI_MAVIC_3_ENTERPRISE_SERIES -> isConnected && djiManager.isProductInit()
            else -> djiManager.isProductInit()
        }
    }

    override fun isRTKEnable(callback: (Boolean) -> Unit) {
        // The callback gets false when the SDK fails, when it returns null, or when RTKCenter is
        // absent. It therefore never receives a null value.
        rtkManager?.getAircraftRTKModuleEnabled(object : CommonCallbacks.CompletionCallbackWithParam<Boolean> {
            override fun onSuccess(p0: Boolean?) {
                Timber.tag(TAG).i("isRTKEnable = $p0")
                callback.invoke(p0 ?: false)
            }

            override fun onFailure(p0: IDJIError) {
                Timber.tag(TAG).e("isRTKEnable error = $p0")
                callback.invoke(false)
            }
        }) ?: callback.invoke(false)
    }

    override fun setRTKEnable(enable: Boolean, callback: ((Boolean) -> Unit)?) {
        // The callback is optional. A missing RTKCenter is reported as a failure, as with any SDK
        // error.
        rtkManager?.setAircraftRTKModuleEnabled(
            enable,
            object : CommonCallbacks.CompletionCallback {
                override fun onSuccess() {
                    Timber.tag(TAG).i("setRTKEnable success")
                    callback?.invoke(true)
                }

                override fun onFailure(p0: IDJIError) {
                    Timber.tag(TAG).e("setRTKEnable error: $p0")
                    callback?.invoke(false)
                }
            }
        ) ?: callback?.invoke(false)
    }

    override fun isRTKConnected(): Boolean = _isRTKConnected
    override fun isRTKConnectedFlow(): Flow<Boolean> = _isRTKConnectedFlow.asStateFlow()

    override fun setNTRIPConfig(ntripConfig: AutoflyNTRIPConfig) {
        Timber.tag(TAG).i("setNTRIPConfig $ntripConfig")

        // Stores the converted configuration's string form in DJI shared preferences under the
        // companion key before handing the same configuration to the custom RTK manager.
        DjiSharedPreferencesManager.putString(
            ContextUtil.getContext(),
            USER_RTK_NETWORK_SERVICE_SETTINGS,
            ntripConfig.toNTRIPConfigV5().toString()
        )

        rtkManager?.customRTKManager
            ?.setCustomNetworkRTKSettings(ntripConfig.toNTRIPConfigV5())
    }

    override fun connectNTRIP(config: AutoflyNTRIPConfig, callback: (Boolean) -> Unit) {
        // The service is stopped first, and the new settings are applied only after that succeeds,
        // so a running session is never reconfigured in place. The callback reports true only when
        // the restart with WGS84 succeeds. A failure to stop or to start reports false.
        ntripManager?.stopNetworkRTKService(object: CommonCallbacks.CompletionCallback {
            override fun onSuccess() {
                rtkManager?.customRTKManager
                    ?.setCustomNetworkRTKSettings(config.toNTRIPConfigV5())

                ntripManager?.startNetworkRTKService(
                    CoordinateSystem.WGS84,
                    object : CommonCallbacks.CompletionCallback {
                    override fun onSuccess() {
                        Timber.tag(TAG).i("connectNTRIP startNetworkRTKService success")
                        callback(true)
                    }

                    override fun onFailure(p0: IDJIError) {
                        Timber.tag(TAG).e("connectNTRIP startNetworkRTKService error: $p0")
                        callback(false)
                    }
                })
            }

            override fun onFailure(p0: IDJIError) {
                Timber.tag(TAG).e("connectNTRIP stopNetworkRTKService error: $p0")
                callback(false)
            }
        })
    }

    private fun connectRTKConstantly() {
    }

    private fun setNtripSource(callback: ((Boolean) -> Unit)) {
        // Selects the custom network service as the reference station source. Unlike the enable
        // calls, a missing RTKCenter here leaves the callback uninvoked.
        rtkManager?.setRTKReferenceStationSource(
            RTKReferenceStationSource.CUSTOM_NETWORK_SERVICE,
            object : CommonCallbacks.CompletionCallback {
                override fun onSuccess() {
                    Timber.tag(TAG).i("setNtripSource success")
                    callback.invoke(true)
                }

                override fun onFailure(p0: IDJIError) {
                    callback.invoke(false)
                    Timber.tag(TAG).e("setNtripSource error: $p0")
                }
            }
        )
    }
    //endregion

    //region Private
    private val canStartRtkNetworkService: Boolean get() =
        djiManager.isProductInit() && NetworkUtils.isNetworkAvailable() && !isChannelB && isRTKAvailable()
    //endregion

    //region KeysManager
    private val isChannelB: Boolean get() = djiKeyManager.get(RemoteControllerKey.KeyRcMachineMode) == RCMode.CHANNEL_B
    //endregion

    companion object {
        private const val TAG = "RTKManagerV5"

        private const val CONNECTION_INTERVAL = 10000L

        // V5
        private const val USER_RTK_NETWORK_SERVICE_SETTINGS = "user_rtk_network_service_settings"
    }
}
