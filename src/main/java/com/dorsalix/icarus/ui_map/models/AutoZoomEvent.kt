/*
 * Event asking the map camera to update, carrying a force flag.
 */
package com.dorsalix.icarus.ui_map.models

sealed class AutoZoomEvent {
    data class UpdateCamera(val force: Boolean): AutoZoomEvent()
}
