/*
 * Draws a list of waypoints on a Mapbox style as clustered, numbered markers plus two route lines,
 * one for the stretch already passed and one for the rest, and maps a tapped location back to a
 * waypoint's list index. Sources and layers are looked up by fixed ids on every access through
 * mapStyleProvider, so nothing is cached across style changes. initialize creates them, and when
 * the style or a layer named in the order config is not ready yet, a polling coroutine keeps
 * retrying until all eight objects exist. updateWaypoints turns each model into a GeoJSON feature
 * and splits the route, updateSuggestedStartMissionPointIndex redraws the last list,
 * queryWaypointIndex resolves a tap against that same list, and cleanup removes everything.
 */
package com.dorsalix.icarus.ui_map.map.annotations

import android.content.Context
import com.mapbox.bindgen.Expected
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.MultiLineString
import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.QueriedRenderedFeature
import com.mapbox.maps.QueryRenderedFeaturesCallback
import com.mapbox.maps.RenderedQueryGeometry
import com.mapbox.maps.RenderedQueryOptions
import com.mapbox.maps.ScreenBox
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.dsl.generated.get
import com.mapbox.maps.extension.style.expressions.dsl.generated.has
import com.mapbox.maps.extension.style.expressions.dsl.generated.match
import com.mapbox.maps.extension.style.expressions.dsl.generated.step
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.addLayerAbove
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.CircleLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.color
import com.dorsalix.icarus.ui_map.models.WaypointAnnotationModel
import com.dorsalix.icarus.ui_map.models.WaypointType
import com.dorsalix.icarus.ui_map.utils.distanceTo
import com.dorsalix.icarus.ui_map.utils.toPoint
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * mapStyleProvider is called afresh on every access, so it may return a different Style or null
 * between calls; each style operation here skips its step when it returns null.
 */
