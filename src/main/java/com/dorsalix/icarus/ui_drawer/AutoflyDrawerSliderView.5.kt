package com.dorsalix.icarus.ui_drawer

import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.mikepenz.materialdrawer.model.BaseDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.nameRes
import com.mikepenz.materialdrawer.model.interfaces.nameText
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.core_common.extensions.loadMissionTextRes
import com.dorsalix.icarus.core_common.extensions.statusTextColorRes
import com.dorsalix.icarus.core_common.extensions.statusTextRes
import com.dorsalix.icarus.core_models.local.MissionStatus
import com.dorsalix.icarus.core_models.local.StreamType
import com.dorsalix.icarus.ui_drawer.items.CustomDrawerItem
import com.dorsalix.icarus.ui_drawer.items.CustomStreamInfoItem

class AutoflyDrawerSliderView : MaterialDrawerSliderView, LifecycleOwner {

    /**
     * Each constant is set as the identifier of exactly one drawer item below, and all values are
     * distinct from one another.
     */
    companion object {
        /*drawer item identifiers*/
        private const val MISSIONS = 8L
        private const val STREAM_TYPE = 9L
        private const val STREAM_AUDIO = 10L
        private const val START_MISSION = 19L
        private const val EDIT_MISSION = 21L
        private const val PAUSE_MISSION = 22L
        private const val ABORT_MISSION = 23L
        private const val RESUME_MISSION = 24L
        private const val STREAM_INFO = 30L
        private const val SCREEN_SHARING = 45L
        private const val BASIC_TECH_MISSIONS = 55L
        private const val HOTPOINT_MISSION = 56L
        private const val SMART_INSPECT = 57L
        private const val REMOTE_AUDIO = 58L
        private const val STREAM_VIDEO_SETTINGS = 67L
        private const val STREAM_SECURE_TUNNEL_PROXY_SETTINGS = 78L
    }

    /**
     * Lists the mission-type entries, with the back item always first. The hotpoint entry needs a
     * data source with hotpoint missions enabled, and the smart-inspect entry needs the aircraft
     * to be flying.
     */
    private fun getMissionsTypeItems(): List<BaseDrawerItem<*, out RecyclerView.ViewHolder>> {

        return mutableListOf<BaseDrawerItem<*, out RecyclerView.ViewHolder>>().apply {
            add(getBackItem())
            add(CustomDrawerItem().apply {
                identifier = BASIC_TECH_MISSIONS
                leftIconRes = R.drawable.ic_drawer_missions
                nameText = context.getString(R.string.flight_tasks)
                rightIconRes = R.drawable.ic_arrow_right_24px
            })
            viewModel.dataSource?.let {
                if (it.hotpointMissionsEnable) {
                    add(CustomDrawerItem().apply {
                        identifier = HOTPOINT_MISSION
                        nameText = context.getString(R.string.hotpoint_mission)
                        leftIconRes = R.drawable.ic_hotpoint
                    })
                }
            }
            // A missing data source or unknown flying state counts as not flying, which hides
            // smart inspect.
            val isFlying = viewModel.dataSource?.isFlying?.value ?: false
            if (isFlying) {
                add(CustomDrawerItem().apply {
                    identifier = SMART_INSPECT
                    nameText = context.getString(R.string.smart_inspect)
                })
            }
        }
    }

    /**
     * Builds the waypoint menu from a single read of the mission status, so every item reflects
     * the same snapshot.
     */
    private fun getWaypointMissionsItems(): List<BaseDrawerItem<*, out RecyclerView.ViewHolder>> {
        val missionStatus: MissionStatus? = viewModel.dataSource?.missionStatus?.value

        return mutableListOf<BaseDrawerItem<*, out RecyclerView.ViewHolder>>().apply {
            add(getBackItem())
            // A null status counts as not selected, so the edit entry appears only for a selected
            // mission.
            if (missionStatus?.isMissionSelected == true) {
                add(CustomDrawerItem().apply {
                    identifier = EDIT_MISSION
                    nameText = missionStatus.missionName
                    secondaryText1 = context.getString(missionStatus.statusTextRes())
                    secondaryText1Color = missionStatus.statusTextColorRes()
                    backgroundColor = R.color.mission_item_background
                })
            }
            add(CustomDrawerItem().apply {
                identifier = MISSIONS
                // With no status at all the label falls back to the plain load-mission text.
                nameRes = missionStatus?.loadMissionTextRes() ?: R.string.load_mission
                leftIconRes = R.drawable.ic_load_mission
            })
            // With a null status no start, pause, resume or abort entry is added, leaving only
            // back and load.
            missionStatus?.let {
                // A started mission offers either resume (if paused) or pause, plus abort in both
                // cases. A mission that has not started offers only start.
                if (it.isStarted) {
                    if (it.isPaused) {
                        add(CustomDrawerItem().apply {
                            identifier = RESUME_MISSION
                            nameRes = R.string.resume_mission
                            leftIconRes = R.drawable.ic_play_arrow_24dp
                            leftIconColorRes = R.color.white
                        })
                    } else {
                        add(CustomDrawerItem().apply {
                            identifier = PAUSE_MISSION
                            nameRes = R.string.pause_mission
                            leftIconRes = R.drawable.ic_pause_24px
                            leftIconColorRes = R.color.white
                        })
                    }
                    add(CustomDrawerItem().apply {
                        identifier = ABORT_MISSION
                        nameRes = R.string.abort_mission
                        leftIconRes = R.drawable.ic_stop_24px
                        leftIconColorRes = R.color.white
                    })
                } else {
                    add(CustomDrawerItem().apply {
                        identifier = START_MISSION
                        nameRes = R.string.start_mission
                        // The start entry is always added. When canStart is false only its text
                        // colour changes to the secondary colour.
                        textColor = ColorStateList.valueOf(
                            ContextCompat
                                .getColor(
                                    context,
                                    if (it.canStart) R.color.white else R.color.drawer_secondary_text
                                )
                        )
                        leftIconRes = R.drawable.ic_play_arrow_24dp
                    })
                }
            }
        }
    }

