/*
 * Names the two phases of a metadata update, media pulling then instance updating.
 */
package com.dorsalix.icarus.core_sdk_architecture

enum class MetadataUpdateStep {
    PULLING_MEDIA,
    UPDATING_INSTANCES
}
