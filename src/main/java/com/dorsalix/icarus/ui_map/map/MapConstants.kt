/*
 * Holds the fixed string ids under which map sources, layers and marker images are registered,
 * plus a default zoom and an interaction delay. The ids come in groups that share a feature name:
 * a SOURCE id for the data and one or more LAYER ids that draw it. Code that adds a layer and code
 * that later updates or removes it must use the same constant. Being const val, each value is
 * inlined into callers at compile time, so a changed value only takes effect in code that is
 * recompiled.
 */
package com.dorsalix.icarus.ui_map.map

object MapConstants {

    /**
     * Zoom is a Double because Mapbox camera options take one, and 17.0 is far closer than the
     * zoom of 1.0 used for the start camera in MapInitializer.
     */
    const val DEFAULT_ZOOM = 17.0

    /**
     * Kotlin will not widen an Int to a Long implicitly, so the L suffix lets this value go
     * straight to Long parameters.
     */
    const val USER_INTERACTION_DELAY = 5000L

    /* Map Sources Prefixes*/
    const val ATLAS_SOURCE_RASTER_PREFIX_ID = "ATLAS_SOURCE_RASTER_"
    /**
     * Each prefix ends in an underscore so that an appended key gives a full id. Each source,
     * shape or point set needs its own key, or two additions would share one id.
     */
    const val ATLAS_SOURCE_SHAPES_PREFIX_ID = "ATLAS_SOURCE_SHAPES_"
    const val ATLAS_SOURCE_POINTS_PREFIX_ID = "ATLAS_SOURCE_POINTS_"

    /**
     * Layer prefixes differ from the source prefixes, so the same appended key can name a source
     * and the layers drawing it without the ids matching each other.
     */
    const val ATLAS_RASTER_LAYER_PREFIX_ID = "ATLAS_RASTER_LAYER_"
    const val ATLAS_POLYGON_LAYER_PREFIX_ID = "ATLAS_POLYGON_LAYER_"
    /**
     * A separate border prefix lets a polygon's outline be a second layer over the same data as
     * its fill.
     */
    const val ATLAS_POLYGON_BORDER_LAYER_PREFIX_ID = "ATLAS_POLYGON_BORDER_LAYER_"
    const val ATLAS_LINE_LAYER_PREFIX_ID = "ATLAS_LINE_LAYER_"
    const val ATLAS_POINTS_LAYER_PREFIX_ID = "ATLAS_POINTS_LAYER_"

    /**
     * These two prefixes give a point set a cluster layer and a cluster count layer alongside its
     * plain points layer.
     */
    const val ATLAS_POINTS_CLUSTER_LAYER_PREFIX_ID = "ATLAS_POINTS_CLUSTER_LAYER_"
    const val ATLAS_POINTS_CLUSTER_COUNT_LAYER_PREFIX_ID = "ATLAS_POINTS_CLUSTER_COUNT_LAYER_"

    /**
     * Unlike the prefixes above, fixed ids can each be registered only once in a map style, so
     * only one instance of each of these features can exist at a time.
     */
    const val MAPPING_PATHS_SOURCE_ID = "MAPPING_PATHS_SOURCE_ID"
    const val MAPPING_PATHS_LAYER_ID  = "MAPPING_PATHS_LAYER_ID"

    const val MAPPING_AREA_POLYLINE_SOURCE_ID = "MAPPING_AREA_POLYLINE_SOURCE_ID"
    const val MAPPING_AREA_POLYLINE_LAYER_ID = "MAPPING_AREA_POLYLINE_LAYER_ID"

    const val DRONE_PATH_POLYLINE_LAYER_ID = "DRONE_PATH_POLYLINE_LAYER_ID"
    const val DRONE_PATH_POLYLINE_SOURCE_ID = "DRONE_PATH_POLYLINE_SOURCE_ID"

