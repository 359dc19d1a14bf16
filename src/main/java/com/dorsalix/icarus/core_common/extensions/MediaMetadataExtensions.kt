package com.dorsalix.icarus.core_common.extensions

import com.dorsalix.icarus.core_common.djiTimeFromFileName
import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata
import kotlin.math.abs

/**
 * The fields that tie a photo to its flight, one "name: value" a line, for the logs.
 */
fun AutoflyMediaMetadata.mainFieldsString(): String = listOf(
    "id" to id,
    "libraryItemId" to libraryItemId,
    "createdAt" to createdAt,
    "fileIndex" to fileIndex,
    "djiFileName" to djiFileName,
    "potentialDjiFileName" to potentialDjiFileName,
    "missionName" to missionName,
    "taskName" to taskName,
    "jobName" to jobName,
).joinToString("\n") { (name, value) -> "$name: $value" }

/**
 * Of several candidates, the one created closest to the time in the DJI file name
 * (DJI_yyyyMMddHHmmss_...); null when the name carries no time or no candidate has one.
 */
fun List<AutoflyMediaMetadata>.findByNamesTimestamp(fileName: String): AutoflyMediaMetadata? {
    val time = fileName.djiTimeFromFileName() ?: return null
    return filter { it.createdAt != null }.minByOrNull { abs(it.createdAt!! - time) }
}
