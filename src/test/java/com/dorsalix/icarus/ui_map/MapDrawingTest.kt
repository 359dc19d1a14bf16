/*
 * Exercises the map's annotation managers and aircraft location provider on a MapView with a
 * loaded style. setUp creates the view, loads a style and idles past the managers' initial wait.
 * Each manager takes the test's main-thread scope and a lambda returning the current style.
 * Managers are initialized before any update, then write GeoJSON features into named sources and
 * layers that the tests read back after idling. The location test registers the provider with the
 * map's location component and records every indicator position it reports.
 */
package com.dorsalix.icarus.ui_map

import android.os.Looper
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.ui_map.map.AutoflyAircraftLocationProvider
import com.dorsalix.icarus.ui_map.map.annotations.TaskGeoJsonAnnotationManager
import com.dorsalix.icarus.ui_map.map.annotations.WaypointAnnotationManager
import com.dorsalix.icarus.ui_map.models.TaskGeoJson
import com.dorsalix.icarus.ui_map.models.TaskMaxDistanceModel
import com.dorsalix.icarus.ui_map.models.WaypointAnnotationModel
import com.dorsalix.icarus.ui_map.models.WaypointType
import com.google.gson.JsonParser
import com.mapbox.geojson.MultiLineString
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import com.mapbox.maps.plugin.locationcomponent.OnIndicatorPositionChangedListener
import com.mapbox.maps.plugin.locationcomponent.location
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The map's drawing jobs as the flight screen runs them: the annotation managers put a mission and
 * a task's geofence into the loaded style's sources and layers, and the aircraft location provider
 * moves the map's drone puck.
 */
@RunWith(RobolectricTestRunner::class)
class MapDrawingTest {
    private lateinit var mapView: MapView
    /**
     * Runs on the main dispatcher so manager jobs run when idle() drives the looper; tearDown
     * cancels it so no job outlives the test.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())
    /**
     * Fetched on every use; the !! throws if no style is loaded.
     */
    private val style: Style get() = mapView.mapboxMap.getStyle()!!

    @Before
    fun setUp() {
        mapView = MapView(RuntimeEnvironment.getApplication())
        mapView.mapboxMap.loadStyle("mapbox://styles/mapbox/satellite-streets-v12")
        idle()
    }

    @After
    fun tearDown() {
        scope.cancel()
    }

    /** Runs the main looper past the managers' first-second wait. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))

    /**
     * Fixed heading and altitude; the type defaults to NORMAL.
     */
    private fun waypoint(lat: Double, lng: Double, index: String, type: WaypointType = WaypointType.NORMAL) =
        WaypointAnnotationModel(AutoflyLocationCoordinate2D(lat, lng), heading = 90, altitude = 50f, indexText = index, type = type)

