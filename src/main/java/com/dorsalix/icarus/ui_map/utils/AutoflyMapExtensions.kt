/*
 * Converts between Mapbox points and the app's coordinate and record types, pulls point lists out
 * of GeoJSON features, and splits geometry collections into flat features tagged with an isActive
 * flag. It also holds small math helpers: a bearing-to-screen position, a flat-earth metre offset
 * of a coordinate, and linear and shortest-path angle interpolation. Style layer lists are
 * filtered against a fixed set of layer id strings. The functions share no state and depend only
 * on their arguments.
 */
package com.dorsalix.icarus.ui_map.utils

import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Geometry
import com.mapbox.geojson.GeometryCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.StyleObjectInfo
import com.dorsalix.icarus.core_common.distanceTo
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.flight_record.FlightRecordPoint
import com.dorsalix.icarus.core_models.rest.MissionPoint
import com.dorsalix.icarus.ui_map.models.DistanceModel
import kotlin.math.cos
import kotlin.math.sin

/**
 * Both sides become 2D app coordinates and the core_common distanceTo does the measuring; a null
 * receiver or argument is passed on to it as null and handled there.
 */
fun Point?.distanceTo(other: Point? = null): Float {
    return this?.toAutoflyLocation2D().distanceTo(other?.toAutoflyLocation2D())
}
fun AutoflyLocationCoordinate2D.toPoint(): Point {
    // Point.fromLngLat takes longitude first, the reverse of the coordinate's latitude, longitude
    // order.
    return Point.fromLngLat(this.longitude, this.latitude)
}
fun Point.toAutoflyLocation2D(): AutoflyLocationCoordinate2D {
    return AutoflyLocationCoordinate2D(latitude(), longitude())
}
fun MissionPoint.toPoint(): Point {
    return Point.fromLngLat(this.longitude, this.latitude)
}

fun AutoflyLocationCoordinate3D.toPoint(): Point {
    return Point.fromLngLat(this.longitude, this.latitude)
}
/**
 * Points are appended feature by feature in list order; features that yield null contribute
 * nothing.
 */
fun List<Feature>.points(): List<Point> =
    this.fold(mutableListOf()) { acc, feature -> acc.apply { addAll(feature.points().orEmpty()) } }

/**
 * Only Point geometry gives a one-element list; any other type, or any exception while
 * round-tripping through JSON, gives null.
 */
fun Feature.points(): List<Point>? = runCatching {
    if (geometry()?.type() == "Point") {
        // The point is rebuilt from longitude and latitude alone, so the result is always
        // two-dimensional.
        geometry()?.toJson()
            ?.let { Point.fromJson(it) }
            ?.let { listOf(Point.fromLngLat(it.longitude(), it.latitude())) }
    } else {
        null
    }
}.getOrNull()

/**
 * Bearing 0 points up and 90 points right. Padding is subtracted only when x is positive and added
 * only when y is negative, e.g. bearing 0 on a 1000×800 screen with padding 20 gives (500, 0).
 */
fun getScreenCoordinates(bearing: Double, screenWidth: Int, screenHeight: Int, padding: Int): Pair<Int, Int> {
    val bearingInRadians = Math.toRadians(bearing)

    val centerX = screenWidth / 2
    val centerY = screenHeight / 2

    // x and y are scaled by half width and half height separately, so the results lie on an
    // ellipse.
    var x = (centerX * sin(bearingInRadians))
    if (x > 0) x -= padding
    var y = (centerY * cos(bearingInRadians))
    if (y < 0) y += padding

    val screenX = (centerX + x).toInt()
    // Screen y grows downward, so the upward offset is subtracted.
    val screenY = (centerY - y).toInt()

    return Pair(screenX, screenY)
}

fun DistanceModel.point(): Point {
    return Point.fromLngLat(coordinate.longitude, coordinate.latitude)
}
fun FlightRecordPoint.toPoint(): Point {
    return Point.fromLngLat(droneLocation.longitude, droneLocation.latitude)
}
/**
 * Features without geometry are dropped and a null features() list gives an empty collection. Only
 * one level is flattened: a collection nested in a collection becomes a single feature. Feature
 * ids are not copied.
 */
fun FeatureCollection.flattenGeometryCollections(isActive: Boolean = true): FeatureCollection {
    val out = mutableListOf<Feature>()

    this.features()?.forEach { f ->
        val geom = f.geometry()
        if (geom is GeometryCollection) {
            // copy props and add one feature per sub-geometry
            val props = f.properties()
            geom.geometries().forEach { sub ->
                out += sub.copyWithProps(props).apply {
                    // Added after the copied properties, so it replaces any isActive the source
                    // feature had.
                    addBooleanProperty("isActive", isActive)
                }
            }
        } else if (geom != null) {
            out += geom.copyWithProps(f.properties()).apply {
                addBooleanProperty("isActive", isActive)
            }
        }
    }

    return FeatureCollection.fromFeatures(out)
}

