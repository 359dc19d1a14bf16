package com.dorsalix.icarus.core_common.extensions

import com.dorsalix.icarus.core_models.local.StreamType
import com.dorsalix.icarus.core_models.rest.Company

/**
 * The stream types a company may use, the default first: Agora always, WebRTC (WHIP) too once the
 * company has it unleashed. Never empty.
 */
fun companySupportedStreamTypes(unleashWebRTC: Boolean): List<StreamType> =
    if (unleashWebRTC) {
        listOf(StreamType.RTC_STREAM, StreamType.RTC_STREAM_WHIP)
    } else {
        listOf(StreamType.RTC_STREAM)
    }

/**
 * Whether missions are flown as the company's flight tasks; a missing company or flag means no.
 */
fun Company?.useTasks(): Boolean = this?.useUserTask == true
