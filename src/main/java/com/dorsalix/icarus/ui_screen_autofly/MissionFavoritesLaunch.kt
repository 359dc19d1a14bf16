/*
 * Feeds each emitted list of favourite missions to the start-confirmation card while the owner is
 * at least in the given state. The card is updated only while the owner stays in that state.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.mission.MissionUIWrapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

private fun BaseAutoflyFragment<*>.launchMissionFavorites(owner: LifecycleOwner, state: Lifecycle.State, flow: Flow<List<MissionUIWrapper>>) {
    owner.lifecycleScope.launch {
        owner.repeatOnLifecycle(state) {
            flow.catch { error -> // errors end the collection silently
            }.collect { favorites ->
                missionConfirmStartCard?.setFavoriteMissions(favorites)
            }
        }
    }
}