    @Test
    fun missionWaypointsAreDrawnAsMarkersAndARouteSplitAtTheLastPassedPoint() {
        val manager = WaypointAnnotationManager(mapView.context, scope) { mapView.mapboxMap.getStyle() }
        // Sets up the sources and layers the updates write into.
        manager.initialize()
        val mission = listOf(
            waypoint(-33.0, 151.0, "1", WaypointType.PASSED),
            waypoint(-33.001, 151.001, "2", WaypointType.PASSED),
            waypoint(-33.002, 151.002, "3", WaypointType.TARGET),
            waypoint(-33.003, 151.003, "4"),
        )
        manager.updateWaypoints(mission)
        idle()

        val markers = style.getSourceAs<GeoJsonSource>("WAYPOINT_MARKERS_SOURCE_ID")!!.features
        // One marker per waypoint in mission order, each as a longitude-latitude point.
        assertEquals(mission.map { Point.fromLngLat(it.coordinate.longitude, it.coordinate.latitude) }, markers.map { it.geometry() })
        // The icon property carries the waypoint type's name, and the index property carries its
        // index text.
        assertEquals(listOf("PASSED", "PASSED", "TARGET", "NORMAL"), markers.map { it.getStringProperty("waypoint_icon") })
        assertEquals(listOf("1", "2", "3", "4"), markers.map { it.getStringProperty("waypoint_visible_index") })
        assertTrue(style.getLayer("WAYPOINT_MARKERS_LAYER_ID") is SymbolLayer)

        val passed = style.getSourceAs<GeoJsonSource>("WAYPOINT_ROUTE_PASSED_SOURCE_ID")!!.features.single().geometry() as MultiLineString
        val remaining = style.getSourceAs<GeoJsonSource>("WAYPOINT_ROUTE_SOURCE_ID")!!.features.single().geometry() as MultiLineString
        // Worked example: waypoints 1 and 2 are PASSED and 3 is TARGET, so the passed line runs 1
        // to 2 and the remaining line runs 2, 3, 4; both lines share point 2, the last passed one.
        assertEquals(listOf(markers.take(2).map { it.geometry() }), passed.coordinates())
        assertEquals(listOf(markers.drop(1).map { it.geometry() }), remaining.coordinates())
        assertTrue(style.getLayer("WAYPOINT_ROUTE_LAYER_ID") is LineLayer)

        // Once every waypoint is passed, the whole route is the passed line and none remains.
        manager.updateWaypoints(mission.map { it.copy(type = WaypointType.PASSED) })
        // Each update replaces the previous drawing.
        idle()
        val allPassed = style.getSourceAs<GeoJsonSource>("WAYPOINT_ROUTE_PASSED_SOURCE_ID")!!.features.single().geometry() as MultiLineString
        assertEquals(listOf(markers.map { it.geometry() }), allPassed.coordinates())
        // The remaining source keeps a single feature with an empty line rather than no feature.
        assertTrue((style.getSourceAs<GeoJsonSource>("WAYPOINT_ROUTE_SOURCE_ID")!!.features.single().geometry() as MultiLineString).coordinates().isEmpty())

        // The suggested start point is redrawn with its own marker.
        manager.updateSuggestedStartMissionPointIndex(3)
        // Index 3 is the fourth waypoint; only its icon changes.
        idle()
        assertEquals(
            "SUGGESTED_START",
            style.getSourceAs<GeoJsonSource>("WAYPOINT_MARKERS_SOURCE_ID")!!.features[3].getStringProperty("waypoint_icon")
        )

        // No mission clears the markers and the route.
        manager.updateWaypoints(null)
        idle()
        assertTrue(style.getSourceAs<GeoJsonSource>("WAYPOINT_MARKERS_SOURCE_ID")!!.features.isEmpty())
        // The route source keeps the same one-feature shape, now empty.
        val cleared = style.getSourceAs<GeoJsonSource>("WAYPOINT_ROUTE_SOURCE_ID")!!.features.single().geometry() as MultiLineString
        assertTrue(cleared.coordinates().isEmpty())

        // Cleanup takes the mission's layers and sources out of the style.
        manager.cleanup()
        // No idle is needed: the layers and sources are gone as soon as cleanup returns.
        assertTrue(style.styleLayers.none { it.id.startsWith("WAYPOINT_") })
        assertTrue(style.styleSources.none { it.id.startsWith("WAYPOINT_") })
    }

