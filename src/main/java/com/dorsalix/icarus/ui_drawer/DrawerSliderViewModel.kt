/*
 * Drives a drawer menu that the user moves through. Each click id goes into updateCurrentSection,
 * which may send a SliderAction through the actions executor, either bare or with a parameter. It
 * then picks the next section, and any id it does not match steps back to the parent section that
 * getPrevSection gives. The mutable currentSection is the shared state that the title, scroll,
 * aux-light routing and tracking-path logic all read. Settings toggles rebuild the whole
 * AutoflyScreenUIState from the data source's current value, flip one field and send it back as
 * UPDATE_AUTOFLY_UI_STATE.
 */
package com.dorsalix.icarus.ui_drawer

import android.app.Application

import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_models.local.AutoflyAuxiliaryLightMode
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.AutoflyGimbalMode
import com.dorsalix.icarus.core_models.local.AutoflyLaserWorkMode
import com.dorsalix.icarus.core_models.local.AutoflyMovementSettingsProfile
import com.dorsalix.icarus.core_models.local.AutoflyScreenUIState
import com.dorsalix.icarus.core_models.local.FrameRate
import com.dorsalix.icarus.core_models.local.RemoteAccess
import com.dorsalix.icarus.core_models.local.Resolution
import com.dorsalix.icarus.core_models.local.StreamType

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * The Application is used here only to resolve section titles. The data source, actions executor
 * and events manager are all optional, and every use of them is a safe call. With any of them
 * null, the matching reads fall back to defaults and the matching actions or events are not sent.
 */
