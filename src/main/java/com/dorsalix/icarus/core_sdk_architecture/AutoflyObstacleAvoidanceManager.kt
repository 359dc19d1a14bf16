/*
 * Describes obstacle avoidance as current perception and obstacle state, each paired with a Flow
 * of updates, plus per-direction commands for brake distance, warn distance and perception
 * toggling. The three per-direction commands report success through an optional callback. The
 * concrete suspend helpers wrap those callbacks in suspendCancellableCoroutine, so coroutine
 * callers get the Boolean result directly.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleAvoidanceType
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleState
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyPerceptionDirection
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyPerceptionInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** Obstacle-avoidance contract for perception monitoring and brake-distance control. */
abstract class AutoflyObstacleAvoidanceManager : BaseManager() {
    abstract val perceptionState: AutoflyPerceptionInfo
    abstract val perceptionStateFlow: Flow<AutoflyPerceptionInfo>
    abstract val state: AutoflyObstacleState
    abstract val stateFlow: Flow<AutoflyObstacleState>

    abstract fun changeBrakeDistance(direction: AutoflyPerceptionDirection, brakeDistance: Float, callback: ((Boolean) -> Unit)? = null)
    abstract fun changePerceptionEnabled(
        direction: AutoflyPerceptionDirection,
        isEnabled: Boolean,
        callback: ((Boolean) -> Unit)? = null
    )

    abstract fun changeWarnDistance(direction: AutoflyPerceptionDirection, warnDistance: Float, callback: ((Boolean) -> Unit)? = null)
    abstract fun setObstacleAvoidanceType(type: AutoflyObstacleAvoidanceType)

    /**
     * This resumes as soon as the abstract call returns, because that call has no completion
     * callback to wait on.
     */
    suspend fun setObstacleAvoidanceTypeSuspend(
        type: AutoflyObstacleAvoidanceType,
    ) = suspendCancellableCoroutine<Unit> { continuation ->
        setObstacleAvoidanceType(type = type)
        // The isActive check skips resuming when the caller was already cancelled.
        if (continuation.isActive) continuation.resume(Unit)
    }

    /**
     * This suspends until the callback fires, and stays suspended until cancelled if it never
     * does. No cancellation handler is registered, so cancelling does not withdraw the request.
     * The isActive guard also ignores a second callback invocation, which would otherwise resume
     * twice.
     */
    suspend fun changeBrakeDistancesSuspend(
        direction: AutoflyPerceptionDirection,
        brakeDistance: Float,
    ) = suspendCancellableCoroutine<Boolean> { continuation ->
        changeBrakeDistance(direction, brakeDistance) { success ->
            if (continuation.isActive) continuation.resume(success)
        }
    }

    suspend fun changeWarnDistanceSuspend(
        direction: AutoflyPerceptionDirection,
        warnDistance: Float,
    ) = suspendCancellableCoroutine<Boolean> { continuation ->
        changeWarnDistance(direction, warnDistance) { success ->
            if (continuation.isActive) continuation.resume(success)
        }
    }

    suspend fun changePerceptionEnabledSuspend(
        direction: AutoflyPerceptionDirection,
        isEnabled: Boolean,
    ) = suspendCancellableCoroutine<Boolean> { continuation ->
        changePerceptionEnabled(direction, isEnabled) { success ->
            if (continuation.isActive) continuation.resume(success)
        }
    }
}
