/*
 * Renders one saved mission as a FastAdapter list row built from its inflated view binding. The
 * row shows the name, date, waypoint count, distance, duration, a favourite marker and a
 * thumbnail. The mutable selection flag decides both the row background and the trailing icon, so
 * the item must be rebound after the flag changes. Thumbnail loading in bindView is paired with
 * clearing in unbindView.
 */
package com.dorsalix.icarus.ui_missions.views.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.core_common.addRipple
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.mission.MissionUIWrapper
import com.dorsalix.icarus.ui_common.extensions.clearMissionThumbnail
import com.dorsalix.icarus.ui_common.extensions.loadMissionThumbnail
import com.dorsalix.icarus.ui_missions.R
import com.dorsalix.icarus.ui_missions.databinding.ItemMissionBinding

class MissionItem(val model: MissionUIWrapper, var isMissionSelected: Boolean) :
    AbstractBindingItem<ItemMissionBinding>() {

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        ItemMissionBinding.inflate(inflater, parent, false)

    override val type: Int
        get() = R.id.item_mission_item

    override fun bindView(binding: ItemMissionBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)
        binding.apply {
            // highlighted mission
            if (isMissionSelected) {
                missionContainer.setBackgroundColor(ContextCompat.getColor(root.context, R.color.drawer_background_selected))
            } else {
                missionContainer.addRipple()
            }
            name.text = model.name
            date.text = model.updatedDate
            waypoints.text = model.routeSize
            distance.text = model.distance
            time.text = model.duration
            rightIcon.visibleElseGone(isMissionSelected)
            favoriteIcon.visibleElseGone(model.isFavorite)
            thumbnail.loadMissionThumbnail(model.thumbnailUrl)
        }
    }

    /**
     * Clears the thumbnail loaded in bindView, so a recycled row does not carry this mission's
     * image into its next binding.
     */
    override fun unbindView(binding: ItemMissionBinding) {
        super.unbindView(binding)
        binding.thumbnail.clearMissionThumbnail()
    }
}
