/*
 * Callback that sets the held fragment's batteryPopup property to null.
 */
package com.dorsalix.icarus.ui_screen_autofly

private class ClearBatteryPopupCallback(
  private val fragment: BaseAutoflyFragment<*>
) : () -> Unit {

  override fun invoke() {
    fragment.batteryPopup = null
  }
}
