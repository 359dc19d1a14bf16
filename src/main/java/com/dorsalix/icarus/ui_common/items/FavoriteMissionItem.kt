/*
 * Shows a favorite mission as a FastAdapter row. The label holds its name, and a route details
 * view holds its waypoint count and distance, with no estimated time and with smaller icons and
 * text.
 */
package com.dorsalix.icarus.ui_common.items

import android.view.LayoutInflater
import android.view.ViewGroup
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.core_models.local.mission.MissionUIWrapper
import com.dorsalix.icarus.ui_common.R
import com.dorsalix.icarus.ui_common.databinding.ItemFavoriteSiMissionBinding

class FavoriteMissionItem(val model: MissionUIWrapper) :
    AbstractBindingItem<ItemFavoriteSiMissionBinding>() {
    override val type: Int = R.id.item_favorite_mission

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        ItemFavoriteSiMissionBinding.inflate(inflater, parent, false)

    override fun bindView(binding: ItemFavoriteSiMissionBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)
        binding.label.text = model.name
        with(binding.routeDetails) {
            setWaypointCount(model.routeSize)
            setDistance(model.distance)
            setEstimatedTime(null)
            // Icon and text sizes are passed as resource ids, and the route view resolves them
            // itself.
            setIconSize(R.dimen.favorite_mission_icon_size)
            setTextSize(R.dimen.font_xsmall)
        }
    }
}
