package com.dorsalix.icarus.ui_drawer

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.mikepenz.materialdrawer.model.BaseDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.nameRes
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.core_models.local.FrameRate
import com.dorsalix.icarus.core_models.local.Resolution
import com.dorsalix.icarus.ui_drawer.items.CustomDrawerItem

// Builds the list of stream settings entries (resolutions, frame rates) shown in the drawer.
// getBackItem() and viewModel are declared in the rest of the class.
class AutoflyDrawerSliderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = androidx.appcompat.R.attr.drawerArrowStyle
) : MaterialDrawerSliderView(context, attrs, defStyle), LifecycleOwner {

    /**
     * Returns the drawer entries in a fixed order: the back item, the resolution header, the
     * supported resolutions from FULL_HD down to RES_240, the frame-rate header, then the
     * supported rates from RATE_30 down to RATE_10. The support lists and the current config are
     * read once here, so a later change in either shows only after this list is built again.
     */
    private fun getStreamSettingsItems(): List<BaseDrawerItem<*, out BindingViewHolder<out ViewBinding>>> {
        // listOfNotNull drops every branch that yields null, so an unsupported option leaves no
        // gap in the drawer. Each option test compares contains(...) with true, so a null anywhere
        // in the dataSource chain counts as unsupported. If dataSource or its values are null,
        // every header and option is dropped and only what getBackItem() returns remains.
        return listOfNotNull(
            getBackItem(),
            if (!viewModel.dataSource?.availableStreamSettings?.value?.videoResolutionsSupported.isNullOrEmpty())
                CustomDrawerItem().apply {
                    // Identifiers do not follow list order. The headers take 77 and 76, the
                    // resolution options take 68 to 72, and the frame-rate options take 73 to 75.
                    // Each value appears once in this list, so a new entry needs a number not
                    // already used here.
                    identifier = 77
                    nameRes = R.string.menu_stream_settings_resolution
                    // Headers carry a left icon and a selected background and never get the check
                    // mark, which sets them apart from the selectable options below.
                    leftIconRes = R.drawable.ic_video_settings
                    textColor = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
                    setBackgroundColor(R.color.drawer_background_selected)
                }
            else null,
            if (viewModel.dataSource?.availableStreamSettings?.value?.videoResolutionsSupported?.contains(Resolution.FULL_HD) == true)
                CustomDrawerItem().apply {
                    identifier = 68
                    nameRes = R.string.menu_stream_settings_full_hd
                    // Only the option equal to the current resolution gets the green check mark
                    // and white text. Every other option stays at white_40. With no current
                    // config, no option is marked and all of them are dimmed.
                    if (viewModel.dataSource?.currentVideoConfig?.value?.resolution == Resolution.FULL_HD) {
                        rightIconRes = R.drawable.ic_done_24px
                        rightIconColorRes = R.color.green
                    }
                    setTextColor(
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                context,
                                if (viewModel.dataSource?.currentVideoConfig?.value?.resolution == Resolution.FULL_HD) R.color.white else R.color.white_40
                            )
                        )
                    )
                }
            else null,
            if (viewModel.dataSource?.availableStreamSettings?.value?.videoResolutionsSupported?.contains(Resolution.HD) == true)
                CustomDrawerItem().apply {
                    identifier = 69
                    nameRes = R.string.menu_stream_settings_hd
                    if (viewModel.dataSource?.currentVideoConfig?.value?.resolution == Resolution.HD) {
                        rightIconRes = R.drawable.ic_done_24px
                        rightIconColorRes = R.color.green
                    }
                    setTextColor(
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                context,
                                if (viewModel.dataSource?.currentVideoConfig?.value?.resolution == Resolution.HD) R.color.white else R.color.white_40
                            )
                        )
                    )
                }
            else null,
            if (viewModel.dataSource?.availableStreamSettings?.value?.videoResolutionsSupported?.contains(Resolution.RES_480) == true)
                CustomDrawerItem().apply {
                    identifier = 70
                    nameRes = R.string.menu_stream_settings_480
                    if (viewModel.dataSource?.currentVideoConfig?.value?.resolution == Resolution.RES_480) {
                        rightIconRes = R.drawable.ic_done_24px
                        rightIconColorRes = R.color.green
                    }
                    setTextColor(
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                context,
                                if (viewModel.dataSource?.currentVideoConfig?.value?.resolution == Resolution.RES_480) R.color.white else R.color.white_40
                            )
                        )
                    )
                }
            else null,
            if (viewModel.dataSource?.availableStreamSettings?.value?.videoResolutionsSupported?.contains(Resolution.RES_360) == true)
                CustomDrawerItem().apply {
                    identifier = 71
                    nameRes = R.string.menu_stream_settings_360
                    if (viewModel.dataSource?.currentVideoConfig?.value?.resolution == Resolution.RES_360) {
                        rightIconRes = R.drawable.ic_done_24px
                        rightIconColorRes = R.color.green
                    }
                    setTextColor(
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                context,
                                if (viewModel.dataSource?.currentVideoConfig?.value?.resolution == Resolution.RES_360) R.color.white else R.color.white_40
                            )
                        )
                    )
                }
            else null,
            if (viewModel.dataSource?.availableStreamSettings?.value?.videoResolutionsSupported?.contains(Resolution.RES_240) == true)
                CustomDrawerItem().apply {
                    identifier = 72
                    nameRes = R.string.menu_stream_settings_240
                    if (viewModel.dataSource?.currentVideoConfig?.value?.resolution == Resolution.RES_240) {
                        rightIconRes = R.drawable.ic_done_24px
                        rightIconColorRes = R.color.green
                    }
                    setTextColor(
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                context,
                                if (viewModel.dataSource?.currentVideoConfig?.value?.resolution == Resolution.RES_240) R.color.white else R.color.white_40
                            )
                        )
                    )
                }
            else null,
            if (!viewModel.dataSource?.availableStreamSettings?.value?.videoFrameRatesSupported.isNullOrEmpty())
                CustomDrawerItem().apply {
                    // This header depends only on the frame-rate list, so it can appear even when
                    // no resolution is supported. Its text is white_80, while the resolution
                    // header uses white.
                    identifier = 76
                    nameRes = R.string.menu_stream_settings_frame_rate
                    leftIconRes = R.drawable.ic_autofps_select
                    setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white_80)))
                    setBackgroundColor(R.color.drawer_background_selected)
                }
            else null,
            if (viewModel.dataSource?.availableStreamSettings?.value?.videoFrameRatesSupported?.contains(FrameRate.RATE_30) == true)
                CustomDrawerItem().apply {
                    identifier = 73
                    nameRes = R.string.menu_stream_settings_frame_rate_30
                    // Rates follow the same marking rule as resolutions but compare against
                    // frameRate. A config with a matching resolution and an unmatched rate marks
                    // one entry in the first group and none in the second.
                    if (viewModel.dataSource?.currentVideoConfig?.value?.frameRate == FrameRate.RATE_30) {
                        rightIconRes = R.drawable.ic_done_24px
                        rightIconColorRes = R.color.green
                    }
                    setTextColor(
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                context,
                                if (viewModel.dataSource?.currentVideoConfig?.value?.frameRate == FrameRate.RATE_30) R.color.white else R.color.white_40
                            )
                        )
                    )
                }
            else null,
            if (viewModel.dataSource?.availableStreamSettings?.value?.videoFrameRatesSupported?.contains(FrameRate.RATE_15) == true)
                CustomDrawerItem().apply {
                    identifier = 74
                    nameRes = R.string.menu_stream_settings_frame_rate_15
                    if (viewModel.dataSource?.currentVideoConfig?.value?.frameRate == FrameRate.RATE_15) {
                        rightIconRes = R.drawable.ic_done_24px
                        rightIconColorRes = R.color.green
                    }
                    setTextColor(
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                context,
                                if (viewModel.dataSource?.currentVideoConfig?.value?.frameRate == FrameRate.RATE_15) R.color.white else R.color.white_40
                            )
                        )
                    )
                }
            else null,
            if (viewModel.dataSource?.availableStreamSettings?.value?.videoFrameRatesSupported?.contains(FrameRate.RATE_10) == true)
                CustomDrawerItem().apply {
                    identifier = 75
                    nameRes = R.string.menu_stream_settings_frame_rate_10
                    if (viewModel.dataSource?.currentVideoConfig?.value?.frameRate == FrameRate.RATE_10) {
                        rightIconRes = R.drawable.ic_done_24px
                        rightIconColorRes = R.color.green
                    }
                    setTextColor(
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                context,
                                if (viewModel.dataSource?.currentVideoConfig?.value?.frameRate == FrameRate.RATE_10) R.color.white else R.color.white_40
                            )
                        )
                    )
                }
            else null
        )
    }
}
