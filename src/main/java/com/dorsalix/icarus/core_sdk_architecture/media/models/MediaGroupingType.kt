/*
 * Selects between the two media grouping modes, TIME and DAYS.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.models

enum class MediaGroupingType {
    TIME,
    DAYS
}
