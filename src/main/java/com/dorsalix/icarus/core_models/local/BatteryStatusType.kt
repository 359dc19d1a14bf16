/*
 * Lists the battery states that BatteryInfo.status can take.
 */
package com.dorsalix.icarus.core_models.local

enum class BatteryStatusType {
    NORMAL,
    WARNING,
    ERROR,
    LAND_IMMEDIATELY,
    OVERHEATING
}
