/*
 * Callback that forwards its Boolean argument to the fragment's baseDroneViewModel, wrapped in a
 * SetRtkEnabled layout action, on every call.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.screen.AutoflyScreenAction

private class SetRtkEnabledCallback(
  private val fragment: BaseAutoflyFragment<*>
) : (Boolean) -> Unit {

  override fun invoke(enabled: Boolean) {
    fragment.baseDroneViewModel.onAction(AutoflyScreenAction.Layout.SetRtkEnabled(enabled))
  }
}
