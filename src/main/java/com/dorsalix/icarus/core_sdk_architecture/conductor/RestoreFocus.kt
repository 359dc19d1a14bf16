package com.dorsalix.icarus.core_sdk_architecture.conductor

/** Restores the focus controller's state. */
internal suspend fun restoreFocus(controller: ConductorFocusController) {
    // Nothing here catches errors; a throw from restore reaches the caller.
    controller.restore()
}
