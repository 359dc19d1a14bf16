/*
 * Error-check function that ignores the exception and attempt index and yields null.
 */
package com.dorsalix.icarus.core_common

internal val RetryNullErrorCheck = { _: Throwable, _: Int -> null }
