/*
 * Turns the callback-based obstacle-avoidance getters and setters of the perception and radar
 * managers into suspend functions, and maps an obstacle distance to a warning level with its beep
 * sound and repeat interval. Each wrapper suspends until the SDK callback fires and turns any
 * failure into false or null, dropping the error. levelBaseOnDistance takes a distance plus the
 * warning and braking distances, which callers can read with warningDistance and brakingDistance.
 * The resulting level picks the sound through audioResBaseOnLevel and the pause through
 * audioIntervalBaseOnLevel.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.extensions

import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleLevel
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleLevel.LEVEL_1
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleLevel.LEVEL_2
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleLevel.LEVEL_3
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleLevel.LEVEL_4
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleLevel.LEVEL_5
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleLevel.NONE
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.aircraft.perception.data.ObstacleAvoidanceType
import dji.v5.manager.aircraft.perception.data.PerceptionDirection
import dji.v5.manager.interfaces.IPerceptionManager
import dji.v5.manager.interfaces.IRadarManager
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun IPerceptionManager.isObstacleAvoidanceEnable(direction: PerceptionDirection): Boolean {
    // The isActive checks in the callbacks skip resuming once the coroutine has been cancelled or
    // already resumed.
    return suspendCancellableCoroutine { cont ->
        getObstacleAvoidanceEnabled(direction, object : CommonCallbacks.CompletionCallbackWithParam<Boolean> {
            override fun onSuccess(t: Boolean) {
                if (cont.isActive) cont.resume(t)
            }

            override fun onFailure(error: IDJIError) {
                // A failed read is reported as false, so callers cannot tell it apart from
                // avoidance being off; the other getters here use null for failure instead.
                if (cont.isActive) cont.resume(false)
            }
        })
    }
}

suspend fun IPerceptionManager.warningDistance(direction: PerceptionDirection): Double? {
    return suspendCancellableCoroutine { cont ->
        getObstacleAvoidanceWarningDistance(direction, object : CommonCallbacks.CompletionCallbackWithParam<Double> {
            override fun onSuccess(t: Double) {
                if (cont.isActive) cont.resume(t)
            }

            override fun onFailure(error: IDJIError) {
                // Null means the distance could not be read; the SDK error is dropped.
                if (cont.isActive) cont.resume(null)
            }
        })
    }
}

suspend fun IPerceptionManager.brakingDistance(direction: PerceptionDirection): Double? {
    return suspendCancellableCoroutine { cont ->
        getObstacleAvoidanceBrakingDistance(direction, object : CommonCallbacks.CompletionCallbackWithParam<Double> {
            override fun onSuccess(t: Double) {
                if (cont.isActive) cont.resume(t)
            }

            override fun onFailure(error: IDJIError) {
                if (cont.isActive) cont.resume(null)
            }
        })
    }
}

/**
 * True only when the SDK reports success; any error becomes false.
 */
suspend fun IPerceptionManager.setAvoidanceEnable(isEnable: Boolean, direction: PerceptionDirection): Boolean {
    return suspendCancellableCoroutine { cont ->
        setObstacleAvoidanceEnabled(isEnable, direction, object : CommonCallbacks.CompletionCallback {
            override fun onSuccess() {
                if (cont.isActive) cont.resume(true)
            }

            override fun onFailure(error: IDJIError) {
                if (cont.isActive) cont.resume(false)
            }
        })
    }
}

/**
 * Same contract as the perception version, but the setting goes through the radar manager.
 */
suspend fun IRadarManager.setAvoidanceEnable(isEnable: Boolean, direction: PerceptionDirection): Boolean {
    return suspendCancellableCoroutine { cont ->
        setObstacleAvoidanceEnabled(isEnable, direction, object : CommonCallbacks.CompletionCallback {
            override fun onSuccess() {
                if (cont.isActive) cont.resume(true)
            }

            override fun onFailure(error: IDJIError) {
                if (cont.isActive) cont.resume(false)
            }
        })
    }
}

suspend fun IPerceptionManager.getAvoidanceType(): ObstacleAvoidanceType? {
    return suspendCancellableCoroutine { cont ->
        getObstacleAvoidanceType(object : CommonCallbacks.CompletionCallbackWithParam<ObstacleAvoidanceType> {
            override fun onSuccess(t: ObstacleAvoidanceType) {
                if (cont.isActive) cont.resume(t)
            }

            override fun onFailure(error: IDJIError) {
                if (cont.isActive) cont.resume(null)
            }
        })
    }
}

