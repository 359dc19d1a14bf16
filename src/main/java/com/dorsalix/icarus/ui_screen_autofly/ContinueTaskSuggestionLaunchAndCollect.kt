/*
 * Shows the fragment's continue-task popup for suggestions from the flow, collecting only while
 * the owner is at least in minActiveState and restarting collection each time it re-enters that
 * state.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.ContinueTaskSuggestion
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class ContinueTaskSuggestionLaunchAndCollect(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<ContinueTaskSuggestion?>,
    private val fragment: BaseAutoflyFragment<*>
) {
    suspend operator fun invoke() {
        owner.repeatOnLifecycle(minActiveState) {
            flow
                .catch{}
                .collect { suggestion ->
                    if(suggestion != null) {
                        // Null suggestions and those with needShowPopup false produce nothing.
                        if(suggestion.needShowPopup) fragment.showContinueTaskPopup(suggestion)
                    }
                }
        }
    }
}
