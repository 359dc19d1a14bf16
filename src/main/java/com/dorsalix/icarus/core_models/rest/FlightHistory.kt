/*
 * Holds one flight record read by Gson, exposing a log file name taken from its storage path.
 */
package com.dorsalix.icarus.core_models.rest

import com.google.gson.annotations.SerializedName

data class FlightHistory(
    val id: String? = null,
    @SerializedName(value = "flightStart", alternate = ["startTime"]) val startTime: Long,
    @SerializedName(value = "flightEnd", alternate = ["endTime"]) val endTime: Long,
    val distance: Float,
    val s3Path: String
) {
    val logFileName: String?
        get() = try {
            // Keeps the text after the last slash, so a/b/c.log gives c.log.
            s3Path.split("/").lastOrNull()
        } catch (error: Exception) {
            null
        }
}
