package com.dorsalix.icarus.ui_drawer

import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.mikepenz.materialdrawer.model.BaseDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.nameRes
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.ui_drawer.items.CustomDrawerItem
import com.dorsalix.icarus.ui_drawer.items.CustomValueChangeItem

class AutoflyDrawerSliderView : MaterialDrawerSliderView, LifecycleOwner {

    // Builds the UI settings section of the drawer, reading each toggle and value from the current screen state.
    private fun getUiSettingsItems(): List<BaseDrawerItem<*, out BindingViewHolder<out ViewBinding>>> = listOfNotNull(
        backItem,
        if (viewModel.dataSource?.isStreetViewFeatureEnabled?.value == true) CustomDrawerItem().apply {
            // Read once into a local so every field below agrees on one value, even if the source
            // changes while the item is being built.
            val streetViewEnabled = viewModel.dataSource?.isStreetViewFeatureEnabled?.value == true
            // These ids are not in order. Display order comes only from position in this list, and
            // each id must differ from every other drawer item's id.
            identifier = 126L
            nameRes = R.string.menu_ui_settings_street_view
            // -1 stands for no resource, so the red "disabled" label above the title shows only
            // when the feature is off.
            secondaryTextAboveRes = if (streetViewEnabled) -1 else R.string.disabled
            secondaryTextAboveResColor = R.color.autofly_red
            secondaryText1 = context.getString(R.string.menu_ui_settings_street_view_desc)
            secondaryText2 = if (streetViewEnabled) {
                context.getString(
                    if (viewModel.dataSource?.uiStateFlow?.value?.streetViewState?.isStreetViewOn == true) R.string.on
                    else R.string.off
                )
            } else {
                context.getString(R.string.contact_org_admin_to_enable)
            }
            secondaryText2Color = if (streetViewEnabled) {
                // On shows green and off shows red; white is used only for the contact-admin
                // message.
                if (viewModel.dataSource?.uiStateFlow?.value?.streetViewState?.isStreetViewOn == true) R.color.autofly_green
                else R.color.autofly_red
            } else {
                R.color.white
            }
            leftIconRes = R.drawable.ic_streetview
            leftIconColorRes = if (streetViewEnabled) R.color.autofly_blue else R.color.drawer_secondary_text
            // The arrow appears only while the feature is enabled; -1 leaves the right icon empty.
            rightIconRes = if (streetViewEnabled) R.drawable.ic_arrow_right_24px else -1
        } else null,
        CustomDrawerItem().apply {
            identifier = 113L
            nameRes = R.string.menu_ui_settings_primary_flight_display
            // A null dataSource, flow or field never equals true, so every toggle here reads Off
            // rather than failing.
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.primaryFlightDisplayVisible == true) R.string.on
            else R.string.off
        },
        if (viewModel.dataSource?.djiTelemetryWidgetAvailable == true) CustomDrawerItem().apply {
            identifier = 114L
            nameRes = R.string.menu_ui_settings_using_dji_telemetry_view
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.usingDjiTelemetryWidget == true) R.string.on
            else R.string.off
        } else null,
        CustomDrawerItem().apply {
            identifier = 115L
            nameRes = R.string.menu_ui_settings_auto_open_atlas_menu_on_map_fullscreen
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.autoShowingAtlasLayersMenu == true) R.string.on
            else R.string.off
        },
        CustomDrawerItem().apply {
            identifier = 144L
            nameRes = R.string.menu_ui_settings_show_buttons_labels_in_main_screen
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.showButtonsLabelsInMainScreen == true) R.string.on
            else R.string.off
        },
        CustomDrawerItem().apply {
            identifier = 116L
            nameRes = R.string.menu_ui_settings_show_telemetry_map_fullscreen
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.showTelemetryInMapFullscreen == true) R.string.on
            else R.string.off
        },
        CustomDrawerItem().apply {
            identifier = 93L
            nameRes = R.string.menu_ui_settings_fullscreen
            leftIconRes = R.drawable.ic_fullscreen_exit_white_24dp
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.fullscreenButtonVisible == true) R.string.on
            else R.string.off
        },
        CustomDrawerItem().apply {
            identifier = 94L
            nameRes = R.string.menu_ui_settings_fullscreen_top_panel
            leftIconRes = R.drawable.ic_fullscreen_exit_white_24dp
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.showTopPanelOnFullscreen == true) R.string.on
            else R.string.off
        },
        CustomDrawerItem().apply {
            identifier = 95L
            nameRes = R.string.menu_ui_settings_home_indicator
            leftIconRes = R.drawable.ic_home_pin_48
            secondaryText1 = context.getString(R.string.menu_ui_settings_home_indicator_desc)
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.homeIndicatorVisible == true) R.string.on
            else R.string.off
        },
        if (viewModel.dataSource?.uiStateFlow?.value?.homeIndicatorVisible == true) CustomDrawerItem().apply {
            identifier = 100L
            nameRes = R.string.menu_ui_settings_home_indicator_vertical_axis
            secondaryText1 = context.getString(R.string.menu_ui_settings_home_indicator_vertical_axis_desc1)
            secondaryTextAboveRes = R.string.menu_ui_settings_home_indicator_vertical_axis_desc2
            secondaryTextAboveResColor = R.color.blue
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.homeIndicatorVerticalAxisEnable == true) R.string.on
            else R.string.off
        } else null,
        CustomDrawerItem().apply {
            identifier = 97L
            nameRes = R.string.menu_ui_settings_auto_zoom_after_delay
            leftIconRes = R.drawable.ic_map_24px
            rightTextRes = if (viewModel.dataSource?.mapAutoZoomAfterDelayEnabled?.value == true) R.string.on
            else R.string.off
        },
        if (viewModel.dataSource?.mapAutoZoomAfterDelayEnabled?.value == true) CustomValueChangeItem().apply {
            identifier = 98L
            titleText = context.getString(R.string.menu_ui_settings_auto_zoom_delay_title)
            descriptionText = context.getString(
                R.string.menu_ui_settings_auto_zoom_delay_description,
                viewModel.dataSource?.mapAutoZoomAfterDelayTimeSec?.value ?: 5
            )
            // A stored delay of 12 renders as "12 s", and a missing one as "5 s".
            valueText = viewModel.dataSource?.mapAutoZoomAfterDelayTimeSec?.value?.let { "$it s" } ?: "5 s"
        } else null,
        CustomValueChangeItem().apply {
            identifier = 99L
            titleText = context.getString(R.string.menu_ui_settings_map_max_zoom_title)
            // A stored max zoom of 18 renders as "18 x", and with none stored the row shows "17
            // x".
            valueText = viewModel.dataSource?.mapMaxZoom?.value?.let { "$it x" } ?: "17 x"
        },
        CustomDrawerItem().apply {
            identifier = 101L
            nameRes = R.string.menu_ui_settings_minimise_mission_view_width_when_executing
            secondaryText1 = context.getString(R.string.menu_ui_settings_minimise_mission_view_width_when_executing_desc)
            leftIconRes = R.drawable.ic_split_screen_right
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.reduceMissionViewWidthWhenExecuting == true) R.string.on
            else R.string.off
        },
        CustomDrawerItem().apply {
            identifier = 102L
            nameRes = R.string.menu_ui_settings_rc_drone_distance_title
            secondaryText1 = context.getString(R.string.menu_ui_settings_rc_drone_distance_description)
            leftIconRes = R.drawable.ic_distance
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.lateralRcDroneDistanceEnable == true) R.string.on
            else R.string.off
        },
        CustomDrawerItem().apply {
            identifier = 105L
            nameRes = R.string.menu_ui_settings_custom_message_title
            secondaryText1 = context.getString(R.string.menu_ui_settings_custom_message_description)
            leftIconRes = R.drawable.ic_chat
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.customMessageButtonVisible == true) R.string.on
            else R.string.off
        },
        CustomDrawerItem().apply {
            identifier = 139L
            nameRes = R.string.menu_ui_settings_auto_enable_grid_on_si_select
            secondaryText1 = context.getString(R.string.menu_ui_settings_auto_enable_grid_on_si_select_description)
            leftIconRes = R.drawable.ic_grid_4x4_24
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.isAutoShowGridOverlayOnSISelection == true) R.string.on
            else R.string.off
        }
    )
}
