/*
 * Runs one collection of the lens control flow. catch routes upstream failures to
 * LensControlErrorHandler. Each state that gets through goes to LensControlVisibilityCollector,
 * which updates the fragment's view model.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import com.dorsalix.icarus.core_models.local.LensControlState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal class LensControlCollectBlock(
    private val flow: Flow<LensControlState>,
    private val fragment: AutoflyFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val handleError = LensControlErrorHandler()
        val catchBlock = flow.catch { e: Throwable -> handleError(this, e) }
        val visibilityCollector = LensControlVisibilityCollector(scope, fragment)
        catchBlock.collect(visibilityCollector)
    }
}
