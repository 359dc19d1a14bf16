package com.dorsalix.icarus.core_common.extensions

import androidx.annotation.StringRes
import com.dorsalix.icarus.core_common.R
import java.util.Base64

/**
 * URL-safe Base64 of the UTF-8 bytes, without padding.
 */
fun String.encodeBase64Url(): String =
    Base64.getUrlEncoder().withoutPadding().encodeToString(toByteArray(Charsets.UTF_8))

/**
 * The explanation shown when a remote (IoT) command can't run, chosen by the command text.
 */
@StringRes
fun String.iotCommandErrorMessageRes(): Int {
    val command = lowercase()
    return when {
        "mission" in command -> R.string.iot_error_mission
        "sync media" in command -> R.string.iot_error_sync_media
        "lens" in command || "camera" in command || "record" in command || "picture" in command ->
            R.string.iot_error_camera
        else -> R.string.iot_error_generic
    }
}
