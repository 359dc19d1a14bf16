package com.dorsalix.icarus.core_sdk_architecture.conductor

/** Turns on the focus controller's laser. */
internal suspend fun prepareFocusLens(controller: ConductorFocusController) {
    // Nothing here catches errors; a throw from enableLaser reaches the caller.
    controller.enableLaser()
}
