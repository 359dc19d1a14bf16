/*
 * Lists the source kinds a media item can come from.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.models

enum class AutoflyMediaType {
    DJI_V4, DJI_V5, FILE
}