    /* Waypoints source ids and layers ids */
    const val WAYPOINTS_ROUTE_LAYER_ID                 = "WAYPOINT_ROUTE_LAYER_ID"
    /**
     * Some names in this group do not match their values: the WAYPOINTS_ROUTE constants hold
     * strings that begin WAYPOINT_ROUTE, so any code that matches ids as text must use the value,
     * not the constant's name.
     */
    const val LIMIT_WARNING_SOURCE_ID                  = "LIMIT_WARNING_SOURCE_ID"
    const val LIMIT_WARNING_LAYER_ID                   = "LIMIT_WARNING_LAYER_ID"
    const val WAYPOINTS_ROUTE_SOURCE_ID                = "WAYPOINT_ROUTE_SOURCE_ID"
    const val WAYPOINTS_ROUTE_PASSED_SOURCE_ID         = "WAYPOINT_ROUTE_PASSED_SOURCE_ID"
    const val WAYPOINTS_ROUTE_PASSED_LAYER_ID          = "WAYPOINT_ROUTE_PASSED_LAYER_ID"
    const val WAYPOINT_MARKERS_LAYER_ID                = "WAYPOINT_MARKERS_LAYER_ID"
    const val WAYPOINT_MARKERS_SOURCE_ID               = "WAYPOINT_MARKERS_SOURCE_ID"
    /**
     * These mirror the atlas cluster prefixes, but use fixed ids for the single waypoint marker
     * source.
     */
    const val WAYPOINT_MARKERS_CLUSTER_LAYER_ID        = "WAYPOINT_MARKERS_CLUSTER_LAYER_ID"
    const val WAYPOINT_MARKERS_CLUSTER_COUNT_LAYER_ID  = "WAYPOINT_MARKERS_CLUSTER_COUNT_LAYER_ID"
    /* Waypoint marker image ids */
    const val WAYPOINT_MARKER_IMAGE_NORMAL_ID            = "WAYPOINT_MARKER_IMAGE_NORMAL_ID"
    const val WAYPOINT_MARKER_IMAGE_PASSED_ID            = "WAYPOINT_MARKER_IMAGE_PASSED_ID"
    const val WAYPOINT_MARKER_IMAGE_START_COORDINATE_ID  = "WAYPOINT_MARKER_IMAGE_START_COORDINATE_ID"
    const val WAYPOINT_MARKER_IMAGE_TARGET_ID            = "WAYPOINT_MARKER_IMAGE_TARGET_ID"
    const val WAYPOINT_MARKER_IMAGE_SUGGESTED_START_ID   = "WAYPOINT_MARKER_IMAGE_SUGGESTED_START_ID"

    /* Markers*/
    const val DARK_MARKER_IMAGE_ID = "DARK_MARKER_IMAGE_ID"
    const val LIGHT_MARKER_IMAGE_ID = "LIGHT_MARKER_IMAGE_ID"
    /**
     * This is a suffix with no separator of its own, so whatever joins it to another string must
     * supply any underscore.
     */
    const val MARKER_IMAGE_ID_SUFFIX = "MARKER_IMAGE_ID"
    /**
     * The value reads TASKS, with an S, while the constant's name says TASK.
     */
    const val TASK_MARKER_IMAGE_ID = "TASKS_MARKER_IMAGE_ID"

    /* Task max distance and flight path history */
    const val TASK_MAX_DISTANCE_SOURCE_ID      = "TASK_MAX_DISTANCE_SOURCE_ID"
    const val TASK_MAX_DISTANCE_LINE_LAYER_ID  = "TASK_MAX_DISTANCE_LINE_LAYER_ID"
    const val TASK_MAX_DISTANCE_FILL_LAYER_ID  = "TASK_MAX_DISTANCE_FILL_LAYER_ID"
    const val FLIGHT_PATH_HISTORY_SOURCE_ID    = "FLIGHT_PATH_HISTORY_SOURCE_ID"
    const val FLIGHT_PATH_HISTORY_LAYER_ID     = "FLIGHT_PATH_HISTORY_LAYER_ID"

