package com.dorsalix.icarus.core_sdk_architecture.flight_record

import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLogSummary
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Exception handler for [LogByFlightInfoLauncher]
 *
 * Clears the result when fetching the flight logs fails.
 *
 */
internal class LogByFlightInfoExceptionHandler(
    private val result: Ref.ObjectRef<List<AutoflyFlightLogSummary>?>,
    attempt: Int,
) :
    CoroutineExceptionHandler by CoroutineExceptionHandler({ _, _ -> result.element = null })
