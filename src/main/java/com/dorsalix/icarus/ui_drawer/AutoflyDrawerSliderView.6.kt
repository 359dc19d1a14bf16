package com.dorsalix.icarus.ui_drawer

import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.mikepenz.materialdrawer.model.BaseDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.setNameRes
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.core_models.local.StreamType
import com.dorsalix.icarus.ui_drawer.items.CustomDrawerItem

/**
 * Drawer slider whose menu lists are built from the current state of viewModel.dataSource. Both
 * lists are getters, so each read builds new items from the latest values.
 */
class AutoflyDrawerSliderView : MaterialDrawerSliderView, LifecycleOwner {

    // Lists only the stream types the data source offers; the current one gets a check mark.
    private val streamModeItems get() = buildList<BaseDrawerItem<*, out BindingViewHolder<*>>> {
        // The back row is always first, even when dataSource is null.
        add(getBackItem())

        // Rows appear in this fixed order (real-time, WHIP, native, RTMP, disabled), whatever
        // order availableStreamTypes holds. If dataSource or its list is null, only the back and
        // disabled rows remain.
        viewModel.dataSource?.availableStreamTypes?.let { availableStreamType ->
            if (StreamType.RTC_STREAM in availableStreamType) {
                add(CustomDrawerItem().apply {
                    // Identifiers are distinct across both lists; two rows sharing one could not
                    // be told apart by identifier.
                    identifier = 25
                    setNameRes(R.string.stream_type_real_time)
                    // The check mark shows only on an exact match, so a null current stream type
                    // leaves every row unchecked.
                    rightIconRes = if (viewModel.dataSource?.currentStreamType?.value == StreamType.RTC_STREAM){
                        R.drawable.ic_done_24px
                    } else {
                        -1
                    }
                    rightIconColorRes = R.color.drawer_green
                })
            } else null
        }

        viewModel.dataSource?.availableStreamTypes?.let { availableStreamType ->
            if (StreamType.RTC_STREAM_WHIP in availableStreamType) {
                add(CustomDrawerItem().apply {
                    identifier = 112
                    setNameRes(R.string.stream_type_real_time_whip)
                    secondaryText1 = context.getString(R.string.stream_type_real_time_whip_description)
                    rightIconRes = if (viewModel.dataSource?.currentStreamType?.value == StreamType.RTC_STREAM_WHIP){
                        R.drawable.ic_done_24px
                    } else {
                        -1
                    }
                    rightIconColorRes = R.color.drawer_green
                })
            } else null
        }

        viewModel.dataSource?.availableStreamTypes?.let { availableStreamType ->
            if (StreamType.RTC_STREAM_NATIVE in availableStreamType) {
                add(CustomDrawerItem().apply {
                    identifier = 65
                    setNameRes(R.string.stream_type_real_time_native)
                    secondaryText1 = context.getString(R.string.stream_type_real_time_native_description)
                    rightIconRes = if (viewModel.dataSource?.currentStreamType?.value == StreamType.RTC_STREAM_NATIVE){
                        R.drawable.ic_done_24px
                    } else {
                        -1
                    }
                    rightIconColorRes = R.color.drawer_green
                })
            } else null
        }

        viewModel.dataSource?.availableStreamTypes?.let { availableStreamType ->
            if (StreamType.RTMP_STREAM in availableStreamType) {
                add(CustomDrawerItem().apply {
                    identifier = 26
                    setNameRes(R.string.stream_type_rtmp)
                    rightIconRes = if (viewModel.dataSource?.currentStreamType?.value == StreamType.RTMP_STREAM){
                        R.drawable.ic_done_24px
                    } else {
                        -1
                    }
                    rightIconColorRes = R.color.drawer_green
                })
            } else null
        }

        // Always added, even when availableStreamTypes is null or does not contain DISABLED, so
        // streaming can always be turned off.
        add(CustomDrawerItem().apply {
            identifier = 27
            setNameRes(R.string.stream_type_disabled)
            setLeftIconRes(R.drawable.ic_videocam_off_solid_24px)
            rightIconRes = if (viewModel.dataSource?.currentStreamType?.value == StreamType.DISABLED){
                R.drawable.ic_done_24px
            } else {
                -1
            }
            rightIconColorRes = R.color.drawer_green
        })
    }

