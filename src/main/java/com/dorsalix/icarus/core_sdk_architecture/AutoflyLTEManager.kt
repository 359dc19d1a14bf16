/*
 * The LTE connection state setter pushes each value into a state flow, and user-entered codes are
 * kept as plain strings. Subclasses implement the code request, connection and info calls. A lazy
 * lifecycle observer maps lifecycle events onto subclass hooks.
 */
package com.dorsalix.icarus.core_sdk_architecture

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_models.local.DroneRcConnectionType
import com.dorsalix.icarus.core_models.local.LTEConnectionState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

abstract class AutoflyLTEManager : BaseManager() {

    var state = LTEConnectionState()
        set(value) {
            field = value
            _stateFlow.update { value }
        }
    /**
     * state's own initializer bypasses its setter, so this flow can be built afterwards from that
     * initial value.
     */
    protected val _stateFlow: MutableStateFlow<LTEConnectionState> = MutableStateFlow(state)
    val stateFlow: StateFlow<LTEConnectionState> = _stateFlow.asStateFlow()

    var userInputAreaCode = ""
    var userInputPhoneNumber = ""
    var userInputVerificationCode = ""

    abstract fun getVerificationCode(areaCode: String, phoneNumber: String)
    abstract fun setConnectionType(type: DroneRcConnectionType)
    abstract fun updateLteInfo()
    abstract fun connect(areaCode: String, phoneNumber: String, verificationCode: String)

    protected abstract fun onCreate()
    protected abstract fun onDestroy()

    val lifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                // ON_START and ON_STOP drive these hooks, so they can run many times as the owner
                // starts and stops.
                Lifecycle.Event.ON_START -> onCreate()
                Lifecycle.Event.ON_STOP -> onDestroy()
                else -> {}
            }
        }
    }
}
