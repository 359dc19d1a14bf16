package com.dorsalix.icarus.app_dji_v5.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * The block ViewsVisibilityLaunchAndCollect repeats on each lifecycle entry: collect [flow], dropping its
 * errors, and refresh the fragment's views on every emission.
 */
internal fun viewsVisibilityLaunchAndCollectBlock(
    flow: Flow<*>,
    fragment: AutoflyFragment,
): suspend CoroutineScope.() -> Unit = {
    flow.catch { }.collect(FragmentFlowCollector(this, fragment))
}
