package com.dorsalix.icarus.core_sdk_architecture.flight_record

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Exception handler for the records fetching coroutine.
 *
 * Clears the result when fetching the records fails.
 *
 */
internal class RecordsByFlightInfoExceptionHandler(
    private val result: Ref.ObjectRef<Any?>,
    attempt: Int,
) :
    CoroutineExceptionHandler by CoroutineExceptionHandler({ _, _ -> result.element = null })
