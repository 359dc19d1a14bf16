/*
 * Ties a drone name to the commands bound to button events; by default it has no name and no
 * bindings.
 */
package com.dorsalix.icarus.core_models.rest

import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent
import com.dorsalix.icarus.core_models.local.CustomRCButtonCommand

data class ButtonsConfig(
    val droneName: String? = null,
    val buttons: Map<AutoflyRCButtonEvent, CustomRCButtonCommand> = emptyMap()
)
