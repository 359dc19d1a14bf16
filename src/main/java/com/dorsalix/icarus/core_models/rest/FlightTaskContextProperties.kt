/*
 * Maps a flight task's site and turbine properties from JSON whose keys contain spaces, capitals
 * and units, so each field needs a @SerializedName to bind to them.
 */
package com.dorsalix.icarus.core_models.rest

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a null default. Hub height, blade length and rotor diameter are in
 * metres and power rating in megawatts, as the keys state.
 */
data class FlightTaskContextProperties(
    @SerializedName("Name") val name: String? = null,
    @SerializedName("Site name") val siteName: String? = null,
    @SerializedName("Blades") val blades: List<TaskPropertiesBlade>? = null,
    @SerializedName("Blade type") val bladeType: String? = null,
    @SerializedName("Hub height (m)") val hubHeight: Float? = null,
    @SerializedName("Turbine No") val turbineNumber: String? = null,
    @SerializedName("WTG type") val wtgType: String? = null,
    @SerializedName("Blade Length (m)") val bladeLength: Float? = null,
    @SerializedName("Power rating (MW)") val powerRating: Float? = null,
    @SerializedName("Blade Manufacturer") val bladeManufacturer: String? = null,
    @SerializedName("Manufacturer") val manufacturer: String? = null,
    @SerializedName("Rotor Diameter (m)") val rotorDiameter: Float? = null
)
