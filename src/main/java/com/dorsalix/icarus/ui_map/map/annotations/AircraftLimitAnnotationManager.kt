/*
 * Draws a circular limit ring around a home point on a Mapbox map, using one GeoJSON source and
 * one line layer found by fixed ids through the style provider. initialize records a start time
 * and tries to add the source and layer. If the attempt returns false or throws, a background job
 * retries every 500 ms until both exist. updateLimitForHomePoint replaces any pending update,
 * ensures the source exists, then writes either an empty collection or the circle as a polygon
 * plus a line, and applies the model's opacity. cleanup cancels both jobs and removes the layer
 * and source.
 */
package com.dorsalix.icarus.ui_map.map.annotations

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Polygon
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.dsl.generated.literal
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.extensions.GeoExtensions
import com.dorsalix.icarus.ui_map.models.AircraftLimitAnnotationModel
import com.dorsalix.icarus.ui_map.utils.toPoint
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class AircraftLimitAnnotationManager(
    private val coroutineScope: CoroutineScope,
    private val mapStyleProvider: () -> Style?,
) {

    private var sourceAddingJob: Job? = null
    private var updateJob: Job? = null
    /**
     * Start time used to hold back updates that arrive within 1000 ms of initialize.
     */
    private var initTime = System.currentTimeMillis()

    /**
     * Each of these getters queries the style again on every access; a null style gives false or
     * null.
     */
    private val sourceAdded: Boolean
        get() = mapStyleProvider()?.styleSourceExists(LIMIT_WARNING_SOURCE_ID) ?: false

    private val source
        get() = mapStyleProvider()?.getSource(LIMIT_WARNING_SOURCE_ID) as? GeoJsonSource

    private val layerAdded: Boolean
        get() = mapStyleProvider()?.styleLayerExists(LIMIT_WARNING_LAYER_ID) ?: false

    private val layer: LineLayer?
        get() = mapStyleProvider()?.getLayer(LIMIT_WARNING_LAYER_ID) as? LineLayer


    fun initialize() {
        initTime = System.currentTimeMillis()
        initSource()
    }

    /**
     * Jobs are cancelled before removal so a pending retry or update cannot add the source or
     * layer back afterwards. The removals are wrapped so a missing style or id does not throw.
     */
    fun cleanup() {
        updateJob.cancelCoroutine()
        updateJob = null

        sourceAddingJob.cancelCoroutine()
        sourceAddingJob = null

        runCatching { mapStyleProvider()?.removeStyleLayer(LIMIT_WARNING_LAYER_ID) }
        runCatching { mapStyleProvider()?.removeStyleSource(LIMIT_WARNING_SOURCE_ID) }
    }

    fun updateLimitForHomePoint(limitAnnotationModel: AircraftLimitAnnotationModel?) {
        // Cancelling the previous update means only the most recent model gets drawn.
        updateJob.cancelCoroutine()
        updateJob = null

        // The empty handler swallows any exception thrown by the style calls inside this job.
        updateJob = coroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // The wait is a full second, not the remainder: an update 300 ms after initialize
            // starts drawing at about 1300 ms.
            if (System.currentTimeMillis() - initTime < 1000L) {
                delay(1000L)
            }

            // If the source still cannot be added, source stays null and the writes below are
            // skipped until a later update.
            initSource()

            val homePoint = limitAnnotationModel?.homePoint
            val radius = limitAnnotationModel?.radiusInMeters ?: 0.0

            // A null model, missing home point or zero radius clears the ring by writing an empty
            // collection.
            if (limitAnnotationModel == null || homePoint == null || radius == 0.0) {
                source?.featureCollection(FeatureCollection.fromFeatures(emptyArray<Feature>()))

                return@launch
            }

            val coordinates = GeoExtensions.buildCircleCoordinates(
                homePoint.latitude(),
                homePoint.longitude(),
                radius,
            )

            val pointList = coordinates.map { it.toPoint() }

            val lineString = LineString.fromLngLats(pointList)
            val polygon = Polygon.fromLngLats(listOf(pointList))

            val lineFeature = Feature.fromGeometry(lineString)
            val polygonFeature = Feature.fromGeometry(polygon)

            source?.featureCollection(
                FeatureCollection.fromFeatures(listOf(polygonFeature, lineFeature)),
            )

            // Opacity is applied only if the layer already exists; otherwise the layer keeps its
            // initial opacity of 1.0.
            layer?.lineOpacity(limitAnnotationModel.opacity)
        }
    }

    /**
     *
     * Returns true if source and layer added successfully
     * */
    private fun initSource(withScheduling: Boolean = true): Result<Boolean> {
        // Both the add calls and the existence checks are caught, so a style error becomes a
        // failed Result instead of propagating.
        val result = runCatching {
            if (!sourceAdded) {
                mapStyleProvider()?.addSource(
                    GeoJsonSource.Builder(LIMIT_WARNING_SOURCE_ID).build(),
                )
            }

            if (layer == null) {
                mapStyleProvider()?.addLayer(
                    LineLayer(
                        layerId = LIMIT_WARNING_LAYER_ID,
                        sourceId = LIMIT_WARNING_SOURCE_ID,
                    ).apply {
                        lineColor(literal("#FFC900"))
                        lineWidth(literal(4.0))
                        lineOpacity(literal(1.0))
                    },
                )
            }

            // True only when both exist after the attempts; a null style yields false.
            sourceAdded && layerAdded
        }

        // A retry is scheduled on a false result or an exception, but only for top-level calls.
        // The retry loop passes false here so it does not cancel and relaunch its own job.
        if (result.isSuccess && result.getOrNull() == false && withScheduling) {
            scheduleAddingSourceJob()
        }

        if (result.exceptionOrNull() != null && withScheduling) {
            scheduleAddingSourceJob()
        }

        return result
    }


    /**
     * Cancelling first keeps at most one retry loop running.
     */
    private fun scheduleAddingSourceJob() {
        sourceAddingJob.cancelCoroutine()
        sourceAddingJob = null

        sourceAddingJob = coroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            delay(500L)
            // The loop has no attempt limit. It ends only when both source and layer exist, or
            // when the job is cancelled.
            while (true) {
                if (sourceAdded && layerAdded) {
                    Timber.tag("AircraftLimitManager").d("Adding layers completed")

                    break
                }

                initSource(withScheduling = false)
                delay(500L)
            }
        }
    }

    /**
     * These ids tie together the getters, initSource and cleanup; all of them must use the same
     * values.
     */
    private companion object {
        const val LIMIT_WARNING_SOURCE_ID = "LIMIT_WARNING_SOURCE_ID"
        const val LIMIT_WARNING_LAYER_ID = "LIMIT_WARNING_LAYER_ID"
    }
}
