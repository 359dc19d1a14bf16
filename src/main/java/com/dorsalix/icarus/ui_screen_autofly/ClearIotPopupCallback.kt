/*
 * Callback that sets the held fragment's iotPopup property to null.
 */
package com.dorsalix.icarus.ui_screen_autofly

private class ClearIotPopupCallback(
  private val fragment: BaseAutoflyFragment<*>
) : () -> Unit {

  override fun invoke() {
    fragment.iotPopup = null
  }
}
