/*
 * Callback that passes the received key to the fragment's baseDroneViewModel as an
 * UnsnoozeHealthMessage layout action on every call.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction

private class UnsnoozeHealthMessageCallback(
  private val fragment: BaseAutoflyFragment<*>
) : (String) -> Unit {

  override fun invoke(key: String) {
    fragment.baseDroneViewModel.onAction(
      AutoflyScreenAction.Layout.UnsnoozeHealthMessage(
        key
      )
    )
  }
}
