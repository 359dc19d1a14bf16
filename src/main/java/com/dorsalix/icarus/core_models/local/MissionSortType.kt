package com.dorsalix.icarus.core_models.local

/**
 * MissionSortType
 *
 * Mission sort type enum
 */
enum class MissionSortType {
    /**
     * SUGGESTED has no paired direction, unlike the date and name entries.
     */
    DATE_DEST, DATE_ASC, NAME_DEST, NAME_ASC, SUGGESTED
}
