package com.dorsalix.icarus.ui_map.map.annotations

import android.content.Context
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.dsl.generated.literal
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import com.dorsalix.icarus.core_common.AutoflyMapHelper
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.color
import com.dorsalix.icarus.core_common.extensions.GeoExtensions
import com.dorsalix.icarus.ui_map.R
import com.dorsalix.icarus.ui_map.utils.toPoint
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Manager responsible for handling POI annotations on the map.
 *
 * This class manages:
 * - POI point markers displayed as symbols
 * - POI circle around the POI
 * - Adding source and layer during initialization
 * - Updating POI markers dynamically on the map
 * - Updating the circle visualization
 *
 * The manager is designed to:
 * - Initialize sources and layers when the map style is ready
 * - Update POI markers and circle dynamically without recreating layers
 * - Handle errors gracefully and retry source/layer addition if needed
 *
 */
class POIAnnotationsManager(
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val mapStyleProvider: () -> Style?
) {
    private var circleUpdateJob: Job? = null
    private var pointsUpdateJob: Job? = null
    private var sourceAddingJob: Job? = null
    private var pendingPoints: FeatureCollection? = null
    private var pendingCircle: FeatureCollection? = null
    /**
     * Also set at construction, so updates made before initialize are delayed relative to when the
     * manager was created.
     */
    private var initTime: Long = System.currentTimeMillis()

    companion object {
        private const val IMG_POI = "img_poi_point"
    }

    /**
     * Gets the POI markers source from the map style, or null if not found.
     */
    private fun getMarkersSource(): GeoJsonSource? {
        // The style is looked up again on every call, so a replaced style is picked up.
        return mapStyleProvider()?.let {
            it.getSource("POI_MARKERS_SOURCE_ID") as? GeoJsonSource
        }
    }

    /**
     * Gets the POI markers layer from the map style, or null if not found.
     */
    private fun getMarkersLayer(): SymbolLayer? {
        return mapStyleProvider()?.let {
            it.getLayer(
                "POI_MARKERS_LAYER_ID"
            )
        } as? SymbolLayer
    }

    /**
     * Gets the POI circle source from the map style, or null if not found.
     */
    private fun getCircleSource(): GeoJsonSource? {
        return mapStyleProvider()?.let {
            it.getSource("POI_CIRCLE_SOURCE_ID") as? GeoJsonSource
        }
    }

    /**
     * Gets the POI circle layer from the map style, or null if not found.
     */
    private fun getCircleLayer(): LineLayer? {
        return mapStyleProvider()?.let {
            it.getLayer(
                "POI_CIRCLE_LAYER_ID",
            )
        } as? LineLayer
    }

    /**
     * Initializes sources and layers.
     * Call this method when the map style is loaded and ready.
     */
    fun initialize() {
        // Resets the one-second window that delays updatePoints and updateCircle.
        initTime = System.currentTimeMillis()
        initSources()
    }

    /**
     * Cleans up resources when the manager is no longer needed.
     * Call this method when the map is disposed or when leaving POI.
     */
    fun cleanup() {
        // Jobs are cancelled first so a pending update or retry cannot add layers back after they
        // are removed.
        pointsUpdateJob.cancelCoroutine()
        pointsUpdateJob = null

        circleUpdateJob.cancelCoroutine()
        circleUpdateJob = null

        sourceAddingJob.cancelCoroutine()
        sourceAddingJob = null
        pendingPoints = null
        pendingCircle = null

        // Always try to remove layers and sources (safe to call even if they don't exist)
        runCatching { mapStyleProvider()?.removeStyleLayer("POI_MARKERS_LAYER_ID") }
        runCatching { mapStyleProvider()?.removeStyleLayer("POI_CIRCLE_LAYER_ID") }

        // Sources are removed after their layers, since a source still used by a layer cannot be
        // removed. Each removal is wrapped in runCatching so one failure does not skip the rest.
        runCatching { mapStyleProvider()?.removeStyleSource("POI_MARKERS_SOURCE_ID") }
        runCatching { mapStyleProvider()?.removeStyleSource("POI_CIRCLE_SOURCE_ID") }

        runCatching { mapStyleProvider()?.removeStyleImage(IMG_POI) }
    }

    /**
     * Updates POI markers on the map.
     *
     * Handles:
     * - Multiple POI points (displays all markers)
     * - Empty or null points list (clears all markers)
     *
     * Safe to call at runtime to update POI markers dynamically.
     */
    fun updatePoints(points: List<Point>? = null) {
        pointsUpdateJob.cancelCoroutine()
        pointsUpdateJob = null
        // Cancelling the previous job means only the latest points are applied. The empty handler
        // swallows any failure inside the job.
        pointsUpdateJob = coroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            val difference = System.currentTimeMillis() - initTime
            // The wait is a fixed 1000 ms, not the rest of the window: a call made 300 ms after
            // initTime applies its data about 1300 ms after it. Calls made later than one second
            // run without waiting.
            if (difference < 1000) {
                delay(1000)
            }
            initSources()

            if (!points.isNullOrEmpty()) {
                val features = points.map { Feature.fromGeometry(it) }
                pendingPoints = FeatureCollection.fromFeatures(features)
                getMarkersSource()?.featureCollection(FeatureCollection.fromFeatures(features))
            } else {
                // An empty collection keeps the source in place but hides all markers.
                pendingPoints = FeatureCollection.fromFeatures(emptyArray<Feature>())
                getMarkersSource()?.featureCollection(FeatureCollection.fromFeatures(emptyArray()))
            }
        }
    }

    /**
     * Updates the POI circle on the map.
     *
     * Creates a circular polygon around the given center point with the specified radius.
     * The circle is rendered as a line.
     *
     * @param point The center of the circle (POI coordinate), or null to hide the circle
     * @param radiusInMeters The radius of the circle in meters
     *
     * Safe to call at runtime to update the circle dynamically.
     */
    fun updateCircle(point: Point?, radiusInMeters: Double) {
        circleUpdateJob.cancelCoroutine()
        circleUpdateJob = null
        // Cancelling the previous job means only the latest circle is applied. Errors are
        // swallowed by the empty handler.
        circleUpdateJob = coroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            val difference = System.currentTimeMillis() - initTime
            if (difference < 1000) {
                delay(1000)
            }
            initSources()

            // A null point or a radius of zero or less clears the circle.
            if (point != null && radiusInMeters > 0.0) {
                val polygon = GeoExtensions
                    .buildCircleCoordinates(
                        point.latitude(),
                        point.longitude(),
                        radiusInMeters
                    )
                    .map { it.toPoint() }
                val lineFeature = LineString.fromLngLats(polygon)
                val polygonFeature = Polygon.fromLngLats(listOf(polygon))

                val lineFeature1 = Feature.fromGeometry(lineFeature)
                val polygonFeature1 = Feature.fromGeometry(polygonFeature)

                // Update the circle source with the circle geometry
                pendingCircle = FeatureCollection.fromFeatures(listOf(polygonFeature1, lineFeature1))
                getCircleSource()?.featureCollection(
                    FeatureCollection.fromFeatures(listOf(polygonFeature1, lineFeature1))
                )
            } else {
                // Clear the circle when point is null or radius is not positive
                pendingCircle = FeatureCollection.fromFeatures(emptyArray<Feature>())
                getCircleSource()?.featureCollection(FeatureCollection.fromFeatures(emptyArray()))
            }
        }
    }

    /**
     * Internal method to add POI sources and layers to the map style.
     *
     * Creates:
     * - POI circle source and line layer for the circle visualization
     * - POI markers source and symbol layer for POI point markers
     * - POI point image for marker rendering
     *
     * Layers are added in correct z-order:
     * - Circle layer below markers layer
     * - Markers layer below waypoint markers
     *
     * @param withScheduling Whether to schedule retry if initialization fails
     * @return Result<Boolean> indicating success or failure
     */
    private fun initSources(withScheduling: Boolean = true): Result<Boolean> {
        val result = runCatching {
            // The image is added first so the symbol layer's iconImage can find it. If the bitmap
            // is null, the layer is still created.
            ensurePoiImage()

            // Sources come before layers because each layer names its source ID.
            if (getCircleSource() == null) {
                mapStyleProvider()?.let {
                    it.addSource(
                        GeoJsonSource.Builder("POI_CIRCLE_SOURCE_ID").build()
                    )
                }
            }

            if (getMarkersSource() == null) {
                mapStyleProvider()?.let {
                    it.addSource(
                        GeoJsonSource.Builder("POI_MARKERS_SOURCE_ID").build()
                    )
                }
            }

            // The markers layer must be created before the circle layer, because the circle layer
            // uses it as its anchor below.
            if (getMarkersLayer() == null) {
                // Add POI markers layer (symbol) below waypoint markers
                val markersLayer = SymbolLayer(
                    "POI_MARKERS_LAYER_ID",
                    "POI_MARKERS_SOURCE_ID"
                ).apply {
                    iconImage(IMG_POI)
                    iconAnchor(IconAnchor.CENTER)
                    // Together with iconIgnorePlacement, every POI marker is drawn even when it
                    // collides with other symbols.
                    iconAllowOverlap(true)
                    iconIgnorePlacement(true)
                }

                // If the waypoint layer is absent, the markers are added on top of the style.
                addLayerBelowIfPresent(markersLayer, "WAYPOINT_MARKERS_LAYER_ID")
            }

            if (getCircleLayer() == null) {
                // Add POI circle line layer below POI markers
                val circleLineLayer = LineLayer(
                    "POI_CIRCLE_LAYER_ID",
                    "POI_CIRCLE_SOURCE_ID"
                ).apply {
                    lineColor(context.color(R.color.autofly_blue))
                    lineWidth(literal(2.0))
                    lineOpacity(literal(1.0))
                }
                // Places the circle under the markers. If the markers layer is missing, the circle
                // goes on top.
                addLayerBelowIfPresent(circleLineLayer, "POI_MARKERS_LAYER_ID")
            }

            // True only when both sources and both layers are in the current style. A null style
            // makes every getter return null, so the result is false.
            return@runCatching getCircleSource() != null && getMarkersSource() != null &&
                    getMarkersLayer() != null && getCircleLayer() != null
        }

        // A false result (style null or something not added) and a thrown exception both lead to a
        // retry.
        if (result.isSuccess && !result.getOrThrow()) {
            if (withScheduling) {
                scheduleAddingSourceJob()
            }
        }

        if (result.exceptionOrNull() != null) {
            if (withScheduling) {
                scheduleAddingSourceJob()
            }
        }

        return result
    }

    /**
     * Adds a layer below the specified layer if it exists, otherwise adds on top.
     */
    private fun addLayerBelowIfPresent(layer: Layer, belowLayerId: String) {
        val style = mapStyleProvider() ?: return
        if (style.styleLayerExists(belowLayerId)) {
            style.addLayerBelow(layer, belowLayerId)
        } else {
            style.addLayer(layer)
        }
    }

    /**
     * Ensures the POI marker image resource is available in the map style.
     */
    private fun ensurePoiImage() {
        val currentStyle = mapStyleProvider()
        if (currentStyle != null && !currentStyle.hasStyleImage(IMG_POI)) {
            val bitmap = AutoflyMapHelper.bitmapFromDrawableRes(
                R.drawable.ic_nearby,
                context.color(R.color.autofly_blue),
                context
            )
            if (bitmap != null) {
                currentStyle.addImage(IMG_POI, bitmap)
            }
        }
    }

    /**
     * Schedules a job to retry adding sources and layers if they don't exist.
     * Useful for handling cases where the map style loads asynchronously.
     */
    private fun scheduleAddingSourceJob() {
        sourceAddingJob.cancelCoroutine()
        sourceAddingJob = null
        sourceAddingJob = coroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            var counter = 0
            // Makes at most 20 attempts 500 ms apart, about 10 seconds in all, and stops early
            // once all four sources and layers exist. The log line runs even if they are still
            // missing.
            while (counter < 20) {
                delay(500)
                if (getCircleSource() != null && getMarkersSource() != null &&
                    getMarkersLayer() != null && getCircleLayer() != null
                ) {
                    pendingPoints?.let { getMarkersSource()?.featureCollection(it) }
                    pendingCircle?.let { getCircleSource()?.featureCollection(it) }
                    break
                }
                // Passes false so a failed attempt does not call scheduleAddingSourceJob, which
                // would cancel this same running job and start a fresh 20-try loop.
                initSources(false)
                counter++
            }
            Timber.tag("POIAnnotationsManager").d("Adding layers completed")
        }
    }
}
