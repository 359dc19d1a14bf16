/*
 * Names four feature id strings, the same values CloudFeature's id examples use. ALL gathers all
 * four in declaration order.
 */
package com.dorsalix.icarus.core_models.rest

object CloudFeatureIds {
    const val STREET_VIEW = "street_view_overlay"
    const val STREAM_TAG = "stream_tag"
    const val CONDUCTOR_TRACKER = "conductor_tracker"
    const val TASK_GEOFENCING = "task_geofencing"

    val ALL = listOf(STREET_VIEW, STREAM_TAG, CONDUCTOR_TRACKER, TASK_GEOFENCING)
}