class DrawerSliderViewModel(
    private val context: Application,
    dataSource: DrawerSliderDataSource? = null,
    actionsExecutor: DrawerSliderActionsExecutor? = null,
    private val eventsManager: AutoflyEventsManager? = null
) : BaseViewModel() {

    /**
     * Exposed so callers reach the same source that this class reads uiStateFlow, updateState and
     * isStreetViewFeatureEnabled from; this class only reads it and never replaces it.
     */
    val dataSource: DrawerSliderDataSource? = dataSource
    /**
     * Outlet for every SliderAction this class builds. When it is null, click handling still
     * updates currentSection but sends nothing, and the helpers that return Unit? give null.
     */
    val actionsExecutor: DrawerSliderActionsExecutor? = actionsExecutor

    // Id of the drawer section currently shown; 20 is the main menu.
    var currentSection: Long = DrawerIds.DRAWER_SECTION_MAIN

    /**
     * Resolves currentSection to a localized title through the Application's getString; any
     * section id not listed in this when yields an empty string, so callers can get a blank title.
     */
    fun getCurrentSectionName() : String = context.run {
        when (currentSection) {
            DrawerIds.DRAWER_SECTION_RC -> getString(R.string.menu_remote_control)
            DrawerIds.DRAWER_SECTION_ACCESS_LEVEL -> getString(R.string.menu_remote_control_al)
            DrawerIds.DRAWER_SECTION_WAYPOINT_MISSIONS -> getString(R.string.menu_waypoint_mission)
            DrawerIds.DRAWER_SECTION_STREAM -> getString(R.string.menu_stream)
            DrawerIds.DRAWER_SECTION_STREAM_MODE -> getString(R.string.menu_stream_sm)
            DrawerIds.DRAWER_SECTION_STREAM_SETTINGS -> getString(R.string.menu_stream_video_settings)
            DrawerIds.DRAWER_SECTION_MEDIA -> getString(R.string.menu_media_sync)
            DrawerIds.DRAWER_SECTION_CONTROLS -> getString(R.string.menu_remote_control_osc)
            DrawerIds.DRAWER_SECTION_GIMBAL_SETTINGS -> getString(R.string.gimbal)
            DrawerIds.DRAWER_SECTION_GIMBAL_MODE -> getString(R.string.gimbal_mode)
            DrawerIds.DRAWER_SECTION_GIMBAL_MOVEMENT_PROFILE -> getString(R.string.gimbal_movement_profile)
            DrawerIds.DRAWER_SECTION_MISSIONS_TYPE -> getString(R.string.missions)
            DrawerIds.DRAWER_SECTION_REMOTE_CONTROLLER -> getString(R.string.rc_buttons_mapping)
            DrawerIds.DRAWER_SECTION_DRONE_SETTINGS -> getString(R.string.menu_drone_settings)
            DrawerIds.DRAWER_SECTION_UI_SETTINGS -> getString(R.string.menu_ui_settings)
            DrawerIds.DRAWER_SECTION_LTE -> getString(R.string.lte)
            DrawerIds.DRAWER_SECTION_AUX_TOP_LIGHT -> getString(R.string.menu_aux_light_top)
            DrawerIds.DRAWER_SECTION_AUX_BOTTOM_LIGHT -> getString(R.string.menu_aux_light_bottom)
            DrawerIds.DRAWER_SECTION_LRF -> getString(R.string.lrf_full)
            DrawerIds.DRAWER_SECTION_LRF_WORK_MODE -> getString(R.string.lrf_work_mode)
            DrawerIds.DRAWER_SECTION_STREET_VIEW_SETTINGS -> getString(R.string.menu_ui_settings_street_view)
            DrawerIds.DRAWER_SECTION_DYNAMIC_GEOFENCE -> getString(R.string.dynamic_geofence)
            else -> ""
        }
    }

    /**
     * True only in the UI settings and drone settings sections; every other section, the aux-light
     * and street view subsections included, gives false.
     */
    fun needScrollTop() : Boolean {
        return currentSection == DrawerIds.DRAWER_SECTION_UI_SETTINGS || currentSection == DrawerIds.DRAWER_SECTION_DRONE_SETTINGS
    }

    /**
     * Handles a click on a drawer item: runs its action and moves to the section it opens.
     * Returns whether the shown section changed.
     */
    fun updateCurrentSection(idClicked:Long = -1):Boolean{
        // Captured before the assignment so the return value can compare old and new. While the
        // when below is evaluated, currentSection still holds the old value, which is what the
        // aux-light branches rely on.
        val oldSection = currentSection
        // Each branch yields the next section. Navigation ids return a fixed section id, action
        // ids send an action and return currentSection to stay put, and some do both. Example: a
        // click on DRAWER_STREAM_MODE_RTMP sends CHANGE_STREAM_TYPE with RTMP_STREAM and lands on
        // the stream section, so the method returns true unless the stream section was already
        // showing.
        currentSection = when (idClicked) {
            DrawerIds.DRAWER_REMOTE_CONTROL_ID -> DrawerIds.DRAWER_SECTION_RC
            DrawerIds.DRAWER_DRONE_SETTINGS -> DrawerIds.DRAWER_SECTION_DRONE_SETTINGS
            DrawerIds.DRAWER_MAIN_LTE -> DrawerIds.DRAWER_SECTION_LTE
            // Sends LOAD_MISSION without leaving the current section; the waypoint and load ids
            // further down send the same action.
            DrawerIds.DRAWER_MISSIONS_ID -> {
                actionsExecutor?.executeAction(SliderAction.LOAD_MISSION.toEmptyParam())
                currentSection
            }
            DrawerIds.DRAWER_MISSION_WAYPOINT -> {
                actionsExecutor?.executeAction(SliderAction.LOAD_MISSION.toEmptyParam())
                currentSection
            }
            // Opens the hotpoint dialog through the executor; the drawer keeps its section, so the
            // method returns false for this click.
            DrawerIds.DRAWER_MISSION_HOTPOINT -> {
                actionsExecutor?.executeAction(SliderAction.OPEN_HOTPOINT_MISSION_DIALOG.toEmptyParam())
                currentSection
            }
            DrawerIds.DRAWER_MISSION_INSPECTION -> {
                actionsExecutor?.executeAction(SliderAction.OPEN_BLADE_INSPECT_DIALOG.toEmptyParam())
                currentSection
            }
            // Hands off to the RTK screen through the executor and keeps the section; like every
            // action-only branch, it returns false.
            DrawerIds.DRAWER_RTK -> {
                actionsExecutor?.executeAction(SliderAction.OPEN_RTK.toEmptyParam())
                currentSection
            }
            // Plain navigation that sends no action and only changes the section; several ids
            // below follow the same pattern.
            DrawerIds.DRAWER_STREAM_ID -> {
                DrawerIds.DRAWER_SECTION_STREAM
            }
            DrawerIds.DRAWER_STREAM_MODE_ID -> {
                DrawerIds.DRAWER_SECTION_STREAM_MODE
            }
            DrawerIds.DRAWER_ACCESS_LEVEL_ID -> {
                DrawerIds.DRAWER_SECTION_ACCESS_LEVEL
            }
            DrawerIds.DRAWER_MEDIA_SYNC_ID -> {
                DrawerIds.DRAWER_SECTION_MEDIA
            }
            DrawerIds.DRAWER_ON_SCREEN_CONTROL_ID -> {
                DrawerIds.DRAWER_SECTION_CONTROLS
            }
            DrawerIds.DRAWER_STREAM_VIDEO_SETTINGS -> {
                DrawerIds.DRAWER_SECTION_STREAM_SETTINGS
            }
            DrawerIds.DRAWER_REMOTE_CONTROLLER -> {
                DrawerIds.DRAWER_SECTION_REMOTE_CONTROLLER
            }
            DrawerIds.DRAWER_GIMBAL_SETTINGS -> {
                DrawerIds.DRAWER_SECTION_GIMBAL_SETTINGS
            }
            DrawerIds.DRAWER_GIMBAL_MODE -> {
                DrawerIds.DRAWER_SECTION_GIMBAL_MODE
            }
            DrawerIds.DRAWER_GIMBAL_MOVEMENT_PROFILE -> {
                DrawerIds.DRAWER_SECTION_GIMBAL_MOVEMENT_PROFILE
            }
            // Mission control commands run from whatever section is showing and keep it, so the
            // method returns false for them.
            DrawerIds.DRAWER_MISSIONS_START_ID -> {
                actionsExecutor?.executeAction(SliderAction.START_MISSION.toEmptyParam())
                currentSection
            }
            DrawerIds.DRAWER_MISSIONS_LOAD_ID -> {
                actionsExecutor?.executeAction(SliderAction.LOAD_MISSION.toEmptyParam())
                currentSection
            }
            // Pause, abort and resume each map to one action with no parameter; abort sends
            // STOP_MISSION.
            DrawerIds.DRAWER_PAUSE_MISSION -> {
                actionsExecutor?.executeAction(SliderAction.PAUSE_MISSION.toEmptyParam())
                currentSection
            }
            DrawerIds.DRAWER_ABORT_MISSION -> {
                actionsExecutor?.executeAction(SliderAction.STOP_MISSION.toEmptyParam())
                currentSection
            }
            DrawerIds.DRAWER_RESUME_MISSION -> {
                actionsExecutor?.executeAction(SliderAction.RESUME_MISSION.toEmptyParam())
                currentSection
            }
            // Each remote-access choice sends CHANGE_REMOTE_ACCESS with its RemoteAccess level and
            // then moves to the remote control section, so one pick leaves the access-level list.
            DrawerIds.DRAWER_AL_NO_BROADCAST_ID -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(SliderAction.CHANGE_REMOTE_ACCESS, RemoteAccess.NO_BROADCAST)
                )
                DrawerIds.DRAWER_SECTION_RC
            }
            DrawerIds.DRAWER_AL_BROADCAST_LIVE_ID -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(SliderAction.CHANGE_REMOTE_ACCESS, RemoteAccess.BROADCAST_ONLY)
                )
                DrawerIds.DRAWER_SECTION_RC
            }
            DrawerIds.DRAWER_AL_BROADCAST_REMOTE_CAMERA_ID -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(SliderAction.CHANGE_REMOTE_ACCESS, RemoteAccess.CAMERA_CONTROL)
                )
                DrawerIds.DRAWER_SECTION_RC
            }
            DrawerIds.DRAWER_AL_BROADCAST_REMOTE_CONTROL_ID -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(SliderAction.CHANGE_REMOTE_ACCESS, RemoteAccess.FULL_CONTROL)
                )
                DrawerIds.DRAWER_SECTION_RC
            }
            // No value is passed with these toggles, so this class never works out the new audio
            // or proxy state itself.
            DrawerIds.DRAWER_STREAM_MODE_AUDIO_ID -> {
                actionsExecutor?.executeAction(SliderAction.CHANGE_LOCAL_AUDIO_STATE.toEmptyParam())
                currentSection
            }
            DrawerIds.DRAWER_STREAM_PROXY -> {
                actionsExecutor?.executeAction(SliderAction.TOGGLE_PROXY.toEmptyParam())
                currentSection
            }
            DrawerIds.DRAWER_STREAM_MODE_REMOTE_AUDIO_ID -> {
                actionsExecutor?.executeAction(SliderAction.CHANGE_REMOTE_AUDIO_STATE.toEmptyParam())
                currentSection
            }
            // Every stream-type choice sends CHANGE_STREAM_TYPE with its StreamType and returns to
            // the stream section, so the method returns true when the click came from the stream
            // mode list.
            DrawerIds.DRAWER_STREAM_MODE_RTC -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.CHANGE_STREAM_TYPE,StreamType.RTC_STREAM))
                DrawerIds.DRAWER_SECTION_STREAM
            }
            DrawerIds.DRAWER_STREAM_MODE_RTC_WHIP -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.CHANGE_STREAM_TYPE,StreamType.RTC_STREAM_WHIP))
                DrawerIds.DRAWER_SECTION_STREAM
            }
            DrawerIds.DRAWER_STREAM_MODE_RTC_NATIVE -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.CHANGE_STREAM_TYPE,StreamType.RTC_STREAM_NATIVE))
                DrawerIds.DRAWER_SECTION_STREAM
            }
            DrawerIds.DRAWER_STREAM_MODE_RTMP -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.CHANGE_STREAM_TYPE,StreamType.RTMP_STREAM))
                DrawerIds.DRAWER_SECTION_STREAM
            }
            DrawerIds.DRAWER_STREAM_MODE_DISABLED -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.CHANGE_STREAM_TYPE,StreamType.DISABLED))
                DrawerIds.DRAWER_SECTION_STREAM
            }
            // Sync flags are toggled with no parameter and the section is kept; the same pattern
            // covers auto upload and auto delete.
            DrawerIds.DRAWER_MEDIA_SYNC_AD_ID -> {
                actionsExecutor?.executeAction(
                    SliderAction.CHANGE_SYNC_AUTO_DOWNLOAD_STATE.toEmptyParam()
                )
                currentSection
            }
            DrawerIds.DRAWER_MEDIA_AUTO_UPLOAD -> {
                actionsExecutor?.executeAction(
                    SliderAction.CHANGE_SYNC_AUTO_UPLOAD_STATE.toEmptyParam()
                )
                currentSection
            }
            DrawerIds.DRAWER_MEDIA_DELETE_FLAG -> {
                actionsExecutor?.executeAction(
                    SliderAction.CHANGE_SYNC_AUTO_DELETE_STATE.toEmptyParam()
                )
                currentSection
            }
            // Download, upload, sessions, sync-all and temp-file cleanup are one-shot commands
            // that keep the section.
            DrawerIds.DRAWER_MEDIA_START_DOWNLOAD -> {
                actionsExecutor?.executeAction(SliderAction.SYNC_START_DOWNLOAD.toEmptyParam())
                currentSection
            }
            DrawerIds.DRAWER_MEDIA_START_UPLOAD -> {
                actionsExecutor?.executeAction(SliderAction.SYNC_START_UPLOAD.toEmptyParam())
                currentSection
            }
            DrawerIds.DRAWER_MEDIA_SESSIONS -> {
                actionsExecutor?.executeAction(SliderAction.OPEN_SESSIONS_SCREEN.toEmptyParam())
                currentSection
            }
            DrawerIds.DRAWER_MEDIA_SYNC_ALL -> {
                actionsExecutor?.executeAction(SliderAction.SYNC_ALL.toEmptyParam())
                currentSection
            }
            DrawerIds.DRAWER_MEDIA_CLEAN_TEMP_FILES -> {
                actionsExecutor?.executeAction(SliderAction.REMOVE_LOCAL_FILES.toEmptyParam())
                currentSection
            }
            DrawerIds.DRAWER_SCREEN_SHARE_ENABLE -> {
                actionsExecutor?.executeAction(SliderAction.CHANGE_USING_SCREEN_SHARE_STATE.toEmptyParam())
                currentSection
            }
            // Ids grouped here are accepted but do nothing: no action and no section change. They
            // must stay listed, because any id that reaches the else branch is treated as a back
            // step.
            DrawerIds.DRAWER_HEADER_ID, DrawerIds.DRAWER_FOOTER_ID, DrawerIds.DRAWER_BACK_ID, DrawerIds.DRAWER_CONTROLS_ID, DrawerIds.DRAWER_STREAM_INFO, DrawerIds.DRAWER_CURRENT_MISSION, DrawerIds.DRAWER_MEDIA_MAPPING_NOT_COMPLETED, DrawerIds.DRAWER_UI_MAP_AUTO_ZOOM_DELAY, DrawerIds.DRAWER_UI_MAP_MAX_ZOOM, DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_OPACITY, DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_WAYPOINTS_OPACITY, DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_DRONE_PATH_OPACITY, DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_ATLAS_ASSETS_OPACITY, DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_MAX_DISTANCE_LIMIT_OPACITY, DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_SINGLE_POINTS_OPACITY -> {
                currentSection
            }
            // Gimbal reset sends its action and keeps the section.
            DrawerIds.DRAWER_GIMBAL_RESET -> {
                actionsExecutor?.executeAction(SliderAction.RESET_GIMBAL.toEmptyParam())
                currentSection
            }
            // Each gimbal mode sends SET_GIMBAL_MODE with its AutoflyGimbalMode and keeps the
            // section, so the mode list stays open after a choice.
            DrawerIds.DRAWER_GIMBAL_MODE_FREE -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.SET_GIMBAL_MODE, AutoflyGimbalMode.FREE))
                currentSection
            }
            DrawerIds.DRAWER_GIMBAL_MODE_YAW_FOLLOW -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.SET_GIMBAL_MODE, AutoflyGimbalMode.YAW_FOLLOW))
                currentSection
            }
            DrawerIds.DRAWER_GIMBAL_MODE_FPV -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.SET_GIMBAL_MODE, AutoflyGimbalMode.FPV))
                currentSection
            }
            // Each movement profile sends SET_MOVEMENT_PROFILE with its
            // AutoflyMovementSettingsProfile; the restore entry below sends a bare
            // RESTORE_GIMBAL_SETTINGS instead.
            DrawerIds.DRAWER_GIMBAL_MOVEMENT_PROFILE_FAST -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        SliderAction.SET_MOVEMENT_PROFILE,
                        AutoflyMovementSettingsProfile.FAST
                    )
                )
                currentSection
            }
            DrawerIds.DRAWER_GIMBAL_MOVEMENT_PROFILE_MEDIUM -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        SliderAction.SET_MOVEMENT_PROFILE,
                        AutoflyMovementSettingsProfile.MEDIUM
                    )
                )
                currentSection
            }
            DrawerIds.DRAWER_GIMBAL_MOVEMENT_PROFILE_SLOW -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        SliderAction.SET_MOVEMENT_PROFILE,
                        AutoflyMovementSettingsProfile.SLOW
                    )
                )
                currentSection
            }
            DrawerIds.DRAWER_GIMBAL_MOVEMENT_PROFILE_RESTORE -> {
                actionsExecutor?.executeAction(
                    SliderAction.RESTORE_GIMBAL_SETTINGS.toEmptyParam()
                )
                currentSection
            }
            DrawerIds.DRAWER_REBOOT -> {
                actionsExecutor?.executeAction(SliderAction.REBOOT.toEmptyParam())
                currentSection
            }
            // Resolution choices send STREAM_RESOLUTION with their Resolution and keep the
            // section, unlike the stream-type choices, which navigate.
            DrawerIds.DRAWER_STREAM_VIDEO_SETTINGS_FULL_HD -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.STREAM_RESOLUTION, Resolution.FULL_HD))
                currentSection
            }
            DrawerIds.DRAWER_STREAM_VIDEO_SETTINGS_HD -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.STREAM_RESOLUTION, Resolution.HD))
                currentSection
            }
            DrawerIds.DRAWER_STREAM_VIDEO_SETTINGS_480 -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.STREAM_RESOLUTION, Resolution.RES_480))
                currentSection
            }
            DrawerIds.DRAWER_STREAM_VIDEO_SETTINGS_360 -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.STREAM_RESOLUTION, Resolution.RES_360))
                currentSection
            }
            DrawerIds.DRAWER_STREAM_VIDEO_SETTINGS_240 -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.STREAM_RESOLUTION, Resolution.RES_240))
                currentSection
            }
            // Frame-rate choices send STREAM_FRAME_RATE with their FrameRate and keep the section.
            DrawerIds.DRAWER_STREAM_VIDEO_SETTINGS_FRAME_RATE_30 -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.STREAM_FRAME_RATE, FrameRate.RATE_30))
                currentSection
            }
           DrawerIds.DRAWER_STREAM_VIDEO_SETTINGS_FRAME_RATE_15 -> {
               actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.STREAM_FRAME_RATE, FrameRate.RATE_15))
               currentSection
            }
            DrawerIds.DRAWER_STREAM_VIDEO_SETTINGS_FRAME_RATE_10 -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.STREAM_FRAME_RATE, FrameRate.RATE_10))
                currentSection
            }
           // The separator rows are listed only so that a click on them keeps the section instead
           // of falling into the back step.
           DrawerIds.DRAWER_STREAM_VIDEO_SETTINGS_FRAME_RATE_SEPARATOR, DrawerIds.DRAWER_STREAM_VIDEO_SETTINGS_RESOLUTION_SEPARATOR -> {
                currentSection
           }
            // Compass calibration, Remote ID, flight logs and home point all hand off to the
            // executor and keep the section.
            DrawerIds.DRAWER_COMPASS_CALIBRATION -> {
                actionsExecutor?.executeAction(SliderAction.COMPASS_CALIBRATION.toEmptyParam())
                currentSection
            }
            DrawerIds.DRAWER_REMOTE_ID -> {
                actionsExecutor?.executeAction(SliderAction.OPEN_REMOTE_ID_SCREEN.toEmptyParam())
                currentSection
            }
            DrawerIds.DRAWER_FLIGHT_LOGS -> {
                actionsExecutor?.executeAction(SliderAction.OPEN_FLIGHT_LOGS_SCREEN.toEmptyParam())
                currentSection
            }
            DrawerIds.DRAWER_HOME_POINT -> {
                actionsExecutor?.executeAction(SliderAction.SET_HOME_POINT_RC_LOCATION.toEmptyParam())
                currentSection
            }
            // Each LED toggle is a bare action; this class keeps no LED state.
            DrawerIds.DRAWER_NAVIGATION_LIGHT_LED -> {
                actionsExecutor?.executeAction(SliderAction.TOGGLE_NAVIGATION_LED.toEmptyParam())
                currentSection
            }
            DrawerIds.DRAWER_FRONT_LED -> {
                actionsExecutor?.executeAction(SliderAction.TOGGLE_FRONT_LED.toEmptyParam())
                currentSection
            }
            DrawerIds.DRAWER_REAR_LED -> {
                actionsExecutor?.executeAction(SliderAction.TOGGLE_REAR_LED.toEmptyParam())
                currentSection
            }
            DrawerIds.DRAWER_STATUS_LED -> {
                actionsExecutor?.executeAction(SliderAction.TOGGLE_STATUS_LED.toEmptyParam())
                currentSection
            }
            DrawerIds.DRAWER_RESTART_VIDEO_FEED -> {
                actionsExecutor?.executeAction(SliderAction.RESTART_VIDEO_FEED.toEmptyParam())
                currentSection
            }
            // Opens the UI settings section, where needScrollTop becomes true.
            DrawerIds.DRAWER_UI_SETTINGS -> {
                DrawerIds.DRAWER_SECTION_UI_SETTINGS
            }
            DrawerIds.DRAWER_UI_SETTINGS_STREET_VIEW_SETTINGS -> {
                // The street view section only opens when the feature is enabled.
                if (dataSource?.isStreetViewFeatureEnabled?.value == true) {
                    DrawerIds.DRAWER_SECTION_STREET_VIEW_SETTINGS
                } else {
                    currentSection
                }
            }
            DrawerIds.DRAWER_MAIN_DYNAMIC_GEOFENCE -> {
                DrawerIds.DRAWER_SECTION_DYNAMIC_GEOFENCE
            }
            // UI toggles copy the current AutoflyScreenUIState with one flag inverted. If the data
            // source or its flow value is null, copy and its argument are skipped and a default
            // AutoflyScreenUIState() is sent instead. The inner ?: default only matters if the
            // field itself reads null; here a null fullscreenButtonVisible becomes !true = false.
            DrawerIds.DRAWER_UI_SETTINGS_FULLSCREEN -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        SliderAction.UPDATE_AUTOFLY_UI_STATE,
                        (dataSource?.uiStateFlow?.value?.copy(
                            fullscreenButtonVisible = !(dataSource?.uiStateFlow?.value?.fullscreenButtonVisible ?: true)
                        )
                            ?: AutoflyScreenUIState())
                    )
                )
                currentSection
            }
            // Same pattern; a null showTopPanelOnFullscreen falls back to false and so toggles to
            // true.
            DrawerIds.DRAWER_UI_SETTINGS_FULLSCREEN_TOP_PANEL -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        SliderAction.UPDATE_AUTOFLY_UI_STATE,
                        (dataSource?.uiStateFlow?.value?.copy(
                            showTopPanelOnFullscreen = !(dataSource?.uiStateFlow?.value?.showTopPanelOnFullscreen ?: false)
                        )
                            ?: AutoflyScreenUIState())
                    )
                )
                currentSection
            }
            // A null primaryFlightDisplayVisible falls back to false and so toggles to true.
            DrawerIds.DRAWER_UI_SETTINGS_PRIMARY_FLIGHT_DISPLAY -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        SliderAction.UPDATE_AUTOFLY_UI_STATE,
                        (dataSource?.uiStateFlow?.value?.copy(
                            primaryFlightDisplayVisible = !(dataSource?.uiStateFlow?.value?.primaryFlightDisplayVisible ?: false)
                        )
                            ?: AutoflyScreenUIState())
                    )
                )
                currentSection
            }
            // A null usingDjiTelemetryWidget falls back to true and so toggles to false.
            DrawerIds.DRAWER_UI_SETTINGS_USING_DJI_TELEMETRY_VIEW -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        SliderAction.UPDATE_AUTOFLY_UI_STATE,
                        (dataSource?.uiStateFlow?.value?.copy(
                            usingDjiTelemetryWidget = !(dataSource?.uiStateFlow?.value?.usingDjiTelemetryWidget ?: true)
                        )
                            ?: AutoflyScreenUIState())
                    )
                )
                currentSection
            }
            // A null autoShowingAtlasLayersMenu falls back to true and so toggles to false.
            DrawerIds.DRAWER_UI_SETTINGS_AUTO_OPEN_ATLAS_MENU_ON_MAP_FULLSCREEN -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        SliderAction.UPDATE_AUTOFLY_UI_STATE,
                        (dataSource?.uiStateFlow?.value?.copy(
                            autoShowingAtlasLayersMenu = !(dataSource?.uiStateFlow?.value?.autoShowingAtlasLayersMenu ?: true)
                        )
                            ?: AutoflyScreenUIState())
                    )
                )
                currentSection
            }
            // A null showButtonsLabelsInMainScreen falls back to false and so toggles to true.
            DrawerIds.DRAWER_UI_SETTINGS_SHOW_BUTTONS_LABELS_IN_MAIN_SCREEN -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        SliderAction.UPDATE_AUTOFLY_UI_STATE,
                        (dataSource?.uiStateFlow?.value?.copy(
                            showButtonsLabelsInMainScreen = !(dataSource?.uiStateFlow?.value?.showButtonsLabelsInMainScreen ?: false)
                        )
                            ?: AutoflyScreenUIState())
                    )
                )
                currentSection
            }
            // A null showTelemetryInMapFullscreen falls back to true and so toggles to false.
            DrawerIds.DRAWER_UI_SETTINGS_SHOW_TELEMETRY_MAP_FULLSCREEN -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        SliderAction.UPDATE_AUTOFLY_UI_STATE,
                        (dataSource?.uiStateFlow?.value?.copy(
                            showTelemetryInMapFullscreen = !(dataSource?.uiStateFlow?.value?.showTelemetryInMapFullscreen ?: true)
                        )
                            ?: AutoflyScreenUIState())
                    )
                )
                currentSection
            }
            // A null homeIndicatorVisible falls back to true and so toggles to false.
            DrawerIds.DRAWER_UI_SETTINGS_HOME_INDICATOR -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        SliderAction.UPDATE_AUTOFLY_UI_STATE,
                        (dataSource?.uiStateFlow?.value?.copy(
                            homeIndicatorVisible = !(dataSource?.uiStateFlow?.value?.homeIndicatorVisible ?: true)
                        )
                            ?: AutoflyScreenUIState())
                    )
                )
                currentSection
            }
            // A null homeIndicatorVerticalAxisEnable falls back to false and so toggles to true.
            DrawerIds.DRAWER_UI_HOME_POINT_VERTICAL_AXIS_ENABLE -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        SliderAction.UPDATE_AUTOFLY_UI_STATE,
                        (dataSource?.uiStateFlow?.value?.copy(homeIndicatorVerticalAxisEnable = !(dataSource?.uiStateFlow?.value?.homeIndicatorVerticalAxisEnable
                            ?: false))
                            ?: AutoflyScreenUIState())
                    )
                )
                currentSection
            }
            // This toggle is sent without a value; the delay itself changes through
            // onMapAutoZoomDelayChanged.
            DrawerIds.DRAWER_UI_MAP_AUTO_ZOOM_AFTER_DELAY -> {
                actionsExecutor?.executeAction(
                    SliderAction.MAP_AUTO_DELAY_TOGGLE.toEmptyParam()
                )
                currentSection
            }
            // A null reduceMissionViewWidthWhenExecuting falls back to false and so toggles to
            // true.
            DrawerIds.DRAWER_UI_MINIMISE_MISSION_VIEW_WIDTH_WHEN_EXECUTING -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        SliderAction.UPDATE_AUTOFLY_UI_STATE,
                        (dataSource?.uiStateFlow?.value?.copy(
                            reduceMissionViewWidthWhenExecuting = !(dataSource?.uiStateFlow?.value?.reduceMissionViewWidthWhenExecuting
                                ?: false)
                        )
                            ?: AutoflyScreenUIState())
                    )
                )
                currentSection
            }
            // The LTE row and the LRF state and distance rows are listed so that a click keeps the
            // section instead of stepping back.
            DrawerIds.DRAWER_LTE_ITEM -> {
                currentSection
            }
            DrawerIds.DRAWER_LRF_STATE, DrawerIds.DRAWER_LRF_TARGET_DISTANCE -> {
                currentSection
            }
            // A null lateralRcDroneDistanceEnable falls back to false and so toggles to true.
            DrawerIds.DRAWER_UI_RC_DRONE_LATERAL_DISTANCE_ENABLE -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        SliderAction.UPDATE_AUTOFLY_UI_STATE,
                        (dataSource?.uiStateFlow?.value?.copy(
                            lateralRcDroneDistanceEnable = !(dataSource?.uiStateFlow?.value?.lateralRcDroneDistanceEnable
                                ?: false)
                        )
                            ?: AutoflyScreenUIState())
                    )
                )
                currentSection
            }
            // A null customMessageButtonVisible falls back to false and so toggles to true.
            DrawerIds.DRAWER_UI_CUSTOM_MESSAGE_BUTTON_ENABLE -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        SliderAction.UPDATE_AUTOFLY_UI_STATE,
                        (dataSource?.uiStateFlow?.value?.copy(customMessageButtonVisible = !(dataSource?.uiStateFlow?.value?.customMessageButtonVisible
                            ?: false))
                            ?: AutoflyScreenUIState())
                    )
                )
                currentSection
            }
            // Each aux-light entry opens its own section; which light a later mode choice applies
            // to depends only on which of these two sections is current.
            DrawerIds.DRAWER_DRONE_SETTINGS_AUX_LIGHT_BOTTOM -> {
                DrawerIds.DRAWER_SECTION_AUX_BOTTOM_LIGHT
            }
            DrawerIds.DRAWER_DRONE_SETTINGS_AUX_LIGHT_TOP -> {
                DrawerIds.DRAWER_SECTION_AUX_TOP_LIGHT
            }
            // The target light comes from the section being left: the bottom-light section sends
            // AUX_LIGHT_BOTTOM_MODE, and any other section sends AUX_LIGHT_TOP_MODE. Example: in
            // the bottom section, a click here sends AUX_LIGHT_BOTTOM_MODE with AUTO and moves to
            // drone settings, so the method returns true.
            DrawerIds.DRAWER_DRONE_SETTINGS_AUX_LIGHT_AUTO -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        if (currentSection == DrawerIds.DRAWER_SECTION_AUX_BOTTOM_LIGHT) {
                            SliderAction.AUX_LIGHT_BOTTOM_MODE
                        } else {
                            SliderAction.AUX_LIGHT_TOP_MODE
                        },
                        AutoflyAuxiliaryLightMode.AUTO
                    )
                )
                DrawerIds.DRAWER_SECTION_DRONE_SETTINGS
            }
            // Same routing as AUTO, with BEACON as the mode.
            DrawerIds.DRAWER_DRONE_SETTINGS_AUX_LIGHT_BEACON -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        if (currentSection == DrawerIds.DRAWER_SECTION_AUX_BOTTOM_LIGHT) {
                            SliderAction.AUX_LIGHT_BOTTOM_MODE
                        } else {
                            SliderAction.AUX_LIGHT_TOP_MODE
                        },
                        AutoflyAuxiliaryLightMode.BEACON
                    )
                )
                DrawerIds.DRAWER_SECTION_DRONE_SETTINGS
            }
            // Same routing as AUTO, with ON as the mode.
            DrawerIds.DRAWER_DRONE_SETTINGS_AUX_LIGHT_ON -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        if (currentSection == DrawerIds.DRAWER_SECTION_AUX_BOTTOM_LIGHT) {
                            SliderAction.AUX_LIGHT_BOTTOM_MODE
                        } else {
                            SliderAction.AUX_LIGHT_TOP_MODE
                        },
                        AutoflyAuxiliaryLightMode.ON
                    )
                )
                DrawerIds.DRAWER_SECTION_DRONE_SETTINGS
            }
            // Same routing as AUTO, with OFF as the mode; all four mode choices return to drone
            // settings.
            DrawerIds.DRAWER_DRONE_SETTINGS_AUX_LIGHT_OFF -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        if (currentSection == DrawerIds.DRAWER_SECTION_AUX_BOTTOM_LIGHT) {
                            SliderAction.AUX_LIGHT_BOTTOM_MODE
                        } else {
                            SliderAction.AUX_LIGHT_TOP_MODE
                        },
                        AutoflyAuxiliaryLightMode.OFF
                    )
                )
                DrawerIds.DRAWER_SECTION_DRONE_SETTINGS
            }
            // Opens the internal files screen through the executor and keeps the section.
            DrawerIds.DRAWER_INTERNAL_FILES -> {
                actionsExecutor?.executeAction(
                    SliderAction.OPEN_INTERNAL_FILES_SCREEN.toEmptyParam()
                )
                currentSection
            }
            // Opens the LRF section; its work-mode subsection below steps back here through
            // getPrevSection.
            DrawerIds.DRAWER_MAIN_LRF -> {
                DrawerIds.DRAWER_SECTION_LRF
            }
            DrawerIds.DRAWER_LRF_WORK_MODE -> {
                DrawerIds.DRAWER_SECTION_LRF_WORK_MODE
            }
            // The LRF enable toggle carries no value and keeps the section.
            DrawerIds.DRAWER_LRF_ENABLE_TOGGLE -> {
                actionsExecutor?.executeAction(
                    SliderAction.LRF_ENABLED_TOGGLED.toEmptyParam()
                )
                currentSection
            }
            // Both work-mode ids share one branch: idClicked picks OPEN_ON_DEMAND for the
            // on-demand id and ALWAYS_ON for the other, and the section is kept.
            DrawerIds.DRAWER_LRF_WORK_MODE_ON_DEMAND, DrawerIds.DRAWER_LRF_WORK_MODE_ALWAYS_ON -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        SliderAction.LRF_SET_WORK_MODE,
                        if (idClicked == DrawerIds.DRAWER_LRF_WORK_MODE_ON_DEMAND) {
                            AutoflyLaserWorkMode.OPEN_ON_DEMAND
                        } else {
                            AutoflyLaserWorkMode.ALWAYS_ON
                        }
                    )
                )
                currentSection
            }
            // All six street view flags go through updatedUIStateOnStreetViewOptionToggled, which
            // inverts only the flag that matches idClicked.
            DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_ENABLED,
            DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_WAYPOINTS,
            DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_DRONE_PATH,
            DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_ATLAS_ASSETS,
            DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_MAX_DISTANCE_LIMIT,
            DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_SINGLE_POINTS -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        SliderAction.UPDATE_AUTOFLY_UI_STATE,
                        updatedUIStateOnStreetViewOptionToggled(idClicked)
                    )
                )
                currentSection
            }
            // A null isAutoShowGridOverlayOnSISelection falls back to true and so toggles to
            // false.
            DrawerIds.DRAWER_UI_SETTINGS_AUTO_ENABLE_GRID_ON_SI_SELECT -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        SliderAction.UPDATE_AUTOFLY_UI_STATE,
                        (dataSource?.uiStateFlow?.value?.copy(
                            isAutoShowGridOverlayOnSISelection = !(dataSource?.uiStateFlow?.value?.isAutoShowGridOverlayOnSISelection?: true)
                        )
                            ?: AutoflyScreenUIState())
                    )
                )
                currentSection
            }
            // The geofence enable toggle carries no value and keeps the section.
            DrawerIds.DRAWER_DYNAMIC_GEOFENCE_ENABLED -> {
                actionsExecutor?.executeAction(
                    SliderAction.DYNAMIC_GEOFENCE_ENABLED_TOGGLED.toEmptyParam()
                )
                currentSection
            }
            // A click on these value rows keeps the section rather than stepping back; the minimum
            // height changes through onDynamicGeofenceMinHeightChange.
            DrawerIds.DRAWER_DYNAMIC_GEOFENCE_MIN_HEIGHT, DrawerIds.DRAWER_DYNAMIC_GEOFENCE_SCOPE -> {
                currentSection
            }
            else -> {
                // Any id not listed above, the default -1 included when it matches none, steps
                // back to the parent that getPrevSection gives. Example: from the street view
                // settings section, this moves to UI settings and the method returns true.
                getPrevSection()
            }
        }
        // Only the section comparison counts, so a click that sends an action without navigating
        // still returns false.
        return oldSection != currentSection
    }


    /**
     * Forwards the chosen measurement system; the Unit? result is null when no actions executor is
     * set.
     */
    fun onChangeMetricClick(isMetric: Boolean): Unit? {
        return actionsExecutor?.executeAction(
            SliderActionWithParam(SliderAction.CHANGE_MEASUREMENT_SYSTEM,isMetric)
        )
    }

    /**
     * changeValue is forwarded as given; this class keeps no copy of the current delay.
     */
    fun onMapAutoZoomDelayChanged(changeValue:Int): Unit? {
        return actionsExecutor?.executeAction(
            SliderActionWithParam(SliderAction.MAP_AUTO_DELAY_TIME_CHANGE,changeValue)
        )
    }

    /**
     * changeValue is forwarded as given; this class keeps no copy of the current maximum zoom.
     */
    fun onMapMaxZoomChanged(changeValue:Int): Unit? {
        return actionsExecutor?.executeAction(
            SliderActionWithParam(SliderAction.MAP_MAX_ZOOM_CHANGE, changeValue)
        )
    }

    /**
     * Builds the whole UI state with one street view flag inverted. A null flag stays null,
     * because the flip runs only inside let, and an unmatched id leaves the street view state as
     * it was. A null streetViewState is replaced by a fresh AutoflyScreenUIState's, and a null
     * flow value returns a fresh AutoflyScreenUIState. Example: showWaypoints true with the
     * show-waypoints id gives showWaypoints false.
     */
    fun updatedUIStateOnStreetViewOptionToggled(id : Long): AutoflyScreenUIState {
        val currentState = dataSource?.uiStateFlow?.value?.streetViewState
        var updatedState = currentState
        when (id) {
            DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_ENABLED -> updatedState =  currentState?.copy(
                isStreetViewOn = currentState.isStreetViewOn?.let { !it }
            )
            DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_WAYPOINTS -> updatedState = currentState?.copy(
                showWaypoints = currentState.showWaypoints?.let { !it }
            )
            DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_DRONE_PATH -> updatedState = currentState?.copy(
                showDronePath = currentState.showDronePath?.let { !it }
            )
            DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_ATLAS_ASSETS -> updatedState = currentState?.copy(
                showAtlasAssets = currentState.showAtlasAssets?.let { !it }
            )
            DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_MAX_DISTANCE_LIMIT -> updatedState = currentState?.copy(
                showMaxDistanceLimit = currentState.showMaxDistanceLimit?.let { !it }
            )
            DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_SHOW_SINGLE_POINTS -> updatedState = currentState?.copy(
                showSinglePoints = currentState.showSinglePoints?.let { !it }
            )
        }
        return (dataSource?.uiStateFlow?.value?.copy(streetViewState = updatedState ?: AutoflyScreenUIState().streetViewState)
            ?: AutoflyScreenUIState())
    }

    /**
     * changeValue is a signed step added to the current opacity, not a new value: streetOpacity 60
     * with changeValue -10 sends 60 + (-10) = 50. A null opacity stays null, and an id outside the
     * six opacity rows returns before anything is sent.
     */
    fun onStreetViewOpacityChanged(id : Long, changeValue:Int){
        var updatedState = dataSource?.uiStateFlow?.value?.streetViewState
        when (id) {
            DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_OPACITY -> updatedState =  updatedState?.copy(
                streetOpacity = updatedState.streetOpacity?.plus(changeValue)
            )
            DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_WAYPOINTS_OPACITY -> updatedState =  updatedState?.copy(
                waypointsOpacity = updatedState.waypointsOpacity?.plus(changeValue)
            )
            DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_DRONE_PATH_OPACITY -> updatedState =  updatedState?.copy(
                dronePathOpacity = updatedState.dronePathOpacity?.plus(changeValue)
            )
            DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_ATLAS_ASSETS_OPACITY -> updatedState =  updatedState?.copy(
                atlasAssetsOpacity = updatedState.atlasAssetsOpacity?.plus(changeValue)
            )
            DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_MAX_DISTANCE_LIMIT_OPACITY -> updatedState =  updatedState?.copy(
                maxDistanceLimitOpacity = updatedState.maxDistanceLimitOpacity?.plus(changeValue)
            )
            DrawerIds.DRAWER_UI_STREET_VIEW_SETTINGS_SINGLE_POINTS_OPACITY -> updatedState =  updatedState?.copy(
                singlePointsOpacity = updatedState.singlePointsOpacity?.plus(changeValue)
            )
            else -> return
        }

        // Uses the same fallbacks as the toggle helper: a missing street view state or UI state is
        // replaced by defaults before dispatch.
        val updatedUIState = dataSource?.uiStateFlow?.value?.copy(streetViewState  = updatedState ?: AutoflyScreenUIState().streetViewState)
            ?: AutoflyScreenUIState()
        actionsExecutor?.executeAction(
            SliderActionWithParam(SliderAction.UPDATE_AUTOFLY_UI_STATE,updatedUIState)
        )
    }

    /**
     * Install takes priority: a ready update installs even if another one is available. Download
     * is sent only if an update is available and none is downloading. Otherwise Unit comes back
     * with no action; null comes back when the data source, its update state or the executor is
     * null.
     */
    fun onUpdateActionClick(): Unit? {
        return dataSource?.updateState?.value?.let {
            if (it.isReadyToInstall) {
                actionsExecutor?.executeAction(SliderAction.INSTALL_UPDATE.toEmptyParam())
            } else {
                if (it.updateAvailable && !it.isDownloadingUpdate){
                    actionsExecutor?.executeAction(SliderAction.DOWNLOAD_UPDATE.toEmptyParam())
                } else {
                    Unit
                }
            }
        }
    }
    /**
     * changeValue is forwarded unchanged with DYNAMIC_GEOFENCE_MIN_HEIGHT_CHANGED.
     */
    fun onDynamicGeofenceMinHeightChange(changeValue: Int): Unit? {
        return actionsExecutor?.executeAction(
            SliderActionWithParam(SliderAction.DYNAMIC_GEOFENCE_MIN_HEIGHT_CHANGED, changeValue)
        )
    }

    // Section to go back to from the current one; defaults to the main menu.
    private fun getPrevSection() = when (currentSection) {
        // Each section maps to its parent. Sections not listed, such as UI settings, drone
        // settings and LRF, step back to main through the else branch.
        DrawerIds.DRAWER_SECTION_RC -> DrawerIds.DRAWER_SECTION_MAIN
        DrawerIds.DRAWER_SECTION_ACCESS_LEVEL -> DrawerIds.DRAWER_SECTION_RC
        DrawerIds.DRAWER_SECTION_WAYPOINT_MISSIONS -> DrawerIds.DRAWER_SECTION_MISSIONS_TYPE
        DrawerIds.DRAWER_SECTION_STREAM -> DrawerIds.DRAWER_SECTION_MAIN
        DrawerIds.DRAWER_SECTION_STREAM_MODE -> DrawerIds.DRAWER_SECTION_STREAM
        DrawerIds.DRAWER_SECTION_STREAM_SETTINGS -> DrawerIds.DRAWER_SECTION_STREAM
        DrawerIds.DRAWER_SECTION_MEDIA -> DrawerIds.DRAWER_SECTION_MAIN
        DrawerIds.DRAWER_SECTION_CONTROLS -> DrawerIds.DRAWER_SECTION_RC
        DrawerIds.DRAWER_SECTION_GIMBAL_SETTINGS -> DrawerIds.DRAWER_SECTION_MAIN
        DrawerIds.DRAWER_SECTION_GIMBAL_MODE -> DrawerIds.DRAWER_SECTION_GIMBAL_SETTINGS
        DrawerIds.DRAWER_SECTION_GIMBAL_MOVEMENT_PROFILE -> DrawerIds.DRAWER_SECTION_GIMBAL_SETTINGS
        DrawerIds.DRAWER_SECTION_LTE -> DrawerIds.DRAWER_SECTION_MAIN
        // Both aux-light sections return to drone settings, the same section that a mode choice in
        // them lands on.
        DrawerIds.DRAWER_SECTION_AUX_BOTTOM_LIGHT,
        DrawerIds.DRAWER_SECTION_AUX_TOP_LIGHT -> DrawerIds.DRAWER_SECTION_DRONE_SETTINGS
        DrawerIds.DRAWER_SECTION_LRF_WORK_MODE -> DrawerIds.DRAWER_SECTION_LRF
        DrawerIds.DRAWER_SECTION_STREET_VIEW_SETTINGS -> DrawerIds.DRAWER_SECTION_UI_SETTINGS
        else -> DrawerIds.DRAWER_SECTION_MAIN
    }

    /**
     * Launches on defaultCoroutineScope, so the caller does not wait for the action. An exception
     * thrown inside the block goes to the handler, which logs the data type and message and does
     * not rethrow.
     */
    fun onLTEDataChange(dataType: Int, data: String) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, th ->
            Timber.tag("DrawerSliderViewModel")
                .e("Error Parsing data for data type ${dataType}: ${th.message}")
        }) {
            // dataType picks the action: for example, 3 sends LTE_PASSWORD and 8 sends
            // LTE_PROXY_PORT, each with data as the raw String. Codes outside 1..21 still
            // dispatch, with EMPTY_ACTION and the same data.
            actionsExecutor?.executeAction(
                SliderActionWithParam(
                    when (dataType) {
                        1 -> SliderAction.LTE_APN
                        2 -> SliderAction.LTE_USER
                        3 -> SliderAction.LTE_PASSWORD
                        4 -> SliderAction.LTE_WEB_HTTP_AUTH
                        5 -> SliderAction.LTE_WEB_BASE_URL
                        6 -> SliderAction.LTE_ID_LINK
                        7 -> SliderAction.LTE_PROXY_TYPE
                        8 -> SliderAction.LTE_PROXY_PORT
                        9 -> SliderAction.LTE_PROXY_HOST
                        10 -> SliderAction.LTE_PROXY_PATH
                        11 -> SliderAction.LTE_WAYPOINT_UPLOAD_MIN_ALTITUDE
                        12 -> SliderAction.LTE_WAYPOINT_UPLOAD_MAX_ALTITUDE
                        13 -> SliderAction.LTE_WAYPOINT_UPLOAD_MAX_POINTS
                        14 -> SliderAction.HTTP_AUTH
                        15 -> SliderAction.HOST_ID
                        16 -> SliderAction.DRONE_NAME
                        17 -> SliderAction.LTE_SIM_NO
                        18 -> SliderAction.LTE_PROXY_USER
                        19 -> SliderAction.LTE_PROXY_PASSWORD
                        20 -> SliderAction.LTE_FALLBACK_TO_NORMAL
                        21 -> SliderAction.HOST_URL
                        else -> SliderAction.EMPTY_ACTION
                    }, data
                )
            )
        }
    }

    /**
     * Emits MenuClosed; nothing is sent if no events manager was given.
     */
    fun trackMenuClosed() {
        eventsManager?.provideEvent(AutoflyEvent.MenuClosed)
    }

    /**
     * source is passed into the MenuOpened event unchanged.
     */
    fun trackMenuOpened(source: String) {
        eventsManager?.provideEvent(AutoflyEvent.MenuOpened(source))
    }

    /**
     * Builds a MenuItemSelected event from the item's DrawerItemTrackingLookup entry; an id
     * without an entry only logs a warning and sends nothing.
     */
    fun trackMenuItemClicked(id: Long, toggledTo: Boolean? = null) {
        val info = DrawerItemTrackingLookup[id] ?: run {
            Timber.tag("DrawerSliderViewModel")
                .w("Drawer item $id has no DrawerItemTrackingLookup entry")
            return
        }
        // A path with the first 'drone_settings.aux_light.' prefix is rewritten by section, so
        // drone_settings.aux_light.x becomes drone_settings.aux_light_top.x in the top section.
        // Because updateCurrentSection moves aux-light mode clicks back to drone settings, the
        // rewrite applies only if the click is tracked before that call.
        val resolvedPath = when (currentSection) {
            DrawerIds.DRAWER_SECTION_AUX_TOP_LIGHT -> info.path.replaceFirst(
                "drone_settings.aux_light.",
                "drone_settings.aux_light_top.",
            )
            DrawerIds.DRAWER_SECTION_AUX_BOTTOM_LIGHT -> info.path.replaceFirst(
                "drone_settings.aux_light.",
                "drone_settings.aux_light_bottom.",
            )
            else -> info.path
        }
        // value prefers the entry's staticValue. Otherwise toggledTo maps true to "on" and false
        // to "off", and value stays null when neither is given.
        eventsManager?.provideEvent(
            AutoflyEvent.MenuItemSelected(
                path = resolvedPath,
                itemLabel = info.itemLabel,
                itemId = info.itemId,
                level = info.level,
                section = info.section,
                isLeaf = info.isLeaf,
                value = info.staticValue ?: toggledTo?.let { if (it) "on" else "off" },
            ),
        )
    }

}
