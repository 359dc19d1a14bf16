/*
 * Maps V5 RTK readings, given as enum name strings and flags, onto the app's RtkConnectionState
 * and RtkPositioningSolution, and works out how old the last fix is. Callers turn a solution name
 * into RtkPositioningSolution with positioningSolution and pass it to rtkConnectionState. Once a
 * reference source counts as up, converged uses that solution to choose CONNECTED or CONVERGING.
 * The object holds no mutable state.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl.rules

import com.dorsalix.icarus.core_models.local.RtkConnectionState
import com.dorsalix.icarus.core_models.local.RtkPositioningSolution

/**
 * Pure-Kotlin RTK rules for the V5 key model. No `dji.*` types.
 */
object V5RtkRules {

    /**
     * Network service state names treated as "up", after which the result depends only on the
     * solution.
     */
    private val SERVICE_RUNNING = setOf(
        "RTCM_CONNECTED", "RTCM_NORMAL", "RTCM_USER_HAS_ACTIVATE",
        "RTCM_USER_ACCOUNT_EXPIRES_SOON", "RTCM_USE_DEFAULT_MOUNT_POINT", "TRANSMITTING",
    )
    /**
     * Network service state names that map to ERROR. A name in neither set, or null, gives
     * NOT_CONNECT.
     */
    private val SERVICE_FAILED = setOf(
        "RTCM_AUTH_FAILED", "RTCM_USER_NOT_BOUNDED", "RTCM_USER_NOT_ACTIVATED",
        "SERVICE_SUSPENSION", "ACCOUNT_EXPIRED", "RTCM_ILLEGAL_UTC_TIME", "NETWORK_NOT_REACHABLE",
        "RTCM_SET_COORDINATE_FAILURE", "LOGIN_FAILURE", "ACCOUNT_ERROR",
        "INVALID_REQUEST", "SERVER_NOT_REACHABLE", "UNKNOWN",
    )

    /** Uses V5 enum `.name` strings for the reference source and the service state. */
    fun rtkConnectionState(
        isEnabled: Boolean,
        referenceSourceName: String?,
        isBaseStationConnected: Boolean,
        serviceStateName: String?,
        solution: RtkPositioningSolution,
    ): RtkConnectionState = when {
        // Checked first, so a disabled receiver is NOT_OPEN whatever the source or solution.
        !isEnabled -> RtkConnectionState.NOT_OPEN
        referenceSourceName == null || referenceSourceName == "NONE" -> RtkConnectionState.NOT_CONNECT
        // The base station path ignores serviceStateName entirely and looks only at the connected
        // flag.
        referenceSourceName == "BASE_STATION" ->
            if (isBaseStationConnected) converged(solution) else RtkConnectionState.NOT_CONNECT
        else -> when {
            // Any other source name lands here; a null serviceStateName is in neither set and
            // falls through to NOT_CONNECT.
            serviceStateName in SERVICE_RUNNING -> converged(solution)
            serviceStateName in SERVICE_FAILED -> RtkConnectionState.ERROR
            else -> RtkConnectionState.NOT_CONNECT
        }
    }

    /**
     * Only FIXED_POINT counts as CONNECTED; FLOAT, SINGLE_POINT, NONE and UNKNOWN all report
     * CONVERGING.
     */
    private fun converged(solution: RtkPositioningSolution): RtkConnectionState =
        if (solution == RtkPositioningSolution.FIXED_POINT) RtkConnectionState.CONNECTED
        else RtkConnectionState.CONVERGING

    /**
     * Unrecognised or null names become UNKNOWN, so this never throws.
     */
    fun positioningSolution(name: String?): RtkPositioningSolution = when (name) {
        "FIXED_POINT" -> RtkPositioningSolution.FIXED_POINT
        "SINGLE_POINT" -> RtkPositioningSolution.SINGLE_POINT
        "FLOAT" -> RtkPositioningSolution.FLOAT
        "NONE" -> RtkPositioningSolution.NONE
        else -> RtkPositioningSolution.UNKNOWN
    }

    /**
     * Integer division truncates, e.g. last fix 1000 ms, now 3500 ms gives 2. A last fix later
     * than now gives 0, and no fix gives null.
     */
    fun secondsSinceFix(lastFixAtMs: Long?, nowMs: Long): Long? =
        lastFixAtMs?.let { ((nowMs - it) / 1000).coerceAtLeast(0) }
}
