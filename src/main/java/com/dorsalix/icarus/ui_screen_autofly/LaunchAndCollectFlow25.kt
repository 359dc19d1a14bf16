/*
 * Collects a flow into an autofly fragment while the lifecycle is at least minActiveState.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

suspend fun <T> LifecycleOwner.launchAndCollectFlow25(
    minActiveState: Lifecycle.State,
    flow: Flow<T>,
    fragment : BaseAutoflyFragment<*>,
) {
    // Collection is cancelled below that state and restarted on return.
    repeatOnLifecycle(minActiveState) {
        flow.collectInRepeat<T>(fragment)
    }
}
