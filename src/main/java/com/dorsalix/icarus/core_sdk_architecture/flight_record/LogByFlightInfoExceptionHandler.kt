package com.dorsalix.icarus.core_sdk_architecture.flight_record

import com.dorsalix.icarus.core_models.rest.FlightLogDTO
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Exception handler for [LogByFlightInfoLauncher]
 *
 * Clears the result when fetching the flight logs fails.
 *
 */
internal class LogByFlightInfoExceptionHandler(
    private val result: Ref.ObjectRef<List<FlightLogDTO>?>,
    attempt: Int,
) :
    CoroutineExceptionHandler by CoroutineExceptionHandler({ _, _ -> result.element = null })