/**
 * Entries go into the new feature's own properties object, so adding isActive later leaves the
 * source JsonObject unchanged; null props yields a feature with no properties.
 */
fun Geometry.copyWithProps(props: JsonObject?): Feature {
    val f = Feature.fromGeometry(this)
    props?.entrySet()?.forEach { (k, v) ->
        f.addProperty(k, v)
    }

    return f
}

/**
 * Flat-earth approximation with 111,320 m per degree; heading 0 moves north, 90 east. E.g. 100 m
 * east at latitude 60: metres per degree of longitude = 55,660, so longitude grows by about
 * 0.0018°.
 */
fun adjustLocationOffset(
    location: AutoflyLocationCoordinate2D,
    heading: Double,
    offsetDistance: Double // in meters
): AutoflyLocationCoordinate2D {
    val headingRad = Math.toRadians(heading)
    val metersPerDegreeLat = 111_320.0
    val metersPerDegreeLon = 111_320.0 * cos(Math.toRadians(location.latitude))

    val deltaLat = (offsetDistance * cos(headingRad)) / metersPerDegreeLat
    val deltaLon = (offsetDistance * sin(headingRad)) / metersPerDegreeLon

    return AutoflyLocationCoordinate2D(
        latitude = location.latitude + deltaLat,
        longitude = location.longitude + deltaLon
    )
}

/**
 * Matched exactly against layer ids; any id not spelled exactly as here counts as a street layer.
 */
private fun getAutoflyLayerIds(): List<String> = listOf(
    "MARKERS_LAYER_ID",
    "WAYPOINT_MARKERS_LAYER_ID",
    "WAYPOINT_MARKERS_CLUSTER_LAYER_ID",
    "WAYPOINT_MARKERS_CLUSTER_COUNT_LAYER_ID",
    "WAYPOINT_ROUTE_LAYER_ID",
    "WAYPOINT_ROUTE_PASSED_LAYER_ID",
    "DISTANCES_BETWEEN_POINTS_MARKERS_LAYER_ID",
    "FLIGHT_PATH_MARKERS_LAYER_ID",
    "FLIGHT_PATH_MARKERS_INDEX_LAYER_ID",
    "FLIGHT_PATH_MARKERS_CLUSTER_LAYER_ID",
    "FLIGHT_PATH_MARKERS_CLUSTER_COUNT_LAYER_ID",
    "FLIGHT_PATH_ROUTE_LAYER_ID",
    "FLIGHT_PATH_HISTORY_LAYER_ID",
    "TASK_GEOJSON_FILL_LAYER_ID",
    "TASK_GEOJSON_LINE_LAYER_ID",
    "TASK_GEOJSON_POINT_LAYER_ID",
    "TASK_MAX_DISTANCE_LINE_LAYER_ID",
    "TASK_MAX_DISTANCE_FILL_LAYER_ID",
    "MAPPING_POLYGON_LAYER_ID",
    "MAPPING_PATHS_LAYER_ID",
    "MAPPING_AREA_POLYLINE_LAYER_ID",
    "DRONE_PATH_POLYLINE_LAYER_ID",
    "LIMIT_WARNING_LAYER_ID",
    "STREET_WAYPOINT_LAYER_ID",
    "STREET_WAYPOINT_LABEL_LAYER_ID",
    "POI_MARKERS_LAYER_ID",
    "POI_CIRCLE_LAYER_ID"
)


/**
 * Keeps the layers whose id is absent from the set.
 */
fun List<StyleObjectInfo>.onlyStreetLayers(): List<StyleObjectInfo> {
    val autoflyLayerIds = getAutoflyLayerIds().toSet()
    return filter { it.id !in autoflyLayerIds }
}
/**
 * t is not clamped: lerp(10, 20, 0.25) = 12.5, and t outside 0..1 extrapolates.
 */
fun lerp(a: Double, b: Double, t: Double): Double {
    return a + t * (b - a)
}

/**
 * Turns the short way round: a=350, b=10 gives delta -340, corrected to +20, so t=0.5 returns 360.
 * The result is not wrapped into 0..360.
 */
fun lerpAngle(a: Double, b: Double, t: Double): Double {
    val deltaAngle = (b - a) % 360
    val shortestAngle = when {
        deltaAngle > 180 -> deltaAngle - 360
        deltaAngle < -180 -> deltaAngle + 360
        else -> deltaAngle
    }
    return a + t * shortestAngle
}
