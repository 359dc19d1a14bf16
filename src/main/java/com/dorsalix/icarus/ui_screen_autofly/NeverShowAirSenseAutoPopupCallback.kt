/*
 * Callback that sends the AirSenseNeverShowAutoPopup layout action to the held fragment's
 * baseDroneViewModel each time it is invoked.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction

private class NeverShowAirSenseAutoPopupCallback(
  private val fragment: BaseAutoflyFragment<*>
) : () -> Unit {

  override fun invoke() {
    fragment.baseDroneViewModel.onAction(
      AutoflyScreenAction.Layout.AirSenseNeverShowAutoPopup
    )
  }
}
