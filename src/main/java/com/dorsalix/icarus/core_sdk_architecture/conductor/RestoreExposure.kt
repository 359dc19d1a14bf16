package com.dorsalix.icarus.core_sdk_architecture.conductor

/** Restores the exposure settings through the focus controller. */
internal suspend fun restoreExposure(controller: ConductorFocusController) {
    // Errors from the controller are not caught here and reach the caller.
    controller.restoreExposure()
}
