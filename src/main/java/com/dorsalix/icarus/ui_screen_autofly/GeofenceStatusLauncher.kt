/*
 * Feeds geofencing state into the fragment's mission start card and geofence popup. It collects a
 * flow of pairs only while the owner is at least minActiveState. The pair's status becomes a start
 * condition that drives the start button and its warning, and both halves go to the popup.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_common.extensions.toStartTaskCondition
import com.dorsalix.icarus.core_models.local.dynamic_geofence.AutoflyDynamicGeofenceState
import com.dorsalix.icarus.core_models.local.geo.GeofenceStartCondition
import com.dorsalix.icarus.core_models.local.geo.GeofencingStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class GeofenceStatusLauncher<T>(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<T>,
    private val fragment: BaseAutoflyFragment<*>,
) {
    suspend operator fun invoke() {
        owner.repeatOnLifecycle(minActiveState) {
            flow
                .catch { }
                .collect {
                    // The first half must be a GeofencingStatus and the second an
                    // AutoflyDynamicGeofenceState.
                    val status: GeofencingStatus = (it as Pair<*, *>).first as GeofencingStatus
                    val startCondition = status.toStartTaskCondition()
                    val dynamicDFGeofenceState = it.second as AutoflyDynamicGeofenceState

                    // The button shows only for ALLOWED while isMissionStarting is false, so
                    // ALLOWED during a starting mission still hides it.
                    fragment.missionConfirmStartCard?.setStartButtonVisibility(startCondition == GeofenceStartCondition.ALLOWED && !fragment.missionUIManager.uiState.isMissionStarting)
                    fragment.missionConfirmStartCard?.setGeofenceStartWarning(startCondition)
                    fragment.updateGeofencePopupStatus(status, dynamicDFGeofenceState)
                }
        }
    }
}
