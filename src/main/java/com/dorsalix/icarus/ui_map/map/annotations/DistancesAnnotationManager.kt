/*
 * Shows distance labels between map points, using a clustered GeoJSON source and a symbol layer
 * placed below the waypoint marker layer. initialize records a start time and tries to add the
 * source and the layer. If the style or the waypoint layer is not ready yet, a coroutine retries
 * every 500 ms until both exist. updateDistancesMarkers cancels any earlier update, replaces the
 * source's features and applies one opacity to the whole layer. cleanup cancels both jobs and then
 * removes the layer before the source.
 */
package com.dorsalix.icarus.ui_map.map.annotations

import android.content.Context
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.dsl.generated.get
import com.mapbox.maps.extension.style.expressions.dsl.generated.has
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.LayerUtils
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor
import com.mapbox.maps.extension.style.sources.SourceUtils
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.color
import com.dorsalix.icarus.ui_map.models.DistanceModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class DistancesAnnotationManager(
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val mapStyleProvider: () -> Style?,
) {

    /**
     * Reset by initialize; updateDistancesMarkers compares against it to hold back updates that
     * arrive within 1000 ms of initialization.
     */
    private var initTime = System.currentTimeMillis()
    /**
     * Each job field holds at most one running job, because starting a new one cancels the
     * previous one first.
     */
    private var sourceAddingJob: Job? = null
    private var updateDistancesJob: Job? = null

    /**
     * Check added source
     */
    private fun isSourceAdded(): Boolean = mapStyleProvider()?.styleSourceExists(
        "DISTANCES_BETWEEN_POINTS_MARKERS_SOURCE_ID"
    ) == true

    /**
     * Get distances source
     */
    private fun getSource(): GeoJsonSource? {
        // The elvis return exits getSource with null when no style is available.
        return SourceUtils.getSource(
            mapStyleProvider() ?: return null,
            "DISTANCES_BETWEEN_POINTS_MARKERS_SOURCE_ID"
        ) as? GeoJsonSource
    }

    /**
     * Check added layer
     */
    private fun isLayerAdded(): Boolean = mapStyleProvider()?.styleLayerExists(
        "DISTANCES_BETWEEN_POINTS_MARKERS_LAYER_ID"
    ) == true

    /**
     * Init annotations
     */
    fun initialize() {
        initTime = System.currentTimeMillis()
        initPointsSource()
    }

    /**
     * Cleanup annotations
     */
    fun cleanup() {
        updateDistancesJob.cancelCoroutine()
        updateDistancesJob = null
        sourceAddingJob.cancelCoroutine()
        sourceAddingJob = null
        // The layer is removed before the source it reads from, and each removal is wrapped so a
        // missing layer or source does not throw.
        runCatching {
            mapStyleProvider()?.removeStyleLayer(
                "DISTANCES_BETWEEN_POINTS_MARKERS_LAYER_ID"
            )
        }
        runCatching {
            mapStyleProvider()?.removeStyleSource(
                "DISTANCES_BETWEEN_POINTS_MARKERS_SOURCE_ID"
            )
        }
    }

    /**
     * Adds points marker source and layer
     */
    private fun initPointsSource(withScheduling: Boolean = true): Result<Boolean> = runCatching {
        // The source is created only once. Clustering merges points within a 20 px radius up to
        // zoom 13, and the merged cluster features are hidden by the layer's filter.
        if (!isSourceAdded()) {
            mapStyleProvider()?.let { style ->
                SourceUtils.addSource(
                    style,
                    GeoJsonSource.Builder("DISTANCES_BETWEEN_POINTS_MARKERS_SOURCE_ID")
                        .cluster(true)
                        .clusterRadius(20L)
                        .clusterMaxZoom(13L)
                        .build()
                )
            }
        }
        // The layer is added only when the waypoint layer exists, because addLayerBelow uses it as
        // the anchor.
        val waypointsLayer = mapStyleProvider()?.let {
            LayerUtils.getLayer(it, "WAYPOINT_MARKERS_LAYER_ID")
        }
        if (!isLayerAdded() && waypointsLayer != null) {
            SymbolLayer(
                "DISTANCES_BETWEEN_POINTS_MARKERS_LAYER_ID",
                "DISTANCES_BETWEEN_POINTS_MARKERS_SOURCE_ID"
            ).apply {
                iconImage("IMAGE_DISTANCE_BETWEEN_POINTS_ID")
                iconSize(0.75)
                iconAllowOverlap(false)
                textField(get("distance_text"))
                textSize(
                    Expression.switchCase {
                        lt {
                            length { get("distance_text") }
                            literal(7L)
                        }
                        literal(9.0)
                        literal(7.0)
                    }
                )
                textAnchor(TextAnchor.CENTER)
                textOffset(
                    listOf(0.0, 0.1)
                )
                textFont(listOf("Rubik Medium"))
                textColor(context.color(R.color.black))
                textAllowOverlap(false)
                // Cluster features carry point_count, so only unclustered points show a label.
                filter(
                    Expression.not(
                        has("point_count")
                    )
                )
            }.let { distancesLayer ->
                mapStyleProvider()?.let { style ->
                    LayerUtils.addLayerBelow(
                        style,
                        distancesLayer,
                        "WAYPOINT_MARKERS_LAYER_ID"
                    )
                }
            }
        }
        // Returns true only when both the source and the layer exist. A false result or an
        // exception schedules a retry, except for calls made from the retry loop itself, which
        // pass false so they do not start a new job.
        isSourceAdded() && isLayerAdded()
    }.onSuccess {
        if (!it && withScheduling) scheduleLayerAddingJob()
    }.onFailure {
        if (withScheduling) scheduleLayerAddingJob()
    }

    /**
     * Scheduling job to add markers source and layer
     */
    private fun scheduleLayerAddingJob() {
        sourceAddingJob.cancelCoroutine()
        sourceAddingJob = null
        // The empty handler swallows any exception thrown in the loop, so it is neither reported
        // nor rethrown.
        sourceAddingJob = coroutineScope.launch(CoroutineExceptionHandler { _, _ ->
        }) {
            delay(500)
            // There is no attempt limit; the loop ends only when both the source and the layer
            // exist, or when the job is cancelled.
            while (true) {
                if (isSourceAdded() && isLayerAdded()) {
                    Timber.tag("DistancesManager").d("Adding layers completed")
                    break
                }
                initPointsSource(false)
                delay(500)
            }
        }
    }

    /**
     * Set markers
     */
    fun updateDistancesMarkers(points: List<DistanceModel>?) {
        updateDistancesJob.cancelCoroutine()
        updateDistancesJob = null
        updateDistancesJob = coroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // This waits a full 1000 ms, not just the remainder. For example, a call made 300 ms
            // after initialize still waits 1000 ms.
            if ((System.currentTimeMillis() - initTime) < 1000L) delay(1000L)
            // Makes sure the source and layer exist before writing, and schedules a retry if they
            // do not.
            initPointsSource()
            if (!points.isNullOrEmpty()) {
                points.map {
                    Feature.fromGeometry(
                        Point.fromLngLat(it.coordinate.longitude, it.coordinate.latitude)
                    ).apply {
                        addStringProperty(
                            "distance_text",
                            it.distanceFormatted
                        )
                    }
                }.run {
                    // If the source is absent, the features are dropped without error.
                    getSource()?.featureCollection(
                        FeatureCollection.fromFeatures(this)
                    )
                }
                // Only the first point's opacity is used, for both icons and text, and it defaults
                // to 1 when that point has no opacity.
                val opacity = (points.firstOrNull()?.opacity ?: 1f).toDouble()
                (mapStyleProvider()?.let {
                    LayerUtils.getLayer(
                        it,
                        "DISTANCES_BETWEEN_POINTS_MARKERS_LAYER_ID"
                    )
                } as? SymbolLayer)?.run {
                    iconOpacity(opacity)
                    textOpacity(opacity)
                }
            } else {
                // A null or empty list clears all labels by setting an empty collection.
                getSource()?.featureCollection(
                    FeatureCollection.fromFeatures(emptyArray<Feature>())
                )
            }
        }
    }
}
