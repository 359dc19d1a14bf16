/*
 * Callback that sets the held fragment's deviceHealthPopup property to null.
 */
package com.dorsalix.icarus.ui_screen_autofly

private class ClearDeviceHealthPopupCallback(
  private val fragment: BaseAutoflyFragment<*>
) : () -> Unit {

  override fun invoke() {
    fragment.deviceHealthPopup = null
  }
}