    /**
     * Every entry is non-null, so listOfNotNull keeps all nine rows in this order.
     */
    private val mediaItems get() =
        listOfNotNull<BaseDrawerItem<*, out BindingViewHolder<*>>>(
            getBackItem(),
            CustomDrawerItem().apply {
                identifier = 34
                setNameRes(R.string.sessions)
                setLeftIconRes(R.drawable.ic_photo_library)
                textColor = ColorStateList.valueOf(ContextCompat.getColor(context,
                    if (viewModel.dataSource?.isDroneConnected?.value == true) {
                        R.color.white
                    } else {
                        R.color.drawer_secondary_text
                    }
                ))
            },
            CustomDrawerItem().apply {
                identifier = 40
                setNameRes(R.string.sync_all)
                secondaryText2 = context.getString(R.string.start_sync_description)
                setLeftIconRes(R.drawable.ic_sync_24px)
                textColor = ColorStateList.valueOf(ContextCompat.getColor(context,
                    if (viewModel.dataSource?.isDroneConnected?.value == true && viewModel.dataSource?.isFlying?.value == false){
                        R.color.white
                    } else {
                        R.color.drawer_secondary_text
                    }
                ))
            },
            CustomDrawerItem().apply {
                identifier = 11
                setNameRes(R.string.menu_media_sync_ad)
                secondaryText1 = context.getString(R.string.to_this_device)
                setLeftIconRes(R.drawable.ic_mobile_friendly_24px)
                // A null auto-download state shows "off", the same as false.
                rightTextRes = if (viewModel.dataSource?.isMediaAutoDownloadEnable?.value == true) {
                    R.string.on
                } else {
                    R.string.off
                }
            },
            CustomDrawerItem().apply {
                identifier = 31
                setNameRes(R.string.auto_upload)
                secondaryText1 = context.getString(R.string.on_landing_to_dorsalix)
                setLeftIconRes(R.drawable.ic_cloud_upload_24px)
                // A null auto-upload state shows "off".
                rightTextRes = if (viewModel.dataSource?.isMediaAutoUploadEnable?.value== true) {
                    R.string.on
                } else {
                    R.string.off
                }
            },
            CustomDrawerItem().apply {
                identifier = 41
                setNameRes(R.string.delete_after_sync)
                secondaryText2 = context.getString(R.string.delete_files_from_drone_and_device_after_sync)
                setLeftIconRes(R.drawable.ic_delete_forever_24px)
                // A null auto-delete state shows "off".
                rightTextRes = if (viewModel.dataSource?.isMediaAutoDeleteEnable?.value == true) {
                    R.string.on
                } else {
                    R.string.off
                }
            },
            CustomDrawerItem().apply {
                identifier = 33
                setNameRes(R.string.start_download)
                secondaryText2 = context.getString(R.string.start_download_description)
                setLeftIconRes(R.drawable.ic_get_app_24px)
                textColor = ColorStateList.valueOf(ContextCompat.getColor(context,
                    if (viewModel.dataSource?.isDroneConnected?.value == true && viewModel.dataSource?.isFlying?.value == false){
                        R.color.white
                    } else {
                        R.color.drawer_secondary_text
                    }
                ))
            },
            CustomDrawerItem().apply {
                identifier = 32
                setNameRes(R.string.start_upload)
                secondaryText2 = context.getString(R.string.start_upload_description)
                // Unlike sessions, sync and download, this row's colour does not depend on drone
                // connection or flight state.
                setLeftIconRes(R.drawable.ic_publish_24px)
            },
            CustomDrawerItem().apply {
                identifier = 81
                setNameRes(R.string.clean_media_cache)
                secondaryText2 = context.getString(R.string.clean_media_cache_description)
                setLeftIconRes(R.drawable.ic_delete_forever_24px)
            },
        )
}