    /* Flight path */
    const val FLIGHT_PATH_ROUTE_SOURCE_ID = "FLIGHT_PATH_ROUTE_SOURCE_ID"
    const val FLIGHT_PATH_ROUTE_LAYER_ID = "FLIGHT_PATH_ROUTE_LAYER_ID"

    /* Flight path markers  */
    const val FLIGHT_PATH_MARKERS_SOURCE_ID               = "FLIGHT_PATH_MARKERS_SOURCE_ID"
    const val FLIGHT_PATH_MARKERS_LAYER_ID                 = "FLIGHT_PATH_MARKERS_LAYER_ID"
    const val FLIGHT_PATH_MARKERS_CLUSTER_LAYER_ID         = "FLIGHT_PATH_MARKERS_CLUSTER_LAYER_ID"
    const val FLIGHT_PATH_MARKERS_CLUSTER_COUNT_LAYER_ID   = "FLIGHT_PATH_MARKERS_CLUSTER_COUNT_LAYER_ID"
    /**
     * This fifth layer id for the flight path markers sits beside the plain, cluster and count
     * layers.
     */
    const val FLIGHT_PATH_MARKERS_INDEX_LAYER_ID           = "FLIGHT_PATH_MARKERS_INDEX_LAYER_ID"

    /* Street waypoints and labels */
    const val STREET_WAYPOINT_SOURCE_ID       = "STREET_WAYPOINT_SOURCE_ID"
    const val STREET_WAYPOINT_LAYER_ID        = "STREET_WAYPOINT_LAYER_ID"
    const val STREET_WAYPOINT_LABEL_SOURCE_ID = "STREET_WAYPOINT_LABEL_SOURCE_ID"
    const val STREET_WAYPOINT_LABEL_LAYER_ID  = "STREET_WAYPOINT_LABEL_LAYER_ID"

    /* POIs */
    const val POI_CIRCLE_SOURCE_ID = "POI_CIRCLE_SOURCE_ID"
    const val POI_CIRCLE_LAYER_ID  = "POI_CIRCLE_LAYER_ID"

    const val POI_MARKERS_SOURCE_ID = "POI_MARKERS_SOURCE_ID"
    const val POI_MARKERS_LAYER_ID  = "POI_MARKERS_LAYER_ID"

    /* Measurement Marker Ids */
    const val MARKERS_LAYER_ID                      = "MARKERS_LAYER_ID"
    const val MARKERS_SOURCE_ID                     = "MARKERS_SOURCE_ID"
    const val DISTANCES_BETWEEN_POINTS_MARKERS_SOURCE_ID = "DISTANCES_BETWEEN_POINTS_MARKERS_SOURCE_ID"
    const val DISTANCES_BETWEEN_POINTS_MARKERS_LAYER_ID = "DISTANCES_BETWEEN_POINTS_MARKERS_LAYER_ID"
    const val IMAGE_DISTANCE_BETWEEN_POINTS_ID      = "IMAGE_DISTANCE_BETWEEN_POINTS_ID"

    /* Map Polygon Ids*/
    const val MAPPING_POLYGON_SOURCE_ID = "MAPPING_POLYGON_SOURCE_ID"
    const val MAPPING_POLYGON_LAYER_ID = "MAPPING_POLYGON_LAYER_ID"

    /* Task GeoJSON Ids*/
    const val TASK_GEOJSON_SOURCE_ID = "TASK_GEOJSON_SOURCE_ID"
    const val TASK_GEOJSON_FILL_LAYER_ID = "TASK_GEOJSON_FILL_LAYER_ID"
    const val TASK_GEOJSON_LINE_LAYER_ID = "TASK_GEOJSON_LINE_LAYER_ID"
    const val TASK_GEOJSON_POINT_LAYER_ID = "TASK_GEOJSON_POINT_LAYER_ID"
}
