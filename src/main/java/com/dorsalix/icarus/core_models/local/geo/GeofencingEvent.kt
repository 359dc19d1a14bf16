/*
 * Sealed set of two singleton events, so a when over it can cover both cases without an else
 * branch.
 */
package com.dorsalix.icarus.core_models.local.geo

sealed class GeofencingEvent {
    object RTHCanceledOutsideGeofence : GeofencingEvent()
    object RTHFlowError : GeofencingEvent()
}
