package com.dorsalix.icarus.ui_drawer

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.mikepenz.materialdrawer.model.BaseDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.nameRes
import com.mikepenz.materialdrawer.model.interfaces.nameText
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.core_models.local.AutoflyAuxiliaryLightMode
import com.dorsalix.icarus.core_models.local.RemoteAccess
import com.dorsalix.icarus.ui_drawer.items.CustomDrawerItem

class AutoflyDrawerSliderView : MaterialDrawerSliderView, LifecycleOwner {

    // Items of the drone settings section; LED and video feed entries only when the data source enables them
    private fun getDroneSettingsItems(): List<BaseDrawerItem<*, out BindingViewHolder<out ViewBinding>>> {
        // listOfNotNull drops every entry that resolved to null, so with no data source only the
        // back item and the home point item remain. List order is display order.
        return listOfNotNull(
            getBackItem(),
            CustomDrawerItem().apply {
                identifier = 85L
                nameText = context.getString(R.string.update_home_point)
                secondaryText1 = context.getString(R.string.update_home_point_description)
                secondaryText2 = context.getString(R.string.update_home_point_description2)
                leftIconRes = R.drawable.ic_home_pin_48
            },
            viewModel.dataSource?.let {
                // The data source's flag decides whether this item is listed at all. When it is
                // false or there is no data source, the entry is null and gets dropped.
                if (it.restartVideoFeedEnable) {
                    CustomDrawerItem().apply {
                        identifier = 91L
                        nameText = context.getString(R.string.restart_video_feed)
                        secondaryText1 = context.getString(R.string.restart_video_feed_description)
                        leftIconRes = R.drawable.ic_video_settings
                    }
                } else {
                    null
                }
            },
            viewModel.dataSource?.let {
                if (it.ledSettingsEnable) {
                    CustomDrawerItem().apply {
                        identifier = 87L
                        nameText = context.getString(R.string.navigation_light)
                        secondaryText1 = context.getString(R.string.menu_navigation_light_desc)
                        rightTextRes =
                            if (viewModel.dataSource?.ledStateFlow?.value?.navigationLedOn == true) {
                                R.string.on
                            } else {
                                R.string.off
                            }
                    }
                } else {
                    null
                }
            },
            viewModel.dataSource?.let {
                if (it.ledSettingsEnable) {
                    CustomDrawerItem().apply {
                        identifier = 88L
                        nameText = context.getString(R.string.menu_front_led)
                        rightTextRes =
                            if (viewModel.dataSource?.ledStateFlow?.value?.frontLedOn == true) {
                                R.string.on
                            } else {
                                R.string.off
                            }
                    }
                } else {
                    null
                }
            },
            viewModel.dataSource?.let {
                if (it.ledSettingsEnable) {
                    CustomDrawerItem().apply {
                        identifier = 90L
                        nameText = context.getString(R.string.menu_rear_led)
                        rightTextRes =
                            if (viewModel.dataSource?.ledStateFlow?.value?.backLedOn == true) {
                                R.string.on
                            } else {
                                R.string.off
                            }
                    }
                } else {
                    null
                }
            },
            viewModel.dataSource?.let {
                if (it.ledSettingsEnable) {
                    CustomDrawerItem().apply {
                        identifier = 89L
                        nameText = context.getString(R.string.menu_status_led)
                        secondaryText1 = context.getString(R.string.menu_status_led_desc)
                        rightTextRes =
                            if (viewModel.dataSource?.ledStateFlow?.value?.statusLedOn == true) {
                                R.string.on
                            } else {
                                R.string.off
                            }
                    }
                } else {
                    null
                }
            },
            (if (viewModel.dataSource?.ledSettingsEnable == true) {
                CustomDrawerItem().apply {
                    identifier = 106L
                    nameText = context.getString(R.string.menu_aux_light_top)
                    rightIconRes = R.drawable.ic_arrow_right_24px
                    rightTextRes =
                        when (viewModel.dataSource?.ledStateFlow?.value?.auxLightTopMode) {
                            AutoflyAuxiliaryLightMode.AUTO -> R.string.auto
                            AutoflyAuxiliaryLightMode.BEACON -> R.string.beacon
                            AutoflyAuxiliaryLightMode.ON -> R.string.on
                            AutoflyAuxiliaryLightMode.OFF -> R.string.off
                            else -> -1
                        }
                    rightTextColor = R.color.white
                }
            } else {
                null
            }),
            (if (viewModel.dataSource?.ledSettingsEnable == true) {
                CustomDrawerItem().apply {
                    identifier = 107L
                    nameText = context.getString(R.string.menu_aux_light_bottom)
                    rightIconRes = R.drawable.ic_arrow_right_24px
                    rightTextRes =
                        when (viewModel.dataSource?.ledStateFlow?.value?.auxLightBottomMode) {
                            AutoflyAuxiliaryLightMode.AUTO -> R.string.auto
                            AutoflyAuxiliaryLightMode.BEACON -> R.string.beacon
                            AutoflyAuxiliaryLightMode.ON -> R.string.on
                            AutoflyAuxiliaryLightMode.OFF -> R.string.off
                            else -> -1
                        }
                    rightTextColor = R.color.white
                }
            } else {
                null
            }),
        )
    }

