/*
 * Draws a translucent yellow extruded ring around a home point on a Mapbox style, marking a
 * circular limit with a given radius and height. The style is fetched through the provider on
 * every access, so the GeoJSON source and fill-extrusion layer are looked up again by id each
 * time. initialize records a start time and adds both, updateLimitForHomePoint replaces the
 * source's features on the coroutine scope, and cleanup stops both jobs and removes the layer and
 * source. If adding does not succeed, a polling job retries every 500 ms.
 */
package com.dorsalix.icarus.ui_map.street_map.annotations

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.dsl.generated.get
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.FillExtrusionLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import com.dorsalix.icarus.core_common.cancelCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber
import kotlin.math.cos
import kotlin.math.sin

class StreetAircraftLimitAnnotationManager(
    private val coroutineScope: CoroutineScope,
    private val mapStyleProvider: () -> Style?,
) {
    private var updateJob: Job? = null
    private var sourceAddingJob: Job? = null
    /**
     * Reset by initialize; updates that start less than 1000 ms after it wait one extra second
     * first.
     */
    private var initTime: Long = System.currentTimeMillis()

    private val sourceAdded: Boolean
        get() = mapStyleProvider()?.styleSourceExists(LIMIT_WARNING_SOURCE_ID) == true

    private val source: GeoJsonSource?
        get() = mapStyleProvider()?.getSource(LIMIT_WARNING_SOURCE_ID) as? GeoJsonSource

    private val layerAdded: Boolean
        get() = mapStyleProvider()?.styleLayerExists(LIMIT_WARNING_LAYER_ID) == true

    private val layer: FillExtrusionLayer?
        get() = mapStyleProvider()?.getLayer(LIMIT_WARNING_LAYER_ID) as? FillExtrusionLayer

    companion object {
        private const val LIMIT_WARNING_LAYER_ID = "LIMIT_WARNING_LAYER_ID"
        private const val LIMIT_WARNING_SOURCE_ID = "LIMIT_WARNING_SOURCE_ID"

        private const val TAG_HEIGHT = "height"
        private const val TAG_BASE = "base"
        private const val CIRCLE_POINTS = 64

        private const val LIMIT_COLOR = "#FFC900"
        private const val DEFAULT_OPACITY = 0.25
        private const val FALLBACK_HEIGHT_METERS = 3.0
    }

    fun initialize() {
        initTime = System.currentTimeMillis()
        initSource()
    }

    /**
     * Layer is removed before source because the layer reads from the source; failures are
     * swallowed by runCatching.
     */
    fun cleanup() {
        updateJob.cancelCoroutine()
        updateJob = null
        sourceAddingJob.cancelCoroutine()
        sourceAddingJob = null
        runCatching { mapStyleProvider()?.removeStyleLayer(LIMIT_WARNING_LAYER_ID) }
        runCatching { mapStyleProvider()?.removeStyleSource(LIMIT_WARNING_SOURCE_ID) }
    }

    fun updateLimitForHomePoint(homePoint: Point?, radiusInMeters: Double, altitudeInMeters: Double = 0.0) {
        updateJob.cancelCoroutine()
        updateJob = null
        // Any exception in the job goes to an empty handler, so a failed update leaves the
        // previous features shown.
        updateJob = coroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // Give the map style time to settle right after initialization
            if (System.currentTimeMillis() - initTime < 1000L) {
                delay(1000L)
            }

            initSource()

            // A null point or a zero radius clears the ring by setting an empty collection rather
            // than removing the layer.
            if (homePoint == null || radiusInMeters == 0.0) {
                source?.featureCollection(FeatureCollection.fromFeatures(arrayOf<Feature>()))
                return@launch
            }

            // Zero or negative altitudes fall back to a 3 m wall so the ring stays visible.
            val height = if (altitudeInMeters > 0.0) altitudeInMeters else FALLBACK_HEIGHT_METERS

            val ring = Feature.fromGeometry(createRingPolygon(homePoint, radiusInMeters))
            ring.addNumberProperty(TAG_HEIGHT, height)
            ring.addNumberProperty(TAG_BASE, 0.0)

            source?.featureCollection(FeatureCollection.fromFeatures(listOf(ring)))
        }
    }

    /**
     * For an outer radius of 100 m and the default border of 0.03, the inner radius is 97 m, so
     * the wall is 3 m thick; the inner radius never drops below 1 m.
     */
    private fun createRingPolygon(center: Point, outerRadiusMeters: Double, borderFraction: Double = 0.03, points: Int = CIRCLE_POINTS): Polygon {
        val innerRadiusMeters = (outerRadiusMeters * (1.0 - borderFraction)).coerceAtLeast(1.0)

        val earthRadiusMeters = 6_371_000.0

        val outer = ringPoints(earthRadiusMeters, center, points, outerRadiusMeters)
        // Inner ring is reversed so it forms a hole in the polygon
        val inner = ringPoints(earthRadiusMeters, center, points, innerRadiusMeters).apply { reverse() }

        return Polygon.fromLngLats(listOf(outer, inner))
    }

    private fun ringPoints(
        earthRadiusMeters: Double,
        center: Point,
        points: Int,
        radiusMeters: Double,
    ): MutableList<Point> {
        // Flat-earth offset: 1000 m gives 1000 / 6,371,000 rad ≈ 0.00899°, and at latitude 60°
        // cosLat is 0.5, so the longitude offset doubles to ≈ 0.01799°.
        val latOffset = Math.toDegrees(radiusMeters / earthRadiusMeters)
        val cosLat = cos(Math.toRadians(center.latitude()))
        val longOffset = Math.toDegrees(radiusMeters / (earthRadiusMeters * cosLat))

        val coordinates = mutableListOf<Point>()
        for (i in 0 until points) {
            val angle = 2.0 * Math.PI * i / points
            coordinates.add(
                Point.fromLngLat(
                    center.longitude() + (longOffset * cos(angle)),
                    center.latitude() + (latOffset * sin(angle)),
                ),
            )
        }

        // Repeats the first point so the ring is closed, as GeoJSON polygon rings require, giving
        // points + 1 coordinates.
        coordinates.add(coordinates.first())
        return coordinates
    }

    /**
     * Adds whichever of source and layer is missing and returns whether both now exist; a false
     * result or a thrown error schedules the retry loop unless the call comes from that loop.
     */
    private fun initSource(tryAwaitingIntIfFailed: Boolean = true): Result<Boolean> {
        val initResult = runCatching {
            if (!sourceAdded) {
                mapStyleProvider()?.addSource(
                    GeoJsonSource.Builder(LIMIT_WARNING_SOURCE_ID).build(),
                )
            }

            if (layer == null) {
                mapStyleProvider()?.addLayer(
                    FillExtrusionLayer(LIMIT_WARNING_LAYER_ID, LIMIT_WARNING_SOURCE_ID).apply {
                        fillExtrusionColor(LIMIT_COLOR)
                        fillExtrusionHeight(get(TAG_HEIGHT))
                        fillExtrusionBase(get(TAG_BASE))
                        fillExtrusionOpacity(DEFAULT_OPACITY)
                    },
                )
            }

            // Both checks are false when the provider returns null, so a missing style also counts
            // as not yet initialized.
            sourceAdded && layerAdded
        }

        if (initResult.isSuccess && initResult.getOrNull() == false && tryAwaitingIntIfFailed) scheduleAddingSourceJob()
        if (initResult.isFailure && tryAwaitingIntIfFailed) scheduleAddingSourceJob()
        return initResult
    }

    private fun scheduleAddingSourceJob() {
        sourceAddingJob.cancelCoroutine()
        sourceAddingJob = null
        sourceAddingJob = coroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            delay(500)
            while (true) {
                if (sourceAdded && layerAdded) {
                    Timber.tag("AircraftLimitManager").d("Adding layers completed")
                    break
                }
                // Passes false so a retry that fails does not cancel and restart the loop it is
                // running in.
                initSource(tryAwaitingIntIfFailed = false)

                delay(500)
            }
        }
    }
}
