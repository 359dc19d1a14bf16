/*
 * Wraps any suspend block so that a thrown error is logged under the panel tag and swallowed.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import timber.log.Timber

object LaunchActionBlock {
    operator fun invoke(block: suspend () -> Unit): suspend () -> Unit = suspend {
        try {
            block()
        } catch (t: Throwable) {
            Timber.tag(TopRightPanelReducer.TAG).e(t, "top-right action failed")
        }
    }
}
