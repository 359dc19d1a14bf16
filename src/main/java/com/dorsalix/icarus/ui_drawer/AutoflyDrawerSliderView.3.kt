package com.dorsalix.icarus.ui_drawer

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.materialdrawer.model.BaseDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.setNameRes
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.dorsalix.icarus.core_models.local.StreetViewUISettings
import com.dorsalix.icarus.ui_drawer.items.CustomBackItem
import com.dorsalix.icarus.ui_drawer.items.CustomDrawerItem
import com.dorsalix.icarus.ui_drawer.items.CustomValueChangeItem
import kotlin.collections.listOfNotNull

class AutoflyDrawerSliderView : MaterialDrawerSliderView, LifecycleOwner {
    // Builds the list of street view settings items shown in the drawer, from the current
    // street view state. Items that only apply while street view is on are left out otherwise.
    private fun getStreetViewSettingsItems(): List<BaseDrawerItem<*, out RecyclerView.ViewHolder>> {
        // Any null link in this chain, such as no data source yet, leaves streetViewSettings null,
        // and every check below then treats street view as off.
        val streetViewSettings: StreetViewUISettings? =
            viewModel.dataSource?.uiStateFlow?.value?.streetViewState

        // listOfNotNull drops the null branches, so hidden items leave no gaps and the rest keep
        // the order written here. With street view off, only the back item and the enable item can
        // remain.
        return listOfNotNull(
            getBackItem(),
            CustomDrawerItem().apply {
                // The identifiers run in order from 127 here to 138 on the last item, one per
                // item. They stay the same whichever items are shown, so an item is known by its
                // identifier rather than its position.
                identifier = 0B01111111L
                leftIconRes = R.drawable.ic_streetview
                backgroundColor = R.color.autofly_black1
                leftIconColorRes = R.color.autofly_blue
                setNameRes(R.string.menu_ui_settings_street_view_enable)
                // A null flag shows off, the same as false.
                rightTextRes =
                    if (streetViewSettings?.isStreetViewOn == true) R.string.on else R.string.off
            },
            if (streetViewSettings?.isStreetViewOn == true) {
                CustomValueChangeItem().apply {
                    identifier = 0B10000000L
                    titleText = context.getString(R.string.menu_ui_settings_street_view_streets_opacity)
                    iconRes = R.drawable.ic_road
                    descriptionText = context.getString(R.string.menu_ui_settings_street_view_streets_opacity_description)
                    // A null opacity shows an empty value. Otherwise the number gets a spaced
                    // percent sign, for example 40 becomes "40 %".
                    valueText = streetViewSettings.streetOpacity?.let { "${it} %" } ?: ""
                }
            } else null,
            if (streetViewSettings?.isStreetViewOn == true) {
                CustomDrawerItem().apply {
                    identifier = 0B10000001L
                    leftIconRes = R.drawable.ic_autoflight
                    setNameRes(R.string.menu_ui_settings_street_view_show_waypoints)
                    rightTextRes =
                        if (streetViewSettings.showWaypoints == true) R.string.on else R.string.off
                }
            } else null,
            if (streetViewSettings?.isStreetViewOn == true && streetViewSettings.showWaypoints == true) {
                CustomValueChangeItem().apply {
                    identifier = 0B10000010L
                    titleText = context.getString(R.string.opacity)
                    descriptionText = context.getString(R.string.menu_ui_settings_street_view_waypoints_opacity_description)
                    valueText = streetViewSettings.waypointsOpacity?.let { "${it} %" } ?: ""
                }
            } else null,
            if (streetViewSettings?.isStreetViewOn == true) {
                CustomDrawerItem().apply {
                    identifier = 0B10000011L
                    setNameRes(R.string.menu_ui_settings_street_view_show_drone_path)
                    leftIconRes = R.drawable.ic_route_24dp
                    rightTextRes =
                        if (streetViewSettings.showDronePath == true) R.string.on else R.string.off
                }
            } else null,
            if (streetViewSettings?.isStreetViewOn == true && streetViewSettings.showDronePath == true) {
                CustomValueChangeItem().apply {
                    identifier = 0B10000100L
                    titleText = context.getString(R.string.opacity)
                    descriptionText = context.getString(R.string.menu_ui_settings_street_view_drone_path_opacity_description)
                    valueText = streetViewSettings.dronePathOpacity?.let { "${it} %" } ?: ""
                }
            } else null,
            if (streetViewSettings?.isStreetViewOn == true) {
                CustomDrawerItem().apply {
                    identifier = 0B10000101L
                    setNameRes(R.string.menu_ui_settings_street_view_show_atlas_assets)
                    leftIconRes = R.drawable.ic_layers_48
                    rightTextRes =
                        if (streetViewSettings.showAtlasAssets == true) R.string.on else R.string.off
                }
            } else null,
            if (streetViewSettings?.isStreetViewOn == true && streetViewSettings.showAtlasAssets == true) {
                // This item and the max distance opacity item set no description, unlike the other
                // opacity items.
                CustomValueChangeItem().apply {
                    identifier = 0B10000110L
                    titleText = context.getString(R.string.opacity)
                    valueText = streetViewSettings.atlasAssetsOpacity?.let { "${it} %" } ?: ""
                }
            } else null,
            if (streetViewSettings?.isStreetViewOn == true) {
                CustomDrawerItem().apply {
                    identifier = 0B10000111L
                    setNameRes(R.string.menu_ui_settings_street_view_show_max_distance_limit)
                    leftIconRes = R.drawable.ic_distance
                    rightTextRes =
                        if (streetViewSettings.showMaxDistanceLimit == true) R.string.on else R.string.off
                }
            } else null,
            if (streetViewSettings?.isStreetViewOn == true && streetViewSettings.showMaxDistanceLimit == true) {
                CustomValueChangeItem().apply {
                    identifier = 0B10001000L
                    titleText = context.getString(R.string.opacity)
                    valueText = streetViewSettings.maxDistanceLimitOpacity?.let { "${it} %" } ?: ""
                }
            } else null,
            if (streetViewSettings?.isStreetViewOn == true) {
                CustomDrawerItem().apply {
                    identifier = 0B10001001L
                    setNameRes(R.string.menu_ui_settings_street_view_show_single_points)
                    leftIconRes = R.drawable.ic_home_pin_48
                    rightTextRes =
                        if (streetViewSettings.showSinglePoints == true) R.string.on else R.string.off
                }
            } else null,
            if (streetViewSettings?.isStreetViewOn == true && streetViewSettings.showSinglePoints == true) {
                CustomValueChangeItem().apply {
                    identifier = 0B10001010L
                    titleText = context.getString(R.string.opacity)
                    descriptionText = context.getString(R.string.menu_ui_settings_street_view_single_points_opacity_description)
                    valueText = streetViewSettings.singlePointsOpacity?.let { "${it} %" } ?: ""
                }
            } else null,
        )
    }
}
