package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.BaseManager
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * A control that provides a single hub of control for all take off and land operations.
 *
 * ~~~ Register Callback ~~~
 * Many methods within this class allow you to pass in a callback. Each callback-based method has a matching suspend function for use within Kotlin coroutines.
 *
 */
abstract class AutoflyTakeOffManager : BaseManager() {
    /**
     * Determines if the aircraft is currently landing.
     *
     * @param callback returns true if the aircraft is currently landing. Otherwise, false is returned.
     */
    abstract fun isLanding(callback: ((Boolean)->Unit))

    /**
     * A special transition motion that takes off from the ground into autofly.
     *
     * @param callback returns true if initiating take off was successful.
     */
    abstract fun takeOff(callback: ((Boolean)->Unit)?=null)

    /**
     * A special transition motion that enters into a land sequence.
     *
     * Use [isLanding] to determine when the aircraft is actively in landing mode.
     *
     * @param callback returns true if the land transition was successful.
     */
    abstract fun land(callback: ((Boolean)->Unit)?=null)

    /**
     * Confirms the land activity.
     *
     * @param callback returns true if initiating a confirmation was successful.
     */
    abstract fun confirmLanding(callback: ((Boolean)->Unit)?=null)

    /**
     * Cancels a landing sequence based on the current active flight mode.
     *
     * @param callback returns true if initiating a cancellation was successful.
     */
    abstract fun cancelLanding(callback: ((Boolean)->Unit)?=null)

    /**
     * Enables or disables landing protection.
     *
     * @param enable Set to true to enable landing protection, false to disable it.
     * @param callback returns true if the setting was successfully set.
     */
    abstract fun enableLandingProtection(enable: Boolean, callback: ((Boolean)->Unit)?=null)

    /**
     * Determines if the aircraft is currently landing.
     *
     * Implements the [isLanding] callback action for use within Kotlin coroutines.
     *
     * ~~~ Object Description ~~~
     * @see [isLanding]
     *
     * @return true if the aircraft is currently landing. Otherwise false.
     */
    suspend fun isLanding():Boolean = suspendCancellableCoroutine { cont ->
        isLanding { response ->
            if (cont.isActive) {
                // The isActive check makes a second or late callback a no-op. Once the
                // continuation has been resumed or cancelled it is no longer active, and resuming
                // an already resumed continuation throws IllegalStateException. No cancellation
                // handler is registered, so cancelling the caller does not stop the underlying
                // request. If the callback never fires, the caller stays suspended until
                // cancelled.
                cont.resume(response)
            }
        }
    }

    /**
     * Takes off from the ground into autofly.
     *
     * Implements the [takeOff] callback action for use within Kotlin coroutines.
     *
     * ~~~ Object Description ~~~
     * @see [takeOff]
     *
     * @return true if initiating take off was successful. Otherwise false.
     */
    suspend fun takeOff():Boolean = suspendCancellableCoroutine { cont ->
        takeOff { response ->
            if (cont.isActive) {
                // Same guard as in isLanding. Cancelling here does not abort a take off that has
                // already started. A bare takeOff() call resolves to this suspend overload,
                // because Kotlin prefers the candidate that needs no default argument.
                cont.resume(response)
            }
        }
    }

    /**
     * Enters into a land sequence.
     *
     * Implements the [land] callback action for use within Kotlin coroutines.
     *
     * ~~~ Object Description ~~~
     * @see [land]
     *
     * @return true if the land transition was successful. Otherwise false.
     */
    suspend fun land():Boolean = suspendCancellableCoroutine { cont ->
        land { response ->
            if (cont.isActive) {
                // Same guard as in isLanding. A cancelled caller gets no result, but the land
                // request may still have been sent.
                cont.resume(response)
            }
        }
    }

    /**
     * Confirms the land activity.
     *
     * Implements the [confirmLanding] callback action for use within Kotlin coroutines.
     *
     * ~~~ Object Description ~~~
     * @see [confirmLanding]
     *
     * @return true if the aircraft was successfully confirmed for landing. Otherwise false.
     */
    suspend fun confirmLanding():Boolean = suspendCancellableCoroutine { cont ->
        confirmLanding { response ->
            if (cont.isActive) {
                // Same guard as in isLanding, so a repeated confirmation callback is ignored.
                cont.resume(response)
            }
        }
    }

    /**
     * Cancels a landing sequence based on the current active flight mode.
     *
     * ~~~ Object Description ~~~
     * @see [cancelLanding]
     *
     * @return true if the land was successfully cancelled. Otherwise false.
     */
    suspend fun cancelLanding():Boolean = suspendCancellableCoroutine { cont ->
        cancelLanding{ response ->
            if (cont.isActive) {
                // Same guard as in isLanding, so only the first cancellation result is delivered.
                cont.resume(response)
            }
        }
    }

    /**
     * Enables or disables landing protection.
     *
     * ~~~ Object Description ~~~
     * @see [enableLandingProtection]
     *
     * @return true if the enable value was successfully set. Otherwise false.
     */
    suspend fun enableLandingProtection(enable: Boolean):Boolean = suspendCancellableCoroutine { cont ->
        enableLandingProtection(enable){ response ->
            if (cont.isActive) {
                // Same guard as in isLanding. The setting may still change after the caller is
                // cancelled.
                cont.resume(response)
            }
        }
    }
}
