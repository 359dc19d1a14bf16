package com.dorsalix.icarus.ui_drawer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.dynamic_geofence.AutoflyDynamicGeofenceState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class InitObserversLaunchDynamicGeofence(
    private val owner: LifecycleOwner,
    private val minActiveState: Lifecycle.State,
    private val flow: Flow<AutoflyDynamicGeofenceState>,
    private val view: AutoflyDrawerSliderView,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The lifecycle alone starts and stops collection; the scope argument is not used.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Collects only while the owner is at least in minActiveState; errors end the collection silently.
        owner.repeatOnLifecycle(minActiveState) {
            // catch sits before collect, so it only handles upstream flow errors; an exception
            // thrown by switchDrawerContent is not caught here.
            flow.catch { }.collect {
                // Refresh the drawer when the geofence state changes while section 43 is shown.
                if (view.viewModel.currentSection == DrawerIds.DRAWER_SECTION_DYNAMIC_GEOFENCE) {
                    view.switchDrawerContent()
                }
            }
        }
    }
}
