/*
 * Turns the view model's data source into the drawer's menu. Each section has a builder that
 * returns a fresh item list, and getCurrentSectionItems picks the builder from
 * viewModel.currentSection. A click or back press reaches onItemClick or onDrawerBackPressed, the
 * view model decides whether the section changes, and switchDrawerContent swaps in a newly built
 * list. Observers started after window attach rebuild the shown list when tracked data changes, so
 * builders read values at build time and keep no copies. Press-and-hold state for the value
 * steppers lives in four mutable fields shared by the plus and minus touch hooks, which assumes
 * one held button at a time.
 */
package com.dorsalix.icarus.ui_drawer

import android.content.Context
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import kotlinx.coroutines.flow.filterNotNull
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.core_common.extensions.loadMissionTextRes
import com.dorsalix.icarus.core_common.extensions.statusTextColorRes
import com.dorsalix.icarus.core_common.extensions.statusTextRes
import com.dorsalix.icarus.core_common.extensions.textColorRes
import com.dorsalix.icarus.core_common.extensions.toDisplayString
import com.dorsalix.icarus.core_common.extensions.visibleNameRes
import com.dorsalix.icarus.core_common.helpers.metricCheckFormatted
import com.dorsalix.icarus.core_models.local.AutoflyAuxiliaryLightMode
import com.dorsalix.icarus.core_models.local.AutoflyGimbalMode
import com.dorsalix.icarus.core_models.local.AutoflyLaserWorkMode
import com.dorsalix.icarus.core_models.local.AutoflyMovementSettingsProfile
import com.dorsalix.icarus.core_models.local.DroneRcConnectionType
import com.dorsalix.icarus.core_models.local.FrameRate
import com.dorsalix.icarus.core_models.local.MissionStatus
import com.dorsalix.icarus.core_models.local.RemoteAccess
import com.dorsalix.icarus.core_models.local.Resolution
import com.dorsalix.icarus.core_models.local.StreamType
import com.dorsalix.icarus.core_models.local.StreetViewUISettings
import com.dorsalix.icarus.ui_drawer.items.CustomBackItem
import com.dorsalix.icarus.ui_drawer.items.CustomControlsItem
import com.dorsalix.icarus.ui_drawer.items.CustomDrawerItem
import com.dorsalix.icarus.ui_drawer.items.CustomHeader
import com.dorsalix.icarus.ui_drawer.items.CustomLteItem
import com.dorsalix.icarus.ui_drawer.items.CustomMetadataMappingInfoItem
import com.dorsalix.icarus.ui_drawer.items.CustomMetricItem
import com.dorsalix.icarus.ui_drawer.items.CustomRCItem
import com.dorsalix.icarus.ui_drawer.items.CustomStreamInfoItem
import com.dorsalix.icarus.ui_drawer.items.CustomUpdateItem
import com.dorsalix.icarus.ui_drawer.items.CustomValueChangeItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter.listeners.TouchEventHook
import com.mikepenz.materialdrawer.model.BaseDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.nameText
import com.mikepenz.materialdrawer.model.interfaces.nameRes
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import kotlin.collections.listOfNotNull
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/**
 * Drawer slider whose menu lists are built from the current state of viewModel.dataSource; each
 * list is built from the latest values when it is read.
 *
 * The view is its own LifecycleOwner: RESUMED on window attach, DESTROYED on detach. In edit mode
 * it stays INITIALIZED and no drawer setup runs. It wires click and touch hooks for the custom
 * drawer items, and turns a press-and-hold on a value item's plus or minus button into repeated
 * steps.
 */
class AutoflyDrawerSliderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    MaterialDrawerSliderView(context, attrs, defStyleAttr), LifecycleOwner {

    /**
     * Main-looper handler that drives the repeated steps of a held plus or minus button. It is
     * created anew on every ACTION_DOWN and set back to null by stopIncrementing, so a non-null
     * value means a press is in progress.
     */
    private var handler: Handler? = null
    /**
     * Set once the hold runnable has applied at least one step. ACTION_UP reads it to decide
     * whether the release still counts as a plain tap that needs a click.
     */
    private var hasIncremented = false
    /**
     * The repeating step task of the current press. It is kept so stopIncrementing can remove
     * exactly this callback from the handler before both are dropped.
     */
    private var incrementRunnable: Runnable? = null
    /**
     * The runnable checks this before each step, so a step that is already queued when the press
     * ends does nothing and does not reschedule itself.
     */
    private var isHolding = false

    /**
     * Koin resolves the view model lazily through this delegate, so the instance is looked up on
     * the first read of viewModel and not when the view is constructed.
     */
    private val viewModelDelegate = KoinJavaComponent.inject<DrawerSliderViewModel>(DrawerSliderViewModel::class.java)
    /**
     * Every builder, hook and observer reaches the view model through this getter. In edit mode no
     * setup runs, so the Koin lookup is not triggered by attaching the view.
     */
    internal val viewModel: DrawerSliderViewModel get() = viewModelDelegate.value

    /**
     * The lifecycle this view reports as a LifecycleOwner. Only the attach and detach callbacks
     * change its state, and the LiveData observers and lifecycleScope coroutines started in
     * initObservers are bound to it.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * Milliseconds between pressing a plus or minus button and its first repeated step. A release
     * before this much time has passed counts as a tap.
     */
    private val INITIAL_DELAY = 400L
    /**
     * Milliseconds between later repeated steps while the button stays held. Together with the
     * initial delay, a 950 ms hold gives steps at 400, 500, 600, 700, 800 and 900 ms, six in all.
     */
    private val REPEAT_INTERVAL = 100L

    /**
     * Builds the primary drawer item list based on app state.
     */
    private fun getMainItems(): List<BaseDrawerItem<*, out BindingViewHolder<out ViewBinding>>> {
        // Entries are nullable so optional rows can be written in place as "if (flag) item else
        // null". The filterNotNull at the end drops them and keeps the order of the rest. The
        // update row appears only when an update state exists and its uiVisible flag is true.
        val items = arrayOf<BaseDrawerItem<*, out BindingViewHolder<out ViewBinding>>?>(
            viewModel.dataSource?.updateState?.value
                ?.takeIf { it.uiVisible }
                ?.let { CustomUpdateItem(it).apply { identifier = DrawerIds.DRAWER_UPDATE } },

            CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_MISSIONS_ID
                // The same missions entry is labelled either flight tasks or missions, depending
                // on the data source flag. The identifier is the same either way, so the click
                // handling for it does not change.
                if (viewModel.dataSource?.isUsingFlightTasks == true) {
                    nameRes = R.string.flight_tasks
                } else {
                    nameRes = R.string.missions
                }
                leftIconRes = R.drawable.ic_drawer_missions
            },

            if (viewModel.dataSource?.mediaSyncEnable == true) {
                CustomDrawerItem().apply {
                    identifier = DrawerIds.DRAWER_MEDIA_SYNC_ID
                    nameRes = R.string.menu_media_sync
                    rightIconRes = R.drawable.ic_arrow_right_24px
                    leftIconRes = R.drawable.ic_insert_photo_24px
                }
            } else null,

            CustomDrawerItem().apply {
                // A null data source or a null LiveData value is treated as having no pending
                // upload jobs.
                val hasUploadJobs = viewModel.dataSource?.isPendingFlightLogWorkersAvailable?.value ?: false
                identifier = DrawerIds.DRAWER_FLIGHT_LOGS
                nameRes = R.string.flight_logs
                leftIconRes = R.drawable.ic_list_24px
                // With pending jobs the row gets a cloud upload icon and a pending-upload second
                // line. Without them it falls back to -1 for the icon and null for the text.
                rightIconRes = if (hasUploadJobs) R.drawable.ic_cloud_upload_24px else -1
                rightIconColorRes = R.color.autofly_green
                secondaryText2 = if (hasUploadJobs) context.getString(R.string.drawer_pending_upload_job) else null
            },

            CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_STREAM_ID
                nameRes = R.string.menu_stream
                rightIconRes = R.drawable.ic_arrow_right_24px
                leftIconRes = R.drawable.ic_drawer_stream
            },

            if (viewModel.dataSource?.rcButtonsMappingEnable == true) {
                CustomDrawerItem().apply {
                    identifier = DrawerIds.DRAWER_REMOTE_CONTROLLER
                    nameRes = R.string.remote_controller
                    rightIconRes = R.drawable.ic_arrow_right_24px
                    leftIconRes = R.drawable.ic_rc
                }
            } else null,

            CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_GIMBAL_SETTINGS
                nameRes = R.string.gimbal
                rightIconRes = R.drawable.ic_arrow_right_24px
                leftIconRes = R.drawable.ic_control_camera_24px
            },

            if (viewModel.dataSource?.lrfSupported == true) {
                CustomDrawerItem().apply {
                    // The rangefinder row is built only when the data source reports support. Its
                    // texts come from one read of the current laser state, which may be null.
                    val laserInfo = viewModel.dataSource?.lrfState?.value
                    identifier = DrawerIds.DRAWER_MAIN_LRF
                    nameRes = R.string.lrf_full
                    secondaryText1 =
                        context.getString(if (laserInfo?.isEnabled == true) R.string.on else R.string.off)
                    secondaryText1Color =
                        if (laserInfo?.isEnabled == true) R.color.autofly_green else R.color.autofly_red
                    // The second line joins two labels with " | ". The first is the work mode
                    // name, or the UNKNOWN mode's name when the mode is missing. The second is the
                    // measurement state name, or the unknown-state string.
                    secondaryText2 =
                        "${context.getString(laserInfo?.workMode?.let { it.visibleNameRes() } ?: AutoflyLaserWorkMode.UNKNOWN.visibleNameRes())} | ${
                            context.getString(
                                laserInfo?.measureState?.let { it.visibleNameRes() } ?: R.string.lrf_measure_state_unknown
                            )
                        }"
                    rightIconRes = R.drawable.ic_arrow_right_24px
                    leftIconRes = R.drawable.ic_laser_map_point
                }
            } else null,

            CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_REMOTE_CONTROL_ID
                nameRes = R.string.menu_remote_control
                rightIconRes = R.drawable.ic_arrow_right_24px
                leftIconRes = R.drawable.ic_drawer_remote_control
            },

            if (viewModel.dataSource?.rtkEnable == true) CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_RTK
                nameRes = R.string.rtk
            } else null,

            if (viewModel.dataSource?.compassCalibrationEnable == true) CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_COMPASS_CALIBRATION
                nameRes = R.string.compass_calibration
                leftIconRes = R.drawable.ic_compass_calibration
            } else null,

            if (viewModel.dataSource?.remoteIdFeatureAvailable == true) CustomDrawerItem().apply {
                // The Remote ID status depends on two flags, and the when checks attention first.
                // If registration is required, the row says so in blue even when broadcasting is
                // also true. Otherwise broadcasting gives green and anything else gives red.
                val needsAttention = viewModel.dataSource?.remoteIdNeedsAttention == true
                val broadcasting = viewModel.dataSource?.remoteIdWorking == true
                identifier = DrawerIds.DRAWER_REMOTE_ID
                nameRes = R.string.remote_id
                secondaryText1 =
                    context.getString(
                        when {
                            needsAttention -> R.string.remote_id_status_registration_required
                            broadcasting -> R.string.remote_id_status_broadcasting
                            else -> R.string.remote_id_status_not_broadcasting
                        }
                    )
                rightIconRes = R.drawable.ic_arrow_right_24px
                // The icon colour follows the same precedence as the status text above, so the two
                // always match for any combination of the two flags.
                rightIconColorRes = when {
                    needsAttention -> R.color.autofly_blue
                    broadcasting -> R.color.autofly_green
                    else -> R.color.autofly_red
                }
            } else null,

            CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_UI_SETTINGS
                nameRes = R.string.menu_ui_settings
                rightIconRes = R.drawable.ic_arrow_right_24px
                leftIconRes = R.drawable.ic_settings_applications_24dp
            },

            CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_DRONE_SETTINGS
                nameRes = R.string.menu_drone_settings
                secondaryText1 = context.getString(R.string.menu_drone_settings_desc)
                rightIconRes = R.drawable.ic_arrow_right_24px
                leftIconRes = R.drawable.ic_settings_black_24dp
            },

            if (viewModel.dataSource?.rebootRCEnable == true) CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_REBOOT
                nameRes = R.string.reboot
                // The reboot row's second line is filled only when the data source supplies a
                // string resource. Otherwise it stays null.
                secondaryText2 =
                    viewModel.dataSource?.rebootStringRes?.let { context.getString(it) }
                leftIconRes = R.drawable.ic_restart_alt_white_24dp
            } else null,

            if (viewModel.dataSource?.isInternalFilesEnabled == true) {
                CustomDrawerItem().apply {
                    identifier = DrawerIds.DRAWER_INTERNAL_FILES
                    nameRes = R.string.internal_files
                    leftIconRes = R.drawable.ic_folder_supervised
                }
            } else null,

            CustomDrawerItem().apply {
                // The geofence summary reads the state value more than once. A null state gives
                // "off" and the secondary-text colour.
                val landingValue = if (viewModel.dataSource?.dynamicGeofenceState?.value?.isEnabled == true) context.getString(R.string.on) else context.getString(R.string.off)
                // The minimum height is truncated to an Int before formatting, so 30.7 is shown as
                // 30 in the chosen unit system. Without a height the value part is an empty
                // string, and the summary ends after the on/off word and a space.
                val value = viewModel.dataSource?.dynamicGeofenceState?.value?.minHeight?.let {
                    // Metric is assumed whenever the measurement setting is unknown, here and in
                    // the other builders that format distances.
                    val isMetric = viewModel.dataSource?.isMetricSystem?.value ?: true
                    it.toInt().metricCheckFormatted(isMetric)
                } ?: ""

                identifier = DrawerIds.DRAWER_MAIN_DYNAMIC_GEOFENCE
                leftIconRes = R.drawable.ic_lock_outline
                nameRes = R.string.dynamic_geofence
                rightIconRes = R.drawable.ic_arrow_right_24px
                secondaryText1 = "$landingValue $value"
                // The summary is green only when the geofence is enabled. A null state uses the
                // secondary-text colour, just as off does.
                secondaryText1Color = if (viewModel.dataSource?.dynamicGeofenceState?.value?.isEnabled == true) R.color.autofly_green else R.color.drawer_secondary_text
            },

            CustomMetricItem(viewModel.dataSource?.isMetricSystem?.value ?: true).apply {
                identifier = DrawerIds.DRAWER_MEASUREMENT_SYSTEM
            },
        )
        // Only the rows skipped above are removed. Nothing else is filtered or reordered.
        return items.filterNotNull()
    }

    // Builds the UI settings section of the drawer, reading each toggle and value from the current screen state.
    private fun getUiSettingsItems(): List<BaseDrawerItem<*, out BindingViewHolder<out ViewBinding>>> = listOfNotNull(
        getBackItem(),
        if (viewModel.dataSource?.isStreetViewFeatureEnabled != null) CustomDrawerItem().apply {
            // The street view row is shown whenever the feature LiveData object exists. Whether
            // the feature is enabled comes from its value, and a null value counts as disabled.
            val streetViewEnabled = viewModel.dataSource?.isStreetViewFeatureEnabled?.value == true
            identifier = DrawerIds.DRAWER_UI_SETTINGS_STREET_VIEW_SETTINGS
            nameRes = R.string.menu_ui_settings_street_view
            // When the feature is disabled, the row shows a red "disabled" label above, a
            // contact-your-admin prompt, a dimmed icon and no arrow. When it is enabled, the row
            // shows street view's own on/off state instead.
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
            // The colour of the second line follows the same split. On is green, off is red, and
            // the admin prompt for a disabled feature is white.
            secondaryText2Color = if (streetViewEnabled) {
                if (viewModel.dataSource?.uiStateFlow?.value?.streetViewState?.isStreetViewOn == true) R.color.autofly_green
                else R.color.autofly_red
            } else {
                R.color.white
            }
            leftIconRes = R.drawable.ic_streetview
            leftIconColorRes = if (streetViewEnabled) R.color.autofly_blue else R.color.drawer_secondary_text
            rightIconRes = if (streetViewEnabled) R.drawable.ic_arrow_right_24px else -1
        } else null,
        CustomDrawerItem().apply {
            identifier = DrawerIds.DRAWER_UI_SETTINGS_PRIMARY_FLIGHT_DISPLAY
            nameRes = R.string.menu_ui_settings_primary_flight_display
            // Toggle rows in this section show on or off as right text. resolveToggledValue later
            // reads that text to report the value a click switches to, so each toggle must keep
            // using these two strings.
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.primaryFlightDisplayVisible == true) R.string.on
            else R.string.off
        },
        if (viewModel.dataSource?.djiTelemetryWidgetAvailable == true) CustomDrawerItem().apply {
            // The DJI telemetry toggle is listed only when the data source reports the widget as
            // available.
            identifier = DrawerIds.DRAWER_UI_SETTINGS_USING_DJI_TELEMETRY_VIEW
            nameRes = R.string.menu_ui_settings_using_dji_telemetry_view
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.usingDjiTelemetryWidget == true) R.string.on
            else R.string.off
        } else null,
        CustomDrawerItem().apply {
            identifier = DrawerIds.DRAWER_UI_SETTINGS_AUTO_OPEN_ATLAS_MENU_ON_MAP_FULLSCREEN
            nameRes = R.string.menu_ui_settings_auto_open_atlas_menu_on_map_fullscreen
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.autoShowingAtlasLayersMenu == true) R.string.on
            else R.string.off
        },
        CustomDrawerItem().apply {
            identifier = DrawerIds.DRAWER_UI_SETTINGS_SHOW_BUTTONS_LABELS_IN_MAIN_SCREEN
            nameRes = R.string.menu_ui_settings_show_buttons_labels_in_main_screen
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.showButtonsLabelsInMainScreen == true) R.string.on
            else R.string.off
        },
        CustomDrawerItem().apply {
            identifier = DrawerIds.DRAWER_UI_SETTINGS_SHOW_TELEMETRY_MAP_FULLSCREEN
            nameRes = R.string.menu_ui_settings_show_telemetry_map_fullscreen
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.showTelemetryInMapFullscreen == true) R.string.on
            else R.string.off
        },
        CustomDrawerItem().apply {
            identifier = DrawerIds.DRAWER_UI_SETTINGS_FULLSCREEN
            nameRes = R.string.menu_ui_settings_fullscreen
            leftIconRes = R.drawable.ic_fullscreen_exit_white_24dp
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.fullscreenButtonVisible == true) R.string.on
            else R.string.off
        },
        CustomDrawerItem().apply {
            identifier = DrawerIds.DRAWER_UI_SETTINGS_FULLSCREEN_TOP_PANEL
            nameRes = R.string.menu_ui_settings_fullscreen_top_panel
            leftIconRes = R.drawable.ic_fullscreen_exit_white_24dp
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.showTopPanelOnFullscreen == true) R.string.on
            else R.string.off
        },
        CustomDrawerItem().apply {
            identifier = DrawerIds.DRAWER_UI_SETTINGS_HOME_INDICATOR
            nameRes = R.string.menu_ui_settings_home_indicator
            leftIconRes = R.drawable.ic_home_pin_48
            secondaryText1 = context.getString(R.string.menu_ui_settings_home_indicator_desc)
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.homeIndicatorVisible == true) R.string.on
            else R.string.off
        },
        if (viewModel.dataSource?.uiStateFlow?.value?.homeIndicatorVisible == true) CustomDrawerItem().apply {
            // The vertical axis option is listed only while the home indicator itself is visible.
            // Turning the indicator off therefore hides this row on the next rebuild.
            identifier = DrawerIds.DRAWER_UI_HOME_POINT_VERTICAL_AXIS_ENABLE
            nameRes = R.string.menu_ui_settings_home_indicator_vertical_axis
            secondaryText1 = context.getString(R.string.menu_ui_settings_home_indicator_vertical_axis_desc1)
            secondaryTextAboveRes = R.string.menu_ui_settings_home_indicator_vertical_axis_desc2
            secondaryTextAboveResColor = R.color.blue
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.homeIndicatorVerticalAxisEnable == true) R.string.on
            else R.string.off
        } else null,
        CustomDrawerItem().apply {
            identifier = DrawerIds.DRAWER_UI_MAP_AUTO_ZOOM_AFTER_DELAY
            nameRes = R.string.menu_ui_settings_auto_zoom_after_delay
            leftIconRes = R.drawable.ic_map_24px
            // This toggle reads mapAutoZoomAfterDelayEnabled directly, and the same value decides
            // whether the delay stepper below is shown.
            rightTextRes = if (viewModel.dataSource?.mapAutoZoomAfterDelayEnabled?.value == true) R.string.on
            else R.string.off
        },
        if (viewModel.dataSource?.mapAutoZoomAfterDelayEnabled?.value == true) CustomValueChangeItem().apply {
            // Shown only while auto zoom after delay is on. Its plus and minus buttons step the
            // delay by 1 through changeValueBaseOnId. Without a stored delay, 5 is used both in
            // the description and in the value text "5 s".
            identifier = DrawerIds.DRAWER_UI_MAP_AUTO_ZOOM_DELAY
            titleText = context.getString(R.string.menu_ui_settings_auto_zoom_delay_title)
            descriptionText = context.getString(
                R.string.menu_ui_settings_auto_zoom_delay_description,
                viewModel.dataSource?.mapAutoZoomAfterDelayTimeSec?.value ?: 5
            )
            valueText = viewModel.dataSource?.mapAutoZoomAfterDelayTimeSec?.value?.let { "$it s" } ?: "5 s"
        } else null,
        CustomValueChangeItem().apply {
            // The max zoom stepper is always listed and steps by 1. A missing value is displayed
            // as "17 x".
            identifier = DrawerIds.DRAWER_UI_MAP_MAX_ZOOM
            titleText = context.getString(R.string.menu_ui_settings_map_max_zoom_title)
            valueText = viewModel.dataSource?.mapMaxZoom?.value?.let { "$it x" } ?: "17 x"
        },
        CustomDrawerItem().apply {
            identifier = DrawerIds.DRAWER_UI_MINIMISE_MISSION_VIEW_WIDTH_WHEN_EXECUTING
            nameRes = R.string.menu_ui_settings_minimise_mission_view_width_when_executing
            secondaryText1 = context.getString(R.string.menu_ui_settings_minimise_mission_view_width_when_executing_desc)
            leftIconRes = R.drawable.ic_split_screen_right
            // This and the remaining rows are plain on/off toggles read from the UI state flow. A
            // null state shows off.
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.reduceMissionViewWidthWhenExecuting == true) R.string.on
            else R.string.off
        },
        CustomDrawerItem().apply {
            identifier = DrawerIds.DRAWER_UI_RC_DRONE_LATERAL_DISTANCE_ENABLE
            nameRes = R.string.menu_ui_settings_rc_drone_distance_title
            secondaryText1 = context.getString(R.string.menu_ui_settings_rc_drone_distance_description)
            leftIconRes = R.drawable.ic_distance
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.lateralRcDroneDistanceEnable == true) R.string.on
            else R.string.off
        },
        CustomDrawerItem().apply {
            identifier = DrawerIds.DRAWER_UI_CUSTOM_MESSAGE_BUTTON_ENABLE
            nameRes = R.string.menu_ui_settings_custom_message_title
            secondaryText1 = context.getString(R.string.menu_ui_settings_custom_message_description)
            leftIconRes = R.drawable.ic_chat
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.customMessageButtonVisible == true) R.string.on
            else R.string.off
        },
        CustomDrawerItem().apply {
            identifier = DrawerIds.DRAWER_UI_SETTINGS_AUTO_ENABLE_GRID_ON_SI_SELECT
            nameRes = R.string.menu_ui_settings_auto_enable_grid_on_si_select
            secondaryText1 = context.getString(R.string.menu_ui_settings_auto_enable_grid_on_si_select_description)
            leftIconRes = R.drawable.ic_grid_4x4_24
            rightTextRes = if (viewModel.dataSource?.uiStateFlow?.value?.isAutoShowGridOverlayOnSISelection == true) R.string.on
            else R.string.off
        }
    )

    // Builds the list of street view settings items shown in the drawer, from the current
    // street view state. Items that only apply while street view is on are left out otherwise.
    private fun getStreetViewSettingsItems(): List<BaseDrawerItem<*, out RecyclerView.ViewHolder>> {
        // The settings object is read once and shared by every row below. A null state hides every
        // row except the back item and the on/off row.
        val streetViewSettings: StreetViewUISettings? =
            viewModel.dataSource?.uiStateFlow?.value?.streetViewState

        // Each feature toggle is followed by its opacity stepper. A stepper appears only when
        // street view is on and its own feature is shown; for example, showWaypoints false keeps
        // the waypoints toggle but drops its opacity row.
        return listOfNotNull(
            getBackItem(),
            CustomDrawerItem().apply {
                // This on/off row is always present. Its darker background sets it apart from the
                // rows that depend on it.
                identifier = 0B01111111L
                leftIconRes = R.drawable.ic_streetview
                backgroundColor = R.color.autofly_black1
                leftIconColorRes = R.color.autofly_blue
                nameRes = R.string.menu_ui_settings_street_view_enable
                rightTextRes =
                    if (streetViewSettings?.isStreetViewOn == true) R.string.on else R.string.off
            },
            if (streetViewSettings?.isStreetViewOn == true) {
                // Value rows have plus and minus buttons wired through the CustomValueChangeItem
                // hooks. onValueChangeButtonClick and changeValueBaseOnId route by identifier, so
                // the identifier set here decides which setting a press reaches and its step size.
                CustomValueChangeItem().apply {
                    identifier = 0B10000000L
                    titleText = context.getString(R.string.menu_ui_settings_street_view_streets_opacity)
                    iconRes = R.drawable.ic_road
                    descriptionText = context.getString(R.string.menu_ui_settings_street_view_streets_opacity_description)
                    // Opacity values are shown as "N %", and a null value as an empty string.
                    valueText = streetViewSettings.streetOpacity?.let { "${it} %" } ?: ""
                }
            } else null,
            if (streetViewSettings?.isStreetViewOn == true) {
                CustomDrawerItem().apply {
                    identifier = 0B10000001L
                    leftIconRes = R.drawable.ic_autoflight
                    nameRes = R.string.menu_ui_settings_street_view_show_waypoints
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
                    nameRes = R.string.menu_ui_settings_street_view_show_drone_path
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
                    nameRes = R.string.menu_ui_settings_street_view_show_atlas_assets
                    leftIconRes = R.drawable.ic_layers_48
                    rightTextRes =
                        if (streetViewSettings.showAtlasAssets == true) R.string.on else R.string.off
                }
            } else null,
            if (streetViewSettings?.isStreetViewOn == true && streetViewSettings.showAtlasAssets == true) {
                // The atlas assets and max distance steppers have a title and value but no
                // description line.
                CustomValueChangeItem().apply {
                    identifier = 0B10000110L
                    titleText = context.getString(R.string.opacity)
                    valueText = streetViewSettings.atlasAssetsOpacity?.let { "${it} %" } ?: ""
                }
            } else null,
            if (streetViewSettings?.isStreetViewOn == true) {
                CustomDrawerItem().apply {
                    identifier = 0B10000111L
                    nameRes = R.string.menu_ui_settings_street_view_show_max_distance_limit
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
                    nameRes = R.string.menu_ui_settings_street_view_show_single_points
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

    // Items of the drone settings section; LED and video feed entries only when the data source enables them
    private fun getDroneSettingsItems(): List<BaseDrawerItem<*, out BindingViewHolder<out ViewBinding>>> {
        // The home point row is always shown, and the others depend on data source flags. With a
        // null data source, each let block yields null and the row is dropped.
        return listOfNotNull(
            getBackItem(),
            CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_HOME_POINT
                nameText = context.getString(R.string.update_home_point)
                secondaryText1 = context.getString(R.string.update_home_point_description)
                secondaryText2 = context.getString(R.string.update_home_point_description2)
                leftIconRes = R.drawable.ic_home_pin_48
            },
            viewModel.dataSource?.let {
                if (it.restartVideoFeedEnable) {
                    CustomDrawerItem().apply {
                        identifier = DrawerIds.DRAWER_RESTART_VIDEO_FEED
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
                        identifier = DrawerIds.DRAWER_NAVIGATION_LIGHT_LED
                        nameText = context.getString(R.string.navigation_light)
                        secondaryText1 = context.getString(R.string.menu_navigation_light_desc)
                        // An LED row shows on only when the LED state value reports that LED as
                        // on. A null state shows off.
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
                        identifier = DrawerIds.DRAWER_FRONT_LED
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
                        identifier = DrawerIds.DRAWER_REAR_LED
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
                        identifier = DrawerIds.DRAWER_STATUS_LED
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
                    identifier = DrawerIds.DRAWER_DRONE_SETTINGS_AUX_LIGHT_TOP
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
                    // The mode text is forced to white, which is not done for the LED on/off rows
                    // above.
                    rightTextColor = R.color.white
                }
            } else {
                null
            }),
            (if (viewModel.dataSource?.ledSettingsEnable == true) {
                CustomDrawerItem().apply {
                    identifier = DrawerIds.DRAWER_DRONE_SETTINGS_AUX_LIGHT_BOTTOM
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
        // Only section 38L reads the top light. Any other section, including 39L, falls through
        // to the bottom light's mode.
        val position = when (viewModel.currentSection) {
            DrawerIds.DRAWER_SECTION_AUX_TOP_LIGHT -> {
                viewModel.dataSource?.ledStateFlow?.value?.auxLightTopMode
            }
            else -> {
                viewModel.dataSource?.ledStateFlow?.value?.auxLightBottomMode
            }
        }
        // At most one of the four modes gets the green check mark: the one equal to the mode read
        // above. A null mode marks none of them.
        return listOf(
            getBackItem(),
            CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_DRONE_SETTINGS_AUX_LIGHT_AUTO
                nameText = context.getString(R.string.auto)
                if (position == AutoflyAuxiliaryLightMode.AUTO) {
                    rightIconRes = R.drawable.ic_done_24px
                    rightIconColorRes = R.color.green
                }
            },
            CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_DRONE_SETTINGS_AUX_LIGHT_BEACON
                nameText = context.getString(R.string.beacon)
                if (position == AutoflyAuxiliaryLightMode.BEACON) {
                    rightIconRes = R.drawable.ic_done_24px
                    rightIconColorRes = R.color.green
                }
            },
            CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_DRONE_SETTINGS_AUX_LIGHT_ON
                nameText = context.getString(R.string.on)
                if (position == AutoflyAuxiliaryLightMode.ON) {
                    rightIconRes = R.drawable.ic_done_24px
                    rightIconColorRes = R.color.green
                }
            },
            CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_DRONE_SETTINGS_AUX_LIGHT_OFF
                nameText = context.getString(R.string.off)
                if (position == AutoflyAuxiliaryLightMode.OFF) {
                    rightIconRes = R.drawable.ic_done_24px
                    rightIconColorRes = R.color.green
                }
            }
        )
    }

    /**
     * The remote control section has two rows: the current access level, which leads to the access
     * level choices, and the on-screen controls entry.
     */
    private fun getRcItems(): List<BaseDrawerItem<*, out BindingViewHolder<out ViewBinding>>> {
        return listOf(
            getBackItem(),
            CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_ACCESS_LEVEL_ID
                secondaryTextAboveRes = R.string.menu_remote_control_al
                nameText =
                    when (viewModel.dataSource?.currentRemoteAccess?.value) {
                        RemoteAccess.NO_BROADCAST -> {
                            context.getString(R.string.no_broadcast)
                        }
                        RemoteAccess.BROADCAST_ONLY -> {
                            context.getString(R.string.broadcast_only)
                        }
                        RemoteAccess.CAMERA_CONTROL -> {
                            context.getString(R.string.camera_control)
                        }
                        RemoteAccess.FULL_CONTROL -> {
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
                identifier = DrawerIds.DRAWER_ON_SCREEN_CONTROL_ID
                nameRes = R.string.menu_remote_control_osc
                leftIconRes = R.drawable.ic_touch_app_24px
                rightIconRes = R.drawable.ic_arrow_right_24px
            }
        )
    }

    /**
     * Identifiers for rows built in this class without DrawerIds constants. onItemClick passes
     * them to the view model, and needToCloseById checks several of them, so changing a value
     * changes how that click is handled.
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
     * Builds the mission type list in this order: back, flight tasks, then hotpoint when enabled,
     * then smart inspect only while isFlying is true. A null flying state counts as not flying.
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
            val isFlying = viewModel.dataSource?.isFlying?.value ?: false
            if (isFlying) {
                add(CustomDrawerItem().apply {
                    identifier = SMART_INSPECT
                    nameText = context.getString(R.string.smart_inspect)
                })
            }
        }
    }

    private fun getWaypointMissionsItems(): List<BaseDrawerItem<*, out RecyclerView.ViewHolder>> {
        // Every row below comes from this one read of the mission status. With no status, only the
        // back and load rows appear.
        val missionStatus: MissionStatus? = viewModel.dataSource?.missionStatus?.value

        return mutableListOf<BaseDrawerItem<*, out RecyclerView.ViewHolder>>().apply {
            add(getBackItem())
            // A selected mission adds a row with its name and coloured status text above the load
            // row, on the mission-item background.
            if (missionStatus?.isMissionSelected == true) {
                add(CustomDrawerItem().apply {
                    identifier = EDIT_MISSION
                    nameText = missionStatus.getMissionName()
                    secondaryText1 = context.getString(missionStatus.statusTextRes())
                    secondaryText1Color = missionStatus.statusTextColorRes()
                    backgroundColor = R.color.mission_item_background
                })
            }
            add(CustomDrawerItem().apply {
                identifier = MISSIONS
                // The load row's label comes from the status when one exists, or the default
                // load-mission text otherwise.
                nameRes = missionStatus?.loadMissionTextRes() ?: R.string.load_mission
                leftIconRes = R.drawable.ic_load_mission
            })
            missionStatus?.let {
                // A started mission offers either resume (when paused) or pause, always followed
                // by abort. A mission that has not started offers only start.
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
                        // The start row stays in the list either way. canStart only switches its
                        // text between white and the dimmed secondary colour.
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

    private fun getStreamItems(): List<BaseDrawerItem<*, out BindingViewHolder<out ViewBinding>>> {
        // Each optional stream row is built first from the stream settings value and assembled at
        // the end. A null settings value leaves all of them out.
        val astcItem = if (viewModel.dataSource?.availableStreamSettings?.value
                ?.localAudioChangeSupported == true
        ) {
            CustomDrawerItem().apply {
                identifier = STREAM_AUDIO
                nameRes = R.string.menu_stream_astc
                leftIconRes = R.drawable.ic_mic_black_24dp
                // The local audio state defaults to off when unknown, and the right text shows on
                // or off so clicks report a toggled value.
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
        // Screen sharing follows the same pattern. The row exists only when the settings allow it,
        // and its right text mirrors usingScreenShareLive.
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

        // The stream info row is added only when the RTMP info reports data as available. The item
        // receives the whole info object.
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
            // The video settings row carries only an arrow and no state text. It opens the
            // resolution and frame rate list built by getStreamSettingsItems when the view model
            // switches to that section.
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
                    // The secure tunnel proxy row shows its fixed description and the current
                    // proxy on/off state.
                    rightTextRes = if (isSecureTunnelProxyOnOf) R.string.on else R.string.off
                }
            } else null

        // The final order puts remote audio before local audio, whatever order they were built in.
        // Null rows are dropped.
        return listOfNotNull(
            getBackItem(),
            CustomDrawerItem().apply {
                identifier = STREAM_TYPE
                secondaryTextAboveRes = R.string.menu_stream_sm
                // The stream type row names the current type. A null type gives -1 as the name
                // resource.
                nameRes = when (viewModel.dataSource?.currentStreamType?.value) {
                    StreamType.RTC_STREAM -> R.string.stream_type_real_time
                    StreamType.RTC_STREAM_WHIP -> R.string.stream_type_real_time_whip
                    StreamType.RTC_STREAM_NATIVE -> R.string.stream_type_real_time_native
                    StreamType.RTMP_STREAM -> R.string.stream_type_rtmp
                    StreamType.DISABLED -> R.string.stream_type_disabled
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

    // Lists only the stream types the data source offers; the current one gets a check mark.
    private val streamModeItems get() = buildList<BaseDrawerItem<*, out BindingViewHolder<*>>> {
        // As a getter, this list is rebuilt on every read, so it always reflects the current
        // types.
        add(getBackItem())

        // Each stream type row is added only if the data source lists that type. A null list adds
        // none of them, leaving the back row and the disabled option.
        viewModel.dataSource?.availableStreamTypes?.let { availableStreamType ->
            if (StreamType.RTC_STREAM in availableStreamType) {
                add(CustomDrawerItem().apply {
                    identifier = 25
                    nameRes = R.string.stream_type_real_time
                    // Only the current type gets the check mark. The others get -1 as the icon,
                    // while the colour is set on every row.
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
                    nameRes = R.string.stream_type_real_time_whip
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
                    nameRes = R.string.stream_type_real_time_native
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
                    nameRes = R.string.stream_type_rtmp
                    rightIconRes = if (viewModel.dataSource?.currentStreamType?.value == StreamType.RTMP_STREAM){
                        R.drawable.ic_done_24px
                    } else {
                        -1
                    }
                    rightIconColorRes = R.color.drawer_green
                })
            } else null
        }

        // The disabled option is always offered, whatever availableStreamTypes contains.
        add(CustomDrawerItem().apply {
            identifier = 27
            nameRes = R.string.stream_type_disabled
            leftIconRes = R.drawable.ic_videocam_off_solid_24px
            rightIconRes = if (viewModel.dataSource?.currentStreamType?.value == StreamType.DISABLED){
                R.drawable.ic_done_24px
            } else {
                -1
            }
            rightIconColorRes = R.color.drawer_green
        })
    }

    /**
     * Also a getter rebuilt on each read. Every row is always listed; connection and flight state
     * only change text colours.
     */
    private val mediaItems get() =
        listOfNotNull<BaseDrawerItem<*, out BindingViewHolder<*>>>(
            getBackItem(),
            CustomDrawerItem().apply {
                // 34 is also the identifier that onOpenSessionsClick sends, so the metadata
                // mapping item's button acts like a click on this row. Its text is white only
                // while the drone is connected.
                identifier = 34
                nameRes = R.string.sessions
                leftIconRes = R.drawable.ic_photo_library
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
                nameRes = R.string.sync_all
                secondaryText2 = context.getString(R.string.start_sync_description)
                leftIconRes = R.drawable.ic_sync_24px
                // Sync all and start download are white only when connected and isFlying is
                // exactly false, so an unknown flying state dims them as flying would.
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
                nameRes = R.string.menu_media_sync_ad
                secondaryText1 = context.getString(R.string.to_this_device)
                leftIconRes = R.drawable.ic_mobile_friendly_24px
                // The three auto options show on or off as right text, which makes their clicks
                // report the toggled value.
                rightTextRes = if (viewModel.dataSource?.isMediaAutoDownloadEnable?.value == true) {
                    R.string.on
                } else {
                    R.string.off
                }
            },
            CustomDrawerItem().apply {
                identifier = 31
                nameRes = R.string.auto_upload
                secondaryText1 = context.getString(R.string.on_landing_to_dorsalix)
                leftIconRes = R.drawable.ic_cloud_upload_24px
                rightTextRes = if (viewModel.dataSource?.isMediaAutoUploadEnable?.value== true) {
                    R.string.on
                } else {
                    R.string.off
                }
            },
            CustomDrawerItem().apply {
                identifier = 41
                nameRes = R.string.delete_after_sync
                secondaryText2 = context.getString(R.string.delete_files_from_drone_and_device_after_sync)
                leftIconRes = R.drawable.ic_delete_forever_24px
                rightTextRes = if (viewModel.dataSource?.isMediaAutoDeleteEnable?.value == true) {
                    R.string.on
                } else {
                    R.string.off
                }
            },
            CustomDrawerItem().apply {
                identifier = 33
                nameRes = R.string.start_download
                secondaryText2 = context.getString(R.string.start_download_description)
                leftIconRes = R.drawable.ic_get_app_24px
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
                nameRes = R.string.start_upload
                secondaryText2 = context.getString(R.string.start_upload_description)
                leftIconRes = R.drawable.ic_publish_24px
            },
            CustomDrawerItem().apply {
                identifier = 81
                nameRes = R.string.clean_media_cache
                secondaryText2 = context.getString(R.string.clean_media_cache_description)
                leftIconRes = R.drawable.ic_delete_forever_24px
            },
        )

    /**
     * Lists resolution choices, then frame rate choices. Each group has a header row shown only
     * when its supported list is non-empty.
     */
    private fun getStreamSettingsItems(): List<BaseDrawerItem<*, out BindingViewHolder<out ViewBinding>>> {
        return listOfNotNull(
            getBackItem(),
            if (!viewModel.dataSource?.availableStreamSettings?.value?.videoResolutionsSupported.isNullOrEmpty())
                CustomDrawerItem().apply {
                    identifier = 77
                    nameRes = R.string.menu_stream_settings_resolution
                    leftIconRes = R.drawable.ic_video_settings
                    textColor = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
                    backgroundColor = R.color.drawer_background_selected
                }
            else null,
            if (viewModel.dataSource?.availableStreamSettings?.value?.videoResolutionsSupported?.contains(Resolution.FULL_HD) == true)
                CustomDrawerItem().apply {
                    identifier = 68
                    nameRes = R.string.menu_stream_settings_full_hd
                    // Each option appears only if supported. The current one gets a green check
                    // and white text, and the rest use the white_40 colour. For example, supported
                    // FULL_HD and HD with current HD gives the header, a dimmed FULL_HD and a
                    // checked HD.
                    if (viewModel.dataSource?.currentVideoConfig?.value?.resolution == Resolution.FULL_HD) {
                        rightIconRes = R.drawable.ic_done_24px
                        rightIconColorRes = R.color.green
                    }
                    textColor = (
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
                    textColor = (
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
                    textColor = (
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
                    textColor = (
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
                    textColor = (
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
                    identifier = 76
                    nameRes = R.string.menu_stream_settings_frame_rate
                    leftIconRes = R.drawable.ic_autofps_select
                    textColor = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white_80))
                    backgroundColor = R.color.drawer_background_selected
                }
            else null,
            if (viewModel.dataSource?.availableStreamSettings?.value?.videoFrameRatesSupported?.contains(FrameRate.RATE_30) == true)
                CustomDrawerItem().apply {
                    identifier = 73
                    nameRes = R.string.menu_stream_settings_frame_rate_30
                    // Frame rates follow the resolution pattern, compared against the frame rate
                    // of the current video config.
                    if (viewModel.dataSource?.currentVideoConfig?.value?.frameRate == FrameRate.RATE_30) {
                        rightIconRes = R.drawable.ic_done_24px
                        rightIconColorRes = R.color.green
                    }
                    textColor = (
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
                    textColor = (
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
                    textColor = (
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

    /**
     * All four access level choices are always listed, and the one equal to currentRemoteAccess
     * gets the check mark. A null level marks none, while the parent row still labels it as no
     * broadcast.
     */
    private fun getRcChildItems() = listOfNotNull(
        getBackItem(),
        CustomDrawerItem().apply {
            identifier = DrawerIds.DRAWER_AL_NO_BROADCAST_ID
            nameRes = R.string.menu_remote_control_al_nb
            leftIconRes = R.drawable.ic_videocam_off_solid_24px
            if (viewModel.dataSource?.currentRemoteAccess?.value == RemoteAccess.NO_BROADCAST) {
                rightIconRes = R.drawable.ic_done_24px
                rightIconColorRes = R.color.green
            }
        },
        CustomDrawerItem().apply {
            identifier = DrawerIds.DRAWER_AL_BROADCAST_LIVE_ID
            nameRes = R.string.broadcast_only
            leftIconRes = R.drawable.ic_videocam_solid_24px
            if (viewModel.dataSource?.currentRemoteAccess?.value == RemoteAccess.BROADCAST_ONLY) {
                rightIconRes = R.drawable.ic_done_24px
                rightIconColorRes = R.color.green
            }
        },
        CustomDrawerItem().apply {
            identifier = DrawerIds.DRAWER_AL_BROADCAST_REMOTE_CAMERA_ID
            nameRes = R.string.camera_control
            leftIconRes = R.drawable.ic_video_call_24px
            if (viewModel.dataSource?.currentRemoteAccess?.value == RemoteAccess.CAMERA_CONTROL) {
                rightIconRes = R.drawable.ic_done_24px
                rightIconColorRes = R.color.green
            }
        },
        CustomDrawerItem().apply {
            identifier = DrawerIds.DRAWER_AL_BROADCAST_REMOTE_CONTROL_ID
            nameRes = R.string.camera_and_drone_control
            leftIconRes = R.drawable.ic_control_camera_24px
            if (viewModel.dataSource?.currentRemoteAccess?.value == RemoteAccess.FULL_CONTROL) {
                rightIconRes = R.drawable.ic_done_24px
                rightIconColorRes = R.color.green
            }
        }
    )

    /**
     * Direction codes from the controls item are forwarded as MOVE_IN_DIRECTION actions. With no
     * actions executor the press is dropped. The drawer-closed listener also notifies this item
     * type.
     */
    private fun getControlsItem() = listOf(
        getBackItem(),
        CustomControlsItem { code -> this@AutoflyDrawerSliderView.viewModel.actionsExecutor?.executeAction(SliderActionWithParam(
            SliderAction.MOVE_IN_DIRECTION, code)) }.apply {
            identifier = DrawerIds.DRAWER_CONTROLS_ID
        }
    )

    /**
     * The item gets the feature flags, which default to false, and the button commands current at
     * build time, which are null when missing. A new command choice is passed on as a pair to
     * setButtonAction.
     */
    private fun getRemoteControllerItems() = listOf(
        getBackItem(),
        CustomRCItem(
            fiveDButtonEnable = viewModel.dataSource?.fiveDButtonEnable ?: false,
            lrButtonsEnable = viewModel.dataSource?.lrButtonsEnable ?: false,
            c3ButtonEnable = viewModel.dataSource?.c3ButtonEnable ?: false,
            show5DButtonInfo = viewModel.dataSource?.show5DButtonInfo ?: false,
            c1CurrentCommand = viewModel.dataSource?.c1CurrentCommand?.value,
            c2CurrentCommand = viewModel.dataSource?.c2CurrentCommand?.value,
            c3CurrentCommand = viewModel.dataSource?.c3CurrentCommand?.value,
            fiveDCurrentCommand = viewModel.dataSource?.fiveDCurrentCommand?.value,
            fiveDLeftCurrentCommand = viewModel.dataSource?.fiveDLeftCurrentCommand?.value,
            fiveDRightCurrentCommand = viewModel.dataSource?.fiveDRightCurrentCommand?.value,
            fiveDUpCurrentCommand = viewModel.dataSource?.fiveDUpCurrentCommand?.value,
            fiveDDownCurrentCommand = viewModel.dataSource?.fiveDDownCurrentCommand?.value,
            l1CurrentCommand = viewModel.dataSource?.l1CurrentCommand?.value,
            l2CurrentCommand = viewModel.dataSource?.l2CurrentCommand?.value,
            l3CurrentCommand = viewModel.dataSource?.l3CurrentCommand?.value,
            r1CurrentCommand = viewModel.dataSource?.r1CurrentCommand?.value,
            r2CurrentCommand = viewModel.dataSource?.r2CurrentCommand?.value,
            r3CurrentCommand = viewModel.dataSource?.r3CurrentCommand?.value,
            commandChangeCallback = { pair ->
                this@AutoflyDrawerSliderView.viewModel.actionsExecutor?.setButtonAction(
                    pair.first, pair.second)
            }
        ).apply {
            identifier = DrawerIds.DRAWER_REMOTE_CONTROLLER
        }
    )

    /**
     * Reset and mode rows are always listed. Movement profile and profile restore appear only with
     * their flags.
     */
    private fun getGimbalItems() = listOfNotNull(
        getBackItem(),
        CustomDrawerItem().apply {
            identifier = DrawerIds.DRAWER_GIMBAL_RESET
            nameText = context.getString(R.string.reset_gimbal)
        },
        CustomDrawerItem().apply {
            identifier = DrawerIds.DRAWER_GIMBAL_MODE
            nameRes = R.string.gimbal_mode
            rightIconRes = R.drawable.ic_arrow_right_24px
        },
        if (viewModel.dataSource?.movementProfileSettingsEnable == true)
            CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_GIMBAL_MOVEMENT_PROFILE
                nameRes = R.string.gimbal_movement_profile
                rightIconRes = R.drawable.ic_arrow_right_24px
            }
        else null,
        if (viewModel.dataSource?.gimbalRestoreSettingsEnable == true)
            CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_GIMBAL_MOVEMENT_PROFILE_RESTORE
                nameText = context.getString(R.string.movement_profile_restore)
                secondaryText1 = context.getString(R.string.movement_profile_restore_description)
            }
        else null
    )

    private fun getLrfItems() = listOfNotNull(
        getBackItem(),
        CustomDrawerItem().apply {
            identifier = DrawerIds.DRAWER_LRF_ENABLE_TOGGLE
            nameRes = R.string.lrf_enable
            // The enable toggle shows on or off from the laser state, so a click on it reports the
            // toggled value.
            rightTextRes = if (viewModel.dataSource?.lrfState?.value?.isEnabled == true) R.string.on else R.string.off
        },
        CustomDrawerItem().apply {
            identifier = DrawerIds.DRAWER_LRF_WORK_MODE
            secondaryTextAboveRes = R.string.lrf_work_mode
            nameRes = viewModel.dataSource?.lrfState?.value?.workMode?.visibleNameRes() ?: R.string.lrf_work_mode_unknown
            rightIconRes = R.drawable.ic_arrow_right_24px
        },
        CustomDrawerItem().apply {
            identifier = DrawerIds.DRAWER_LRF_STATE
            secondaryTextAboveRes = R.string.lrf_measure_state
            nameRes = viewModel.dataSource?.lrfState?.value?.measureState?.visibleNameRes() ?: R.string.lrf_measure_state_unknown
            // The measurement state colour comes from the state's own colour resource, with white
            // when the state is unknown.
            textColor = ColorStateList.valueOf(ContextCompat.getColor(context,
                viewModel.dataSource?.lrfState?.value?.measureState?.textColorRes() ?: R.color.white))
        },
        CustomDrawerItem().apply {
            identifier = DrawerIds.DRAWER_LRF_TARGET_DISTANCE
            secondaryTextAboveRes = R.string.lrf_target_distance
            // A missing distance is shown as 0, but yellow is chosen only when the value is
            // exactly 0f. So a null distance shows 0 in white, while a measured 0f shows it in
            // yellow.
            nameText = (viewModel.dataSource?.lrfState?.value?.targetDistance ?: 0f).metricCheckFormatted(
                isMetricSystem = viewModel.dataSource?.isMetricSystem?.value ?: true)
            textColor = ColorStateList.valueOf(ContextCompat.getColor(context,
                if(viewModel.dataSource?.lrfState?.value?.targetDistance == 0f) R.color.yellow else R.color.white))
        },
    )

    /** List of items for LRF work mode */
    private fun getLrfWorkModeItems(): List<BaseDrawerItem<*, out BindingViewHolder<out ViewBinding>>> {
        return listOf(
            getBackItem(),
            CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_LRF_WORK_MODE_ALWAYS_ON
                nameRes = R.string.lrf_work_mode_always
                secondaryText2 = context.getString(R.string.lrf_work_mode_always_description)
                // Only the active work mode gets the check mark. A null laser state marks neither
                // mode.
                if (viewModel.dataSource?.lrfState?.value?.workMode == AutoflyLaserWorkMode.ALWAYS_ON) {
                    rightIconRes = R.drawable.ic_done_24px
                    rightIconColorRes = R.color.green
                }
            },
            CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_LRF_WORK_MODE_ON_DEMAND
                nameRes = R.string.lrf_work_mode_on_demand
                secondaryText2 = context.getString(R.string.lrf_work_mode_on_demand_description)
                if (viewModel.dataSource?.lrfState?.value?.workMode == AutoflyLaserWorkMode.OPEN_ON_DEMAND) {
                    rightIconRes = R.drawable.ic_done_24px
                    rightIconColorRes = R.color.green
                }
            }
        )
    }

    /** List of items for Gimbal movement profile */
    private fun getGimbalMovementProfileItems(): List<BaseDrawerItem<*, out BindingViewHolder<out ViewBinding>>> {
        return listOf(
            getBackItem(),
            CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_GIMBAL_MOVEMENT_PROFILE_FAST
                nameText = context.getString(R.string.movement_profile_fast)
                secondaryText1 = context.getString(R.string.movement_profile_fast_description)
                // The check mark follows currentGimbalMovementProfile, a plain property read at
                // build time, and marks at most one of the three profiles.
                if (viewModel.dataSource?.currentGimbalMovementProfile == AutoflyMovementSettingsProfile.FAST) {
                    rightIconRes = R.drawable.ic_done_24px
                    rightIconColorRes = R.color.green
                }
            },
            CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_GIMBAL_MOVEMENT_PROFILE_MEDIUM
                nameText = context.getString(R.string.movement_profile_medium)
                secondaryText1 = context.getString(R.string.movement_profile_medium_description)
                if (viewModel.dataSource?.currentGimbalMovementProfile == AutoflyMovementSettingsProfile.MEDIUM) {
                    rightIconRes = R.drawable.ic_done_24px
                    rightIconColorRes = R.color.green
                }
            },
            CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_GIMBAL_MOVEMENT_PROFILE_SLOW
                nameText = context.getString(R.string.movement_profile_slow)
                secondaryText1 = context.getString(R.string.movement_profile_slow_description)
                if (viewModel.dataSource?.currentGimbalMovementProfile == AutoflyMovementSettingsProfile.SLOW) {
                    rightIconRes = R.drawable.ic_done_24px
                    rightIconColorRes = R.color.green
                }
            }
        )
    }

    /** List of items for Gimbal modes */
    private fun getGimbalModeItems(): List<BaseDrawerItem<*, out BindingViewHolder<out ViewBinding>>> {
        return listOf(
            getBackItem(),
            CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_GIMBAL_MODE_FREE
                nameText = context.getString(R.string.gimbal_free_mode)
                secondaryText1 = context.getString(R.string.gimbal_free_mode_description)
                // The active gimbal mode gets the check mark, read as a plain property when the
                // list is built.
                if (viewModel.dataSource?.currentGimbalMode == AutoflyGimbalMode.FREE) {
                    rightIconRes = R.drawable.ic_done_24px
                    rightIconColorRes = R.color.green
                }
            },
            CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_GIMBAL_MODE_FPV
                nameText = context.getString(R.string.gimbal_fpv_mode)
                secondaryText1 = context.getString(R.string.gimbal_fpv_mode_description)
                if (viewModel.dataSource?.currentGimbalMode == AutoflyGimbalMode.FPV) {
                    rightIconRes = R.drawable.ic_done_24px
                    rightIconColorRes = R.color.green
                }
            },
            CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_GIMBAL_MODE_YAW_FOLLOW
                nameRes = R.string.gimbal_yaw_follow_mode
                secondaryText1 = context.getString(R.string.gimbal_yaw_follow_mode_description)
                if (viewModel.dataSource?.currentGimbalMode == AutoflyGimbalMode.YAW_FOLLOW) {
                    rightIconRes = R.drawable.ic_done_24px
                    rightIconColorRes = R.color.green
                }
            }
        )
    }

    private fun getLteItems(): List<BaseDrawerItem<*, out BindingViewHolder<out ViewBinding>>> {
        // The text fields start from the last values the user typed, which are stored on the data
        // source, or empty strings if there are none. Each edit is dispatched with an index: 0 for
        // area code, 1 for phone number, 2 for verification code.
        return listOf(
            getBackItem(),
            CustomLteItem(
                state = viewModel.dataSource?.lteState?.value,
                initAreaCode = viewModel.dataSource?.lteUserInputAreaCode ?: "",
                initPhoneNumber = viewModel.dataSource?.lteUserInputPhoneNumber ?: "",
                initVerificationCode = viewModel.dataSource?.lteUserInputVerificationCode ?: "",
                onAreaCodeChange = { s: String ->
                    viewModel.dispatchLteDataChange(0, s)
                },
                onPhoneChange = { s: String ->
                    viewModel.dispatchLteDataChange(1, s)
                },
                onVerificationCodeChange = { s: String ->
                    viewModel.dispatchLteDataChange(2, s)
                }
            ).apply {
                identifier = DrawerIds.DRAWER_LTE_ITEM
            }
        )
    }

    private fun getDynamicGeofenceItems(): List<BaseDrawerItem<*, out BindingViewHolder<out ViewBinding>>> {
        // The geofence section has three rows: an enable toggle, a minimum height stepper that
        // steps by 1 and shows "0 m" without a state, and a scope summary that shows "-" when no
        // scopes are known.
        return listOf(
            getBackItem(),
            CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_DYNAMIC_GEOFENCE_ENABLED
                nameRes = R.string.lrf_enable
                rightTextRes = if (viewModel.dataSource?.dynamicGeofenceState?.value?.isEnabled == true) {
                    R.string.on
                } else {
                    R.string.off
                }
            },
            CustomValueChangeItem().apply {
                identifier = DrawerIds.DRAWER_DYNAMIC_GEOFENCE_MIN_HEIGHT
                titleText = context.getString(R.string.dynamic_geofence_min_height)
                valueText = viewModel.dataSource?.dynamicGeofenceState?.value?.minHeight?.toInt()?.metricCheckFormatted(
                    isMetricSystem = viewModel.dataSource?.isMetricSystem?.value ?: true
                ) ?: "0 m"
            },
            CustomDrawerItem().apply {
                identifier = DrawerIds.DRAWER_DYNAMIC_GEOFENCE_SCOPE
                nameRes = R.string.dynamic_geofence_scope
                secondaryText1 = viewModel.dataSource?.dynamicGeofenceState?.value?.scopes?.toDisplayString(context) ?: "-"
            }
        )
    }

    private fun getBackItem(): CustomBackItem {
        // Every section list starts with a fresh back item titled with the current section name.
        // Its own listener and the back-icon click hook both call onDrawerBackPressed.
        return CustomBackItem(object : CustomBackItem.BackItemListener {
            override fun onBackClick() {
                onDrawerBackPressed()
            }
        }).apply {
            identifier = DrawerIds.DRAWER_BACK_ID
            nameText = viewModel.getCurrentSectionName()
        }
    }

    private fun getHeader(): CustomHeader {
        return CustomHeader().apply {
            // The header shows the data source email, or an empty string without one. Its close
            // button is wired by a click hook.
            identifier = DrawerIds.DRAWER_HEADER_ID
            email = viewModel.dataSource?.email ?: ""
        }
    }

    /**
     * The lifecycle returned here is driven by attach and detach only, not by the hosting
     * activity.
     */
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    override fun onAttachedToWindow() {
        // Setup runs on every attach, outside edit mode. In a layout preview the view stays
        // INITIALIZED and never touches Koin or the data source.
        super.onAttachedToWindow()

        // Setup
        if (!isInEditMode) {
            // The state moves straight to RESUMED before setup. LiveData observers registered
            // afterwards are then active and get current values right away, and
            // repeatOnLifecycle(STARTED) blocks start running at once.
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED

            // Init drawer
            initDrawer()

            // Init drawer click listeners
            initDrawerListeners()

            // Init observers
            initObservers()
        }
    }

    override fun onDetachedFromWindow() {
        // Moving to DESTROYED removes the LiveData observers and cancels every lifecycleScope
        // coroutine, including a scroll still waiting on its delay.
        super.onDetachedFromWindow()

        // The guard leaves a view that never left INITIALIZED, such as one in edit mode, in that
        // state, so it never moves from INITIALIZED straight to DESTROYED.
        if (!isInEditMode && lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
            lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        }
    }

    /**
     * Rebuilds the shown section when a value it displays changes. The flows follow the sections
     * that show them: laser info, LED state and the dynamic geofence.
     */
    private fun initObservers() {
        // Without a data source no observers are set, and the list is not rebuilt when data
        // changes.
        val dataSource = viewModel.dataSource ?: return
        // A change in any of these LiveData rebuilds the whole current section, whichever section
        // is shown. The cast only lets one observer type serve LiveData of different element
        // types.
        listOf(
            dataSource.updateState, dataSource.isPendingFlightLogWorkersAvailable,
            dataSource.currentRemoteAccess, dataSource.isProxyOn, dataSource.isMetricSystem,
            dataSource.isLocalAudioEnable, dataSource.isRemoteAudioEnable,
            dataSource.isMediaAutoDeleteEnable, dataSource.isMediaAutoDownloadEnable,
            dataSource.isMediaAutoUploadEnable, dataSource.rtmpStreamInfo, dataSource.currentStreamType,
            dataSource.availableStreamSettings, dataSource.currentVideoConfig,
            dataSource.remoteIdWorkingLiveData, dataSource.currentGimbalModeLive,
            dataSource.isStreetViewFeatureEnabled, dataSource.isUsingFlightTasksLiveData,
            dataSource.lteState, dataSource.mapAutoZoomAfterDelayEnabled,
            dataSource.mapAutoZoomAfterDelayTimeSec, dataSource.mapMaxZoom, dataSource.missionStatus,
            dataSource.uiStateFlow, dataSource.usingScreenShareLive,
            dataSource.metadataMappingCompletedLive
        ).forEach { liveData ->
            @Suppress("UNCHECKED_CAST")
            (liveData as LiveData<Any?>).observe(this, SamObserverAdapter<Any?> { switchDrawerContent() })
        }
        // Null laser states are skipped. The collection runs in lifecycleScope until the view is
        // destroyed, without the STARTED bound used for the LED flow.
        lifecycleScope.launch {
            dataSource.lrfState.filterNotNull().collect(AutoflyDrawerSliderViewLaserInfoCollector(this, this@AutoflyDrawerSliderView))
        }
        lifecycleScope.launch {
            // repeatOnLifecycle restarts the LED collection each time the lifecycle reaches
            // STARTED and cancels it below that. For this view's lifecycle that means once, from
            // attach to detach.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                dataSource.ledStateFlow.collect {
                    // Rebuilds only when the shown section displays LED values, which are the two
                    // auxiliary light lists and drone settings.
                    if (viewModel.currentSection == DrawerIds.DRAWER_SECTION_AUX_TOP_LIGHT || viewModel.currentSection == DrawerIds.DRAWER_SECTION_AUX_BOTTOM_LIGHT || viewModel.currentSection == DrawerIds.DRAWER_SECTION_DRONE_SETTINGS) {
                        switchDrawerContent()
                    }
                }
            }
        }
        // The dynamic geofence state is handled in the same way as the LED flow, in a block bound
        // to the STARTED state.
        lifecycleScope.launch(block = InitObserversLaunchDynamicGeofence(this, Lifecycle.State.STARTED, dataSource.dynamicGeofenceState, this))
    }

    /** Drawer initialization */
    private fun initDrawer() {
        // Initial setup
        closeOnClick = false
        // The header is set once per attach, and section switches replace only the item list below
        // it.
        headerAdapter.set(
            listOf(
                getHeader()
            )
        )

        // Setup colors
        tintStatusBar = true
        // The drawer tints both the status bar and the navigation bar.
        tintNavigationBar = true

        // Set default list of items
        switchDrawerContent()
    }

    private fun initDrawerListeners() {
        // This listener reports the item's identifier and the on/off value the click switches to.
        // switchDrawerContent passes its own listener, which does the same but returns true.
        onDrawerItemClickListener = { _, drawerItem, _ ->
            onItemClick(drawerItem.identifier, resolveToggledValue(drawerItem))
            false
        }

        // With no drawer layout, no listener is added and menu open and close events are not
        // tracked.
        drawerLayout?.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
            override fun onDrawerOpened(drawerView: View) {
                viewModel.trackMenuOpened("drawer")
            }

            override fun onDrawerClosed(drawerView: View) {
                viewModel.trackMenuClosed()
                // Looks for the first controls item in the secondary adapter and tells it the
                // drawer closed. If there is none, nothing happens.
                val controlsItem = secondaryItemAdapter.adapterItems
                    .firstOrNull { it is CustomControlsItem } as? CustomControlsItem
                controlsItem?.onDrawerClosed()
            }

            override fun onDrawerStateChanged(newState: Int) {}
        })

        // Each hook attaches to one child view inside an item layout. onBind returns that view
        // only for the matching view holder type and null for all others, so a hook ignores other
        // rows.
        adapter.addEventHooks(
            listOf(
                object : ClickEventHook<CustomHeader>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomHeader.ViewHolder) {
                            viewHolder.binding.close
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomHeader>,
                        item: CustomHeader
                    ) {
                        closeDrawer()
                    }
                },
                object : ClickEventHook<CustomBackItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomBackItem.ViewHolder) {
                            viewHolder.binding.backIcon
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomBackItem>,
                        item: CustomBackItem
                    ) {
                        onDrawerBackPressed()
                    }
                },
                object : ClickEventHook<CustomUpdateItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomUpdateItem.ViewHolder) {
                            viewHolder.binding.rightButton
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomUpdateItem>,
                        item: CustomUpdateItem
                    ) {
                        viewModel.onUpdateActionClick()
                    }
                },
                object : ClickEventHook<CustomMetricItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomMetricItem.ViewHolder) {
                            viewHolder.binding.metricButton
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomMetricItem>,
                        item: CustomMetricItem
                    ) {
                        // The two metric-item hooks differ only in the button they bind to and in
                        // the flag they pass: true for the metric button, false for the imperial
                        // one.
                        viewModel.onChangeMetricClick(true)
                    }
                },
                object : ClickEventHook<CustomMetricItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomMetricItem.ViewHolder) {
                            viewHolder.binding.imperialButton
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomMetricItem>,
                        item: CustomMetricItem
                    ) {
                        viewModel.onChangeMetricClick(false)
                    }
                },
                object : ClickEventHook<CustomMetadataMappingInfoItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomMetadataMappingInfoItem.ViewHolder) {
                            viewHolder.binding.rightButton
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomMetadataMappingInfoItem>,
                        item: CustomMetadataMappingInfoItem
                    ) {
                        // The metadata mapping item's button reuses the sessions row's click path.
                        onOpenSessionsClick()
                    }
                },
                object : ClickEventHook<CustomValueChangeItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomValueChangeItem.ViewHolder) {
                            viewHolder.binding.buttonMinus
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomValueChangeItem>,
                        item: CustomValueChangeItem
                    ) {
                        // A step of 0 means changeValueBaseOnId does not know the identifier, and
                        // nothing is sent.
                        val changeValue = changeValueBaseOnId(item.identifier, false)
                        if (changeValue != 0) {
                            onValueChangeButtonClick(item.identifier, changeValue)
                        }
                    }
                },
                object : ClickEventHook<CustomValueChangeItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomValueChangeItem.ViewHolder) {
                            viewHolder.binding.buttonPlus
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomValueChangeItem>,
                        item: CustomValueChangeItem
                    ) {
                        // For an opacity item a plus tap gives +10. For map zoom, delay or
                        // geofence height it gives +1.
                        val changeValue = changeValueBaseOnId(item.identifier, true)
                        if (changeValue != 0) {
                            onValueChangeButtonClick(item.identifier, changeValue)
                        }
                    }
                },
                object : ClickEventHook<CustomLteItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomLteItem.ViewHolder) {
                            viewHolder.binding.buttonConnect
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomLteItem>,
                        item: CustomLteItem
                    ) {
                        // The four LTE buttons each send one action through the actions executor.
                        // With no executor the press is dropped.
                        viewModel.actionsExecutor?.executeAction(
                            SliderAction.LTE_ACTION_CONNECT.toEmptyParam()
                        )
                    }
                },
                object : ClickEventHook<CustomLteItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomLteItem.ViewHolder) {
                            viewHolder.binding.buttonUpdateStatus
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomLteItem>,
                        item: CustomLteItem
                    ) {
                        viewModel.actionsExecutor?.executeAction(
                            SliderAction.LTE_ACTION_UPDATE_STATUS.toEmptyParam()
                        )
                    }
                },
                object : ClickEventHook<CustomLteItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomLteItem.ViewHolder) {
                            viewHolder.binding.buttonSendVerificationCode
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomLteItem>,
                        item: CustomLteItem
                    ) {
                        viewModel.actionsExecutor?.executeAction(
                            SliderAction.LTE_ACTION_SEND_VERIFICATION_CODE.toEmptyParam()
                        )
                    }
                },
                object : ClickEventHook<CustomLteItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomLteItem.ViewHolder) {
                            viewHolder.binding.buttonSetOSUConnection
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomLteItem>,
                        item: CustomLteItem
                    ) {
                        // The two connection-type buttons send the same action with a different
                        // DroneRcConnectionType parameter.
                        viewModel.actionsExecutor?.executeAction(
                            SliderActionWithParam(
                                SliderAction.LTE_ACTION_SET_CONNECTION_TYPE,
                                DroneRcConnectionType.OSU
                            )
                        )
                    }
                },
                object : ClickEventHook<CustomLteItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomLteItem.ViewHolder) {
                            viewHolder.binding.buttonSetOSULTEConnection
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomLteItem>,
                        item: CustomLteItem
                    ) {
                        viewModel.actionsExecutor?.executeAction(
                            SliderActionWithParam(
                                SliderAction.LTE_ACTION_SET_CONNECTION_TYPE,
                                DroneRcConnectionType.OSU_LTE
                            )
                        )
                    }
                },
                object : TouchEventHook<CustomValueChangeItem>() {
                    // The plus and minus buttons also have click hooks. The touch hook consumes
                    // the gesture and calls performClick only on a short tap, which reaches the
                    // click hook. A tap steps once; a hold steps repeatedly with no extra click on
                    // release.
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomValueChangeItem.ViewHolder) {
                            viewHolder.binding.buttonPlus
                        } else {
                            null
                        }
                    }

                    override fun onTouch(
                        v: View,
                        event: MotionEvent,
                        position: Int,
                        fastAdapter: FastAdapter<CustomValueChangeItem>,
                        item: CustomValueChangeItem
                    ): Boolean {
                        return handleChangeValueTouchEvent(v, event, item, true)
                    }
                },
                object : TouchEventHook<CustomValueChangeItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomValueChangeItem.ViewHolder) {
                            viewHolder.binding.buttonMinus
                        } else {
                            null
                        }
                    }

                    override fun onTouch(
                        v: View,
                        event: MotionEvent,
                        position: Int,
                        fastAdapter: FastAdapter<CustomValueChangeItem>,
                        item: CustomValueChangeItem
                    ): Boolean {
                        return handleChangeValueTouchEvent(v, event, item, false)
                    }
                }
            )
        )
    }

    // Routes a value change to the view model by drawer item identifier
    private fun onValueChangeButtonClick(id: Long, changeValue: Int) {
        // Routes the step to the view model by identifier. An identifier not in any branch does
        // nothing.
        if (id == DrawerIds.DRAWER_UI_MAP_AUTO_ZOOM_DELAY) {
            viewModel.onMapAutoZoomDelayChanged(changeValue)
        }
        if (id == DrawerIds.DRAWER_UI_MAP_MAX_ZOOM) {
            viewModel.onMapMaxZoomChanged(changeValue)
        }
        // The street view opacity identifiers share one view model call, which receives the
        // identifier to tell the settings apart.
        if (id == DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_OPACITY ||
            id == DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_WAYPOINTS_OPACITY ||
            id == DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_DRONE_PATH_OPACITY ||
            id == DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_ATLAS_ASSETS_OPACITY ||
            id == DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_MAX_DISTANCE_LIMIT_OPACITY ||
            id == DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_SINGLE_POINTS_OPACITY
        ) {
            viewModel.onStreetViewOpacityChanged(id, changeValue)
        }
        if (id == DrawerIds.DRAWER_DYNAMIC_GEOFENCE_MIN_HEIGHT) {
            viewModel.onDynamicGeofenceMinHeightChange(changeValue)
        }
    }

    private fun handleChangeValueTouchEvent(
        v: View,
        event: MotionEvent,
        item: CustomValueChangeItem,
        isPositive: Boolean
    ): Boolean {
        // Only down, up and cancel are handled and return true. Any other action returns false.
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Stopping first clears any run left over from an earlier press.
                stopIncrementing()
                hasIncremented = false
                isHolding = true

                // Because the touch is consumed here, the pressed state and hotspot are set by
                // hand, so the button still shows its pressed look centred on the touch point.
                v.isPressed = true
                v.background?.setHotspot(event.x, event.y)

                handler = Handler(Looper.getMainLooper())
                incrementRunnable = object : Runnable {
                    override fun run() {
                        // A queued run after release finds isHolding false and neither steps nor
                        // reschedules.
                        if (isHolding) {
                            hasIncremented = true
                            // The step is worked out again on each repeat from the item's
                            // identifier and the direction captured at press time.
                            val changeValue = changeValueBaseOnId(item.identifier, isPositive)
                            onValueChangeButtonClick(item.identifier, changeValue)
                            // The runnable reposts itself, which builds the 100 ms repeat chain.
                            handler?.postDelayed(this, REPEAT_INTERVAL)
                        }
                    }
                }

                // The first repeated step comes after the initial delay. A release before it
                // leaves the step to the click.
                handler?.postDelayed(incrementRunnable!!, INITIAL_DELAY)
                true
            }

            MotionEvent.ACTION_UP -> {
                v.isPressed = false
                // The flag is read before stopIncrementing resets it to false.
                val hadIncremented = hasIncremented
                stopIncrementing()

                // For example, a release after 200 ms finds no step yet, so performClick applies
                // one step through the click hook. A release after 550 ms finds steps at 400 and
                // 500 ms and sends no click.
                if (!hadIncremented) {
                    v.performClick()
                }
                true
            }

            MotionEvent.ACTION_CANCEL -> {
                // A cancelled gesture ends the hold without a click, so no extra step is applied.
                v.isPressed = false
                stopIncrementing()
                true
            }

            else -> false
        }
    }

    private fun stopIncrementing() {
        // The order matters: isHolding goes false first so a run already executing cannot repost,
        // then the pending callback is removed and the references are dropped.
        isHolding = false
        incrementRunnable?.let { handler?.removeCallbacks(it) }
        handler = null
        incrementRunnable = null
        hasIncremented = false
    }

    private fun onDrawerBackPressed() {
        // The view model moves to the parent section and reports whether the list must be rebuilt.
        val shouldUpdate = viewModel.updateCurrentSection()
        if (shouldUpdate) {
            switchDrawerContent()
        }
    }

    private fun onOpenSessionsClick() {
        // 34 is the identifier of the sessions row in the media list.
        onItemClick(34)
    }

    // An item showing "on" is being switched off, and the reverse
    private fun resolveToggledValue(item: Any?): Boolean? {
        // An item showing on is being switched off, and one showing off is being switched on; for
        // example, right text on gives false. Items that are not CustomDrawerItem, or that have
        // other right text, give null.
        return when ((item as? CustomDrawerItem)?.rightTextRes) {
            R.string.on -> false
            R.string.off -> true
            else -> null
        }
    }

    private fun onItemClick(id: Long, toggledTo: Boolean? = null) {
        // The click is tracked before any close or section change.
        viewModel.trackMenuItemClicked(id, toggledTo)
        // Some identifiers close the drawer as well as going through the section update.
        if (needToCloseById(id)) {
            closeDrawer()
        }
        // The view model decides whether this identifier changes the section. If it does, the new
        // list is built and shown.
        val shouldUpdate = viewModel.updateCurrentSection(id)
        if (shouldUpdate) {
            switchDrawerContent()
            if (viewModel.needScrollTop()) {
                // The scroll waits 150 ms after the rebuild, and the empty exception handler
                // swallows any failure. Detaching first cancels it.
                lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                    delay(150L)
                    scrollToTop()
                }
            }
        }
    }

    /**
     * Rebuilds the current section and hands it to the slider together with a click listener, a
     * null second listener and a selection of -1. Each call builds fresh items from current data.
     */
    internal fun switchDrawerContent() {
        switchDrawerContent({ _, item, _ ->
            onItemClick(item.identifier, resolveToggledValue(item))
            true
        }, null, getCurrentSectionItems(), -1)
    }

    private fun getCurrentSectionItems(): List<BaseDrawerItem<*, out RecyclerView.ViewHolder>> =
        when (viewModel.currentSection) {
            DrawerIds.DRAWER_SECTION_RC -> getRcItems()
            DrawerIds.DRAWER_SECTION_WAYPOINT_MISSIONS -> getWaypointMissionsItems()
            DrawerIds.DRAWER_SECTION_STREAM -> getStreamItems()
            DrawerIds.DRAWER_SECTION_STREAM_MODE -> streamModeItems
            DrawerIds.DRAWER_SECTION_MEDIA -> mediaItems
            DrawerIds.DRAWER_SECTION_ACCESS_LEVEL -> getRcChildItems()
            DrawerIds.DRAWER_SECTION_CONTROLS -> getControlsItem()
            DrawerIds.DRAWER_SECTION_REMOTE_CONTROLLER -> getRemoteControllerItems()
            DrawerIds.DRAWER_SECTION_GIMBAL_SETTINGS -> getGimbalItems()
            DrawerIds.DRAWER_SECTION_GIMBAL_MODE -> getGimbalModeItems()
            DrawerIds.DRAWER_SECTION_MISSIONS_TYPE -> getMissionsTypeItems()
            DrawerIds.DRAWER_SECTION_GIMBAL_MOVEMENT_PROFILE -> getGimbalMovementProfileItems()
            DrawerIds.DRAWER_SECTION_STREAM_SETTINGS -> getStreamSettingsItems()
            DrawerIds.DRAWER_SECTION_DRONE_SETTINGS -> getDroneSettingsItems()
            DrawerIds.DRAWER_SECTION_UI_SETTINGS -> getUiSettingsItems()
            DrawerIds.DRAWER_SECTION_LTE -> getLteItems()
            // Both auxiliary light sections share one builder, which reads the section again to
            // choose between the top and bottom light modes.
            DrawerIds.DRAWER_SECTION_AUX_TOP_LIGHT, DrawerIds.DRAWER_SECTION_AUX_BOTTOM_LIGHT -> getAuxItems()
            DrawerIds.DRAWER_SECTION_LRF -> getLrfItems()
            DrawerIds.DRAWER_SECTION_LRF_WORK_MODE -> getLrfWorkModeItems()
            DrawerIds.DRAWER_SECTION_STREET_VIEW_SETTINGS -> getStreetViewSettingsItems()
            DrawerIds.DRAWER_SECTION_DYNAMIC_GEOFENCE -> getDynamicGeofenceItems()
            else -> getMainItems()
        }

    /**
     * Opens the drawer from the start edge. With no drawer layout, the call does nothing and
     * returns null.
     */
    fun openDrawer() = drawerLayout?.openDrawer(GravityCompat.START)

    fun closeDrawer() = drawerLayout?.closeDrawer(GravityCompat.START)

    private fun scrollToTop() {
        // Jumps to the first row without animation.
        recyclerView.scrollToPosition(0)
    }

    private fun changeValueBaseOnId(id: Long, isPositive: Boolean): Int {
        // Step sizes per identifier: 1 for map zoom, auto zoom delay and geofence minimum height,
        // 10 for every street view opacity, and 0 for anything else.
        val step = when (id) {
            DrawerIds.DRAWER_UI_MAP_AUTO_ZOOM_DELAY, DrawerIds.DRAWER_UI_MAP_MAX_ZOOM -> 1
            DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_OPACITY, DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_WAYPOINTS_OPACITY, DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_DRONE_PATH_OPACITY, DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_ATLAS_ASSETS_OPACITY, DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_MAX_DISTANCE_LIMIT_OPACITY, DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_SINGLE_POINTS_OPACITY -> 10
            DrawerIds.DRAWER_DYNAMIC_GEOFENCE_MIN_HEIGHT -> 1
            else -> 0
        }

        // The direction only changes the sign; for example, minus on an opacity row gives -1 × 10
        // = -10.
        return (if (isPositive) 1 else -1) * step
    }

    // Items that close the drawer once clicked
    private fun needToCloseById(id: Long): Boolean {
        // These identifiers close the drawer when clicked. All other items keep it open, since
        // closeOnClick is off.
        return id == HOTPOINT_MISSION ||
                id == SMART_INSPECT ||
                id == DrawerIds.DRAWER_RTK ||
                id == DrawerIds.DRAWER_COMPASS_CALIBRATION ||
                id == MISSIONS ||
                id == BASIC_TECH_MISSIONS ||
                id == DrawerIds.DRAWER_MISSIONS_ID ||
                id == DrawerIds.DRAWER_REMOTE_ID
    }

}
