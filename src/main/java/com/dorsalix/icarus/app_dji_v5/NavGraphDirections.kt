/*
 * Gives callers of the Jetpack Navigation component a typed way to fire the graph's actions. Each
 * companion function wraps one R.id action ID in an ActionOnlyNavDirections, which carries that ID
 * and an empty argument bundle and holds no state. The result goes to NavController.navigate,
 * which throws IllegalArgumentException when the ID is not an action or destination reachable from
 * the current destination.
 */
package com.dorsalix.icarus.app_dji_v5

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/**
 * The private constructor leaves the companion functions as the only entry point, so no instance
 * is created.
 */
class NavGraphDirections private constructor() {
  companion object {
    fun openRTKDialog(): NavDirections = ActionOnlyNavDirections(R.id.openRTKDialog)

    fun openCompassCalibrationDialog(): NavDirections =
        ActionOnlyNavDirections(R.id.openCompassCalibrationDialog)

    fun actionLoginFlow(): NavDirections = ActionOnlyNavDirections(R.id.action_login_flow)

    fun actionDevicesFlow(): NavDirections = ActionOnlyNavDirections(R.id.action_devices_flow)

    /**
     * None of these functions take parameters, so any data a target screen needs has to reach it
     * by some route other than these directions.
     */
    fun openScreenShareFlow(): NavDirections = ActionOnlyNavDirections(R.id.open_screen_share_flow)

    fun openRegisterSdkFlow(): NavDirections = ActionOnlyNavDirections(R.id.open_register_sdk_flow)

    fun openFirstFlyFlow(): NavDirections = ActionOnlyNavDirections(R.id.open_first_fly_flow)

    fun openConfirmSliderDialog(): NavDirections =
        ActionOnlyNavDirections(R.id.openConfirmSliderDialog)

    fun openUpgradeSubscriptionDialog(): NavDirections =
        ActionOnlyNavDirections(R.id.openUpgradeSubscriptionDialog)

    fun openConfirmDialog(): NavDirections = ActionOnlyNavDirections(R.id.openConfirmDialog)

    fun openConfirmSendingLogsDialog(): NavDirections =
        ActionOnlyNavDirections(R.id.openConfirmSendingLogsDialog)

    fun openAutoflyFragment(): NavDirections = ActionOnlyNavDirections(R.id.openAutoflyFragment)

    fun actionMediaFlow(): NavDirections = ActionOnlyNavDirections(R.id.action_media_flow)

    fun openSyncFolderNameDialog(): NavDirections =
        ActionOnlyNavDirections(R.id.openSyncFolderNameDialog)

    fun openFlightLogsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.openFlightLogsFragment)

    fun openInternalFilesFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.openInternalFilesFragment)

    fun openRemoteIdFragment(): NavDirections = ActionOnlyNavDirections(R.id.openRemoteIdFragment)
  }
}
