/*
 * Derives streaming metrics from WebRTC stats reports: send and receive bitrates between two
 * snapshots, a bandwidth probe sample from one snapshot, and whether audio is audible. Each reader
 * scans statsMap for an entry of a given type, and often kind, then reads members by name,
 * treating missing or non-numeric values as zero or null. The bitrate functions need an earlier
 * report from the same connection passed as prev.
 */
package com.dorsalix.icarus.webrtc.utils

import com.dorsalix.icarus.core_models.local.StreamStats
import com.dorsalix.icarus.webrtc.encoding.ProbeSample
import org.webrtc.RTCStats
import org.webrtc.RTCStatsReport

/** Bitrates since [prev] plus the current video frame rate. */
fun RTCStatsReport.toAutoflyStats(prev: RTCStatsReport): StreamStats = publisherStats(prev)

/**
 * Returns the first match in map iteration order, so with several streams of one kind only one is
 * read.
 */
private fun RTCStatsReport.findStats(type: String, kind: String): RTCStats? =
    statsMap.values.firstOrNull { it.type == type && it.members["kind"] == kind }

fun RTCStatsReport.publisherStats(prev: RTCStatsReport): StreamStats {
    // A missing entry or non-numeric member counts as 0 bytes.
    fun bytesSent(report: RTCStatsReport, kind: String) =
        (report.findStats("outbound-rtp", kind)?.members?.get("bytesSent") as? Number)?.toLong() ?: 0L
    fun bytesRecv(report: RTCStatsReport, kind: String) =
        (report.findStats("inbound-rtp", kind)?.members?.get("bytesReceived") as? Number)?.toLong() ?: 0L

    val prevMap = prev.statsMap
    val currMap = statsMap

    fun transportOut(report: Map<String, RTCStats>): Long =
        (report.values.firstOrNull { it.type == "transport" }?.members?.get("bytesSent") as? Number)?.toLong() ?: 0L
    fun transportIn(report: Map<String, RTCStats>): Long =
        (report.values.firstOrNull { it.type == "transport" }?.members?.get("bytesReceived") as? Number)?.toLong() ?: 0L

    // Elapsed seconds between reports; falls back to 1 s when not positive.
    val deltaSec = ((timestampUs - prev.timestampUs) / 1_000_000.0).takeIf { it > 0 } ?: 1.0

    // Converts a byte delta to kilobits per second: 125,000 more bytes over 0.5 s gives
    // 125000*8/1000/0.5 = 2000; toInt truncates fractions.
    fun bps(curr: Long, prevVal: Long) =
        ((curr - prevVal) * 8 / 1_000.0 / deltaSec).toInt()

    val videoOutBps     = bps(bytesSent(this, "video"), bytesSent(prev, "video"))
    val videoInBps      = bps(bytesRecv(this, "video"), bytesRecv(prev, "video"))
    val audioOutBps     = bps(bytesSent(this, "audio"), bytesSent(prev, "audio"))
    val audioInBps      = bps(bytesRecv(this, "audio"), bytesRecv(prev, "audio"))
    val transportOutBps = bps(transportOut(currMap), transportOut(prevMap))
    val transportInBps  = bps(transportIn(currMap),  transportIn(prevMap))

    // Prefers the outbound-rtp rate and falls back to the media source's; null when neither
    // reports one.
    val videoFps = ((findStats("outbound-rtp", "video")?.members?.get("framesPerSecond") as? Number)?.toFloat()
        ?: (findStats("media-source", "video")?.members?.get("framesPerSecond") as? Number)?.toFloat())

    // Receive rates of zero or less become null, while send rates are kept even at zero.
    return StreamStats(
        txVideoKBitRate = videoOutBps,
        rxVideoKBitRate = videoInBps.takeIf { it > 0 },
        txAudioKBitRate = audioOutBps,
        rxAudioKBitRate = audioInBps.takeIf { it > 0 },
        txKBitRate      = transportOutBps,
        rxKBitRate      = transportInBps.takeIf { it > 0 },
        fps             = videoFps?.toInt(),
    )
}

fun RTCStatsReport.probeSample(): ProbeSample {
    val pairs = statsMap.values.filter { it.type == "candidate-pair" }
    // Prefers the nominated, succeeded pair; otherwise takes the first pair carrying an estimate.
    val active = pairs.firstOrNull { it.members["nominated"] == true && it.members["state"] == "succeeded" }
        ?: pairs.firstOrNull { it.members["availableOutgoingBitrate"] != null }
    return ProbeSample(
        timestampMs         = (timestampUs / 1_000.0).toLong(),
        measuredBps         = (active?.members?.get("availableOutgoingBitrate") as? Number)?.toLong()?.takeIf { it > 0 },
        qualityLimitationReason = with(statsMap.values.firstOrNull { it.type == "outbound-rtp" && it.members["kind"] == "video" }) {
            // Null when no video outbound-rtp entry exists or the member is not a string.
            this?.members?.get("qualityLimitationReason") as? String
        },
        packetsLost = with(statsMap.values.firstOrNull { it.type == "remote-inbound-rtp" && it.members["kind"] == "video" }) {
            (this?.members?.get("packetsLost") as? Number)?.toLong()
        },
    )
}

/**
 * With local true, checks captured audio sources; otherwise received audio streams; true when any
 * one qualifies.
 */
fun RTCStatsReport.isAudioActive(local: Boolean): Boolean =
    statsMap.values.any { stats ->
        val isRelevant = when (stats.type) {
            "media-source" -> local       && stats.members["kind"] == "audio"
            "inbound-rtp"  -> !local      && stats.members["kind"] == "audio"
            else           -> false
        }
        // Audible means a level above 0.05; a missing or non-numeric level counts as silent.
        isRelevant && (stats.members["audioLevel"] as? Number)?.toFloat()?.let { it > 0.05 } == true
    }
