/*
 * Runs a suspending action and logs any Throwable under the reducer's tag instead of rethrowing
 * it.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import timber.log.Timber

internal suspend fun VideoReducer.launchAction(block: suspend () -> Unit) {
    try {
        block()
    } catch (t: Throwable) {
        Timber.tag(VideoReducer.TAG).e(t, "video interaction action failed")
    }
}
