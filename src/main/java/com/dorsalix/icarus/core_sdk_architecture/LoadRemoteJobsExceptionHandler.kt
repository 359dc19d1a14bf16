/*
 * Ignores uncaught exceptions from the assigned-jobs fetch without reporting them.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.CoroutineExceptionHandler

internal val LoadRemoteJobsExceptionHandler =
    CoroutineExceptionHandler { _, _ ->
        // Silent.
    }
