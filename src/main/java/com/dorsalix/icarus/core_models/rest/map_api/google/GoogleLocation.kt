/*
 * A nullable latitude and longitude pair, used as an elevation result's location.
 */
package com.dorsalix.icarus.core_models.rest.map_api.google

data class GoogleLocation(
    val lat: Double?,
    val lng: Double?
)
