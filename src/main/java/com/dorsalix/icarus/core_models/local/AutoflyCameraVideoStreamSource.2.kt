package com.dorsalix.icarus.core_models.local

/**
 * Maps by ordinal, so reordering the entries changes the result. 255 gives UNKNOWN, and any other
 * out-of-range value (negative or past the last entry) throws inside runCatching and becomes
 * DEFAULT.
 */
fun Int.toAutoflyStreamSource(): AutoflyCameraVideoStreamSource =
    runCatching {
        if (this == 255) {
            AutoflyCameraVideoStreamSource.UNKNOWN
        } else {
            AutoflyCameraVideoStreamSource.entries[this]
        }
    }.getOrDefault(AutoflyCameraVideoStreamSource.DEFAULT)