class WaypointAnnotationManager(
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val mapStyleProvider: () -> Style?,
) {
    /**
     * Time of the last initialize call; updateWaypoints waits when it runs less than a second
     * after it.
     */
    private var initTime = System.currentTimeMillis()

    /**
     * Each getter asks the current style for the object by id and casts it, so it yields null when
     * there is no style, the id is absent or the object has another type; the init functions and
     * the retry loop read that null as not added yet.
     */
    private val pointsSource: GeoJsonSource?
        get() = mapStyleProvider()?.getSource(
            "WAYPOINT_MARKERS_SOURCE_ID"
        ) as? GeoJsonSource

    private val routeSource: GeoJsonSource?
        get() = mapStyleProvider()?.getSource(
            "WAYPOINT_ROUTE_SOURCE_ID"
        ) as? GeoJsonSource

    private val routePassedSource: GeoJsonSource?
        get() = mapStyleProvider()?.getSource(
            "WAYPOINT_ROUTE_PASSED_SOURCE_ID"
        ) as? GeoJsonSource

    private val pointsLayer: SymbolLayer?
        get() = mapStyleProvider()?.getLayer(
            "WAYPOINT_MARKERS_LAYER_ID"
        ) as? SymbolLayer

    private val pointsClusterLayer: CircleLayer?
        get() = mapStyleProvider()?.getLayer(
            "WAYPOINT_MARKERS_CLUSTER_LAYER_ID"
        ) as? CircleLayer

    private val pointsClusterCountLayer: SymbolLayer?
        get() = mapStyleProvider()?.getLayer(
            "WAYPOINT_MARKERS_CLUSTER_COUNT_LAYER_ID"
        ) as? SymbolLayer

    private val routeLayer: LineLayer?
        get() = mapStyleProvider()?.getLayer(
            "WAYPOINT_ROUTE_LAYER_ID"
        ) as? LineLayer

    private val routePassedLayer: LineLayer?
        get() = mapStyleProvider()?.getLayer(
            "WAYPOINT_ROUTE_PASSED_LAYER_ID"
        ) as? LineLayer

    /**
     * Retry loop launched by scheduleLayerAddingJob; each schedule call first hands the previous
     * one to cancelCoroutine before launching a new one.
     */
    private var sourceAddingJob: Job? = null
    private var updateWaypointsJob: Job? = null
    private var orderConfig: WaypointAnnotationManagerOrderConfig? = null
    /**
     * Last list passed to updateWaypoints, kept so the suggested start can be redrawn and taps
     * resolved with the same indexing the features used.
     */
    private var latestPoints: List<WaypointAnnotationModel>? = null
    private var lastTargetIndexUpdated: Int? = null
    /** The waypoint drawn with the suggested-start marker, if any. */
    private var suggestedStartIndex: Int? = null

    /**
     * orderConfig must be stored before the init calls because both read its layer ids when adding
     * layers; resetting initTime makes an update in the following second wait.
     */
    internal fun initialize(
        orderConfig: WaypointAnnotationManagerOrderConfig? = null
    ) {
        initTime = System.currentTimeMillis()
        this.orderConfig = orderConfig
        initPointsSource()
        initRouteSource()
    }

    /**
     * Layers are removed before sources, since Mapbox does not remove a source that a layer still
     * uses; each removal has its own runCatching, so one failure does not skip the rest.
     * latestPoints and suggestedStartIndex are kept, so a later suggested-start change still
     * redraws the old list.
     */
    fun cleanup(): Result<Unit> = runCatching {
        updateWaypointsJob.cancelCoroutine()
        updateWaypointsJob = null

        sourceAddingJob.cancelCoroutine()
        sourceAddingJob = null

        runCatching { mapStyleProvider()?.removeStyleLayer("WAYPOINT_MARKERS_LAYER_ID") }
        runCatching { mapStyleProvider()?.removeStyleLayer("WAYPOINT_MARKERS_CLUSTER_LAYER_ID") }
        runCatching {
            mapStyleProvider()?.removeStyleLayer(
                "WAYPOINT_MARKERS_CLUSTER_COUNT_LAYER_ID"
            )
        }
        runCatching { mapStyleProvider()?.removeStyleLayer("WAYPOINT_ROUTE_LAYER_ID") }
        runCatching { mapStyleProvider()?.removeStyleLayer("WAYPOINT_ROUTE_PASSED_LAYER_ID") }

        runCatching { mapStyleProvider()?.removeStyleSource("WAYPOINT_MARKERS_SOURCE_ID") }
        runCatching { mapStyleProvider()?.removeStyleSource("WAYPOINT_ROUTE_SOURCE_ID") }
        runCatching {
            mapStyleProvider()?.removeStyleSource(
                "WAYPOINT_ROUTE_PASSED_SOURCE_ID"
            )
        }

        lastTargetIndexUpdated = null
    }

    /**
     * Builds the markers source and its three layers step by step, skipping each step whose object
     * already exists, so repeated calls only fill gaps. The Result holds true once all four are
     * present; false or a thrown error schedules the retry loop unless withScheduling is false,
     * which the loop itself passes so it does not replace itself.
     */
    private fun initPointsSource(withScheduling: Boolean = true) = runCatching {
        if (pointsSource == null) {
            // Features within 20 pixels merge into clusters up to zoom 13; above that, every
            // waypoint draws on its own.
            val pointsSourceInstance = GeoJsonSource.Builder("WAYPOINT_MARKERS_SOURCE_ID")
                .cluster(true)
                .clusterRadius(20L)
                .clusterMaxZoom(13L)
                .build()
            mapStyleProvider()?.addSource(pointsSourceInstance)
        }

        val pointsLayerBelow = orderConfig?.pointsLayerBelow
        // The points layer is only added once the layer it must sit below exists
        val withPointsLayerBelow = if (pointsLayerBelow != null) {
            mapStyleProvider()?.getLayer(pointsLayerBelow) != null
        } else {
            true
        }

        if (pointsLayer == null && withPointsLayerBelow) {
            val pointsLayerInstance = SymbolLayer(
                "WAYPOINT_MARKERS_LAYER_ID",
                "WAYPOINT_MARKERS_SOURCE_ID"
            ).apply {
                // The icon tag holds a WaypointType name; each known name maps to an image id, and
                // any other value falls back to the normal marker image.
                iconImage(
                    match {
                        get(TAG_WAYPOINT_ICON)
                        literal("NORMAL")
                        literal("WAYPOINT_MARKER_IMAGE_NORMAL_ID")
                        literal("PASSED")
                        literal("WAYPOINT_MARKER_IMAGE_PASSED_ID")
                        literal("TARGET")
                        literal("WAYPOINT_MARKER_IMAGE_TARGET_ID")
                        literal("SUGGESTED_START")
                        literal("WAYPOINT_MARKER_IMAGE_SUGGESTED_START_ID")
                        literal("START_COORDINATE")
                        literal("WAYPOINT_MARKER_IMAGE_START_COORDINATE_ID")
                        literal("WAYPOINT_MARKER_IMAGE_NORMAL_ID")
                    }
                )
                iconSize(1.1)
                // Each marker is rotated by the heading stored on its feature.
                iconRotate(get(TAG_WAYPOINT_HEADING))
                iconAllowOverlap(true)

                // The label is the waypoint's indexText, drawn centred on the icon and slightly
                // offset downwards.
                textField(Expression.get(TAG_VISIBLE_INDEX))
                textSize(
                    Expression.switchCase {
                        // Condition 1: if the Text length == 1 sets TextSize = 13
                        eq {
                            length { get(TAG_VISIBLE_INDEX) }
                            literal(1L)
                        }
                        literal(13.0)

                        // Condition 2: if the Text length == 2 sets TextSize = 11
                        eq {
                            length { get(TAG_VISIBLE_INDEX) }
                            literal(2L)
                        }
                        literal(11.0)

                        // Condition 3: if the Text length == 3 sets TextSize = 9
                        eq {
                            length { get(TAG_VISIBLE_INDEX) }
                            literal(3L)
                        }
                        literal(9.0)

                        // Finally else if text longer (more than 3 chars), sets TextSize = 8
                        literal(8.0)
                    }
                )
                textAnchor(TextAnchor.CENTER)
                textOffset(listOf(0.0, 0.1))
                textFont(listOf("Rubik Medium"))
                textColor(context.color(R.color.black))
                textAllowOverlap(true)
                // Only unclustered waypoints draw here; cluster features carry point_count and are
                // drawn by the two cluster layers instead.
                filter(Expression.not(has("point_count")))
            }

            // With no configured layer, the markers go on top of the style; otherwise they go
            // directly below the configured layer.
            when (val id = pointsLayerBelow) {
                null -> mapStyleProvider()?.addLayer(pointsLayerInstance)
                else -> mapStyleProvider()?.addLayerBelow(pointsLayerInstance, id)
            }
        }
        // The cluster circles are placed above the markers layer, so they can only be added once
        // it exists; the count layer likewise needs the circle layer, and a missing link leaves
        // the rest for a later retry.
        if (pointsClusterLayer == null && pointsLayer != null) {
            val pointsClusterLayerInstance = CircleLayer(
                "WAYPOINT_MARKERS_CLUSTER_LAYER_ID",
                "WAYPOINT_MARKERS_SOURCE_ID"
            ).apply {
                filter(has("point_count"))
                circleColor(context.color(R.color.map_waypoint_cluster_10_color))
                circleRadius(12.0)
            }
            mapStyleProvider()?.addLayerAbove(
                pointsClusterLayerInstance,
                "WAYPOINT_MARKERS_LAYER_ID"
            )
        }
        if (pointsClusterCountLayer == null && pointsClusterLayer != null) {
            val pointsClusterCountLayerInstance = SymbolLayer(
                "WAYPOINT_MARKERS_CLUSTER_COUNT_LAYER_ID",
                "WAYPOINT_MARKERS_SOURCE_ID"
            ).apply {
                filter(has("point_count"))
                // Cluster count as plain number, "x.yk", "xk" or "xM"
                textField(
                    Expression.switchCase {
                        // Worked example: 845 shows as "845"; 2345 gives floor(2345 / 1000) = 2
                        // and floor(345 / 100) = 3, so "2.3k"; 45678 gives "45k"; 2500000 gives
                        // "2M".
                        lt {
                            get("point_count")
                            literal(1_000L)
                        }
                        toString {
                            get("point_count")
                        }
                        lt {
                            get("point_count")
                            literal(10_000L)
                        }
                        concat {
                            toString {
                                floor {
                                    division {
                                        get("point_count")
                                        literal(1_000L)
                                    }
                                }
                            }
                            literal(".")
                            toString {
                                floor {
                                    division {
                                        mod {
                                            get("point_count")
                                            literal(1_000L)
                                        }
                                        literal(100L)
                                    }
                                }
                            }
                            literal("k")
                        }
                        lt {
                            get("point_count")
                            literal(1_000_000L)
                        }
                        concat {
                            toString {
                                floor {
                                    division {
                                        get("point_count")
                                        literal(1_000L)
                                    }
                                }
                            }
                            literal("k")
                        }
                        concat {
                            toString {
                                floor {
                                    division {
                                        get("point_count")
                                        literal(1_000_000L)
                                    }
                                }
                            }
                            literal("M")
                        }
                    }
                )
                // Size follows the digit count of the raw point_count, not of the shortened text:
                // 1 or 2 digits give 13, 3 or 4 give 12, 5 or more give 13, so 2345 is drawn at 12
                // even though it reads "2.3k".
                textSize(
                    step {
                        length { toString { get("point_count") } }
                        literal(13.0)
                        stop {
                            literal(3L)
                            literal(12.0)
                        }
                        stop {
                            literal(4L)
                            literal(12.0)
                        }
                        stop {
                            literal(5L)
                            literal(13.0)
                        }
                    }
                )
                textOffset(listOf(0.0, 0.1))
                textFont(listOf("Rubik Regular"))
                textColor(context.color(R.color.white))
                // Counts stay visible even where they collide with other symbols, and they do not
                // push other symbols out of place.
                textIgnorePlacement(true)
                textAllowOverlap(true)
            }
            mapStyleProvider()?.addLayerAbove(
                pointsClusterCountLayerInstance,
                "WAYPOINT_MARKERS_CLUSTER_LAYER_ID"
            )
        }
        // Any null here, such as no style or a configured layer not yet in the style, returns
        // false and triggers a retry.
        pointsSource != null && pointsLayer != null &&
                pointsClusterLayer != null && pointsClusterCountLayer != null
    }.onSuccess {
        if (!it && withScheduling) scheduleLayerAddingJob()
    }.onFailure {
        if (withScheduling) scheduleLayerAddingJob()
    }

    /**
     * Same pattern for the route: the remaining-route source and layer first, then the
     * passed-route source and layer, with both layers waiting for the configured layer to exist.
     */
    private fun initRouteSource(withScheduling: Boolean = true) = runCatching {
        if (routeSource == null) {
            val routeSourceInstance = GeoJsonSource.Builder("WAYPOINT_ROUTE_SOURCE_ID").build()
            mapStyleProvider()?.addSource(routeSourceInstance)
        }

        val routeLayerBelow = orderConfig?.routeLayerBelow
        // The route layers are only added once the layer they must sit below exists
        val withRouteLayerBelow = if (routeLayerBelow != null) {
            mapStyleProvider()?.getLayer(routeLayerBelow) != null
        } else {
            true
        }

        if (routeLayer == null && withRouteLayerBelow) {
            val routeLayerInstance = LineLayer(
                "WAYPOINT_ROUTE_LAYER_ID",
                "WAYPOINT_ROUTE_SOURCE_ID"
            ).apply {
                lineColor(context.color(R.color.map_waypoint_path_color))
                lineWidth(2.0)
            }
            when (val id = routeLayerBelow) {
                null -> mapStyleProvider()?.addLayer(routeLayerInstance)
                else -> mapStyleProvider()?.addLayerBelow(routeLayerInstance, id)
            }
        }

        if (routePassedSource == null) {
            val routePassedSourceInstance = GeoJsonSource.Builder(
                "WAYPOINT_ROUTE_PASSED_SOURCE_ID"
            ).build()
            mapStyleProvider()?.addSource(routePassedSourceInstance)
        }

        // Added after the route layer at the same position, so it ends up directly above it and
        // the passed line is drawn over the remaining line.
        if (routePassedLayer == null && withRouteLayerBelow) {
            val routePassedLayerInstance = LineLayer(
                "WAYPOINT_ROUTE_PASSED_LAYER_ID",
                "WAYPOINT_ROUTE_PASSED_SOURCE_ID"
            ).apply {
                lineColor(
                    context.color(
                        R.color.map_waypoint_icon_passed_color
                    )
                )
                lineWidth(2.0)
            }
            when (val id = routeLayerBelow) {
                null -> mapStyleProvider()?.addLayer(routePassedLayerInstance)
                else -> mapStyleProvider()?.addLayerBelow(routePassedLayerInstance, id)
            }
        }
        routeSource != null && routeLayer != null &&
                routePassedSource != null && routePassedLayer != null
    }.onSuccess {
        if (!it && withScheduling) scheduleLayerAddingJob()
    }.onFailure {
        if (withScheduling) scheduleLayerAddingJob()
    }

    /**
     * Waits 500 ms, then polls every 500 ms, rebuilding whichever group still lacks a piece, and
     * stops only when all eight sources and layers exist. The init calls pass false so they do not
     * launch another loop that would replace this one.
     */
    private fun scheduleLayerAddingJob() {
        sourceAddingJob.cancelCoroutine()
        sourceAddingJob = null
        sourceAddingJob = coroutineScope.launch(
            CoroutineExceptionHandler { coroutineContext, throwable -> }
        ) {
            delay(500)
            while (true) {
                val isPointsSourceAdded = pointsSource != null
                val isPointsLayerAdded = pointsLayer != null
                val isPointsClusterLayerAdded = pointsClusterLayer != null
                val isPointsClusterCountLayerAdded = pointsClusterCountLayer != null

                val isRouteSourceAdded = routeSource != null
                val isRouteLayerAdded = routeLayer != null
                val isRoutePassedSourceAdded = routePassedSource != null
                val isRoutePassedLayerAdded = routePassedLayer != null

                if (isPointsSourceAdded && isPointsLayerAdded &&
                    isPointsClusterLayerAdded && isPointsClusterCountLayerAdded &&
                    isRouteSourceAdded && isRouteLayerAdded &&
                    isRoutePassedSourceAdded && isRoutePassedLayerAdded
                ) {
                    Timber.tag("WaypointMapManager").d("Adding layers completed")
                    break
                }

                // The points and route groups are retried independently, so a ready group is not
                // rebuilt.
                if (!isPointsSourceAdded || !isPointsLayerAdded ||
                    !isPointsClusterLayerAdded || !isPointsClusterCountLayerAdded
                ) {
                    initPointsSource(false)
                }

                if (!isRouteSourceAdded || !isRouteLayerAdded ||
                    !isRoutePassedSourceAdded || !isRoutePassedLayerAdded
                ) {
                    initRouteSource(false)
                }

                delay(500)
            }
        }
    }

    /**
     * Stores the list first so other methods see it at once, then replaces any pending update job
     * with a new one that redraws markers, route and opacity.
     */
    fun updateWaypoints(points: List<WaypointAnnotationModel>?) {
        latestPoints = points
        updateWaypointsJob.cancelCoroutine()
        updateWaypointsJob = null
        updateWaypointsJob = coroutineScope.launch(
            CoroutineExceptionHandler { coroutineContext, throwable -> }
        ) {
            // A call within one second of initialize waits a full second, not just the remainder:
            // called 300 ms after init, it draws at about 1300 ms.
            if (System.currentTimeMillis() - initTime < 1000L) {
                delay(1000)
            }
            // Running init again here fills in any piece the style lacks and may schedule the
            // retry loop.
            initPointsSource()
            if (!points.isNullOrEmpty()) {
                // The feature id and the real-index property both hold the list position, which is
                // what queryWaypointIndex returns; the visible index is only label text and may
                // differ from it.
                val features = points.mapIndexed { index, point ->
                    Feature.fromGeometry(point.coordinate.toPoint(), null, index.toString()).apply {
                        addStringProperty(TAG_REAL_INDEX, index.toString())
                        addStringProperty(TAG_VISIBLE_INDEX, point.indexText)
                        addNumberProperty(TAG_WAYPOINT_HEADING, point.heading)
                        // The suggested start replaces the waypoint's own type only for its marker
                        // icon; updateRoute still sees the real type.
                        addStringProperty(
                            TAG_WAYPOINT_ICON,
                            if (index == suggestedStartIndex) WaypointType.SUGGESTED_START.name else point.type.name
                        )
                    }
                }
                pointsSource?.featureCollection(FeatureCollection.fromFeatures(features))

                updateRoute(points)

                // One opacity, taken from the first waypoint, is applied to all six layers, so
                // opacity values on later waypoints have no effect.
                val opacity = points.firstOrNull()?.opacity ?: 1.0
                pointsLayer?.iconOpacity(opacity)
                pointsLayer?.textOpacity(opacity)
                pointsClusterLayer?.circleOpacity(opacity)
                pointsClusterCountLayer?.textOpacity(opacity)
                routeLayer?.lineOpacity(opacity)
                routePassedLayer?.lineOpacity(opacity)
            } else {
                // A null or empty list clears the markers and both route lines; layer opacity
                // keeps its last value.
                pointsSource?.featureCollection(FeatureCollection.fromFeatures(emptyArray<Feature>()))
                routeSource?.geometry(MultiLineString.fromLngLats(emptyList()))
                routePassedSource?.geometry(MultiLineString.fromLngLats(emptyList()))
            }
        }
    }

    /**
     * Marks the waypoint at [index] as the suggested mission start (null clears it) and redraws
     * the last list given to updateWaypoints.
     */
    fun updateSuggestedStartMissionPointIndex(index: Int?) {
        // Returning early for an unchanged index avoids launching a full redraw.
        if (suggestedStartIndex == index) return
        suggestedStartIndex = index
        latestPoints?.let { updateWaypoints(it) }
    }

    /**
     * Returns the list index of the waypoint at or near point, or null. The nearest waypoint
     * closer than 5 as measured by distanceTo wins; otherwise the rendered markers around the
     * point's pixel are searched. Any error, including the not-found exceptions from the callback,
     * ends as null through getOrNull.
     */
    suspend fun queryWaypointIndex(
        point: Point?,
        map: MapboxMap?,
    ): Int? = runCatching {
        // Without a drawn list there is nothing to match against.
        val mapLatestPoints = latestPoints ?: return@runCatching null

        // First try exact match using coordinates
        var exactMatchIndex: Int? = null
        var minDistance = Float.MAX_VALUE

        mapLatestPoints.forEachIndexed { index, waypoint ->
            val distance = point.distanceTo(
                waypoint.coordinate.toPoint()
            )
            // Strict less-than keeps the earlier of two equally near waypoints.
            if (distance < 5f && distance < minDistance) {
                minDistance = distance
                exactMatchIndex = index
            }
        }

        if (exactMatchIndex != null) {
            return@runCatching exactMatchIndex
        }

        // If no exact match found, try rendered features query
        return@runCatching queryWaypointIndexByPixels(point, map)
    }.getOrNull()

    /**
     * Searches a 20 by 20 pixel box centred on the point's screen position, on the markers layer
     * only, so clusters never match.
     */
    private suspend fun queryWaypointIndexByPixels(
        point: Point?,
        map: MapboxMap?
    ): Int? {
        if (map != null) {
            val screenLocation = map.pixelForCoordinate(point)
            if (screenLocation != null) {
                val renderedQueryOptions = RenderedQueryOptions(
                    listOf("WAYPOINT_MARKERS_LAYER_ID"),
                    null
                )
                val touchBoxRange = 10.0
                val touchBox = ScreenBox(
                    ScreenCoordinate(
                        screenLocation.x - touchBoxRange,
                        screenLocation.y - touchBoxRange
                    ),
                    ScreenCoordinate(
                        screenLocation.x + touchBoxRange,
                        screenLocation.y + touchBoxRange
                    )
                )
                val screenBox = RenderedQueryGeometry(touchBox)

                // The map answers through a callback; the isActive checks keep a cancelled or
                // already resumed continuation from being resumed again.
                return suspendCancellableCoroutine<Int?> { continuation ->
                    map.queryRenderedFeatures(
                        screenBox,
                        renderedQueryOptions,
                        object : QueryRenderedFeaturesCallback {
                            override fun run(result: Expected<String, List<QueriedRenderedFeature>>) {
                                val features = result.value
                                // An error result or an empty hit list resumes with an exception,
                                // which queryWaypointIndex turns into null.
                                if (result.isValue.not() || features.isNullOrEmpty()) {
                                    if (continuation.isActive) {
                                        continuation.resumeWithException(
                                            Throwable("No features found")
                                        )
                                    }
                                    return
                                }
                                // Takes the first hit that is a point feature carrying the real
                                // index; a property that does not parse as an Int resumes with
                                // null.
                                features.firstOrNull { feature ->
                                    feature.queriedFeature.feature.geometry()
                                        ?.type() == "Point" &&
                                            feature.queriedFeature.feature.properties()
                                                ?.has(TAG_REAL_INDEX) == true
                                }?.let {
                                    val realIndex = it.queriedFeature.feature
                                        .getStringProperty(TAG_REAL_INDEX)
                                        .toIntOrNull()
                                    if (continuation.isActive) continuation.resume(realIndex)
                                } ?: run {
                                    if (continuation.isActive) {
                                        continuation.resumeWithException(
                                            Throwable("No valid waypoint found")
                                        )
                                    }
                                }
                            }
                        })
                }
            }
        }
        // Without a map there is no pixel query, so the result is null.
        return null
    }

    /**
     * Splits the waypoints at the last PASSED one into two lines that share that waypoint, so they
     * meet without a gap.
     */
    private fun updateRoute(points: List<WaypointAnnotationModel>?) {
        // Makes sure the route sources and layers exist before their geometry is set; missing
        // pieces schedule the retry loop.
        initRouteSource()
        if (points.isNullOrEmpty()) {
            routeSource?.geometry(MultiLineString.fromLngLats(emptyList()))
            routePassedSource?.geometry(MultiLineString.fromLngLats(emptyList()))
            return
        }
        // Find last PASSED point (from the end)
        var lastPassedIndex = points.indexOfLast { point ->
            point.type == WaypointType.PASSED
        }

        // Default to 0 if no PASSED point is found
        if (lastPassedIndex == -1) lastPassedIndex = 0

        // Build passed route (from start to lastPassedIndex, inclusive)
        val passedPoints = if (lastPassedIndex > 0) {
            // Example with 5 points and the last PASSED at index 2: the passed line is indices 0
            // to 2. It stays empty when that index is 0.
            points.take(lastPassedIndex + 1).map { it.coordinate.toPoint() }
        } else {
            // When the last PASSED waypoint is at index 0, or there is none, there is nothing
            // behind it to draw, so the passed line is empty and the whole list becomes the
            // remaining line.
            emptyList()
        }

        // Build remaining route (from lastPassedIndex to end, inclusive)
        val remainingPoints = if (lastPassedIndex < points.size) {
            // drop keeps lastPassedIndex itself, so the remaining line starts where the passed
            // line ends. Example: types PASSED, PASSED, NORMAL give passed indices 0 and 1 and
            // remaining indices 1 and 2. A line with fewer than two points is written as an empty
            // geometry.
            points.drop(lastPassedIndex).map { it.coordinate.toPoint() }
        } else {
            emptyList()
        }

        // Update passed route
        routePassedSource?.geometry(
            MultiLineString.fromLngLats(if (passedPoints.size > 1) listOf(passedPoints) else emptyList())
        )
        // Update remaining route
        routeSource?.geometry(
            MultiLineString.fromLngLats(if (remainingPoints.size > 1) listOf(remainingPoints) else emptyList())
        )
    }

    /**
     * Feature property keys shared by the features built in updateWaypoints, the layer expressions
     * that read them and the tap query.
     */
    companion object {
        private const val TAG_REAL_INDEX = "waypoint_real_index"
        private const val TAG_VISIBLE_INDEX = "waypoint_visible_index"
        private const val TAG_WAYPOINT_ICON = "waypoint_icon"
        private const val TAG_WAYPOINT_HEADING = "waypoint_heading"
    }
}
