package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata
import kotlin.text.Regex

/**
 * Unanchored: "DJI_" plus 14 digits, capturing the digits after the next underscore, so
 * "DJI_12345678901234_0042" yields "0042".
 */
private val DJI_SEQUENCE_REGEX = Regex("DJI_\\d{14}_(\\d+)")

fun String.djiSequenceNumber(): String? =
    DJI_SEQUENCE_REGEX.find(this)?.groupValues?.get(1)

private fun Interval.contains(time: Long): Boolean = time in from..to

/**
 * Finds the remote metadata entry matching a local media file, skipping
 * entries for which [isUsed] returns true.
 *
 * An exact DJI file name match is tried first, then the file index, then the
 * `createdAt` timestamp. A timestamp match also requires the same DJI sequence
 * suffix when both the local and the remote names carry one.
 */
fun List<AutoflyMediaMetadata>.findRemoteMatch(
    fileName: String?,
    fileIndex: Int?,
    createdAt: Long?,
    isUsed: (AutoflyMediaMetadata) -> Boolean = { false }
): AutoflyMediaMetadata? {
    // Entries already claimed are removed before all three passes, so none can be matched twice.
    val available = filterNot(isUsed)
    if (fileName != null) {
        available.firstOrNull { it.djiFileName == fileName }?.let { return it }
    }
    if (fileIndex != null) {
        available.firstOrNull { it.fileIndex == fileIndex }?.let { return it }
    }
    if (createdAt != null) {
        val localSequence = fileName?.djiSequenceNumber()
        available.firstOrNull { remote ->
            val remoteSequence = remote.djiFileName?.djiSequenceNumber()
            // Sequence only breaks timestamp ties when both names carry one; otherwise the first
            // entry with equal createdAt wins.
            remote.createdAt == createdAt && (
                localSequence == null ||
                    remoteSequence == null ||
                    localSequence == remoteSequence
                )
        }?.let { return it }
    }
    return null
}
