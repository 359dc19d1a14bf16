/*
 * Describes one flight log where every field except id may be absent; dates and duration stay as
 * strings, while the timestamps are longs.
 */
package com.dorsalix.icarus.core_models.rest

data class FlightLogDTO(
    val id: String,
    val flightEndDate: String? = null,
    val createdAtId: String? = null,
    val teamName: String? = null,
    val teamId: String? = null,
    val companyId: String? = null,
    val pilotName: String? = null,
    val flightStartDate: String? = null,
    val name: String? = null,
    val ownerId: String? = null,
    val deviceId: String? = null,
    val createdAt: Long? = null,
    val updatedAt: Long? = null,
    val flightDuration: String? = null,
    val s3Path: String? = null
) {
    val logFileName: String?
        get() = try {
            // Null when s3Path is null; otherwise keeps the text after the last slash, so
            // x/y/log.txt gives log.txt.
            s3Path?.split("/")?.lastOrNull()
        } catch (error: Exception) {
            null
        }
}
