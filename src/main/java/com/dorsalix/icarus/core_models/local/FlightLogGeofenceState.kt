/*
 * Holds geofence activity and status text, which Gson reads from the keys active and status.
 */
package com.dorsalix.icarus.core_models.local

import com.google.gson.annotations.SerializedName

data class FlightLogGeofenceState(
    @SerializedName("active")
    val isActive: Boolean = false,
    @SerializedName("status")
    val status: String = "NotPresent"
)
