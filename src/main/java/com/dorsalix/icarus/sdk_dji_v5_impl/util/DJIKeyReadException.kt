package com.dorsalix.icarus.sdk_dji_v5_impl.util

import dji.v5.common.error.IDJIError

/**
 * Surfaced when a V5 key read produced no value or failed.
 *
 * The message is taken from [error], then from the cause's message, and otherwise falls back
 * to a generic "no response" text.
 */
class DJIKeyReadException(
    val error: IDJIError? = null,
    cause: Throwable? = null,
) : Exception(error?.toString() ?: cause?.message ?: "no response from the aircraft", cause)