/**
 * Null on failure, giving three outcomes: on, off or unknown.
 */
suspend fun IPerceptionManager.isVisionPositioningEnable(): Boolean? {
    return suspendCancellableCoroutine { cont ->
        getVisionPositioningEnabled(object : CommonCallbacks.CompletionCallbackWithParam<Boolean> {
            override fun onSuccess(t: Boolean) {
                if (cont.isActive) cont.resume(t)
            }

            override fun onFailure(error: IDJIError) {
                if (cont.isActive) cont.resume(null)
            }
        })
    }
}

suspend fun IPerceptionManager.isPrecisionLandingEnable(): Boolean? {
    return suspendCancellableCoroutine { cont ->
        getPrecisionLandingEnabled(object : CommonCallbacks.CompletionCallbackWithParam<Boolean> {
            override fun onSuccess(t: Boolean) {
                if (cont.isActive) cont.resume(t)
            }

            override fun onFailure(error: IDJIError) {
                if (cont.isActive) cont.resume(null)
            }
        })
    }
}

/**
 * The inner call passes two arguments, so it resolves to the manager's member with a callback
 * rather than to this one-argument extension, and does not recurse.
 */
suspend fun IPerceptionManager.setObstacleAvoidanceType(type: ObstacleAvoidanceType): Boolean {
    return suspendCancellableCoroutine { cont ->
        setObstacleAvoidanceType(type, object : CommonCallbacks.CompletionCallback {
            override fun onSuccess() {
                if (cont.isActive) cont.resume(true)
            }

            override fun onFailure(error: IDJIError) {
                if (cont.isActive) cont.resume(false)
            }
        })
    }
}

/**
 * NONE returns null, meaning no beep; levels 2–3 and 4–5 share a sound, and
 * audioIntervalBaseOnLevel tells them apart.
 */
fun AutoflyObstacleLevel.audioResBaseOnLevel(): Int? {
    return when (this) {
        NONE -> null
        LEVEL_1 -> R.raw.radar_beep_1000

        LEVEL_2 -> R.raw.radar_beep_500
        LEVEL_3 -> R.raw.radar_beep_500

        LEVEL_4 -> R.raw.radar_beep_250
        LEVEL_5 -> R.raw.radar_beep_250
    }
}

/**
 * The gap shrinks as the level rises; NONE shares LEVEL_1's value even though audioResBaseOnLevel
 * gives it no sound.
 */
fun AutoflyObstacleLevel.audioIntervalBaseOnLevel(): Long {
    return when (this) {
        NONE, LEVEL_1 -> 1000L

        LEVEL_2 -> 800L
        LEVEL_3 -> 500L

        LEVEL_4 -> 400L
        LEVEL_5 -> 300L
    }
}

// Splits the range between braking and warning distance into bands, one per level, closest band being the most severe.
fun levelBaseOnDistance(distance: Float, warnDistance: Float, brakeDistance: Float): AutoflyObstacleLevel {
    when {
        // Anything closer than the braking distance is the top level, even when the braking
        // distance exceeds the warning distance.
        distance < brakeDistance -> {
            return LEVEL_5
        }

        distance in brakeDistance..warnDistance -> {
            // The when blocks in this file cover NONE and LEVEL_1 to LEVEL_5 with no else, so
            // typeCount is 6 and distanceRangeCount is a sixth of the range.
            val typeCount = AutoflyObstacleLevel.entries.size

            val distanceRange = warnDistance - brakeDistance

            val distanceRangeCount = (distanceRange / typeCount)

            when {
                // Each threshold adds one less than the band width per step. Example: brake 2 and
                // warn 14 give width 2 and thresholds 3, 4, 5, 6, 7; distance 4.5 returns LEVEL_3.
                distance <= (brakeDistance + (1 * (distanceRangeCount - 1))) -> {
                    return LEVEL_5
                }

                distance <= (brakeDistance + (2 * (distanceRangeCount - 1))) -> {
                    return LEVEL_4
                }

                distance <= (brakeDistance + (3 * (distanceRangeCount - 1))) -> {
                    return LEVEL_3
                }

                distance <= (brakeDistance + (4 * (distanceRangeCount - 1))) -> {
                    return LEVEL_2
                }

                distance <= (brakeDistance + (5 * (distanceRangeCount - 1))) -> {
                    return LEVEL_1
                }

                else -> {
                    return LEVEL_1
                }
            }
        }

        else -> {
            // Reached when the distance is beyond the warning distance, or when warn is below
            // brake and the distance is not under brake.
            return NONE
        }
    }
}
