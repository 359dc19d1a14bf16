/*
 * Lists the mission API choices: three numbered variants and MAVLink.
 */
package com.dorsalix.icarus.core_models.local.mission

enum class AutoflyMissionAPI {
    API1,
    API2,
    API3,
    MAVLINK
}
