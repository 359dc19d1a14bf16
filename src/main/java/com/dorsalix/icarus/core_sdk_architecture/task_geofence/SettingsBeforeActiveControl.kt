/*
 * Groups home location, max-distance limit, its enabled flag and fail-safe action; nullable fields
 * default to null and the flag defaults to false.
 */
package com.dorsalix.icarus.core_sdk_architecture.task_geofence

import com.dorsalix.icarus.core_models.local.AutoflyFailsafeAction
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D

internal data class SettingsBeforeActiveControl(
    val homeLocation: AutoflyLocationCoordinate2D? = null,
    val maxDistance: Int? = null,
    val maxDistanceEnabled: Boolean = false,
    val failSafeAction: AutoflyFailsafeAction? = null
)
