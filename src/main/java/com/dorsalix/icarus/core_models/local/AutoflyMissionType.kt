/*
 * A closed set of four mission kinds; reordering entries changes their ordinals.
 */
package com.dorsalix.icarus.core_models.local

enum class AutoflyMissionType {
    POI,
    SPOTLIGHT,
    FLY_TO,
    SMART_TRACK
}
