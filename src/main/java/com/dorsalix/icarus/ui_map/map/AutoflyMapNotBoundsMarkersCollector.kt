package com.dorsalix.icarus.ui_map.map

import androidx.constraintlayout.widget.ConstraintSet
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.ui_map.models.MapNotBoundsMarkers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class AutoflyMapNotBoundsMarkersCollector(private val scope: CoroutineScope, map: AutoflyMap) : FlowCollector<MapNotBoundsMarkers> {
    private val map = map

    override suspend fun emit(markers:MapNotBoundsMarkers) {
markers.run {
                map.binding.homeEdgePuck.visibleElseGone(this.home != null)
                map.binding.droneEdgePuck.visibleElseGone(this.drone != null)
                // Pucks for both markers are hidden when both are null, so the constraints are
                // rebuilt only when at least one puck shows.
                if (this.home != null || this.drone != null) {
                    // Places the edge pucks for markers that lie outside the visible map
                    val newSet = ConstraintSet().apply {
                        // Cloning first keeps every other constraint in the container, since
                        // applyTo replaces the container's constraints with this set.
                        this.clone(map.binding.container)
                        // A null marker falls back to margin 0 and rotation 0, but its puck is
                        // already gone.
                        setMargin(map.binding.homeEdgePuck.id, ConstraintSet.START, this@run.home?.x ?: 0)
                        setMargin(map.binding.homeEdgePuck.id, ConstraintSet.TOP, this@run.home?.y ?: 0)
                        setRotation(map.binding.homeEdgePuck.id, this@run.home?.bearing?.toFloat() ?: 0F)
                        setMargin(map.binding.droneEdgePuck.id, ConstraintSet.START, this@run.drone?.x ?: 0)
                        setMargin(map.binding.droneEdgePuck.id, ConstraintSet.TOP, this@run.drone?.y ?: 0)
                        setRotation(map.binding.droneEdgePuck.id, this@run.drone?.bearing?.toFloat() ?: 0F)
                    }
                    newSet.applyTo(map.binding.container)
                }
            }
    }
}