    @Test
    fun taskGeofenceIsDrawnAsFillAndLineWithItsGeometryCollectionsSplit() {
        // As on the flight screen, the geofence goes in before the mission's markers, which it
        // is drawn below once they are there.
        val manager = TaskGeoJsonAnnotationManager(scope) { mapView.mapboxMap.getStyle() }
        // Both managers are initialized before the update so the layer order can be checked.
        manager.initialize()
        WaypointAnnotationManager(mapView.context, scope) { mapView.mapboxMap.getStyle() }.initialize()
        val geoJson = JsonParser.parseString(
            """{"type":"FeatureCollection","features":[
              {"type":"Feature","properties":{"geofence":"exclusion","name":"No fly"},
               "geometry":{"type":"Polygon","coordinates":[[[151.0,-33.0],[151.01,-33.0],[151.01,-33.01],[151.0,-33.0]]]}},
              {"type":"Feature","properties":{"name":"Site"},
               "geometry":{"type":"GeometryCollection","geometries":[
                 {"type":"Point","coordinates":[151.005,-33.005]},
                 {"type":"LineString","coordinates":[[151.0,-33.0],[151.02,-33.02]]}]}}]}"""
        ).asJsonObject
        manager.updateTaskGeoJson(TaskGeoJson("task-1", isActive = true, geoJson = geoJson))
        idle()

        val features = style.getSourceAs<GeoJsonSource>("TASK_GEOJSON_SOURCE_ID")!!.features
        // The GeometryCollection is split into one feature per geometry, each copying its parent's
        // properties, so the Polygon is followed by a Point and a LineString both named Site.
        assertEquals(listOf("Polygon", "Point", "LineString"), features.map { it.geometry()!!.type() })
        assertEquals(listOf("No fly", "Site", "Site"), features.map { it.getStringProperty("name") })
        // isActive from the model is stamped on every feature.
        assertTrue(features.all { it.getBooleanProperty("isActive") })
        assertEquals("exclusion", features[0].getStringProperty("geofence"))
        val fill = style.getLayer("TASK_GEOJSON_FILL_LAYER_ID") as FillLayer
        // The fill colour is an expression that tests the string exclusion, so exclusion areas get
        // their own colour.
        assertTrue(fill.properties["fill-color"].toString().contains("\"exclusion\""))
        assertNotNull(style.getLayer("TASK_GEOJSON_LINE_LAYER_ID") as? LineLayer)
        val order = style.styleLayers.map { it.id }
        // Position in the style's layer list decides drawing order, with lower layers drawn first.
        assertTrue(order.indexOf("TASK_GEOJSON_FILL_LAYER_ID") < order.indexOf("WAYPOINT_MARKERS_LAYER_ID"))

        // The task's maximum distance is a circle (polygon and outline) around its centre.
        manager.updateTaskMaxDistance(TaskMaxDistanceModel("task-1", 500.0, AutoflyLocationCoordinate2D(-33.0, 151.0)))
        // The circle is rebuilt on this update and idled like the others.
        idle()
        val circle = style.getSourceAs<GeoJsonSource>("TASK_MAX_DISTANCE_SOURCE_ID")!!.features
        assertEquals(listOf("Polygon", "LineString"), circle.map { it.geometry()!!.type() })
        // An outer ring of more than three points shows the circle is approximated by many
        // vertices.
        assertTrue((circle[0].geometry() as Polygon).coordinates()[0].size > 3)

        // A geofence that is not GeoJSON draws nothing.
        manager.updateTaskGeoJson(TaskGeoJson("task-2", isActive = false, geoJson = JsonParser.parseString("""{"a":1}""").asJsonObject))
        // The earlier features are cleared rather than left on the map.
        idle()
        assertTrue(style.getSourceAs<GeoJsonSource>("TASK_GEOJSON_SOURCE_ID")!!.features.isEmpty())
    }

    @Test
    fun droneMarkerMovesWhenTheAircraftLocationChanges() {
        val provider = AutoflyAircraftLocationProvider()
        val positions = mutableListOf<Point>()
        // Registering the provider makes the location component one of its consumers.
        mapView.location.setLocationProvider(provider)
        mapView.location.addOnIndicatorPositionChangedListener(OnIndicatorPositionChangedListener { positions += it })

        val first = Point.fromLngLat(151.0, -33.0)
        val second = Point.fromLngLat(151.001, -33.001)
        provider.updateLocation(first)
        idle()
        provider.updateLocation(second)
        provider.updateBearing(45.0)
        idle()
        // The listener saw each update exactly once, in order.
        assertEquals(listOf(first, second), positions)
        assertEquals(second, mapView.location.puckPosition)
        // The bearing is compared exactly, with a tolerance of 0.
        assertEquals(45.0, mapView.location.puckBearing!!, 0.0)

        // Once stopped, the provider has no consumers until the map registers again.
        provider.onStop()
        // With no consumers after onStop, this update reaches no puck.
        provider.updateLocation(first)
        idle()
        assertEquals(second, mapView.location.puckPosition)
        // Registering again restores the map as a consumer, so the next update moves the puck.
        mapView.location.setLocationProvider(provider)
        provider.updateLocation(first)
        idle()
        assertEquals(first, mapView.location.puckPosition)
    }
}
