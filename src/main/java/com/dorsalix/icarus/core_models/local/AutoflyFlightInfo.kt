/*
 * Holds one flight's record as an immutable value whose fields are all nullable and default to
 * null, and can strip directory parts from its log file name.
 */
package com.dorsalix.icarus.core_models.local

data class AutoflyFlightInfo(
    val startTime: Long? = null,
    val endTime: Long? = null,
    val takeOffCoordinate: AutoflyLocationCoordinate2D? = null,
    val landCoordinate: AutoflyLocationCoordinate2D? = null,
    val serialNumber: String? = null,
    val flightLogIndex: Int? = null,
    val flightLogFileName: String? = null,
    val distance: Float? = null,
    val entityId: Long? = null,
    val deviceId: String? = null,
    val deviceName: String? = null,
    val teamId: String? = null,
    val teamName: String? = null,
    val userId: String? = null,
    val userName: String? = null,
    val companyId: String? = null
) {
    fun getNameWithoutPath(): String? {
        return try {
            // Splits on forward slashes only, so "logs/a.afl" gives "a.afl"; a name without
            // slashes comes back whole, and a null name gives null.
            this.flightLogFileName?.let { fileName ->
                fileName.split("/").let {
                    it.lastOrNull()
                }
            }
        } catch (_: Exception) {
            null
        }
    }
}
