/*
 * Template kinds, each with a string value, e.g. MAPPING_STRIP is "mappingStrip".
 */
package com.dorsalix.icarus.core_models.local.mission

enum class TemplateType(val value: String) {
    WAYPOINT("waypoint"),
    MAPPING_2D("mapping2d"),
    MAPPING_3D("mapping3d"),
    MAPPING_STRIP("mappingStrip"),
}
