/*
 * Gives this dialog access to the navigation graph's global actions. Each function takes no
 * arguments and forwards to the matching NavGraphDirections function, returning its NavDirections
 * unchanged. Callers pass the result to a NavController to navigate. Adding a destination here
 * needs a matching function in NavGraphDirections.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import androidx.navigation.NavDirections

import com.dorsalix.icarus.app_dji_v5.NavGraphDirections

/**
 * The private constructor prevents instances, so every action is reached through the companion
 * object.
 */
public class CompassCalibrationDialogDirections private constructor() {
  public companion object {
    /**
     * Like every function below, this adds no logic of its own; the destination is whatever
     * NavGraphDirections defines.
     */
    public fun openRTKDialog(): NavDirections = NavGraphDirections.openRTKDialog()

    public fun openCompassCalibrationDialog(): NavDirections =
        NavGraphDirections.openCompassCalibrationDialog()

    public fun actionLoginFlow(): NavDirections = NavGraphDirections.actionLoginFlow()

    public fun actionDevicesFlow(): NavDirections = NavGraphDirections.actionDevicesFlow()

    public fun openScreenShareFlow(): NavDirections = NavGraphDirections.openScreenShareFlow()

    public fun openRegisterSdkFlow(): NavDirections = NavGraphDirections.openRegisterSdkFlow()

    public fun openFirstFlyFlow(): NavDirections = NavGraphDirections.openFirstFlyFlow()

    public fun openConfirmSliderDialog(): NavDirections = NavGraphDirections.openConfirmSliderDialog()

    public fun openUpgradeSubscriptionDialog(): NavDirections =
        NavGraphDirections.openUpgradeSubscriptionDialog()

    public fun openConfirmDialog(): NavDirections = NavGraphDirections.openConfirmDialog()

    public fun openConfirmSendingLogsDialog(): NavDirections =
        NavGraphDirections.openConfirmSendingLogsDialog()

    public fun openAutoflyFragment(): NavDirections = NavGraphDirections.openAutoflyFragment()

    public fun actionMediaFlow(): NavDirections = NavGraphDirections.actionMediaFlow()

    public fun openSyncFolderNameDialog(): NavDirections =
        NavGraphDirections.openSyncFolderNameDialog()

    public fun openFlightLogsFragment(): NavDirections = NavGraphDirections.openFlightLogsFragment()

    public fun openInternalFilesFragment(): NavDirections =
        NavGraphDirections.openInternalFilesFragment()

    public fun openRemoteIdFragment(): NavDirections = NavGraphDirections.openRemoteIdFragment()
  }
}
