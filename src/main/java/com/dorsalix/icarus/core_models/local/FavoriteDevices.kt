/*
 * Holds a team id with its list of device id strings; the list starts empty and can be reassigned.
 */
package com.dorsalix.icarus.core_models.local

data class FavoriteDevices(
    val teamId: String,
    var devicesIds: List<String> = emptyList()
)
