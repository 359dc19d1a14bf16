package com.dorsalix.icarus.core_common

/**
 * Default error handler that ignores any exception.
 */
internal val SafeLaunchIgnoredError: (Throwable) -> Unit = {}
