/*
 * Refreshes the fragment's top-right flags on every emission, ignoring the Boolean value itself.
 */
package com.dorsalix.icarus.app_dji_v5.ui

internal class TopRightFlagsCollector(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val fragment: AutoflyFragment,
) : kotlinx.coroutines.flow.FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        fragment.refreshTopRightFlags()
    }
}
