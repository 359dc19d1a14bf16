/*
 * Holds the cloud-supplied app configuration. Every field is nullable, but most default to
 * populated values, so a no-argument construction yields metric units, one button set for
 * DEFAULT_DRONE_NAME, and default stream, mission, media, RTK and UI settings. Features,
 * auto-connect and the geofence config default to null, and fullAccess defaults to false.
 */
package com.dorsalix.icarus.core_models.rest

import com.dorsalix.icarus.core_models.local.AutoflyNTRIPConfig
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent
import com.dorsalix.icarus.core_models.local.CustomRCButtonCommand
import com.dorsalix.icarus.core_models.local.mission.MissionsConfig

data class CloudConfig(
    val measurementSystem: String? = UNIT_METRIC,
    val buttonsConfig: List<ButtonsConfig>? = listOf(ButtonsConfig(DEFAULT_DRONE_NAME, defaultButtons)),
    val streamConfig: CloudStreamConfig? = CloudStreamConfig(),
    val missionConfig: MissionsConfig? = MissionsConfig(),
    val mediaConfig: MediaConfig? = MediaConfig(),
    val rtkNTRIPConfigs: List<AutoflyNTRIPConfig>? = listOf(AutoflyNTRIPConfig()),
    val uiSettings: UiSettingsConfig? = UiSettingsConfig(),
    val features: List<CloudFeature>? = null,
    val autoDroneConnect: Boolean? = null,
    val fullAccess: Boolean? = false,
    val dynamicGeofenceConfig: DynamicGeofenceConfig? = null,
) {
    companion object {
        const val UNIT_METRIC = "metric"
        const val UNIT_IMPERIAL = "imperial"

        const val DEFAULT_DRONE_NAME = "M3E"
        const val DEFAULT_MAP_AUTO_ZOOM_DELAY_IN_SECONDS = 8
        const val DEFAULT_MAP_MAX_ZOOM_LEVEL = 17

        /**
         * Maps each AutoflyRCButtonEvent entry to its own defaultCommand(), giving one key per
         * enum entry. The buttonsConfig default pairs this map with DEFAULT_DRONE_NAME.
         */
        val defaultButtons: Map<AutoflyRCButtonEvent, CustomRCButtonCommand> =
            AutoflyRCButtonEvent.entries.associateWith { it.defaultCommand() }
    }
}
