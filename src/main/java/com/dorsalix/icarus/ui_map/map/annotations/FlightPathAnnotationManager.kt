/*
 * Keeps three GeoJSON sources on a Mapbox style in sync with a flight path: clustered numbered
 * markers, a dashed route line through them, and history lines. The style is fetched lazily
 * through mapStyleProvider, so every getter and every add quietly does nothing while it yields
 * null. initialize stores the layer order and tries to build all sources and layers. Any build
 * that fails or stays incomplete starts one polling coroutine that retries every 500 ms until all
 * nine style objects exist. The update methods each replace their previous job, rebuild their part
 * if needed, then push geometry and opacity; cleanup cancels every job and removes layers before
 * their sources.
 */
package com.dorsalix.icarus.ui_map.map.annotations

import android.content.Context
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.MultiLineString
import com.mapbox.geojson.Point
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.dsl.generated.get
import com.mapbox.maps.extension.style.expressions.dsl.generated.has
import com.mapbox.maps.extension.style.expressions.dsl.generated.step
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.addLayerAbove
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.CircleLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.color
import com.dorsalix.icarus.ui_map.models.FlightPathAnnotationModel
import com.dorsalix.icarus.ui_map.models.FlightPathHistoryAnnotationModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Owns nine style objects (three sources, six layers) on whatever Style mapStyleProvider returns
 * at each call, so a replaced style is simply rebuilt by the next init or update.
 */
