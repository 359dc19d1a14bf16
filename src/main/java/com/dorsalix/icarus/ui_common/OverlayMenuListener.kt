/*
 * Receives settings copies and close taps from OverlayMenu.
 */
package com.dorsalix.icarus.ui_common

import com.dorsalix.icarus.core_models.local.AutoflyOverlaySettings

interface OverlayMenuListener {
    fun onSettingsChange(settings: AutoflyOverlaySettings)
    fun onDismiss()
}
