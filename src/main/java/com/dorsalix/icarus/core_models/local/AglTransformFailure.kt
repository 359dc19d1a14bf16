/*
 * Sealed failures for transforming mission waypoint altitudes. Each one is a Throwable that
 * carries a short reason code along with its readable message.
 */
package com.dorsalix.icarus.core_models.local

sealed class AglTransformFailure(
    val reason: String,
    message: String,
    cause: Throwable? = null,
) : Throwable(message, cause) {

    /**
     * The data objects are singletons with no fields. The cases below are plain classes, so
     * instances compare by identity.
     */
    data object NoRoute : AglTransformFailure(
        reason = "no_route",
        message = "Mission has no route",
    )

    data object RouteWriteBackFailed : AglTransformFailure(
        reason = "route_write_back_failed",
        message = "Transformed altitudes were not applied to the mission route",
    )

    data object NoGeoidUtil : AglTransformFailure(
        reason = "no_geoid_util",
        message = "Geoid offset utility is not available",
    )

    class GeoidOffsetUnavailable(
        val latitude: Double,
        val longitude: Double,
    ) : AglTransformFailure(
        reason = "geoid_offset_unavailable",
        message = "No geoid offset for $latitude, $longitude",
    )

    /**
     * The message reports how many waypoints lack ground elevation. isNetworkIssue defaults to
     * false and cause defaults to null.
     */
    class ElevationUnavailable(
        val missingCount: Int,
        val totalCount: Int,
        val isNetworkIssue: Boolean = false,
        cause: Throwable? = null,
    ) : AglTransformFailure(
        reason = "elevation_unavailable",
        message = "No ground elevation for $missingCount of $totalCount waypoints",
        cause = cause,
    )
}
