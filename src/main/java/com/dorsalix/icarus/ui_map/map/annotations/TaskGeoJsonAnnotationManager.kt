/*
 * Draws one task's GeoJSON shapes and a max-distance circle on a Mapbox style, using two GeoJSON
 * sources and five layers that are looked up by fixed IDs. initialize stores a start time and an
 * ordering config, then builds the task source with fill, line and symbol layers, and the
 * max-distance source with line and fill layers placed under the task fill. Each build step
 * reports whether all of its style objects now exist. When a step reports false or throws, a retry
 * coroutine polls every 500 ms until all seven objects are present. The two update methods each
 * cancel their previous job, wait out the first second after initialize, rebuild anything missing
 * and then replace their source's features, while cleanup cancels every job and removes the layers
 * before their sources.
 */
package com.dorsalix.icarus.ui_map.map.annotations

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Polygon
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.dsl.generated.literal
import com.mapbox.maps.extension.style.expressions.dsl.generated.switchCase
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.addLayerAbove
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.generated.fillLayer
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.extensions.GeoExtensions
import com.dorsalix.icarus.ui_map.models.TaskGeoJson
import com.dorsalix.icarus.ui_map.models.TaskMaxDistanceModel
import com.dorsalix.icarus.ui_map.utils.flattenGeometryCollections
import com.dorsalix.icarus.ui_map.utils.toPoint

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * The style is fetched again through mapStyleProvider on every access, so nothing here holds a
 * Style reference. While the provider returns null, every lookup yields null and every add or
 * remove does nothing.
 */
