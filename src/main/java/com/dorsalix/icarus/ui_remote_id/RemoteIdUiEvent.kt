/*
 * One-time outcomes of settings actions, emitted by the view model and not replayed.
 */
package com.dorsalix.icarus.ui_remote_id

internal sealed class RemoteIdUiEvent {
    data object Saved : RemoteIdUiEvent()
    data object SavedPendingAircraft : RemoteIdUiEvent()
    data object SaveFailed : RemoteIdUiEvent()
    data object UomUpdated : RemoteIdUiEvent()
    data object UomUpdateFailed : RemoteIdUiEvent()
}
