package com.dorsalix.icarus.core_models.local

import java.util.UUID

/**
 * This data class is responsible to store unique ids and values for
 * building upload keys
 * */
data class UploadData(
    val deviceId: String,
    val companyId: String,
    val userId: String,
    val teamId: String,
) {
    /**
     * A fresh random UUID per call gives each log upload its own key, even for repeated file
     * names.
     */
    fun uploadLogKey(fileName: String): String {
        return "input/$companyId/$teamId/$userId/${UUID.randomUUID()}/$fileName"
    }

    /**
     * Without a UUID, the same file name always yields the same key.
     */
    fun uploadFlightRouteKey(fileName: String): String {
        return "$companyId/$teamId/$userId/flight-history/$fileName"
    }
}
