/*
 * Callback that sets the held fragment's airSensePopup property to null.
 */
package com.dorsalix.icarus.ui_screen_autofly

private class ClearAirSensePopupCallback(
  private val fragment: BaseAutoflyFragment<*>
) : () -> Unit {

  override fun invoke() {
    fragment.airSensePopup = null
  }
}
