/*
 * Enumerates five stream types: three RTC variants, RTMP, and DISABLED.
 */
package com.dorsalix.icarus.core_models.local

enum class StreamType {
    RTC_STREAM,
    RTC_STREAM_NATIVE,
    RTC_STREAM_WHIP,
    RTMP_STREAM,
    DISABLED
}
