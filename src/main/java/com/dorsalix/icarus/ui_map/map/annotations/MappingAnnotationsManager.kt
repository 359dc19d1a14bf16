/*
 * Keeps three GeoJSON sources and their layers on a Mapbox style: a line layer for paths, a fill
 * layer for polygon exclusions and a line layer for an area outline. The paths layer must be added
 * first, because the other two layers are inserted below it. Each init step reports whether its
 * source and layer are present. A false result or an exception starts one background job that
 * re-runs all three steps every 500 ms. The two update methods each cancel their previous job,
 * make sure the layers exist, and then replace the feature collections and opacity.
 */
package com.dorsalix.icarus.ui_map.map.annotations

import android.content.Context
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Polygon
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.color
import com.dorsalix.icarus.ui_map.models.MappingPathsAnnotationModel
import com.dorsalix.icarus.ui_map.models.MappingPolygonAnnotationModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * mapStyleProvider is called again on every lookup, so a style that was replaced or is absent is
 * picked up each time; when it returns null, every add, remove and update becomes a no-op.
 */
class MappingAnnotationsManager(
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val mapStyleProvider: () -> Style?
) {
    /**
     * Each job field holds at most one live job, because a new launch always cancels the one
     * stored before it.
     */
    private var sourceAddingJob: Job? = null
    private var updatePolygonJob: Job? = null
    private var updatePolylineJob: Job? = null

    /**
     * Reset by initialize and read by the update methods to decide whether to hold off right after
     * start-up.
     */
    private var initTime = System.currentTimeMillis()

    private var orderConfig: MappingAnnotationManagerConfig = MappingAnnotationManagerConfig()

    /**
     * All six getters return null when the style is missing, the id is not on the style, or the
     * object found has a different source or layer type.
     */
    private fun getPolygonSource(): GeoJsonSource? {
        val source = mapStyleProvider()?.let { it.getSource("MAPPING_POLYGON_SOURCE_ID") }
        return if (source is GeoJsonSource) source else null
    }

    private fun getPolygonLayer(): FillLayer? {
        val layer = mapStyleProvider()?.let { it.getLayer("MAPPING_POLYGON_LAYER_ID") }
        return if (layer is FillLayer) layer else null
    }

    private fun getPolylineSource(): GeoJsonSource? {
        val source = mapStyleProvider()?.let { it.getSource("MAPPING_PATHS_SOURCE_ID") }
        return if (source is GeoJsonSource) source else null
    }

    private fun getPolylineLayer(): LineLayer? {
        val layer = mapStyleProvider()?.let { it.getLayer("MAPPING_PATHS_LAYER_ID") }
        return if (layer is LineLayer) layer else null
    }

    private fun getAreaPolylineSource(): GeoJsonSource? {
        val source =
            mapStyleProvider()?.let { it.getSource("MAPPING_AREA_POLYLINE_SOURCE_ID") }
        return if (source is GeoJsonSource) source else null
    }

    private fun getAreaPolylineLayer(): LineLayer? {
        val layer =
            mapStyleProvider()?.let { it.getLayer("MAPPING_AREA_POLYLINE_LAYER_ID") }
        return if (layer is LineLayer) layer else null
    }

    /**
     * initPaths runs first because initPolygon and initArea only add their layers once the paths
     * layer exists to anchor them.
     */
    internal fun initialize(
        orderConfig: MappingAnnotationManagerConfig = MappingAnnotationManagerConfig()
    ) {
        initTime = System.currentTimeMillis()
        this.orderConfig = orderConfig

        initPaths()
        initPolygon()
        initArea()
    }

    /**
     * Jobs are cancelled before removal so that a pending retry or update cannot add the sources
     * or layers back afterwards.
     */
    fun cleanup() {
        sourceAddingJob.cancelCoroutine()
        sourceAddingJob = null

        updatePolygonJob.cancelCoroutine()
        updatePolygonJob = null

        updatePolylineJob.cancelCoroutine()
        updatePolylineJob = null

        // Each removal is wrapped on its own so that one failure does not skip the rest; layers
        // are removed before the sources they read from.
        kotlin.runCatching { mapStyleProvider()?.removeStyleLayer("MAPPING_POLYGON_LAYER_ID") }
        kotlin.runCatching { mapStyleProvider()?.removeStyleLayer("MAPPING_PATHS_LAYER_ID") }
        kotlin.runCatching { mapStyleProvider()?.removeStyleLayer("MAPPING_AREA_POLYLINE_LAYER_ID") }

        kotlin.runCatching { mapStyleProvider()?.removeStyleSource("MAPPING_POLYGON_SOURCE_ID") }
        kotlin.runCatching { mapStyleProvider()?.removeStyleSource("MAPPING_PATHS_SOURCE_ID") }
        kotlin.runCatching { mapStyleProvider()?.removeStyleSource("MAPPING_AREA_POLYLINE_SOURCE_ID") }
    }

    /**
     * Result is true only when both the polygon source and its fill layer end up on the style;
     * withScheduling is false when the retry loop itself calls this.
     */
    private fun initPolygon(withScheduling: Boolean = true): Result<Boolean> {
        val out = runCatching {
            if (getPolygonSource() == null) {
                mapStyleProvider()?.let {
                    it.addSource(
                        GeoJsonSource.Builder("MAPPING_POLYGON_SOURCE_ID")
                            .featureCollection(FeatureCollection.fromFeatures(listOf()))
                            .build()
                    )
                }
            }

            // Without the paths layer there is no anchor for addLayerBelow, so the fill layer is
            // left out and added on a later retry.
            if (getPolygonLayer() == null && getPolylineLayer() != null) {
                val polygonFillLayer =
                    FillLayer("MAPPING_POLYGON_LAYER_ID", "MAPPING_POLYGON_SOURCE_ID").apply {
                        fillColor(context.color(R.color.map_mapping_fill_color))
                        fillOutlineColor(context.color(R.color.map_mapping_fill_outline_color))
                        fillOpacity(0.3)
                    }
                mapStyleProvider()?.let {
                    it.addLayerBelow(
                        polygonFillLayer,
                        "MAPPING_PATHS_LAYER_ID"
                    )
                }
            }

            getPolygonSource() != null && getPolygonLayer() != null
        }

        // A retry is scheduled for either failure mode, whether that is a false result (something
        // still missing) or a thrown exception.
        if (out.isSuccess && out.getOrNull() == false && withScheduling) scheduleLayerAddingJob()
        if (out.exceptionOrNull() != null && withScheduling) scheduleLayerAddingJob()

        return out
    }

    /**
     * The paths layer goes below orderConfig.pathsLayerBelow when that is set, and otherwise on
     * top of the style.
     */
    private fun initPaths(withScheduling: Boolean = true): Result<Boolean> {
        val out = runCatching {
            if (getPolylineSource() == null) {
                mapStyleProvider()?.let {
                    it.addSource(
                        GeoJsonSource.Builder("MAPPING_PATHS_SOURCE_ID")
                            .featureCollection(FeatureCollection.fromFeatures(listOf()))
                            .build()
                    )
                }
            }

            // If the configured anchor layer is not on the style yet, the paths layer is not
            // added. The false result then triggers a retry, which waits for the anchor instead of
            // placing the layer in the wrong order.
            val layerId = orderConfig.pathsLayerBelow
            val belowLayerOk = if (layerId != null) {
                mapStyleProvider()?.let { it.getLayer(layerId) } != null
            } else {
                true
            }

            if (getPolylineLayer() == null && belowLayerOk) {
                val polylineLayer =
                    LineLayer("MAPPING_PATHS_LAYER_ID", "MAPPING_PATHS_SOURCE_ID").apply {
                        lineColor(context.color(R.color.map_mapping_path_line_color))
                        lineWidth(2.0)
                    }
                if (layerId != null) {
                    mapStyleProvider()?.let { it.addLayerBelow(polylineLayer, layerId) }
                } else {
                    mapStyleProvider()?.let { it.addLayer(polylineLayer) }
                }
            }

            getPolylineSource() != null && getPolylineLayer() != null
        }

        if (out.isSuccess && out.getOrNull() == false && withScheduling) scheduleLayerAddingJob()
        if (out.exceptionOrNull() != null && withScheduling) scheduleLayerAddingJob()

        return out
    }

    /**
     * Mirrors initPolygon, but for the area outline line layer, which is also placed below the
     * paths layer.
     */
    private fun initArea(withScheduling: Boolean = true): Result<Boolean> {
        val out = runCatching {
            if (getAreaPolylineSource() == null) {
                mapStyleProvider()?.let {
                    it.addSource(
                        GeoJsonSource.Builder("MAPPING_AREA_POLYLINE_SOURCE_ID")
                            .featureCollection(FeatureCollection.fromFeatures(listOf()))
                            .build()
                    )
                }
            }

            // Needs the paths layer for the same anchoring reason as the polygon fill layer.
            if (getAreaPolylineLayer() == null && getPolylineLayer() != null) {
                val areaPolylineLayer =
                    LineLayer("MAPPING_AREA_POLYLINE_LAYER_ID", "MAPPING_AREA_POLYLINE_SOURCE_ID").apply {
                        lineColor(context.color(R.color.map_mapping_area_line_color))
                        lineWidth(3.0)
                    }
                mapStyleProvider()?.let {
                    it.addLayerBelow(
                        areaPolylineLayer,
                        "MAPPING_PATHS_LAYER_ID"
                    )
                }
            }

            getAreaPolylineSource() != null && getAreaPolylineLayer() != null
        }

        if (out.isSuccess && out.getOrNull() == false && withScheduling) scheduleLayerAddingJob()
        if (out.exceptionOrNull() != null && withScheduling) scheduleLayerAddingJob()

        return out
    }

    // Retries adding the sources and layers every 500 ms until all of them are on the style.
    private fun scheduleLayerAddingJob() {
        sourceAddingJob.cancelCoroutine()
        sourceAddingJob = null

        // Called from inside the loop, scheduleLayerAddingJob would cancel this running job, so
        // the loop calls the init steps with withScheduling = false.
        sourceAddingJob = coroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            delay(500)
            // The six checks cover every source and layer managed here, so the loop stops only
            // when all of them are present.
            while (true) {
                val ok = listOf(
                    getPolygonSource() != null,
                    getPolygonLayer() != null,
                    getPolylineSource() != null,
                    getPolylineLayer() != null,
                    getAreaPolylineSource() != null,
                    getAreaPolylineLayer() != null
                ).all { it }

                if (ok) {
                    Timber.tag("MappingAnnotation").d("all layers added")
                    return@launch
                }

                initPaths(withScheduling = false)
                initPolygon(withScheduling = false)
                initArea(withScheduling = false)

                delay(500)
            }
        }
    }

    /**
     * A null model or one with no rings clears both the polygon and area sources. In that case the
     * layer opacities are left as they were.
     */
    fun updatePolygon(model: MappingPolygonAnnotationModel?) {
        updatePolygonJob.cancelCoroutine()
        updatePolygonJob = null

        updatePolygonJob = coroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // The check waits a full 1000 ms rather than the remaining time; a call made 300 ms
            // after initialize runs at about 1300 ms.
            if ((System.currentTimeMillis() - initTime) < 1000) delay(1000)
            // Re-running the init steps here adds layers that are still missing and may start the
            // retry job. The updates below then write to whatever sources exist.
            initPolygon()
            initArea()

            val points = model?.points

            if (model == null || points.isNullOrEmpty()) {
                getPolygonSource()?.featureCollection(FeatureCollection.fromFeatures(emptyList()))
                getAreaPolylineSource()?.featureCollection(FeatureCollection.fromFeatures(emptyList()))
            } else {
                val area = points.firstOrNull()
                // Every entry after the first becomes one ring of a single Polygon feature. With
                // three entries, points[1] is the outer ring and points[2] is a hole in it. With
                // one entry, the polygon source is cleared.
                val exclusions = if (points.size > 1) {
                    val exclusionFeatures = listOf(
                        Feature.fromGeometry(
                            Polygon.fromLngLats(
                                points.subList(
                                    fromIndex = 1,
                                    toIndex = points.size
                                )
                            )
                        )
                    )
                    FeatureCollection.fromFeatures(exclusionFeatures)
                } else {
                    FeatureCollection.fromFeatures(emptyList())
                }

                getPolygonSource()?.featureCollection(exclusions)

                // The first entry is drawn as an open LineString outline and is never filled.
                if (!area.isNullOrEmpty()) {
                    val areaFeature =
                        FeatureCollection.fromFeatures(
                            listOf(Feature.fromGeometry(LineString.fromLngLats(area)))
                        )
                    getAreaPolylineSource()?.featureCollection(areaFeature)
                } else {
                    getAreaPolylineSource()?.featureCollection(FeatureCollection.fromFeatures(emptyList()))
                }

                val opacity = model.opacity
                // Fill opacity is scaled from the 0.3 base, so a model opacity of 0.5 gives 0.15.
                // The area line uses the model opacity unchanged.
                getPolygonLayer()?.fillOpacity(0.3 * opacity)
                getAreaPolylineLayer()?.lineOpacity(opacity)
            }
        }
    }

    /**
     * Follows the same cancel, delay and init sequence as updatePolygon, but only for the paths
     * source and layer.
     */
    fun updatePaths(model: MappingPathsAnnotationModel?) {
        updatePolylineJob.cancelCoroutine()
        updatePolylineJob = null

        updatePolylineJob = coroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            if ((System.currentTimeMillis() - initTime) < 1000) delay(1000)
            initPaths()

            val paths = model?.paths

            if (model == null || paths.isNullOrEmpty()) {
                getPolylineSource()?.featureCollection(FeatureCollection.fromFeatures(emptyList()))
            } else {
                // Empty paths are dropped before the LineString features are built. If every path
                // is empty, the source ends up with an empty collection, but the opacity is still
                // applied.
                val features = paths
                    .filter { it.isNotEmpty() }
                    .map { Feature.fromGeometry(LineString.fromLngLats(it)) }
                getPolylineSource()?.featureCollection(FeatureCollection.fromFeatures(features))
                getPolylineLayer()?.lineOpacity(model.opacity)
            }
        }
    }
}
