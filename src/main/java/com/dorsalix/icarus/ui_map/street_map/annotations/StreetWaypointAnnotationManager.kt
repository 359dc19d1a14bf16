/*
 * Draws waypoints on a Mapbox style as translucent extruded discs, with a numbered text label on
 * each one. Two GeoJSON sources, a fill-extrusion layer and a symbol layer are looked up by fixed
 * ids through mapStyleProvider on every access, so no style object is held between calls.
 * initialize and updateWaypoints add whatever is missing; if the style is absent or rejects an
 * addition, a coroutine retries every 500 ms until all four exist. updateWaypoints builds features
 * first and then launches a job that writes them into both sources, and cleanup cancels the jobs
 * and removes each layer before its source.
 */
package com.dorsalix.icarus.ui_map.street_map.annotations

import android.content.Context
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.dsl.generated.get
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.FillExtrusionLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.color
import com.dorsalix.icarus.ui_map.models.WaypointAnnotationModel
import com.dorsalix.icarus.ui_map.utils.toPoint
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

class StreetWaypointAnnotationManager(
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val mapStyleProvider: () -> Style?
) {
    /**
     * Holds the current write into the sources; a new updateWaypoints call cancels it so an older
     * list cannot land after a newer one.
     */
    private var updateJob: Job? = null
    /**
     * Holds the retry loop; scheduling a new loop cancels any running one, so at most one loop
     * polls the style.
     */
    private var sourceAddingJob: Job? = null
    private var updateWaypointsJob: Job? = null

    fun initialize() {
        initSource()
    }

    fun cleanup() {
        updateJob.cancelCoroutine()
        updateJob = null
        sourceAddingJob.cancelCoroutine()
        sourceAddingJob = null
        updateWaypointsJob.cancelCoroutine()
        updateWaypointsJob = null
        // Each removal is wrapped on its own, so a missing style or id does not stop the remaining
        // removals.
        runCatching { mapStyleProvider()?.removeStyleLayer("STREET_WAYPOINT_LABEL_LAYER_ID") }
        runCatching { mapStyleProvider()?.removeStyleSource("STREET_WAYPOINT_LABEL_SOURCE_ID") }
        runCatching { mapStyleProvider()?.removeStyleLayer("STREET_WAYPOINT_LAYER_ID") }
        runCatching { mapStyleProvider()?.removeStyleSource("STREET_WAYPOINT_SOURCE_ID") }
    }

    /**
     * Returns a failure only if building the features throws; errors inside the launched job are
     * only logged by its handler. A null list yields empty collections, which clears both sources.
     */
    fun updateWaypoints(points: List<WaypointAnnotationModel>?): Result<Unit> {
        return runCatching {
            val waypointsData = points?.mapIndexed { index, model ->
                Feature.fromGeometry(
                    createCirclePolygon(model.coordinate.toPoint())
                ).apply {
                    // Base and height are altitude −1 and +1, so each disc is a slab two metres
                    // thick; for altitude 30 it spans 29 to 31.
                    addNumberProperty(TAG_WAYPOINT_HEIGHT, model.altitude + 1)
                    addNumberProperty(TAG_WAYPOINT_BASE, model.altitude - 1)
                    addNumberProperty("index", index)
                    addStringProperty("type", "waypoint")
                }
            } ?: emptyList()
            val labelData = points?.mapIndexed { index, model ->
                Feature.fromGeometry(model.coordinate.toPoint()).apply {
                    // Labels are 1-based, so the first waypoint shows "1".
                    addStringProperty("label", (index + 1).toString())
                }
            } ?: emptyList()
            updateJob?.cancelCoroutine()
            updateJob = null
            updateJob = coroutineScope.launch(
                CoroutineExceptionHandler { _, error ->
                    Timber.tag("StreetWaypoints").e(error, "Error updating waypoints")
                }
            ) {
                // Runs setup again so the sources exist before writing; if a source is still
                // missing, the null-checked call skips the write and these features are not kept
                // for later.
                initSource()
                source?.featureCollection(FeatureCollection.fromFeatures(waypointsData))
                labelSource?.featureCollection(FeatureCollection.fromFeatures(labelData))
            }
        }.onFailure { error ->
            Timber.tag("StreetWaypoints").e(error, "Failed to update waypoints")
        }
    }

    /**
     * Returns true only when both sources and both layers exist afterwards. A false result or an
     * exception starts the retry loop unless withScheduling is false, which the loop itself passes
     * so that it does not cancel and relaunch itself.
     */
    private fun initSource(withScheduling: Boolean = true): Result<Boolean> {
        return runCatching {
            // Every step checks for existence first, so repeated calls add only what is missing.
            if (!sourceAdded) {
                mapStyleProvider()?.addSource(GeoJsonSource.Builder("STREET_WAYPOINT_SOURCE_ID").build())
            }
            if (layer == null) {
                mapStyleProvider()?.let { style ->
                    style.addLayer(
                        FillExtrusionLayer("STREET_WAYPOINT_LAYER_ID", "STREET_WAYPOINT_SOURCE_ID").apply {
                            // The colour is read from resources each time the layer is created.
                            fillExtrusionColor(context.color(com.dorsalix.icarus.core_common.R.color.map_waypoint_path_color))
                            fillExtrusionHeight(get(TAG_WAYPOINT_HEIGHT))
                            fillExtrusionBase(get(TAG_WAYPOINT_BASE))
                            fillExtrusionOpacity(DEFAULT_OPACITY)
                        }
                    )
                }
            }
            if (!labelSourceAdded) {
                mapStyleProvider()?.addSource(
                    GeoJsonSource.Builder("STREET_WAYPOINT_LABEL_SOURCE_ID").build()
                )
            }
            if (labelLayer == null) {
                mapStyleProvider()?.let { style ->
                    style.addLayer(
                        SymbolLayer(
                            "STREET_WAYPOINT_LABEL_LAYER_ID",
                            "STREET_WAYPOINT_LABEL_SOURCE_ID"
                        ).apply {
                            textField(get("label"))
                            textSize(14.0)
                            textColor("#FFFFFF")
                            // Overlap and ignore-placement keep every number visible even when
                            // discs crowd together.
                            textAllowOverlap(true)
                            textIgnorePlacement(true)
                            // Offset is in ems; the negative y value lifts the label above the
                            // point.
                            textOffset(listOf(0.0, -1.5))
                        }
                    )
                }
            }
            sourceAdded && layerAdded && labelSourceAdded && labelLayerAdded
        }.onSuccess { success ->
            if (!success && withScheduling) {
                scheduleAddingSourceJob()
            }
        }.onFailure {
            if (withScheduling) {
                scheduleAddingSourceJob()
            }
        }
    }

    private fun scheduleAddingSourceJob() {
        sourceAddingJob.cancelCoroutine()
        sourceAddingJob = null
        sourceAddingJob = coroutineScope.launch(
            CoroutineExceptionHandler { _, _ -> }
        ) {
            // Polls with no limit; it stops only when all four exist or when cleanup cancels it.
            delay(500)
            // Retry until the style accepts all sources and layers
            while (!sourceAdded || !layerAdded || !labelSourceAdded || !labelLayerAdded) {
                initSource(withScheduling = false)
                delay(500)
            }
            Timber.tag("StreetWaypoints").d("Adding layers completed")
        }
    }

    /**
     * These getters query the style on every read and return false or null while the style is
     * null.
     */
    private val sourceAdded: Boolean get() = mapStyleProvider()?.styleSourceExists("STREET_WAYPOINT_SOURCE_ID") == true

    private val source: GeoJsonSource? get() = mapStyleProvider()?.getSource("STREET_WAYPOINT_SOURCE_ID") as? GeoJsonSource
    private val layerAdded: Boolean get() = mapStyleProvider()?.styleLayerExists("STREET_WAYPOINT_LAYER_ID") == true

    private val layer: FillExtrusionLayer? get() = mapStyleProvider()?.getLayer("STREET_WAYPOINT_LAYER_ID") as? FillExtrusionLayer

    private val labelSourceAdded: Boolean get() = mapStyleProvider()?.styleSourceExists("STREET_WAYPOINT_LABEL_SOURCE_ID") == true

    private val labelSource: GeoJsonSource? get() = mapStyleProvider()?.getSource("STREET_WAYPOINT_LABEL_SOURCE_ID") as? GeoJsonSource
    private val labelLayerAdded: Boolean get() = mapStyleProvider()?.styleLayerExists("STREET_WAYPOINT_LABEL_LAYER_ID") == true

    private val labelLayer: SymbolLayer? get() = mapStyleProvider()?.getLayer("STREET_WAYPOINT_LABEL_LAYER_ID") as? SymbolLayer

    companion object {
        private const val DEFAULT_OPACITY = 0.5

        private const val TAG_REAL_INDEX = "waypoint_real_index"
        private const val TAG_VISIBLE_INDEX = "waypoint_visible_index"

        private const val TAG_WAYPOINT_HEIGHT = "height"
        private const val TAG_WAYPOINT_BASE = "base"
    }

    /**
     * Approximates a circle as a ring of points around the center. With the 20 m default,
     * latOffset is 20 / 6371000 rad ≈ 0.00018°; lonOffset is divided by cos(latitude), so at 60°
     * it doubles to ≈ 0.00036° and grows very large near the poles. Passing points = 0 leaves the
     * list empty, and first() then throws.
     */
    fun createCirclePolygon(
        center: Point,
        radiusMeters: Double = 20.0,
        points: Int = 64
    ): Polygon {
        val earthRadius = 6371000.0 // in meters
        val coordinates = mutableListOf<Point>()

        // Offsets in degrees
        val latOffset = Math.toDegrees(radiusMeters / earthRadius)
        val lonOffset = Math.toDegrees(radiusMeters / (earthRadius * cos(Math.toRadians(center.latitude()))))

        for (i in 0 until points) {
            // Angle 0 lies due east of the center; it advances counter-clockwise in equal steps of
            // 2π/points.
            val angle = (2.0 * PI * i / points)
            val lat = center.latitude() + latOffset * sin(angle)
            val lon = center.longitude() + lonOffset * cos(angle)
            coordinates.add(Point.fromLngLat(lon, lat))
        }

        // A GeoJSON linear ring must end on its first point, so the ring has points + 1 entries.
        coordinates.add(coordinates.first()) // close the ring

        return Polygon.fromLngLats(listOf(coordinates))
    }

    /**
     * Works like createCirclePolygon, but radiusXMeters sets the east-west extent and
     * radiusYMeters the north-south extent.
     */
    fun createOvalPolygon(
        center: Point,
        radiusXMeters: Double,
        radiusYMeters: Double,
        points: Int = 32
    ): Polygon {
        val earthRadius = 6371000.0
        val coordinates = mutableListOf<Point>()

        val latOffset = Math.toDegrees(radiusYMeters / earthRadius)
        val lonOffset = Math.toDegrees(radiusXMeters / (earthRadius * cos(Math.toRadians(center.latitude()))))

        for (i in 0 until points) {
            val angle = (2.0 * PI * i / points)
            val lat = center.latitude() + latOffset * sin(angle)
            val lon = center.longitude() + lonOffset * cos(angle)
            coordinates.add(Point.fromLngLat(lon, lat))
        }

        // As with the circle, closing the ring needs at least one point, or first() throws.
        coordinates.add(coordinates.first()) // close the polygon
        return Polygon.fromLngLats(listOf(coordinates))
    }
}