class FlightPathAnnotationManager constructor(
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val mapStyleProvider: () -> Style?
) {

    companion object {
        private const val FLIGHT_PATH_MARKERS_SOURCE_ID = "FLIGHT_PATH_MARKERS_SOURCE_ID"
        private const val FLIGHT_PATH_MARKERS_LAYER_ID = "FLIGHT_PATH_MARKERS_LAYER_ID"
        private const val FLIGHT_PATH_MARKERS_INDEX_LAYER_ID = "FLIGHT_PATH_MARKERS_INDEX_LAYER_ID"
        private const val FLIGHT_PATH_MARKERS_CLUSTER_LAYER_ID = "FLIGHT_PATH_MARKERS_CLUSTER_LAYER_ID"
        private const val FLIGHT_PATH_MARKERS_CLUSTER_COUNT_LAYER_ID = "FLIGHT_PATH_MARKERS_CLUSTER_COUNT_LAYER_ID"
        private const val FLIGHT_PATH_ROUTE_SOURCE_ID = "FLIGHT_PATH_ROUTE_SOURCE_ID"
        private const val FLIGHT_PATH_ROUTE_LAYER_ID = "FLIGHT_PATH_ROUTE_LAYER_ID"
        private const val FLIGHT_PATH_HISTORY_SOURCE_ID = "FLIGHT_PATH_HISTORY_SOURCE_ID"
        private const val FLIGHT_PATH_HISTORY_LAYER_ID = "FLIGHT_PATH_HISTORY_LAYER_ID"
    }

    /**
     * Null until initialize; while null, the points and history layers are added at the top of the
     * style rather than below a named layer.
     */
    private var orderConfig: FlightPathAnnotationManagerOrderConfig? = null

    /**
     * Each job field holds at most one live coroutine: starting a new one cancels the old, so only
     * the most recent update or retry loop runs.
     */
    private var updateHistoryJob: Job? = null
    private var updateRouteJob: Job? = null
    private var sourceAddingJob: Job? = null

    /**
     * Reset by initialize and read by both update methods to decide whether to wait before
     * touching the style.
     */
    private var initTime: Long = System.currentTimeMillis()

    private fun getPointsSource(): GeoJsonSource? {
        return mapStyleProvider()?.getSource(FLIGHT_PATH_MARKERS_SOURCE_ID) as? GeoJsonSource
    }

    private fun getPointsLayer(): CircleLayer? {
        return mapStyleProvider()?.getLayer(FLIGHT_PATH_MARKERS_LAYER_ID) as? CircleLayer
    }

    private fun getPointsIndexLayer(): SymbolLayer? {
        return mapStyleProvider()?.getLayer(FLIGHT_PATH_MARKERS_INDEX_LAYER_ID) as? SymbolLayer
    }

    private fun getPointsClusterLayer(): CircleLayer? {
        return mapStyleProvider()?.getLayer(FLIGHT_PATH_MARKERS_CLUSTER_LAYER_ID) as? CircleLayer
    }

    private fun getPointsClusterCountLayer(): SymbolLayer? {
        return mapStyleProvider()?.getLayer(FLIGHT_PATH_MARKERS_CLUSTER_COUNT_LAYER_ID) as? SymbolLayer
    }

    private fun getRouteSource(): GeoJsonSource? {
        return mapStyleProvider()?.getSource(FLIGHT_PATH_ROUTE_SOURCE_ID) as? GeoJsonSource
    }

    private fun getRouteLayer(): LineLayer? {
        return mapStyleProvider()?.getLayer(FLIGHT_PATH_ROUTE_LAYER_ID) as? LineLayer
    }

    private fun getHistorySource(): GeoJsonSource? {
        return mapStyleProvider()?.getSource(FLIGHT_PATH_HISTORY_SOURCE_ID) as? GeoJsonSource
    }

    private fun getHistoryLayer(): LineLayer? {
        return mapStyleProvider()?.getLayer(FLIGHT_PATH_HISTORY_LAYER_ID) as? LineLayer
    }

    /**
     * History is built first because the route layer is placed below the history layer and is
     * skipped while that layer is missing.
     */
    internal fun initialize(orderConfig: FlightPathAnnotationManagerOrderConfig) {
        initTime = System.currentTimeMillis()
        this.orderConfig = orderConfig
        this.initHistorySource()
        this.initPointsSource()
        this.initRouteSource()
    }

    /**
     * Jobs are cancelled first so a pending update or retry loop cannot re-add layers after they
     * are removed.
     */
    fun cleanup() {
        sourceAddingJob.cancelCoroutine()
        sourceAddingJob = null

        updateRouteJob.cancelCoroutine()
        updateRouteJob = null

        updateHistoryJob?.cancelCoroutine()
        updateHistoryJob = null

        // Layers go before sources, since Mapbox will not remove a source that a layer still uses;
        // each removal is wrapped on its own so one failure does not skip the rest.
        runCatching { mapStyleProvider()?.removeStyleLayer(FLIGHT_PATH_MARKERS_LAYER_ID) }
        runCatching { mapStyleProvider()?.removeStyleLayer(FLIGHT_PATH_MARKERS_INDEX_LAYER_ID) }
        runCatching { mapStyleProvider()?.removeStyleLayer(FLIGHT_PATH_MARKERS_CLUSTER_LAYER_ID) }
        runCatching { mapStyleProvider()?.removeStyleLayer(FLIGHT_PATH_MARKERS_CLUSTER_COUNT_LAYER_ID) }
        runCatching { mapStyleProvider()?.removeStyleLayer(FLIGHT_PATH_ROUTE_LAYER_ID) }
        runCatching { mapStyleProvider()?.removeStyleLayer(FLIGHT_PATH_HISTORY_LAYER_ID) }

        runCatching { mapStyleProvider()?.removeStyleSource(FLIGHT_PATH_MARKERS_SOURCE_ID) }
        runCatching { mapStyleProvider()?.removeStyleSource(FLIGHT_PATH_ROUTE_SOURCE_ID) }
        runCatching { mapStyleProvider()?.removeStyleSource(FLIGHT_PATH_HISTORY_SOURCE_ID) }
    }

    /**
     * Returns a Result that is true only when both the route source and its layer exist; a false
     * or failed result triggers a retry unless withScheduling is false.
     */
    private fun initRouteSource(withScheduling: Boolean = true) = runCatching {
        if (getRouteSource() == null) {
            mapStyleProvider()?.addSource(
                GeoJsonSource.Builder(FLIGHT_PATH_ROUTE_SOURCE_ID).build()
            )
        }

        // The route layer needs the history layer as its anchor, so when history is absent this
        // pass leaves the route layer out and reports false.
        val below = mapStyleProvider()?.getLayer(FLIGHT_PATH_HISTORY_LAYER_ID)

        if (getRouteLayer() == null && below != null) {
            mapStyleProvider()?.addLayerBelow(
                layer = with(LineLayer(FLIGHT_PATH_ROUTE_LAYER_ID, FLIGHT_PATH_ROUTE_SOURCE_ID)) {
                    lineColor(context.color(R.color.white))
                    lineWidth(4.0)
                    lineDasharray(listOf(1.0, 1.0))
                    this
                },
                below = FLIGHT_PATH_HISTORY_LAYER_ID
            )
        }

        (getRouteSource() != null && getRouteLayer() != null)
    }.apply {
        // withScheduling is false when the retry loop itself calls this, because scheduling would
        // cancel sourceAddingJob, which is the loop that is running.
        if (isSuccess && getOrNull() == false && withScheduling) {
            scheduleLayerAddingJob()
        }

        if (exceptionOrNull() != null && withScheduling) {
            scheduleLayerAddingJob()
        }
    }

    /**
     * Builds the clustered marker source and four layers in dependency order: points layer, then
     * index and cluster layers above it, then cluster count above the cluster layer. Each step
     * runs only once its anchor exists.
     */
    private fun initPointsSource(withScheduling: Boolean = true) = runCatching {

        if (getPointsSource() == null) {
            // Points within 30 pixels of each other merge into a cluster feature carrying
            // point_count; above zoom 13 no clustering happens and every point stays single.
            mapStyleProvider()?.addSource(
                GeoJsonSource.Builder(FLIGHT_PATH_MARKERS_SOURCE_ID)
                    .cluster(true)
                    .clusterRadius(30)
                    .clusterMaxZoom(13)
                    .build()
            )
        }

        val pointsLayerBelow = orderConfig?.pointsLayerBelow
        val below = pointsLayerBelow?.let { mapStyleProvider()?.getLayer(it) }

        // With no configured anchor the layer can always be added; with one, it waits until that
        // anchor layer exists.
        val isBelowLayerReady = if (pointsLayerBelow != null) below != null else true

        if (getPointsLayer() == null && isBelowLayerReady) {
            val layer = CircleLayer(FLIGHT_PATH_MARKERS_LAYER_ID, FLIGHT_PATH_MARKERS_SOURCE_ID).apply {
                circleColor(context.color(R.color.white))
                circleRadius(8.0)
                circleStrokeColor(context.color(R.color.map_flight_path_not_reached_color))
                circleStrokeWidth(1.6)
                // Cluster features carry point_count, so this keeps only single points here and
                // leaves clusters to the cluster layers.
                filter(
                    Expression.not(
                        has("point_count")
                    )
                )
            }

            if (pointsLayerBelow != null) {
                mapStyleProvider()?.addLayerBelow(layer, pointsLayerBelow)
            } else {
                mapStyleProvider()?.addLayer(layer)
            }
        }

        run {
            // addLayerAbove inserts directly above the points layer, so when the cluster layer is
            // added afterwards in the same pass it lands between the points layer and this index
            // layer.
            if (getPointsIndexLayer() == null && getPointsLayer() != null) {
                mapStyleProvider()?.addLayerAbove(
                    layer = SymbolLayer(
                        FLIGHT_PATH_MARKERS_INDEX_LAYER_ID,
                        FLIGHT_PATH_MARKERS_SOURCE_ID
                    ).apply {
                        filter(
                            Expression.not(
                                has("point_count")
                            )
                        )

                        textField(get("point_index"))

                        // Shrinks the label as the index gets longer: "7" is drawn at 13, "42" at
                        // 11, "105" at 9, and any longer index at 8.
                        textSize(
                            Expression.switchCase {
                                eq { length { get("point_index") }; literal(1L) }
                                literal(13.0)
                                eq { length { get("point_index") }; literal(2L) }
                                literal(11.0)
                                eq { length { get("point_index") }; literal(3L) }
                                literal(9.0)
                                literal(8.0)
                            }
                        )

                        textColor(context.color(R.color.black))
                        textFont(listOf("Rubik Medium"))
                        textOffset(listOf(0.0, 0.1))
                        textIgnorePlacement(true)
                        textAllowOverlap(true)
                        textPadding(1.0)
                    },
                    above = FLIGHT_PATH_MARKERS_LAYER_ID
                )
            }
        }

        run {
            if (getPointsClusterLayer() == null && getPointsLayer() != null) {
                mapStyleProvider()?.addLayerAbove(
                    layer = CircleLayer(
                        FLIGHT_PATH_MARKERS_CLUSTER_LAYER_ID,
                        FLIGHT_PATH_MARKERS_SOURCE_ID
                    ).apply {
                        filter(has("point_count"))
                        circleColor(context.color(R.color.map_flight_path_cluster_0_color))
                        circleRadius(12.0)
                    },
                    above = FLIGHT_PATH_MARKERS_LAYER_ID
                )
            }
        }

        run {
            if (getPointsClusterCountLayer() == null && getPointsClusterLayer() != null) {
                mapStyleProvider()?.addLayerAbove(
                    layer = SymbolLayer(
                        FLIGHT_PATH_MARKERS_CLUSTER_COUNT_LAYER_ID,
                        FLIGHT_PATH_MARKERS_SOURCE_ID
                    ).apply {
                        filter(has("point_count"))

                        // Shortens the cluster size: 850 shows "850", 4567 shows "4.5k" (one
                        // truncated decimal), 45678 shows "45k", and 2345678 shows "2M".
                        textField(
                            Expression.switchCase {
                                /** 0-999 */
                                lt { get("point_count"); literal(1000L) }

                                toString { get("point_count") }

                                /** 1k - 9.9k */
                                lt { get("point_count"); literal(10000L) }

                                concat {
                                    toString {
                                        floor {
                                            division {
                                                get("point_count")
                                                literal(1000L)
                                            }
                                        }
                                    }
                                    literal(".")
                                    toString {
                                        floor {
                                            division {
                                                // The hundreds digit: for 4567, 4567 mod 1000 is
                                                // 567, divided by 100 and floored gives 5.
                                                mod {
                                                    get("point_count")
                                                    literal(1000L)
                                                }
                                                literal(100L)
                                            }
                                        }
                                    }
                                    literal("k")
                                }

                                /** 10k - 999k */
                                lt { get("point_count"); literal(1000000L) }

                                concat {
                                    toString {
                                        floor {
                                            division {
                                                get("point_count")
                                                literal(1000L)
                                            }
                                        }
                                    }
                                    literal("k")
                                }

                                /** 1M+ */
                                concat {
                                    toString {
                                        floor {
                                            division {
                                                get("point_count")
                                                literal(1000000L)
                                            }
                                        }
                                    }
                                    literal("M")
                                }
                            }
                        )

                        // Steps on the digit count of the raw point_count, not of the shortened
                        // label: fewer than 3 digits gives 13, 3 or 4 digits give 12, 5 or more
                        // give 13 (45678 → "45k" at 13).
                        textSize(
                            step {
                                length { toString { get("point_count") } }
                                literal(13.0)
                                stop { literal(3L); literal(12.0) }
                                stop { literal(4L); literal(12.0) }
                                stop { literal(5L); literal(13.0) }
                            }
                        )

                        textFont(listOf("Rubik Regular"))
                        textOffset(listOf(0.0, 0.1))
                        textColor(context.color(R.color.white))
                        textIgnorePlacement(true)
                        textAllowOverlap(true)
                    },
                    above = FLIGHT_PATH_MARKERS_CLUSTER_LAYER_ID
                )
            }
        }

        (getPointsSource() != null &&
                getPointsLayer() != null &&
                getPointsIndexLayer() != null &&
                getPointsClusterLayer() != null &&
                getPointsClusterCountLayer() != null)
    }.apply {
        if (isSuccess && getOrNull() == false && withScheduling) {
            scheduleLayerAddingJob()
        }

        if (exceptionOrNull() != null && withScheduling) {
            scheduleLayerAddingJob()
        }
    }

    /**
     * Returns true only when both the history source and its layer exist; an incomplete or failed
     * pass schedules a retry, as in the other init methods.
     */
    private fun initHistorySource(withScheduling: Boolean = true) = runCatching {
        if (getHistorySource() == null) {
            mapStyleProvider()?.addSource(
                GeoJsonSource.Builder(FLIGHT_PATH_HISTORY_SOURCE_ID).build()
            )
        }

        val historyLayerBelow = orderConfig?.historyLayerBelow
        val below = historyLayerBelow?.let { mapStyleProvider()?.getLayer(it) }

        val isBelowLayerReady = if (historyLayerBelow != null) below != null else true

        // The layer starts at 0.6 opacity, the same factor updateHistory applies to the model's
        // opacity.
        if (getHistoryLayer() == null && isBelowLayerReady) {
            val layer = LineLayer(FLIGHT_PATH_HISTORY_LAYER_ID, FLIGHT_PATH_HISTORY_SOURCE_ID).apply {
                lineColor(context.color(R.color.map_flight_path_history_path_color))
                lineWidth(4.0)
                lineOpacity(0.6)
            }

            if (historyLayerBelow != null) {
                mapStyleProvider()?.addLayerBelow(layer, historyLayerBelow)
            } else {
                mapStyleProvider()?.addLayer(layer)
            }
        }

        (getHistorySource() != null && getHistoryLayer() != null)
    }.apply {
        if (isSuccess && getOrNull() == false && withScheduling) {
            scheduleLayerAddingJob()
        }

        if (exceptionOrNull() != null && withScheduling) {
            scheduleLayerAddingJob()
        }
    }

    /**
     * Restarting always cancels any earlier loop first, so however many init calls fail there is
     * only one poller at a time.
     */
    private fun scheduleLayerAddingJob() {
        sourceAddingJob.cancelCoroutine()
        sourceAddingJob = null

        sourceAddingJob =
            coroutineScope.launch(ScheduleLayerAddingJobExceptionHandler(CoroutineExceptionHandler)) {
                // Exceptions that escape this coroutine reach the empty handler and end the loop
                // without any log message; the init calls inside are wrapped in runCatching
                // themselves.
                var checkRequired = true

                // Waits before the first check so that the style has a moment to change before
                // anything is retried.
                delay(500)

                while (checkRequired) {
                    val isMarkersDataSourceReady = getPointsSource() != null
                    val isMarkersLayerReady = getPointsLayer() != null
                    val isMarkersIndexLayerReady = getPointsIndexLayer() != null
                    val isMarkersClusterLayerReady = getPointsClusterLayer() != null
                    val isMarkersClusterCountLayerReady = getPointsClusterCountLayer() != null
                    val isRouteDataSourceReady = getRouteSource() != null
                    val isRouteLayerReady = getRouteLayer() != null
                    val isHistoryDataSourceReady = getHistorySource() != null
                    val isHistoryLayerReady = getHistoryLayer() != null

                    // Stays true while any of the nine objects is missing; the loop has no attempt
                    // limit and stops only when all exist or the job is cancelled.
                    checkRequired = !(
                            isMarkersDataSourceReady &&
                            isMarkersLayerReady &&
                                    isMarkersIndexLayerReady &&
                                    isMarkersClusterLayerReady &&
                                    isMarkersClusterCountLayerReady &&
                            isRouteDataSourceReady &&
                            isRouteLayerReady &&
                            isHistoryDataSourceReady &&
                            isHistoryLayerReady
                            )

                    if (!checkRequired) break

                    // Only the incomplete groups are rebuilt, with scheduling off; history comes
                    // first so the route layer has its anchor in the same pass.
                    if (isHistoryDataSourceReady.not() || isHistoryLayerReady.not()) {
                        initHistorySource(false)
                    }

                    if (isMarkersDataSourceReady.not() ||
                        isMarkersLayerReady.not() ||
                        isMarkersIndexLayerReady.not() ||
                        isMarkersClusterLayerReady.not() ||
                        isMarkersClusterCountLayerReady.not()
                    ) {
                        initPointsSource(false)
                    }

                    if (isRouteDataSourceReady.not() || isRouteLayerReady.not()) {
                        initRouteSource(false)
                    }

                    // Checks run at least 500 ms apart, so a style that never accepts the layers
                    // is polled twice a second until cleanup or a new schedule cancels it.
                    delay(500)
                }

                Timber.tag("FlightPathManager").d("Adding layers completed")
            }
    }

    /**
     * A new call cancels the previous one, so the most recent model wins even when calls arrive
     * faster than the style can take them.
     */
    fun updateFlightPathMarkers(model: FlightPathAnnotationModel?) {
        updateRouteJob.cancelCoroutine()
        updateRouteJob = null

        updateRouteJob = coroutineScope.launch(
            UpdateFlightPathMarkersExceptionHandler(
                CoroutineExceptionHandler
            )
        ) {
            // Within the first second after initialize the job waits a full extra second, not the
            // remainder: an update 300 ms after init runs at about 1300 ms.
            val difference = System.currentTimeMillis() - initTime

            if (difference < 1000) {
                delay(1000)
            }

            // Rebuilds missing marker layers, and may start the retry loop, before data is written
            // into the source.
            initPointsSource()

            /**
             * Flight route
             */
            val routePoints = model?.points

            updateRoute(routePoints)

            // A null model and an empty list are treated alike: the route becomes an empty line,
            // the markers are cleared, and layer opacity is left unchanged.
            if (routePoints.isNullOrEmpty()) {
                /**
                 * Points markers to FeatureCollection
                 */
                getPointsSource()?.featureCollection(FeatureCollection.fromFeatures(emptyArray<Feature>()))
                return@launch
            }

            /**
             * Points markers to FeatureCollection
             */
            getPointsSource()?.featureCollection(
                FeatureCollection.fromFeatures(
                    routePoints.mapIndexed { index, point ->
                        Feature.fromGeometry(point).apply {
                            // The label is 1-based, so the first point shows "1"; the index text
                            // size depends on the length of this string.
                            addStringProperty(
                                "point_index",
                                (index + 1).toString()
                            )
                        }
                    }
                )
            )

            // Reaching this line means routePoints was non-empty, so model cannot be null here.
            val opacity = model!!.opacity

            getPointsLayer()?.circleOpacity(opacity)
            getPointsLayer()?.circleStrokeOpacity(opacity)
            getPointsIndexLayer()?.textOpacity(opacity)
            getPointsClusterLayer()?.circleOpacity(opacity)
            getPointsClusterCountLayer()?.textOpacity(opacity)
            getRouteLayer()?.lineOpacity(opacity)
        }
    }

    /**
     * Wraps the whole point list as one line in a MultiLineString; a null list gives an empty
     * line, and any failure while setting the geometry is discarded.
     */
    private fun updateRoute(routePoints: List<Point>?) {
        initRouteSource()

        runCatching {
            getRouteSource()?.geometry(
                MultiLineString.fromLngLats(
                    listOf(
                        routePoints ?: emptyList()
                    )
                )
            )
        }
    }

    /**
     * Cancels any earlier history update and applies the same one-second start delay used for
     * markers.
     */
    fun updateHistory(model: FlightPathHistoryAnnotationModel?) {
        updateHistoryJob?.cancelCoroutine()
        updateHistoryJob = null

        updateHistoryJob = coroutineScope.launch(
            UpdateHistoryExceptionHandler(
                CoroutineExceptionHandler
            )
        ) {
            val difference = System.currentTimeMillis() - initTime

            if (difference < 1000) {
                delay(1000)
            }

            initHistorySource()

            // Each entry of routes becomes its own line; a null model clears the history.
            getHistorySource()?.geometry(
                MultiLineString.fromLngLats(
                    model?.routes ?: listOf()
                )
            )

            // The model's opacity is scaled to match the base 0.6: 1.0 gives 0.6, 0.5 gives 0.3,
            // and a null model gives 0.6; the result is kept within 0 to 1.
            getHistoryLayer()?.lineOpacity(
                (model?.opacity ?: 1.0f).times(0.6).coerceIn(0.0, 1.0)
            )
        }
    }

}
