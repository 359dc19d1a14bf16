/*
 * Lists the destinations that ToFlowNavigatable.navigateToFlow can be asked to open, each one a
 * singleton object of a sealed class, with any extra data passed separately as a Bundle. Because
 * the class is sealed, a when expression over these values can be exhaustive, so adding an object
 * forces each such expression to handle it.
 */
package com.dorsalix.icarus.core_navigation

/**
 * All possible navigation destinations that can be dispatched via [ToFlowNavigatable].
 */
sealed class NavigationFlow {
    object DroneConnectionFlow : NavigationFlow()
    object FlightLogsFlow : NavigationFlow()
    object InternalFilesFlow : NavigationFlow()
    object MediaSessionsFlow : NavigationFlow()
    object RemoteIdFlow : NavigationFlow()
    object DevicesFlow : NavigationFlow()
    object ConfirmSendingLogsFlow : NavigationFlow()
    object LoginFlow : NavigationFlow()
    object BuySubscriptionFlow : NavigationFlow()
    object UpgradeSubscriptionFlow : NavigationFlow()
    object PreFlightFlow : NavigationFlow()
    object FirstFlyFlow : NavigationFlow()
    object AutoflyFlow : NavigationFlow()
    object ScreenShareFlow : NavigationFlow()
    object MinimizeApp : NavigationFlow()

    // Dialogs
    object CompassCalibrationDialog : NavigationFlow()
    object ConfirmDialog : NavigationFlow()
    object ConfirmSliderDialog : NavigationFlow()
    object MediaFolderNameDialog : NavigationFlow()
    object RTKDialog : NavigationFlow()
}
