/*
 * Holds one flight task for display, pairing plain task fields with Android string, drawable and
 * color resource ids and ready-made text.
 */
package com.dorsalix.icarus.core_models.local.mission

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dorsalix.icarus.core_models.rest.UserTaskStatus

/**
 * Only id, contextPrefixGenericNameRes, assignedVisibleStatus and assignedColorRes must be passed;
 * every other field defaults to null or false.
 */
data class FlightTaskUIWrapper(
    val id: String,
    val name: String? = null,
    val updatedDate: String? = null,
    val jobName: String? = null,
    val assignedId: String? = null,
    val status: UserTaskStatus? = null,
    @StringRes val contextPrefixGenericNameRes: Int,
    val contextName: String? = null,
    @DrawableRes val contextTypeIconRes: Int? = null,
    val geojsonPresent: Boolean = false,
    @StringRes val contextTypeNameRes: Int? = null,
    val pointsCount: String? = null,
    val distanceText: String? = null,
    val executionTimeText: String? = null,
    val assignedVisibleStatus: String,
    @ColorRes val assignedColorRes: Int,
    val flightHistoryCount: Int? = null,
)