    /**
     * Each optional stream entry stays null unless its capability flag is exactly true. A missing
     * data source or settings value therefore hides it.
     */
    private fun getStreamItems(): List<BaseDrawerItem<*, out BindingViewHolder<out ViewBinding>>> {
        val astcItem = if (viewModel.dataSource?.availableStreamSettings?.value
                ?.localAudioChangeSupported == true
        ) {
            CustomDrawerItem().apply {
                identifier = STREAM_AUDIO
                nameRes = R.string.menu_stream_astc
                leftIconRes = R.drawable.ic_mic_black_24dp
                // An unknown local audio state is shown as off, and the remote audio, screen share
                // and proxy toggles below do the same.
                val isAudioOnOfASTC = viewModel.dataSource?.isLocalAudioEnable?.value ?: false
                rightTextRes =
                    if (isAudioOnOfASTC) R.string.on else R.string.off
            }
        } else null

        val remoteAudioItem = if (viewModel.dataSource?.availableStreamSettings?.value
                ?.remoteAudioChangeSupported == true
        ) {
            CustomDrawerItem().apply {
                identifier = REMOTE_AUDIO
                nameRes = R.string.menu_stream_remote_audio
                leftIconRes = R.drawable.ic_volume_up_24px
                val isRemoteOnOf = viewModel.dataSource?.isRemoteAudioEnable?.value ?: false
                rightTextRes = if (isRemoteOnOf) R.string.on else R.string.off
            }
        } else null


        var screenShareItem: CustomDrawerItem? = null
        if (viewModel.dataSource?.availableStreamSettings?.value
                ?.screenShareModeSupported == true
        ) {
            screenShareItem = CustomDrawerItem().apply {
                identifier = SCREEN_SHARING
                nameRes = R.string.menu_screen_share_enable
                leftIconRes = R.drawable.ic_screen_share
                val screenShareOnOf =
                    viewModel.dataSource?.usingScreenShareLive?.value ?: false
                rightTextRes = if (screenShareOnOf) R.string.on else R.string.off
            }
        }

        val streamInfoItem = if (viewModel.dataSource?.rtmpStreamInfo?.value
                ?.dataAvailable == true
        ) {
            CustomStreamInfoItem(viewModel.dataSource?.rtmpStreamInfo?.value).apply {
                identifier = STREAM_INFO
            }
        } else null

        // Video settings drawer entry
        val streamVideoSettingsItem = if (viewModel.dataSource?.availableStreamSettings?.value
                ?.videoSettingsSupported == true
        ) {
            CustomDrawerItem().apply {
                identifier = STREAM_VIDEO_SETTINGS
                nameRes = R.string.menu_stream_video_settings
                leftIconRes = R.drawable.ic_video_settings
                rightIconRes = R.drawable.ic_arrow_right_24px
            }
        } else null

        // Secure tunnel settings
        val streamSecureTunnelSettingsItem =
            if (viewModel.dataSource?.availableStreamSettings?.value
                    ?.proxyEnablingSupported == true
            ) {
                CustomDrawerItem().apply {
                    identifier = STREAM_SECURE_TUNNEL_PROXY_SETTINGS
                    nameRes = R.string.menu_stream_secure_tunnel_proxy
                    val secureTunnelProxyDescription =
                        context.getString(R.string.proxy_description)
                    secondaryText1 = secureTunnelProxyDescription
                    val isSecureTunnelProxyOnOf =
                        viewModel.dataSource?.isProxyOn?.value ?: false
                    rightTextRes = if (isSecureTunnelProxyOnOf) R.string.on else R.string.off
                }
            } else null

        // listOfNotNull drops the unsupported entries. The argument order sets the display order:
        // back, stream type, remote audio, local audio, stream info, video settings, secure
        // tunnel, screen share.
        return listOfNotNull(
            getBackItem(),
            CustomDrawerItem().apply {
                identifier = STREAM_TYPE
                secondaryTextAboveRes = R.string.menu_stream_sm
                // A null or unlisted stream type gives -1 here rather than a string resource.
                nameRes = when (viewModel.dataSource?.currentStreamType?.value) {
                    StreamType.ANDROID_LIBRARY -> R.string.stream_type_real_time
                    StreamType.ANDROID_LIBRARY_WHIP -> R.string.stream_type_real_time_whip
                    StreamType.ANDROID_LIBRARY_UDP -> R.string.stream_type_real_time_native
                    StreamType.ANDROID_RTMP -> R.string.stream_type_rtmp
                    StreamType.STREAMING_DISABLED -> R.string.stream_type_disabled
                    else -> -1
                }
                leftIconRes = R.drawable.ic_more_horiz_24px
                rightIconRes = R.drawable.ic_arrow_right_24px
            },
            remoteAudioItem,
            astcItem,
            streamInfoItem,
            streamVideoSettingsItem,
            streamSecureTunnelSettingsItem,
            screenShareItem
        )
    }

}
