/*
 * Declares go-home control as callback-style operations that subclasses implement, plus suspend
 * wrappers that wait for the callback's Boolean. A landing-confirmation flag, settable only by
 * subclasses, mirrors each change into a shared flow. Subclasses start and stop the listeners.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

abstract class AutoflyGoHomeManager : BaseManager() {

    protected val TAG: String get() = "AutoflyGoHomeManager"

    abstract fun setHomeLocationCurrentRCLocation(
        location: AutoflyLocationCoordinate2D,
        callback: ((Boolean) -> Unit)? = null
    )

    abstract fun setHomeLocationCurrentAircraftLocation(callback: ((Boolean) -> Unit)? = null)

    abstract fun cancelGoHome(callback: ((Boolean) -> Unit)? = null)

    suspend fun cancelGoHome(): Boolean = suspendCancellableCoroutine { cont ->
        cancelGoHome {
            // Resuming only while active means a callback arriving after cancellation, or a second
            // callback, is ignored instead of resuming twice.
            if (cont.isActive) cont.resume(it)
        }
    }

    abstract fun goHome(callback: ((Boolean) -> Unit)? = null)

    suspend fun goHome(): Boolean = suspendCancellableCoroutine { cont ->
        goHome {
            if (cont.isActive) cont.resume(it)
        }
    }

    /**
     * tryEmit never suspends. Late subscribers get no earlier values, and a value is dropped if a
     * slow collector has filled the single buffer slot.
     */
    private val _landingConfirmationNeedFlow = MutableSharedFlow<Boolean>(replay = 0, extraBufferCapacity = 1)
    val landingConfirmationNeedFLow: SharedFlow<Boolean> = _landingConfirmationNeedFlow.asSharedFlow()
    var landingConfirmNeed: Boolean = false
        protected set(value) {
            field = value
            _landingConfirmationNeedFlow.tryEmit(value)
        }

    abstract fun initListeners()
    abstract fun stopListeners()
}
