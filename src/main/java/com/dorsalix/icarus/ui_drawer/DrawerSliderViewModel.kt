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
 * All drawer actions go through the optional actionsExecutor. When it is null, clicks still move
 * between sections but no action runs, and the on...Change helpers return null.
 */
class DrawerSliderViewModel(
    private val context: Application,
    dataSource: DrawerSliderDataSource? = null,
    actionsExecutor: DrawerSliderActionsExecutor? = null,
    private val eventsManager: AutoflyEventsManager? = null
) : BaseViewModel() {

    val dataSource: DrawerSliderDataSource? = dataSource
    val actionsExecutor: DrawerSliderActionsExecutor? = actionsExecutor

    // Id of the drawer section currently shown; 20 is the main menu.
    var currentSection: Long = 20L

    /**
     * Looks up the title for the current section. The main menu (20) and any unknown id give an
     * empty string, so callers must handle a blank title.
     */
    fun getCurrentSectionName() : String = context.run {
        when (currentSection) {
            21L -> getString(R.string.menu_remote_control)
            26L -> getString(R.string.menu_remote_control_al)
            22L -> getString(R.string.menu_waypoint_mission)
            23L -> getString(R.string.menu_stream)
            28L -> getString(R.string.menu_stream_sm)
            34L -> getString(R.string.menu_stream_video_settings)
            24L -> getString(R.string.menu_media_sync)
            25L -> getString(R.string.menu_remote_control_osc)
            31L -> getString(R.string.gimbal)
            33L -> getString(R.string.gimbal_mode)
            32L -> getString(R.string.gimbal_movement_profile)
            30L -> getString(R.string.missions)
            29L -> getString(R.string.rc_buttons_mapping)
            35L -> getString(R.string.menu_drone_settings)
            36L -> getString(R.string.menu_ui_settings)
            37L -> getString(R.string.lte)
            38L -> getString(R.string.menu_aux_light_top)
            39L -> getString(R.string.menu_aux_light_bottom)
            40L -> getString(R.string.lrf_full)
            41L -> getString(R.string.lrf_work_mode)
            42L -> getString(R.string.menu_ui_settings_street_view)
            43L -> getString(R.string.dynamic_geofence)
            else -> ""
        }
    }

    /**
     * Only the drone settings (35) and UI settings (36) sections ask to be scrolled to the top.
     */
    fun needScrollTop() : Boolean {
        return currentSection == 36L || currentSection == 35L
    }

    /**
     * Handles a click on a drawer item: runs its action and moves to the section it opens.
     * Returns whether the shown section changed.
     */
    fun updateCurrentSection(idClicked:Long = -1):Boolean{
        // The old section is saved so the return value can report whether the visible section
        // changed.
        val oldSection = currentSection
        // Every branch is evaluated before the assignment, so reading currentSection inside a
        // branch sees the section the click came from, not the one it leads to.
        currentSection = when (idClicked) {
            1L -> 21L
            86L -> 35L
            103L -> 37L
            // Ids 2, 55 and 8 all send LOAD_MISSION and keep the section. Several item ids can
            // share one action.
            2L -> {
                actionsExecutor?.executeAction(SliderAction.LOAD_MISSION.toEmptyParam())
                currentSection
            }
            55L -> {
                actionsExecutor?.executeAction(SliderAction.LOAD_MISSION.toEmptyParam())
                currentSection
            }
            56L -> {
                actionsExecutor?.executeAction(SliderAction.OPEN_HOTPOINT_MISSION_DIALOG.toEmptyParam())
                currentSection
            }
            57L -> {
                actionsExecutor?.executeAction(SliderAction.OPEN_BLADE_INSPECT_DIALOG.toEmptyParam())
                currentSection
            }
            66L -> {
                actionsExecutor?.executeAction(SliderAction.OPEN_RTK.toEmptyParam())
                currentSection
            }
            3L -> {
                23L
            }
            9L -> {
                28L
            }
            5L -> {
                26L
            }
            4L -> {
                24L
            }
            6L -> {
                25L
            }
            67L -> {
                34L
            }
            47L -> {
                29L
            }
            49L -> {
                31L
            }
            51L -> {
                33L
            }
            60L -> {
                32L
            }
            19L -> {
                actionsExecutor?.executeAction(SliderAction.START_MISSION.toEmptyParam())
                currentSection
            }
            8L -> {
                actionsExecutor?.executeAction(SliderAction.LOAD_MISSION.toEmptyParam())
                currentSection
            }
            22L -> {
                actionsExecutor?.executeAction(SliderAction.PAUSE_MISSION.toEmptyParam())
                currentSection
            }
            23L -> {
                actionsExecutor?.executeAction(SliderAction.STOP_MISSION.toEmptyParam())
                currentSection
            }
            24L -> {
                actionsExecutor?.executeAction(SliderAction.RESUME_MISSION.toEmptyParam())
                currentSection
            }
            // The four remote access items send their mode and then land on the remote control
            // section (21), whichever sub-section they were clicked in.
            7L -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(SliderAction.CHANGE_REMOTE_ACCESS, RemoteAccess.NO_BROADCAST)
                )
                21L
            }
            16L -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(SliderAction.CHANGE_REMOTE_ACCESS, RemoteAccess.BROADCAST_ONLY)
                )
                21L
            }
            17L -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(SliderAction.CHANGE_REMOTE_ACCESS, RemoteAccess.CAMERA_CONTROL)
                )
                21L
            }
            18L -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(SliderAction.CHANGE_REMOTE_ACCESS, RemoteAccess.FULL_CONTROL)
                )
                21L
            }
            10L -> {
                actionsExecutor?.executeAction(SliderAction.CHANGE_LOCAL_AUDIO_STATE.toEmptyParam())
                currentSection
            }
            78L -> {
                actionsExecutor?.executeAction(SliderAction.TOGGLE_PROXY.toEmptyParam())
                currentSection
            }
            58L -> {
                actionsExecutor?.executeAction(SliderAction.CHANGE_REMOTE_AUDIO_STATE.toEmptyParam())
                currentSection
            }
            // The stream type items send their type and then return to the stream section (23).
            25L -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.CHANGE_STREAM_TYPE,StreamType.RTC_STREAM))
                23L
            }
            112L -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.CHANGE_STREAM_TYPE,StreamType.RTC_STREAM_WHIP))
                23L
            }
            65L -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.CHANGE_STREAM_TYPE,StreamType.RTC_STREAM_NATIVE))
                23L
            }
            26L -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.CHANGE_STREAM_TYPE,StreamType.RTMP_STREAM))
                23L
            }
            27L -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.CHANGE_STREAM_TYPE,StreamType.DISABLED))
                23L
            }
            11L -> {
                actionsExecutor?.executeAction(
                    SliderAction.CHANGE_SYNC_AUTO_DOWNLOAD_STATE.toEmptyParam()
                )
                currentSection
            }
            31L -> {
                actionsExecutor?.executeAction(
                    SliderAction.CHANGE_SYNC_AUTO_UPLOAD_STATE.toEmptyParam()
                )
                currentSection
            }
            41L -> {
                actionsExecutor?.executeAction(
                    SliderAction.CHANGE_SYNC_AUTO_DELETE_STATE.toEmptyParam()
                )
                currentSection
            }
            33L -> {
                actionsExecutor?.executeAction(SliderAction.SYNC_START_DOWNLOAD.toEmptyParam())
                currentSection
            }
            32L -> {
                actionsExecutor?.executeAction(SliderAction.SYNC_START_UPLOAD.toEmptyParam())
                currentSection
            }
            34L -> {
                actionsExecutor?.executeAction(SliderAction.OPEN_SESSIONS_SCREEN.toEmptyParam())
                currentSection
            }
            40L -> {
                actionsExecutor?.executeAction(SliderAction.SYNC_ALL.toEmptyParam())
                currentSection
            }
            81L -> {
                actionsExecutor?.executeAction(SliderAction.REMOVE_LOCAL_FILES.toEmptyParam())
                currentSection
            }
            45L -> {
                actionsExecutor?.executeAction(SliderAction.CHANGE_USING_SCREEN_SHARE_STATE.toEmptyParam())
                currentSection
            }
            // These ids must keep the current section. Any id not listed in this when falls into
            // the else branch, which goes back one level. Among them are the street view opacity
            // ids (128 to 138), which are handled by onStreetViewOpacityChanged.
            12L, 13L, 14L, 15L, 30L, 21L, 96L, 98L, 99L, 128L, 130L, 132L, 134L, 136L, 138L -> {
                currentSection
            }
            50L -> {
                actionsExecutor?.executeAction(SliderAction.RESET_GIMBAL.toEmptyParam())
                currentSection
            }
            52L -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.SET_GIMBAL_MODE, AutoflyGimbalMode.FREE))
                currentSection
            }
            53L -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.SET_GIMBAL_MODE, AutoflyGimbalMode.YAW_FOLLOW))
                currentSection
            }
            54L -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.SET_GIMBAL_MODE, AutoflyGimbalMode.FPV))
                currentSection
            }
            61L -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        SliderAction.SET_MOVEMENT_PROFILE,
                        AutoflyMovementSettingsProfile.FAST
                    )
                )
                currentSection
            }
            62L -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        SliderAction.SET_MOVEMENT_PROFILE,
                        AutoflyMovementSettingsProfile.MEDIUM
                    )
                )
                currentSection
            }
            63L -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        SliderAction.SET_MOVEMENT_PROFILE,
                        AutoflyMovementSettingsProfile.SLOW
                    )
                )
                currentSection
            }
            64L -> {
                actionsExecutor?.executeAction(
                    SliderAction.RESTORE_GIMBAL_SETTINGS.toEmptyParam()
                )
                currentSection
            }
            59L -> {
                actionsExecutor?.executeAction(SliderAction.REBOOT.toEmptyParam())
                currentSection
            }
            68L -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.STREAM_RESOLUTION, Resolution.FULL_HD))
                currentSection
            }
            69L -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.STREAM_RESOLUTION, Resolution.HD))
                currentSection
            }
            70L -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.STREAM_RESOLUTION, Resolution.RES_480))
                currentSection
            }
            71L -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.STREAM_RESOLUTION, Resolution.RES_360))
                currentSection
            }
            72L -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.STREAM_RESOLUTION, Resolution.RES_240))
                currentSection
            }
            73L -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.STREAM_FRAME_RATE, FrameRate.RATE_30))
                currentSection
            }
           74L -> {
               actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.STREAM_FRAME_RATE, FrameRate.RATE_15))
               currentSection
            }
            75L -> {
                actionsExecutor?.executeAction(SliderActionWithParam(SliderAction.STREAM_FRAME_RATE, FrameRate.RATE_10))
                currentSection
            }
           // Clicks on 76 and 77 are no-ops here. They are listed only so they do not count as
           // "back".
           76L, 77L -> {
                currentSection
           }
            79L -> {
                actionsExecutor?.executeAction(SliderAction.COMPASS_CALIBRATION.toEmptyParam())
                currentSection
            }
            80L -> {
                actionsExecutor?.executeAction(SliderAction.OPEN_REMOTE_ID_SCREEN.toEmptyParam())
                currentSection
            }
            82L -> {
                actionsExecutor?.executeAction(SliderAction.OPEN_FLIGHT_LOGS_SCREEN.toEmptyParam())
                currentSection
            }
            85L -> {
                actionsExecutor?.executeAction(SliderAction.SET_HOME_POINT_RC_LOCATION.toEmptyParam())
                currentSection
            }
            87L -> {
                actionsExecutor?.executeAction(SliderAction.TOGGLE_NAVIGATION_LED.toEmptyParam())
                currentSection
            }
            88L -> {
                actionsExecutor?.executeAction(SliderAction.TOGGLE_FRONT_LED.toEmptyParam())
                currentSection
            }
            90L -> {
                actionsExecutor?.executeAction(SliderAction.TOGGLE_REAR_LED.toEmptyParam())
                currentSection
            }
            89L -> {
                actionsExecutor?.executeAction(SliderAction.TOGGLE_STATUS_LED.toEmptyParam())
                currentSection
            }
            91L -> {
                actionsExecutor?.executeAction(SliderAction.RESTART_VIDEO_FEED.toEmptyParam())
                currentSection
            }
            92L -> {
                36L
            }
            // Even when the feature flag is missing because dataSource or its value is null, the
            // click leaves the section unchanged.
            126L -> {
                // The street view section only opens when the feature is enabled.
                if (dataSource?.isStreetViewFeatureEnabled?.value == true) {
                    42L
                } else {
                    currentSection
                }
            }
            140L -> {
                43L
            }
            // This is the pattern for the UI toggles below. It copies the current
            // AutoflyScreenUIState with one flag inverted. If there is no dataSource or no current
            // state, the default AutoflyScreenUIState() is sent instead of a toggled one.
            93L -> {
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
            94L -> {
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
            113L -> {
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
            114L -> {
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
            115L -> {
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
            144L -> {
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
            116L -> {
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
            95L -> {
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
            100L -> {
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
            97L -> {
                actionsExecutor?.executeAction(
                    SliderAction.MAP_AUTO_DELAY_TOGGLE.toEmptyParam()
                )
                currentSection
            }
            101L -> {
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
            104L -> {
                currentSection
            }
            121L, 122L -> {
                currentSection
            }
            102L -> {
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
            105L -> {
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
            107L -> {
                39L
            }
            106L -> {
                38L
            }
            // Which light the aux light items target depends on the section they were clicked
            // from. The bottom light section (39) targets the bottom light, and every other
            // section, including 38, targets the top one. The drawer then returns to drone
            // settings (35).
            108L -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        if (currentSection == 39L) {
                            SliderAction.AUX_LIGHT_BOTTOM_MODE
                        } else {
                            SliderAction.AUX_LIGHT_TOP_MODE
                        },
                        AutoflyAuxiliaryLightMode.AUTO
                    )
                )
                35L
            }
            111L -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        if (currentSection == 39L) {
                            SliderAction.AUX_LIGHT_BOTTOM_MODE
                        } else {
                            SliderAction.AUX_LIGHT_TOP_MODE
                        },
                        AutoflyAuxiliaryLightMode.BEACON
                    )
                )
                35L
            }
            109L -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        if (currentSection == 39L) {
                            SliderAction.AUX_LIGHT_BOTTOM_MODE
                        } else {
                            SliderAction.AUX_LIGHT_TOP_MODE
                        },
                        AutoflyAuxiliaryLightMode.ON
                    )
                )
                35L
            }
            110L -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        if (currentSection == 39L) {
                            SliderAction.AUX_LIGHT_BOTTOM_MODE
                        } else {
                            SliderAction.AUX_LIGHT_TOP_MODE
                        },
                        AutoflyAuxiliaryLightMode.OFF
                    )
                )
                35L
            }
            117L -> {
                actionsExecutor?.executeAction(
                    SliderAction.OPEN_INTERNAL_FILES_SCREEN.toEmptyParam()
                )
                currentSection
            }
            118L -> {
                40L
            }
            120L -> {
                41L
            }
            119L -> {
                actionsExecutor?.executeAction(
                    SliderAction.LRF_ENABLED_TOGGLED.toEmptyParam()
                )
                currentSection
            }
            // Id 125 selects OPEN_ON_DEMAND and id 124 selects ALWAYS_ON. Both stay in the current
            // section.
            125L, 124L -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        SliderAction.LRF_SET_WORK_MODE,
                        if (idClicked == 125L) {
                            AutoflyLaserWorkMode.OPEN_ON_DEMAND
                        } else {
                            AutoflyLaserWorkMode.ALWAYS_ON
                        }
                    )
                )
                currentSection
            }
            // The street view visibility toggles all go through
            // updatedUIStateOnStreetViewOptionToggled, which maps each id to its own flag.
            127L,
            129L,
            131L,
            133L,
            135L,
            137L -> {
                actionsExecutor?.executeAction(
                    SliderActionWithParam(
                        SliderAction.UPDATE_AUTOFLY_UI_STATE,
                        updatedUIStateOnStreetViewOptionToggled(idClicked)
                    )
                )
                currentSection
            }
            139L -> {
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
            141L -> {
                actionsExecutor?.executeAction(
                    SliderAction.DYNAMIC_GEOFENCE_ENABLED_TOGGLED.toEmptyParam()
                )
                currentSection
            }
            142L, 143L -> {
                currentSection
            }
            else -> {
                // Any id with no branch above is treated as "back", including the default of -1. A
                // new item id therefore needs its own branch, or clicking it will pop the section.
                getPrevSection()
            }
        }
        // Returns true only if the section actually changed. Action-only clicks and gated clicks
        // (like street view when disabled) return false.
        return oldSection != currentSection
    }


    /**
     * This method and the change handlers below pass the value through unchanged. They return null
     * when there is no actionsExecutor.
     */
    fun onChangeMetricClick(isMetric: Boolean): Unit? {
        return actionsExecutor?.executeAction(
            SliderActionWithParam(SliderAction.CHANGE_MEASUREMENT_SYSTEM,isMetric)
        )
    }

    fun onMapAutoZoomDelayChanged(changeValue:Int): Unit? {
        return actionsExecutor?.executeAction(
            SliderActionWithParam(SliderAction.MAP_AUTO_DELAY_TIME_CHANGE,changeValue)
        )
    }

    fun onMapMaxZoomChanged(changeValue:Int): Unit? {
        return actionsExecutor?.executeAction(
            SliderActionWithParam(SliderAction.MAP_MAX_ZOOM_CHANGE, changeValue)
        )
    }

    /**
     * Builds a full UI state with one street view flag inverted. A flag that is null stays null,
     * because let is skipped. An id that does not match keeps the street view state as it is.
     */
    fun updatedUIStateOnStreetViewOptionToggled(id : Long): AutoflyScreenUIState {
        val currentState = dataSource?.uiStateFlow?.value?.streetViewState
        var updatedState = currentState
        when (id) {
            127L -> updatedState =  currentState?.copy(
                isStreetViewOn = currentState.isStreetViewOn?.let { !it }
            )
            129L -> updatedState = currentState?.copy(
                showWaypoints = currentState.showWaypoints?.let { !it }
            )
            131L -> updatedState = currentState?.copy(
                showDronePath = currentState.showDronePath?.let { !it }
            )
            133L -> updatedState = currentState?.copy(
                showAtlasAssets = currentState.showAtlasAssets?.let { !it }
            )
            135L -> updatedState = currentState?.copy(
                showMaxDistanceLimit = currentState.showMaxDistanceLimit?.let { !it }
            )
            137L -> updatedState = currentState?.copy(
                showSinglePoints = currentState.showSinglePoints?.let { !it }
            )
        }
        // If there is no street view state, the default street view state is used. If there is no
        // UI state at all, a complete default AutoflyScreenUIState is returned.
        return (dataSource?.uiStateFlow?.value?.copy(streetViewState = updatedState ?: AutoflyScreenUIState().streetViewState)
            ?: AutoflyScreenUIState())
    }

    /**
     * changeValue is a delta added to the current opacity, not an absolute value. For example, 50
     * with changeValue -10 becomes 40. No range is enforced here, and a null opacity stays null.
     */
    fun onStreetViewOpacityChanged(id : Long, changeValue:Int){
        var updatedState = dataSource?.uiStateFlow?.value?.streetViewState
        when (id) {
            128L -> updatedState =  updatedState?.copy(
                streetOpacity = updatedState.streetOpacity?.plus(changeValue)
            )
            130L -> updatedState =  updatedState?.copy(
                waypointsOpacity = updatedState.waypointsOpacity?.plus(changeValue)
            )
            132L -> updatedState =  updatedState?.copy(
                dronePathOpacity = updatedState.dronePathOpacity?.plus(changeValue)
            )
            134L -> updatedState =  updatedState?.copy(
                atlasAssetsOpacity = updatedState.atlasAssetsOpacity?.plus(changeValue)
            )
            136L -> updatedState =  updatedState?.copy(
                maxDistanceLimitOpacity = updatedState.maxDistanceLimitOpacity?.plus(changeValue)
            )
            138L -> updatedState =  updatedState?.copy(
                singlePointsOpacity = updatedState.singlePointsOpacity?.plus(changeValue)
            )
            else -> return
        }

        // This point is reached only for ids 128 to 138, because any other id returns above
        // without sending an action.
        val updatedUIState = dataSource?.uiStateFlow?.value?.copy(streetViewState  = updatedState ?: AutoflyScreenUIState().streetViewState)
            ?: AutoflyScreenUIState()
        actionsExecutor?.executeAction(
            SliderActionWithParam(SliderAction.UPDATE_AUTOFLY_UI_STATE,updatedUIState)
        )
    }

    /**
     * Returns null when there is no update state or no executor. Otherwise it returns the action's
     * result or Unit.
     */
    fun onUpdateActionClick(): Unit? {
        return dataSource?.updateState?.value?.let {
            // Installing takes priority. If an update is ready to install, it is installed even if
            // other flags are also set.
            if (it.isReadyToInstall) {
                actionsExecutor?.executeAction(SliderAction.INSTALL_UPDATE.toEmptyParam())
            } else {
                // A download starts only when an update is available and no download is already
                // running, so repeated clicks during a download do nothing.
                if (it.updateAvailable && !it.isDownloadingUpdate){
                    actionsExecutor?.executeAction(SliderAction.DOWNLOAD_UPDATE.toEmptyParam())
                } else {
                    Unit
                }
            }
        }
    }
    fun onDynamicGeofenceMinHeightChange(changeValue: Int): Unit? {
        return actionsExecutor?.executeAction(
            SliderActionWithParam(SliderAction.DYNAMIC_GEOFENCE_MIN_HEIGHT_CHANGED, changeValue)
        )
    }

    // Section to go back to from the current one; defaults to the main menu.
    private fun getPrevSection() = when (currentSection) {
        // Back navigation: 26 and 25 return to 21, 28 and 34 return to 23, 33 and 32 return to 31,
        // 41 returns to 40, 42 returns to 36, and 22 returns to 30. Every section not listed here,
        // such as 35, 36, 40 and 43, returns to the main menu (20).
        21L -> 20L
        26L -> 21L
        22L -> 30L
        23L -> 20L
        28L -> 23L
        34L -> 23L
        24L -> 20L
        25L -> 21L
        31L -> 20L
        33L -> 31L
        32L -> 31L
        37L -> 20L
        // Both aux light sections return to drone settings (35), which matches where the aux light
        // mode items land.
        39L,
        38L -> 35L
        41L -> 40L
        42L -> 36L
        else -> 20L
    }

    /**
     * dataType codes 1 to 21 select the LTE or host field to set, and data is sent as the raw
     * string. An unknown code still dispatches a call, with EMPTY_ACTION.
     */
    fun onLTEDataChange(dataType: Int, data: String) {
        // Runs on defaultCoroutineScope, so the caller does not wait. A failure is logged with the
        // data type and the exception message, and it does not propagate to the caller.
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, th ->
            Timber.tag("DrawerSliderViewModel")
                .e("Error Parsing data for data type ${dataType}: ${th.message}")
        }) {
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

    fun trackMenuClosed() {
        eventsManager?.provideEvent(AutoflyEvent.MenuClosed)
    }

    fun trackMenuOpened(source: String) {
        eventsManager?.provideEvent(AutoflyEvent.MenuOpened(source))
    }

    /**
     * Sends a MenuItemSelected event for an item id. Ids without a DrawerItemTrackingLookup entry
     * are logged as a warning and send nothing.
     */
    fun trackMenuItemClicked(id: Long, toggledTo: Boolean? = null) {
        val info = DrawerItemTrackingLookup[id] ?: run {
            Timber.tag("DrawerSliderViewModel")
                .w("Drawer item $id has no DrawerItemTrackingLookup entry")
            return
        }
        // The lookup only has generic aux light paths, so they are rewritten for the light being
        // configured. For example, "drone_settings.aux_light.mode" in section 38 becomes
        // "drone_settings.aux_light_top.mode". This depends on currentSection, so it has to be
        // called before updateCurrentSection. The aux light items move the drawer to 35, which
        // would leave the path unrewritten.
        val resolvedPath = when (currentSection) {
            38L -> info.path.replaceFirst(
                "drone_settings.aux_light.",
                "drone_settings.aux_light_top.",
            )
            39L -> info.path.replaceFirst(
                "drone_settings.aux_light.",
                "drone_settings.aux_light_bottom.",
            )
            else -> info.path
        }
        // A staticValue from the lookup wins. Otherwise toggledTo becomes "on" or "off", and when
        // both are null no value is sent.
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
