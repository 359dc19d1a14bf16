/*
 * Gathers this screen's navigation actions in one place. Each call forwards to the
 * NavGraphDirections factory of the same name and returns its NavDirections, which callers hand to
 * a NavController. The destinations and any default arguments are decided entirely by the
 * graph-level actions.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import androidx.navigation.NavDirections

import com.dorsalix.icarus.app_dji_v5.NavGraphDirections

/**
 * The private constructor means the class is never instantiated, so every member is reached
 * through the class name via the companion object.
 */
class AutoflyFragmentDirections private constructor() {
  companion object {
    /**
     * Each factory takes no arguments and adds no logic, so changing where an action leads means
     * editing the navigation graph, not this forwarder.
     */
    fun openRTKDialog(): NavDirections = NavGraphDirections.openRTKDialog()

    fun openCompassCalibrationDialog(): NavDirections =
        NavGraphDirections.openCompassCalibrationDialog()

    fun actionLoginFlow(): NavDirections = NavGraphDirections.actionLoginFlow()

    fun actionDevicesFlow(): NavDirections = NavGraphDirections.actionDevicesFlow()

    fun openScreenShareFlow(): NavDirections = NavGraphDirections.openScreenShareFlow()

    fun openRegisterSdkFlow(): NavDirections = NavGraphDirections.openRegisterSdkFlow()

    fun openFirstFlyFlow(): NavDirections = NavGraphDirections.openFirstFlyFlow()

    fun openConfirmSliderDialog(): NavDirections = NavGraphDirections.openConfirmSliderDialog()

    fun openUpgradeSubscriptionDialog(): NavDirections =
        NavGraphDirections.openUpgradeSubscriptionDialog()

    fun openConfirmDialog(): NavDirections = NavGraphDirections.openConfirmDialog()

    fun openConfirmSendingLogsDialog(): NavDirections =
        NavGraphDirections.openConfirmSendingLogsDialog()

    fun openAutoflyFragment(): NavDirections = NavGraphDirections.openAutoflyFragment()

    fun actionMediaFlow(): NavDirections = NavGraphDirections.actionMediaFlow()

    fun openSyncFolderNameDialog(): NavDirections = NavGraphDirections.openSyncFolderNameDialog()

    fun openFlightLogsFragment(): NavDirections = NavGraphDirections.openFlightLogsFragment()

    fun openInternalFilesFragment(): NavDirections = NavGraphDirections.openInternalFilesFragment()

    /**
     * New global actions need a matching forwarder here before this screen's code can call them by
     * this class name.
     */
    fun openRemoteIdFragment(): NavDirections = NavGraphDirections.openRemoteIdFragment()
  }
}
