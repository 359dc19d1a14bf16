package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_sdk_architecture.flight_path.FlightPathEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import com.dorsalix.icarus.core_models.local.MissionStatus

class BaseAutoflyFragment {
    /**
     * Kept outside the collectors so it survives restarts on each STARTED, and a re-emitted
     * started status does not return to the video feed a second time.
     */
    private var autoCloseOnMissionStartHandled = false

    private fun initMissionObservers(
        missionStatusFlow: Flow<MissionStatus>,
        flightPathEventFlow: SharedFlow<FlightPathEvent>,
    ) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts from scratch on the next start.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                missionStatusFlow
                    .catch {  }
                    .collect {
                        updateMissionViews()
                        if (baseUIViewModel.uiState.screenUIState.reduceMissionViewWidthWhenExecuting) {
                            resizeMissionView(it.canBeMinimised)
                        }
                    }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                missionStatusFlow
                    .catch {  }
                    .collect { status ->
                        // Return to the video feed only once per mission start
                        if (!status.isStarted) {
                            // A status that is not started re-arms the flag, so the next mission
                            // start triggers the return again.
                            autoCloseOnMissionStartHandled = false
                        } else if (!autoCloseOnMissionStartHandled) {
                            // Set before the call so repeated started emissions are ignored.
                            autoCloseOnMissionStartHandled = true
                            returnToVideoFeedOnStart()
                        }
                    }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                flightPathEventFlow
                    .catch {  }
                    .collect {
                        // A click with no points never opens the edit dialog.
                        if (it is FlightPathEvent.MapItemsClicked
                            && it.points.isNotEmpty()
                        ) {
                            showMapMissionItemEditDialogRequest.postValue(true)
                        }
                    }
            }
        }
    }
}
