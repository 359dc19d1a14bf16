/*
 * Two-argument function value that ignores both inputs and always returns true.
 */
package com.dorsalix.icarus.core_common

internal val RetryAlwaysTrue = { _: Any?, _: Int -> true }
