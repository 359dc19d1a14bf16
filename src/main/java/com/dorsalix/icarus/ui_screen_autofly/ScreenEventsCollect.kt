/*
 * Turns one-shot screen events into fragment UI actions: each event from the flow is matched by
 * equality or by type, and then either opens a top-panel popup anchored to a widget or calls a
 * fragment method. Popup handles are kept in fields on BaseAutoflyFragment. Each popup branch
 * dismisses the held popup, stores the new one, and passes an onDismiss that sets the field back
 * to null. Collection runs until the flow completes or the calling coroutine is cancelled.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.lifecycleScope
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction
import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenEvent
import com.dorsalix.icarus.ui_common.CommonPopups
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

internal class ScreenEventsCollect(
    private val flow: Flow<AutoflyScreenEvent>,
    private val baseFragment: BaseAutoflyFragment<*>
) {

    /**
     * The catch operator only intercepts exceptions from upstream and emits nothing, so an
     * upstream failure ends collection quietly. Exceptions thrown inside the collect block are not
     * caught here and still reach the caller.
     */
    suspend fun run() {
        flow
            // Errors from the event flow are ignored.
            .catch { }
            .collect {
                // Branches are tested in order and the first match wins. Events that match no
                // branch have no effect because there is no else branch. Singleton events are
                // compared with ==, the others with is, so any instance of those types matches and
                // its contents are not read here.
                when {
                    it == AutoflyScreenEvent.Layout.ShowDeviceHealthMessages -> {
                        // If the top panel view, its binding or the widget is null, the event is
                        // dropped and no popup is shown.
                        baseFragment.topPanelView?.binding?.deviceHealthAndStatusWidget?.let {
                            // The old popup is dismissed before its field is overwritten, so no
                            // earlier popup stays open without a field referencing it. The same
                            // dismiss, show, store and clear-on-dismiss sequence repeats in the
                            // four branches below.
                            baseFragment.deviceHealthPopup?.dismiss()
                            // The widget anchors the popup. The popup also receives the matching
                            // view-model flow, the view lifecycle scope, and callbacks that
                            // forward the user's choices to baseDroneViewModel.onAction.
                            baseFragment.deviceHealthPopup = CommonPopups.showDeviceHealthMessagesPopup(
                                it,
                                baseFragment.baseDroneViewModel.topPanelHealthFlow,
                                baseFragment.viewLifecycleOwner.lifecycleScope,
                                onSnooze = { baseFragment.baseDroneViewModel.onAction(AutoflyScreenAction.Layout.SnoozeHealthMessage(it)) },
                                onUnsnooze = { baseFragment.baseDroneViewModel.onAction(AutoflyScreenAction.Layout.UnsnoozeHealthMessage(it)) },
                                onDismiss = { baseFragment.deviceHealthPopup = null }
                            )
                        }
                    }
                    it is AutoflyScreenEvent.Layout.ShowAirSenseInfo -> {
                        baseFragment.topPanelView?.binding?.airSenseWidget?.let {
                            baseFragment.airSensePopup?.dismiss()
                            baseFragment.airSensePopup = CommonPopups.showAirSensePopup(
                                it,
                                baseFragment.baseDroneViewModel.topPanelAirSenseFlow,
                                baseFragment.viewLifecycleOwner.lifecycleScope,
                                onNeverShowAgain = { baseFragment.baseDroneViewModel.onAction(AutoflyScreenAction.Layout.AirSenseNeverShowAutoPopup) },
                                onDismiss = { baseFragment.airSensePopup = null }
                            )
                        }
                    }
                    it is AutoflyScreenEvent.Layout.ShowGpsSignalInfo -> {
                        baseFragment.topPanelView?.binding?.gpsSignalWidget?.let {
                            baseFragment.gpsSignalPopup?.dismiss()
                            baseFragment.gpsSignalPopup = CommonPopups.showGpsSignalPopup(
                                it,
                                baseFragment.baseDroneViewModel.topPanelGpsFlow,
                                baseFragment.viewLifecycleOwner.lifecycleScope,
                                onRtkToggle = { baseFragment.baseDroneViewModel.onAction(AutoflyScreenAction.Layout.SetRtkEnabled(it)) },
                                onDismiss = { baseFragment.gpsSignalPopup = null }
                            )
                        }
                    }
                    it is AutoflyScreenEvent.Layout.ShowBatteryInfo -> {
                        baseFragment.topPanelView?.binding?.batteryWidget?.let {
                            baseFragment.batteryPopup?.dismiss()
                            baseFragment.batteryPopup = CommonPopups.showBatteryPopup(
                                it,
                                baseFragment.baseDroneViewModel.topPanelBatteryFlow,
                                baseFragment.baseDroneViewModel.topPanelRemainingFlightTimeFlow,
                                baseFragment.viewLifecycleOwner.lifecycleScope,
                                onDismiss = { baseFragment.batteryPopup = null }
                            )
                        }
                    }
                    it is AutoflyScreenEvent.Layout.ShowIotInfo -> {
                        baseFragment.topPanelView?.binding?.iotStatusView?.let {
                            baseFragment.iotPopup?.dismiss()
                            baseFragment.iotPopup = CommonPopups.showIotPopup(
                                it,
                                baseFragment.baseDroneViewModel.topPanelIotFlow,
                                baseFragment.viewLifecycleOwner.lifecycleScope,
                                onDismiss = { baseFragment.iotPopup = null }
                            )
                        }
                    }
                    it == AutoflyScreenEvent.Layout.ShowCameraSettingsPopup -> {
                        baseFragment.showCameraSettingsPopup()
                    }
                    it == AutoflyScreenEvent.LeftPanel.ToggleMegaphone -> {
                        baseFragment.toggleMegaphone()
                    }
                    it == AutoflyScreenEvent.LeftPanel.ShowCustomCommentInput -> {
                        baseFragment.showCustomCommentInputPopup()
                    }
                    it == AutoflyScreenEvent.LeftPanel.ShowContinueTask -> {
                        // Nothing is shown when the suggestion manager's state is null. Otherwise
                        // that state is passed to showContinueTaskPopup through a bound reference.
                        baseFragment.continueTaskSuggestionManager.state?.let(baseFragment::showContinueTaskPopup)
                    }
                }
            }
    }
}
