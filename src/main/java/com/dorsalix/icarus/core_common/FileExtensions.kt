/*
 * Gets timestamps from flight log file names and from file modification times, and writes metadata
 * into an image's EXIF data. The Safe variants never return null: they fall back to a given time
 * or to the clock. The plain parsers return null when parsing fails. flightLogTimestampSafe passes
 * the file's last-modified time down as the default, so an unparsable name yields that time.
 */
package com.dorsalix.icarus.core_common

import androidx.exifinterface.media.ExifInterface

import com.google.gson.Gson
import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Returns the current time only if the file is null or something throws. A name with no parsable
 * date gives the last-modified time.
 */
fun File?.flightLogTimestampSafe(): Long = runCatching {
    this?.nameWithoutExtension
        ?.parseFlightLogDateSafe(lastModifiedSecure())
}.getOrNull() ?: System.currentTimeMillis()

/**
 * Returns null for a null file or a name that does not parse.
 */
fun File?.flightLogTimestamp(): Long? = runCatching {
    this?.nameWithoutExtension
        ?.parseFlightLogDate()
}.getOrNull()

fun String.parseFlightLogDateSafe(defaultTime: Long) =
    parseFlightLogDate(defaultTime) ?: defaultTime

// Reads the date that follows the flight record prefix in a log file name.
fun String.parseFlightLogDate(defaultTime: Long? = null) = runCatching {
    // The Autofly prefix wins if present. Otherwise the DJI prefix is assumed.
    val flightRecordName =
        if (contains("AutoflyFlightRecord_")) "AutoflyFlightRecord_" else "DJIFlightRecord_"

    // Keeps everything after the first prefix match. Underscores become spaces and brackets are
    // removed so the text fits the pattern below.
    val dateStr = substring(indexOf(flightRecordName) + flightRecordName.length)
        .replace("_", " ")
        .replace("[", "")
        .replace("]", "")

    // Uses the default locale. Text that does not fit the pattern throws, and runCatching turns
    // that into null.
    SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault())
        .parse(dateStr)?.time ?: defaultTime
}.getOrNull()

fun File?.lastModifiedSecure(): Long {
    return try {
        this?.lastModified() ?: System.currentTimeMillis()
    } catch (ex: Exception) {
        System.currentTimeMillis()
    }
}

/**
 * Stores the metadata as Gson JSON in the EXIF user comment and returns true once it is saved. For
 * a null file, a video, or any exception, it writes nothing and returns the result of
 * FileHelper.isVideo.
 */
fun File?.addAutoflyMetadata(metadata: AutoflyMediaMetadata): Boolean {
    return try {
        if (this == null || FileHelper.isVideo(this)) return FileHelper.isVideo(this)
        val exifInterface = ExifInterface(this)
        exifInterface.setAttribute(ExifInterface.TAG_USER_COMMENT, Gson().toJson(metadata))
        exifInterface.saveAttributes()
        true
    } catch (ex: Exception) {
        FileHelper.isVideo(this)
    }
}
