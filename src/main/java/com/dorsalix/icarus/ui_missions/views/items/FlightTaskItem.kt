/*
 * Renders one flight task as a FastAdapter list row, using a view holder that wraps the row's
 * generated binding. bindView copies fields from the task wrapper onto the views and decides,
 * field by field, whether each label and its icon are shown. The mutable selection flag picks
 * between a highlighted background and a ripple, and it also shows the trailing icon. A caller
 * that changes the flag must rebind the item for the row to update.
 */
package com.dorsalix.icarus.ui_missions.views.items

import android.view.View
import androidx.core.content.ContextCompat
import com.mikepenz.fastadapter.items.AbstractItem
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.core_common.addRipple
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_common.ui.visibleElseInvisible
import com.dorsalix.icarus.core_models.local.mission.FlightTaskUIWrapper
import com.dorsalix.icarus.ui_missions.R
import com.dorsalix.icarus.ui_missions.databinding.ItemFlightTaskBinding

open class FlightTaskItem(val model: FlightTaskUIWrapper, var isTaskSelected: Boolean) :
    AbstractItem<FlightTaskItem.ViewHolder>() {

    override val layoutRes = R.layout.item_flight_task

    override fun getViewHolder(v: View) = ViewHolder(v)

    override val type = R.id.item_flight_task

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.binding.apply {
            val context = root.context
            // highlighted mission
            if (isTaskSelected) {
                missionContainer.setBackgroundColor(ContextCompat.getColor(context, com.dorsalix.icarus.core_common.R.color.drawer_background_selected))
            } else {
                missionContainer.addRipple()
            }
            flightTaskName.text = model.name
            // A missing job name falls back to the shared unknown string instead of leaving the
            // label empty.
            jobNameLabel.text = model.jobName ?: context.getString(com.dorsalix.icarus.core_common.R.string.unknown)
            contextNamePrefixLabel.text = context.getString(model.contextPrefixGenericNameRes)
            contextName.text = model.contextName
            date.text = model.updatedDate
            geofenceLabel.visibleElseGone(model.geojsonPresent)
            geofenceIcon.visibleElseGone(model.geojsonPresent)
            waypoints.text = model.pointsCount
            // A null point count hides both the count and its icon, and the distance and time
            // pairs below follow the same rule.
            waypointsIcon.visibleElseGone(model.pointsCount != null)
            waypoints.visibleElseGone(model.pointsCount != null)
            distance.text = model.distanceText
            distance.visibleElseGone(model.distanceText != null)
            distanceIcon.visibleElseGone(model.distanceText != null)
            time.text = model.executionTimeText
            time.visibleElseGone(model.executionTimeText != null)
            timeIcon.visibleElseGone(model.executionTimeText != null)
            rightIcon.visibleElseGone(isTaskSelected)
            missionTypeLabel.text = model.contextTypeNameRes?.let { context.getString(it) }
            // Invisible rather than gone keeps the icon's space reserved when there is no type
            // icon, so the labels beside it keep their positions.
            missionTypeIcon.visibleElseInvisible(model.contextTypeIconRes != null)
            model.contextTypeIconRes?.let { missionTypeIcon.setImageResource(it) }
            assignedStatus.text = model.assignedVisibleStatus
            assignedStatus.textColor(model.assignedColorRes)
            // The history icon and count appear only when a history count exists, and a count of
            // zero is still shown.
            historyIcon.visibleElseGone(model.flightHistoryCount != null)
            historyLabel.visibleElseGone(model.flightHistoryCount != null)
            historyLabel.text = model.flightHistoryCount?.toString()
        }
    }

    class ViewHolder(v: View) : BindingViewHolder<ItemFlightTaskBinding>(v, ItemFlightTaskBinding::bind)
}
