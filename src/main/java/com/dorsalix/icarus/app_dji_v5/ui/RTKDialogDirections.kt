/*
 * Gathers the global navigation actions of NavGraphDirections under the RTKDialogDirections name.
 * Each companion function takes no arguments and returns the NavDirections produced by the
 * matching NavGraphDirections call, with nothing added or changed. Callers can then navigate from
 * this screen without referring to NavGraphDirections directly.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import androidx.navigation.NavDirections
import com.dorsalix.icarus.app_dji_v5.NavGraphDirections

/**
 * The private constructor means the class is never instantiated, so its actions are reached only
 * through the companion object.
 */
class RTKDialogDirections private constructor() {
    companion object {
        /**
         * Passing the result to a NavController leads to the RTK dialog above. The other functions
         * follow the same one-line delegation pattern.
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

        fun openSyncFolderNameDialog(): NavDirections =
            NavGraphDirections.openSyncFolderNameDialog()

        fun openFlightLogsFragment(): NavDirections = NavGraphDirections.openFlightLogsFragment()

        fun openInternalFilesFragment(): NavDirections =
            NavGraphDirections.openInternalFilesFragment()

        fun openRemoteIdFragment(): NavDirections = NavGraphDirections.openRemoteIdFragment()
    }
}
