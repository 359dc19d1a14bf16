/*
 * Callback that sets the held fragment's gpsSignalPopup property to null.
 */
package com.dorsalix.icarus.ui_screen_autofly

private class ClearGpsSignalPopupCallback(
  private val fragment: BaseAutoflyFragment<*>
) : () -> Unit {

  override fun invoke() {
    fragment.gpsSignalPopup = null
  }
}