    // Mode choices for the auxiliary light of the current section; the active mode gets a check mark
    private fun getAuxItems(): List<BaseDrawerItem<*, out RecyclerView.ViewHolder>> {
        // Only section 106L reads the top light. Any other section, including 107L, falls through
        // to the bottom light's mode.
        val position = when (viewModel.currentSection) {
            106L -> {
                viewModel.dataSource?.ledStateFlow?.value?.auxLightTopMode
            }
            else -> {
                viewModel.dataSource?.ledStateFlow?.value?.auxLightBottomMode
            }
        }
        return listOf(
            getBackItem(),
            CustomDrawerItem().apply {
                // Identifiers are not in display order: Beacon, shown second, uses 111L while On
                // and Off use 109L and 110L.
                identifier = 108L
                nameText = context.getString(R.string.auto)
                // When the mode is null (no data source or no LED state yet), none of the four
                // choices gets the check mark.
                if (position == AutoflyAuxiliaryLightMode.AUTO) {
                    rightIconRes = R.drawable.ic_done_24px
                    rightIconColorRes = R.color.green
                }
            },
            CustomDrawerItem().apply {
                identifier = 111L
                nameText = context.getString(R.string.beacon)
                if (position == AutoflyAuxiliaryLightMode.BEACON) {
                    rightIconRes = R.drawable.ic_done_24px
                    rightIconColorRes = R.color.green
                }
            },
            CustomDrawerItem().apply {
                identifier = 109L
                nameText = context.getString(R.string.on)
                if (position == AutoflyAuxiliaryLightMode.ON) {
                    rightIconRes = R.drawable.ic_done_24px
                    rightIconColorRes = R.color.green
                }
            },
            CustomDrawerItem().apply {
                identifier = 110L
                nameText = context.getString(R.string.off)
                if (position == AutoflyAuxiliaryLightMode.OFF) {
                    rightIconRes = R.drawable.ic_done_24px
                    rightIconColorRes = R.color.green
                }
            }
        )
    }

    /**
     * Remote control section. The first item shows the current remote access mode as its name,
     * with a fixed label above it.
     */
    private fun getRcItems(): List<BaseDrawerItem<*, out BindingViewHolder<out ViewBinding>>> {
        return listOf(
            getBackItem(),
            CustomDrawerItem().apply {
                identifier = 5L
                secondaryTextAboveRes = R.string.menu_remote_control_al
                nameText =
                    when (viewModel.dataSource?.currentRemoteAccess?.value) {
                        RemoteAccess.NoBroadcast -> {
                            context.getString(R.string.no_broadcast)
                        }
                        RemoteAccess.BroadcastOnly -> {
                            context.getString(R.string.broadcast_only)
                        }
                        RemoteAccess.CameraControl -> {
                            context.getString(R.string.camera_control)
                        }
                        RemoteAccess.CameraAndDroneControl -> {
                            context.getString(R.string.camera_and_drone_control)
                        }
                        else -> {
                            context.getString(R.string.no_broadcast)
                        }
                    }
                leftIconRes = R.drawable.ic_videocam_off_solid_24px
                rightIconRes = R.drawable.ic_arrow_right_24px
            },
            CustomDrawerItem().apply {
                identifier = 6L
                nameRes = R.string.menu_remote_control_osc
                leftIconRes = R.drawable.ic_touch_app_24px
                rightIconRes = R.drawable.ic_arrow_right_24px
            }
        )
    }
}
