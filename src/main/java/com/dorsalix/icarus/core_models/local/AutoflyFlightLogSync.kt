/*
 * Pairs a log file name with its creation time and an optional info id.
 */
package com.dorsalix.icarus.core_models.local

data class AutoflyFlightLogSync(
    val fileName: String,
    val creationTime: Long,
    val flightLogInfoId: Long? = null
) {
    fun getNameWithoutPath(): String {
        return try {
            // Only forward slashes separate, so "a/b.log" gives "b.log".
            fileName.split("/").lastOrNull() ?: fileName
        } catch (_: Exception) {
            fileName
        }
    }
}