class TaskGeoJsonAnnotationManager(
    private val coroutineScope: CoroutineScope,
    private val mapStyleProvider: () -> Style?,
) {

    /**
     * Each update method cancels this job before it starts a new one, so only the most recent task
     * GeoJSON is applied.
     */
    private var updateJob: Job? = null
    private var maxDistanceJob: Job? = null
    /**
     * Holds the polling retry loop. scheduleAddingSourceJob replaces it, and cleanup cancels it so
     * the loop cannot add layers back after removal.
     */
    private var sourceAddingJob: Job? = null
    /**
     * Reset by initialize. Updates that start within 1000 ms of this time wait before touching the
     * style.
     */
    private var initTime: Long = System.currentTimeMillis()
    private var orderConfig = TaskGeoJsonOrderConfig()

    /**
     * Each of these getters reads the live style. It returns null when there is no style, when the
     * ID is missing, or when the object under that ID has a different type, because the as? cast
     * fails.
     */
    private val geoJsonSourceViewer: GeoJsonSource?
        get() = mapStyleProvider.invoke()
            ?.getSource("TASK_GEOJSON_SOURCE_ID") as? GeoJsonSource

    private val geoJsonFillLayerViewer: FillLayer?
        get() = mapStyleProvider.invoke()
            ?.getLayer("TASK_GEOJSON_FILL_LAYER_ID") as? FillLayer

    private val geoJsonLineLayerViewer: LineLayer?
        get() = mapStyleProvider.invoke()
            ?.getLayer("TASK_GEOJSON_LINE_LAYER_ID") as? LineLayer

    private val geoJsonPointLayerViewer: SymbolLayer?
        get() = mapStyleProvider.invoke()
            ?.getLayer("TASK_GEOJSON_POINT_LAYER_ID") as? SymbolLayer

    private val maxDistanceSourceViewer: GeoJsonSource?
        get() = mapStyleProvider.invoke()
            ?.getSource("TASK_MAX_DISTANCE_SOURCE_ID") as? GeoJsonSource

    private val maxDistanceLineLayerViewer: LineLayer?
        get() = mapStyleProvider.invoke()
            ?.getLayer("TASK_MAX_DISTANCE_LINE_LAYER_ID") as? LineLayer

    private val maxDistanceFillLayerViewer: FillLayer?
        get() = mapStyleProvider.invoke()
            ?.getLayer("TASK_MAX_DISTANCE_FILL_LAYER_ID") as? FillLayer

    /**
     * orderConfig must be assigned before initSource, which reads layerBelow.
     * initMaxDistanceLayers runs second because it anchors its layers to the task fill layer; if
     * that layer is still missing, the retry loop adds the max-distance layers later.
     */
    internal fun initialize(orderConfig: TaskGeoJsonOrderConfig = TaskGeoJsonOrderConfig()) {
        initTime = System.currentTimeMillis()
        this.orderConfig = orderConfig
        initSource()
        initMaxDistanceLayers()
    }

    /**
     * Jobs are cancelled first so the retry loop cannot race the removals. Each removal has its
     * own runCatching, so one failure does not skip the rest, and layers are removed before the
     * sources they read from.
     */
    fun cleanup() {
        updateJob.cancelCoroutine()
        updateJob = null
        maxDistanceJob.cancelCoroutine()
        maxDistanceJob = null
        sourceAddingJob.cancelCoroutine()
        sourceAddingJob = null
        runCatching { mapStyleProvider.invoke()?.removeStyleLayer("TASK_GEOJSON_FILL_LAYER_ID") }
        runCatching { mapStyleProvider.invoke()?.removeStyleLayer("TASK_GEOJSON_LINE_LAYER_ID") }
        runCatching { mapStyleProvider.invoke()?.removeStyleLayer("TASK_GEOJSON_POINT_LAYER_ID") }
        runCatching { mapStyleProvider.invoke()?.removeStyleLayer("TASK_MAX_DISTANCE_LINE_LAYER_ID") }
        runCatching { mapStyleProvider.invoke()?.removeStyleLayer("TASK_MAX_DISTANCE_FILL_LAYER_ID") }
        runCatching { mapStyleProvider.invoke()?.removeStyleSource("TASK_GEOJSON_SOURCE_ID") }
        runCatching { mapStyleProvider.invoke()?.removeStyleSource("TASK_MAX_DISTANCE_SOURCE_ID") }
    }

    /**
     * Adds only the objects that are missing, so repeated calls are idempotent. The result is true
     * only when all four task objects exist. withScheduling is false when the retry loop calls
     * this, because scheduling from inside the loop would cancel the loop itself.
     */
    private fun initSource(withScheduling: Boolean = true): Result<Boolean> {
        val result = runCatching {
            if (geoJsonSourceViewer == null) {
                mapStyleProvider.invoke()?.addSource(
                    GeoJsonSource.Builder("TASK_GEOJSON_SOURCE_ID").build(),
                )
            }

            // true when no anchor layer is configured. If an anchor is configured but absent from
            // the style, the fill layer is skipped, and because the line and symbol layers require
            // the fill layer, nothing is added; the false result then triggers retries until the
            // anchor appears.
            val layerBelowExists = orderConfig.layerBelow
                ?.let { layerId -> mapStyleProvider.invoke()?.getLayer(layerId) != null } ?: true

            if (geoJsonFillLayerViewer == null && layerBelowExists) {
                val fillLayer = fillLayer("TASK_GEOJSON_FILL_LAYER_ID", "TASK_GEOJSON_SOURCE_ID") {
                    // Precedence goes: an explicit "fill" property, then geofence "exclusion" in
                    // red, then "inclusion" in green, then the default. A feature with fill
                    // "#000000" and geofence "exclusion" is drawn black.
                    fillColor(switchCase {
                        has { literal("fill") }
                        toColor { get { literal("fill") } }
                        eq {
                            get { literal("geofence") }
                            literal("exclusion")
                        }
                        toColor {
                            literal("#FF3B30")
                        }
                        eq {
                            get { literal("geofence") }
                            literal("inclusion")
                        }
                        toColor {
                            literal("#25c225")
                        }
                        toColor {
                            literal("#3bb2d0") // Default fill color
                        }
                    })
                    fillOutlineColor(switchCase {
                        has { literal("stroke") }
                        toColor { get { literal("stroke") } }
                        toColor {
                            literal("#1377bd")
                        }
                    })
                    // isActive == false forces 0.2 even when fill-opacity is set. For example,
                    // isActive false with fill-opacity 0.9 gives 0.2, while a feature with no
                    // isActive and no fill-opacity gives 0.4.
                    fillOpacity(
                        switchCase {
                            eq {
                                get { literal("isActive") }
                                literal(false)
                            }
                            literal(0.2)
                            has { literal("fill-opacity") }
                            toNumber { get { literal("fill-opacity") } }
                            literal(0.4)
                        },
                    )
                }

                // Apply layer positioning based on configuration
                if (orderConfig.layerBelow != null) {
                    mapStyleProvider.invoke()
                        ?.addLayerBelow(fillLayer, orderConfig.layerBelow!!)
                } else {
                    mapStyleProvider.invoke()
                        ?.addLayer(fillLayer)
                }
            }

            // This layer is inserted directly above the fill layer by ID, so it cannot be added
            // until the fill layer exists.
            if (geoJsonLineLayerViewer == null && geoJsonFillLayerViewer != null) {
                mapStyleProvider.invoke()?.addLayerAbove(
                    lineLayer("TASK_GEOJSON_LINE_LAYER_ID", "TASK_GEOJSON_SOURCE_ID") {
                        // Follows the same precedence as the fill color, with "stroke" in place of
                        // "fill". The final default differs from the fill outline default.
                        lineColor(switchCase {
                            has { literal("stroke") }
                            toColor { get { literal("stroke") } }
                            eq {
                                get { literal("geofence") }
                                literal("exclusion")
                            }
                            toColor {
                                literal("#FF3B30")
                            }
                            eq {
                                get { literal("geofence") }
                                literal("inclusion")
                            }
                            toColor {
                                literal("#25c225")
                            }
                            toColor {
                                literal("#1335bd")
                            }
                        })
                        lineWidth(
                            switchCase {
                                has { literal("stroke-width") }
                                toNumber { get { literal("stroke-width") } }
                                literal(2.0)
                            },
                        )
                        lineOpacity(
                            switchCase {
                                has { literal("stroke-opacity") }
                                toNumber { get { literal("stroke-opacity") } }
                                literal(1.0)
                            },
                        )
                    },
                    "TASK_GEOJSON_FILL_LAYER_ID",
                )
            }

            // This layer is also inserted directly above the fill layer. On a first build it
            // therefore lands between the fill and line layers, so task lines draw over the
            // markers.
            if (geoJsonPointLayerViewer == null && geoJsonFillLayerViewer != null) {
                mapStyleProvider.invoke()?.addLayerAbove(
                    symbolLayer("TASK_GEOJSON_POINT_LAYER_ID", "TASK_GEOJSON_SOURCE_ID") {
                        iconImage(
                            literal("TASKS_MARKER_IMAGE_ID"),
                        )
                        // A numeric icon-size wins. Otherwise marker-size maps "small" to 0.66 and
                        // "large" to 1.66, and any other value, such as "medium", gives 1.0. A
                        // feature with neither property also gets 1.0.
                        iconSize(
                            switchCase {
                                has { literal("icon-size") }
                                toNumber { get { literal("icon-size") } }
                                has { literal("marker-size") }
                                switchCase {
                                    eq {
                                        get { literal("marker-size") }
                                        literal("small")
                                    }
                                    literal(0.66)
                                    eq {
                                        get { literal("marker-size") }
                                        literal("large")
                                    }
                                    literal(1.66)
                                    literal(1.0)
                                }
                                literal(1.0)
                            },
                        )
                        // marker-opacity is checked before fill-opacity, so a point carrying only
                        // fill-opacity 0.5 draws its icon at 0.5.
                        iconOpacity(
                            switchCase {
                                has { literal("marker-opacity") }
                                toNumber { get { literal("marker-opacity") } }
                                has { literal("fill-opacity") }
                                toNumber { get { literal("fill-opacity") } }
                                literal(1.0)
                            },
                        )
                    },
                    "TASK_GEOJSON_FILL_LAYER_ID",
                )
            }

            // This is re-checked against the live style instead of being tracked as the adds
            // happen, because an add call does nothing while the style is null.
            geoJsonSourceViewer != null &&
                    geoJsonFillLayerViewer != null &&
                    geoJsonLineLayerViewer != null &&
                    geoJsonPointLayerViewer != null
        }
        // An incomplete result and a thrown exception both start the retry loop, unless the caller
        // is the loop itself.
        if (result.isSuccess && result.getOrNull() == false && withScheduling) {
            scheduleAddingSourceJob()
        }
        if (result.exceptionOrNull() != null && withScheduling) {
            scheduleAddingSourceJob()
        }

        return result
    }

    /**
     * Same contract as initSource, but only the source is added unconditionally; both layers
     * depend on the task fill layer existing first.
     */
    private fun initMaxDistanceLayers(withScheduling: Boolean = true): Result<Boolean> {
        val result = runCatching {
            if (maxDistanceSourceViewer == null) {
                mapStyleProvider.invoke()?.addSource(
                    GeoJsonSource.Builder("TASK_MAX_DISTANCE_SOURCE_ID").build(),
                )
            }
            // Placed below the task fill layer, so the circle draws underneath the task shapes.
            if (maxDistanceLineLayerViewer == null && geoJsonFillLayerViewer != null) {
                mapStyleProvider.invoke()?.addLayerBelow(
                    lineLayer("TASK_MAX_DISTANCE_LINE_LAYER_ID", "TASK_MAX_DISTANCE_SOURCE_ID") {
                        lineColor(literal("#25c225"))
                        lineWidth(literal(4.0))
                        lineOpacity(literal(1.0))
                    },
                    "TASK_GEOJSON_FILL_LAYER_ID",
                )
            }
            // Placed below the max-distance line. On a full build the order from bottom to top is
            // max-distance fill, max-distance line, task fill, and then the task layers above it.
            if (maxDistanceFillLayerViewer == null && maxDistanceLineLayerViewer != null) {
                mapStyleProvider.invoke()?.addLayerBelow(
                    fillLayer("TASK_MAX_DISTANCE_FILL_LAYER_ID", "TASK_MAX_DISTANCE_SOURCE_ID") {
                        fillColor(switchCase {
                            has { literal("fill") }
                            toColor { get { literal("fill") } }
                            toColor {
                                literal("#2bff75")
                            }
                        })
                        fillOpacity(
                            switchCase {
                                has { literal("fill-opacity") }
                                toNumber { get { literal("fill-opacity") } }
                                literal(0.1)
                            },
                        )
                    },
                    "TASK_MAX_DISTANCE_LINE_LAYER_ID",
                )
            }
            maxDistanceSourceViewer != null &&
                    maxDistanceLineLayerViewer != null &&
                    maxDistanceFillLayerViewer != null
        }
        if (result.isSuccess && result.getOrNull() == false && withScheduling) {
            scheduleAddingSourceJob()
        }
        if (result.exceptionOrNull() != null && withScheduling) {
            scheduleAddingSourceJob()
        }
        return result
    }

    /**
     * Any pending loop is cancelled first, so the two init calls in initialize end up with a
     * single loop. Exceptions inside the loop are swallowed by the empty handler.
     */
    private fun scheduleAddingSourceJob() {
        sourceAddingJob.cancelCoroutine()
        sourceAddingJob = null
        sourceAddingJob = coroutineScope.launch(
            CoroutineExceptionHandler { _, _ -> },
        ) {
            // Each pass waits 500 ms, checks all seven objects, and reruns only the init step that
            // is still incomplete. The loop has no attempt limit; it ends only when everything
            // exists or when the job is cancelled.
            delay(500)
            do {
                val sourceReady = geoJsonSourceViewer != null &&
                        geoJsonFillLayerViewer != null &&
                        geoJsonLineLayerViewer != null &&
                        geoJsonPointLayerViewer != null

                val maxDistanceReady = maxDistanceSourceViewer != null &&
                        maxDistanceFillLayerViewer != null &&
                        maxDistanceLineLayerViewer != null

                if (sourceReady && maxDistanceReady) {
                    Timber.tag("TaskGeoJsonManager").d("Adding layers completed")
                    break
                }

                if (!sourceReady) {
                    initSource(withScheduling = false)
                }

                if (!maxDistanceReady) {
                    initMaxDistanceLayers(withScheduling = false)
                }

                delay(500)
            } while (true)
        }
    }

    /**
     * A null argument clears the task shapes. Parsing or flattening failures also end in an empty
     * collection, never in stale features.
     */
    fun updateTaskGeoJson(taskGeoJson: TaskGeoJson?) {
        updateJob.cancelCoroutine()
        updateJob = null
        updateJob = coroutineScope.launch(
            CoroutineExceptionHandler { _, _ -> },
        ) {
            // The wait is a full 1000 ms and not the remainder. A call made 300 ms after
            // initialize touches the style at about 1300 ms.
            if (System.currentTimeMillis() - initTime < 1000L) {
                delay(1000)
            }
            // Called with scheduling enabled, so if layers are still missing this restarts the
            // retry loop.
            initSource()
            if (taskGeoJson == null) {
                geoJsonSourceViewer?.featureCollection(
                    FeatureCollection.fromFeatures(arrayOf()),
                )
                return@launch
            }
            // The input is first parsed as a FeatureCollection; if that fails or yields null, it
            // is parsed as a single Feature and wrapped in a collection. When both parses fail the
            // result is null, and the else branch below clears the source.
            val runCatchingResult = runCatching {
                FeatureCollection.fromJson(taskGeoJson.geoJson.toString())
            }.getOrNull() ?: runCatching {
                FeatureCollection.fromFeature(
                    Feature.fromJson(taskGeoJson.geoJson.toString()),
                )
            }.getOrNull()

            // taskGeoJson.isActive is passed into flattening. The layer expressions read an
            // "isActive" feature property to dim inactive shapes to 0.2.
            val flattenedCollection = runCatchingResult
                ?.flattenGeometryCollections(taskGeoJson.isActive)

            if (flattenedCollection != null) {
                geoJsonSourceViewer?.featureCollection(flattenedCollection)
                    ?: geoJsonSourceViewer?.featureCollection(
                        FeatureCollection.fromFeatures(arrayOf()),
                    )
            } else {
                geoJsonSourceViewer?.featureCollection(
                    FeatureCollection.fromFeatures(arrayOf()),
                )
            }
        }
    }

    /**
     * Follows the same cancel, wait and rebuild pattern as updateTaskGeoJson. A null model or a
     * distance of zero or less clears the circle.
     */
    fun updateTaskMaxDistance(model: TaskMaxDistanceModel?) {
        maxDistanceJob.cancelCoroutine()
        maxDistanceJob = null
        maxDistanceJob = coroutineScope.launch(
            CoroutineExceptionHandler { _, _ -> },
        ) {
            if (System.currentTimeMillis() - initTime < 1000L) {
                delay(1000)
            }
            initMaxDistanceLayers()
            if (model == null || model.distance <= 0.0) {
                maxDistanceSourceViewer?.featureCollection(
                    FeatureCollection.fromFeatures(arrayOf()),
                )
                return@launch
            }
            val centerPoint = model.centerPoint
            // A single coordinate ring is built around the center point and converted to Points,
            // then reused for both geometries below.
            val points = GeoExtensions.buildCircleCoordinates(
                centerPoint.latitude,
                centerPoint.longitude,
                model.distance,
            ).map { latLng -> latLng.toPoint() }
            val lngLats = LineString.fromLngLats(points)
            // The polygon feeds the max-distance fill layer, and the LineString drawn from the
            // same points feeds the 4.0-wide line layer. Both features go into one source in a
            // single call, which replaces any previous circle.
            val polygonFeature = Feature.fromGeometry(Polygon.fromLngLats(listOf(points)))
            val feature = Feature.fromGeometry(lngLats)
            maxDistanceSourceViewer?.featureCollection(
                FeatureCollection.fromFeatures(listOf(polygonFeature, feature)),
            )
        }
    }
}
