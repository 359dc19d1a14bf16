/*
 * Adds atlas data to a Mapbox style as sources and layers keyed by each model's id, and removes
 * them again. addAtlasData moves to the main thread and dispatches on the model's kind: points get
 * a clustered GeoJSON source with symbol, cluster-circle and cluster-count layers, shapes get an
 * unclustered GeoJSON source with fill, polygon-border and line layers, and ortho data gets a
 * raster tile source and layer. Each source and layer is created only when the style lacks it, and
 * each new layer goes directly below the waypoint route layer if that exists, otherwise at the
 * bottom of the stack. The ids of added point layers are kept in a set that updateOpacity reads
 * and removeAtlasLayer trims. The style is fetched again from mapStyleProvider for every step, so
 * a null style turns each step into a no-op.
 */
package com.dorsalix.icarus.ui_map.map.annotations

import android.content.Context
import android.graphics.Color
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.dsl.generated.all
import com.mapbox.maps.extension.style.expressions.dsl.generated.eq
import com.mapbox.maps.extension.style.expressions.dsl.generated.format
import com.mapbox.maps.extension.style.expressions.dsl.generated.has
import com.mapbox.maps.extension.style.expressions.dsl.generated.step
import com.mapbox.maps.extension.style.expressions.dsl.generated.switchCase
import com.mapbox.maps.extension.style.expressions.dsl.generated.toString
import com.mapbox.maps.extension.style.layers.addLayerAt
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.CircleLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.generated.circleLayer
import com.mapbox.maps.extension.style.layers.generated.fillLayer
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.layers.generated.rasterLayer
import com.mapbox.maps.extension.style.layers.generated.symbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.generated.Scheme
import com.mapbox.maps.extension.style.sources.generated.rasterSource
import com.mapbox.maps.extension.style.sources.getSource
import com.mapbox.maps.extension.style.utils.ColorUtils
import com.dorsalix.icarus.core_common.R
import com.dorsalix.icarus.core_common.color
import com.dorsalix.icarus.ui_map.models.AtlasLayerMapData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AtlasAnnotationManager(
    private val context: Context,
    private val mapStyleProvider: () -> Style?
) {

    /**
     * Holds only the ids of point layers (symbol, cluster circle, cluster count) that this
     * instance created; shape and raster layers are never tracked here.
     */
    private var _addedPointLayerIds = mutableSetOf<String>()
    /**
     * toSet returns a new set, so callers get a snapshot that later adds or removals do not
     * change.
     */
    val addedPointsLayerIds: Set<String> get() = _addedPointLayerIds.toSet()

    /**
     * Models are added one by one in list order, and each call switches to the main thread
     * separately.
     */
    suspend fun addAtlasData(models: List<AtlasLayerMapData>) {
        models.forEach { addAtlasData(it) }
    }

    suspend fun addAtlasData(model: AtlasLayerMapData) {
        // Style changes run on the main thread, and the caller suspends until this model's
        // sources, layers and data are in place.
        withContext(Dispatchers.Main) {
            when (model) {
                is AtlasLayerMapData.PointsData -> addAtlasPointsData(model)
                is AtlasLayerMapData.ShapesData -> addAtlasShapesData(model)
                is AtlasLayerMapData.OrthoData -> addAtlasOrthoData(model)
            }
        }
    }

    /**
     * The source is added before the layers that name it, and its features are set last, after
     * every layer exists.
     */
    private fun addAtlasPointsData(model: AtlasLayerMapData.PointsData) {
        if (mapStyleProvider.invoke()?.styleSourceExists("ATLAS_SOURCE_POINTS_${model.id}") != true) {
            this.mapStyleProvider.invoke()?.addSource(getSource("ATLAS_SOURCE_POINTS_", model.id, true))
        }

        // If ROUTE layer is displayed always place below that layer
        val existsRouteLayer: Boolean = this.mapStyleProvider.invoke()?.styleLayerExists("WAYPOINT_ROUTE_LAYER_ID") == true

        // A layer that is already present is neither rebuilt nor added to the tracked set; only
        // newly created layers are recorded.
        if (this.mapStyleProvider.invoke()?.styleLayerExists("ATLAS_POINTS_LAYER_${model.id}") != true) {
            val pointsLayer = getPointsLayer(model.id, "ATLAS_SOURCE_POINTS_${model.id}", model.iconId)
            // Without a route layer each new layer goes to index 0, so the three layers end up
            // bottom to top as count, cluster, points; with a route layer each is inserted
            // directly below it, giving points, cluster, count.
            if (existsRouteLayer) this.mapStyleProvider.invoke()?.addLayerBelow(pointsLayer, "WAYPOINT_ROUTE_LAYER_ID")
            else this.mapStyleProvider.invoke()?.addLayerAt(pointsLayer, 0)

            _addedPointLayerIds.add(pointsLayer.layerId)
        }

        if (this.mapStyleProvider.invoke()?.styleLayerExists("ATLAS_POINTS_CLUSTER_LAYER_${model.id}") != true) {
            val pointsClusterLayer = getPointsClusterLayer(model.id, "ATLAS_SOURCE_POINTS_${model.id}")
            if (existsRouteLayer) this.mapStyleProvider.invoke()?.addLayerBelow(pointsClusterLayer, "WAYPOINT_ROUTE_LAYER_ID")
            else this.mapStyleProvider.invoke()?.addLayerAt(pointsClusterLayer, 0)

            _addedPointLayerIds.add(pointsClusterLayer.layerId)
        }

        if (this.mapStyleProvider.invoke()?.styleLayerExists("ATLAS_POINTS_CLUSTER_COUNT_LAYER_${model.id}") != true) {
            val pointsClusterCountLayer = getPointsClusterCountLayer(model.id, "ATLAS_SOURCE_POINTS_${model.id}")
            if (existsRouteLayer) this.mapStyleProvider.invoke()?.addLayerBelow(pointsClusterCountLayer, "WAYPOINT_ROUTE_LAYER_ID")
            else this.mapStyleProvider.invoke()?.addLayerAt(pointsClusterCountLayer, 0)

            _addedPointLayerIds.add(pointsClusterCountLayer.layerId)
        }


        // Runs on every call, even when the source and layers already existed, so adding the same
        // id again replaces its features; if the source under that id is not a GeoJsonSource,
        // nothing is set.
        this.mapStyleProvider.invoke()
            ?.getSource("ATLAS_SOURCE_POINTS_${model.id}")
            ?.let { (it as? GeoJsonSource)?.featureCollection(model.data) }
    }

    /**
     * Same flow as the points case, but the source is built with clustering turned off, and no
     * layer ids are tracked.
     */
    private fun addAtlasShapesData(model: AtlasLayerMapData.ShapesData) {
        if (this.mapStyleProvider.invoke()?.styleSourceExists("ATLAS_SOURCE_SHAPES_${model.id}") != true) {
            this.mapStyleProvider.invoke()?.addSource(getSource("ATLAS_SOURCE_SHAPES_", model.id, false))
        }

        // If ROUTE layer is displayed always place below that layer
        val existsRouteLayer: Boolean = this.mapStyleProvider.invoke()?.styleLayerExists("WAYPOINT_ROUTE_LAYER_ID") == true

        if (this.mapStyleProvider.invoke()?.styleLayerExists("ATLAS_POLYGON_LAYER_${model.id}") != true) {
            val polygonLayer = getPolygonLayer(model.id, "ATLAS_SOURCE_SHAPES_${model.id}")
            if (existsRouteLayer) this.mapStyleProvider.invoke()?.addLayerBelow(polygonLayer, "WAYPOINT_ROUTE_LAYER_ID")
            else this.mapStyleProvider.invoke()?.addLayerAt(polygonLayer, 0)
        }

        // Reuses the line builder with a Polygon filter, so polygon outlines take the same stroke,
        // stroke-width and stroke-opacity properties as lines.
        if (this.mapStyleProvider.invoke()?.styleLayerExists("ATLAS_POLYGON_BORDER_LAYER_${model.id}") != true) {
            val polygonBorderLayer =
                getLineLayer("ATLAS_POLYGON_BORDER_LAYER_${model.id}", "ATLAS_SOURCE_SHAPES_${model.id}", "Polygon")
            if (existsRouteLayer) this.mapStyleProvider.invoke()?.addLayerBelow(polygonBorderLayer, "WAYPOINT_ROUTE_LAYER_ID")
            else this.mapStyleProvider.invoke()?.addLayerAt(polygonBorderLayer, 0)
        }

        // Default feature type LineString, so this layer draws only line geometries from the
        // shared shapes source.
        if (this.mapStyleProvider.invoke()?.styleLayerExists("ATLAS_LINE_LAYER_${model.id}") != true) {
            val lineLayer = getLineLayer("ATLAS_LINE_LAYER_${model.id}", "ATLAS_SOURCE_SHAPES_${model.id}")
            if (existsRouteLayer) this.mapStyleProvider.invoke()?.addLayerBelow(lineLayer, "WAYPOINT_ROUTE_LAYER_ID")
            else this.mapStyleProvider.invoke()?.addLayerAt(lineLayer, 0)
        }


        this.mapStyleProvider.invoke()
            ?.getSource("ATLAS_SOURCE_SHAPES_${model.id}")
            ?.let { (it as? GeoJsonSource)?.featureCollection(model.data) }
    }

    /**
     * The raster source uses the default TMS scheme and the model's bounds exactly as given.
     */
    private fun addAtlasOrthoData(model: AtlasLayerMapData.OrthoData) {
        if (this.mapStyleProvider.invoke()?.styleSourceExists("ATLAS_SOURCE_RASTER_${model.id}") != true) this.mapStyleProvider.invoke()?.addSource(
            getRasterSource(model.id, model.url, model.bounds)
        )

        // If ROUTE layer is displayed always place below that layer
        val existsRouteLayer: Boolean = this.mapStyleProvider.invoke()?.styleLayerExists("WAYPOINT_ROUTE_LAYER_ID") == true

        if (this.mapStyleProvider.invoke()?.styleLayerExists("ATLAS_RASTER_LAYER_${model.id}") != true) {
            val rasterLayer = getRasterLayer(model.id, "ATLAS_SOURCE_RASTER_${model.id}")
            if (existsRouteLayer) this.mapStyleProvider.invoke()?.addLayerBelow(rasterLayer, "WAYPOINT_ROUTE_LAYER_ID")
            else this.mapStyleProvider.invoke()?.addLayerAt(rasterLayer, 0)
        }
    }

    /**
     * Touches only the tracked point layers; shape and raster layers keep their opacity. A tracked
     * id whose layer is gone yields null from getLayer and is skipped.
     */
    fun updateOpacity(opacity: Float) {
        mapStyleProvider.invoke()?.run {
            _addedPointLayerIds.forEach { layerId ->
                getLayer(layerId)?.let {
                    when (it) {
                        is SymbolLayer -> it.apply {
                            iconOpacity(opacity.toDouble())
                            textOpacity(opacity.toDouble())
                        }
                        is CircleLayer -> it.circleOpacity(opacity.toDouble())
                        else -> Unit
                    }
                }
            }
        }
    }

    fun removeAtlasLayers(ids: List<String>) {
        ids.forEach { id ->
            removeAtlasLayer(id)
        }
    }

    /**
     * One id clears every kind of layer and source built from it, so callers need not know the
     * model's type. Layers are removed before the sources they read from.
     */
    fun removeAtlasLayer(id: String) {
        this.mapStyleProvider.invoke()?.apply {
            if (styleLayerExists("ATLAS_POINTS_LAYER_$id")) removeStyleLayer("ATLAS_POINTS_LAYER_$id")
            if (styleLayerExists("ATLAS_POINTS_CLUSTER_LAYER_$id")) removeStyleLayer("ATLAS_POINTS_CLUSTER_LAYER_$id")
            if (styleLayerExists("ATLAS_POINTS_CLUSTER_COUNT_LAYER_$id")) removeStyleLayer("ATLAS_POINTS_CLUSTER_COUNT_LAYER_$id")
            if (styleLayerExists("ATLAS_POLYGON_LAYER_$id")) removeStyleLayer("ATLAS_POLYGON_LAYER_$id")
            if (styleLayerExists("ATLAS_LINE_LAYER_$id")) removeStyleLayer("ATLAS_LINE_LAYER_$id")
            if (styleLayerExists("ATLAS_POLYGON_BORDER_LAYER_$id")) removeStyleLayer("ATLAS_POLYGON_BORDER_LAYER_$id")
            if (styleLayerExists("ATLAS_RASTER_LAYER_$id")) removeStyleLayer("ATLAS_RASTER_LAYER_$id")

            if (styleSourceExists("ATLAS_SOURCE_POINTS_$id")) removeStyleSource("ATLAS_SOURCE_POINTS_$id")
            if (styleSourceExists("ATLAS_SOURCE_SHAPES_$id")) removeStyleSource("ATLAS_SOURCE_SHAPES_$id")
            if (styleSourceExists("ATLAS_SOURCE_RASTER_$id")) removeStyleSource("ATLAS_SOURCE_RASTER_$id")

            // Drops the tracked point layer ids built from this id, so updateOpacity stops looking up
            // layers that were just removed.
            _addedPointLayerIds.removeAll(
                setOf("ATLAS_POINTS_LAYER_$id", "ATLAS_POINTS_CLUSTER_LAYER_$id", "ATLAS_POINTS_CLUSTER_COUNT_LAYER_$id")
            )
        }
    }
    /**
     * With clustering, points within a 50 pixel radius merge into one cluster feature, and
     * clustering stops above zoom 13, so from zoom 14 on every point is drawn on its own.
     */
    private fun getSource(sourceBaseId: String, id: String, withClusters: Boolean = true): GeoJsonSource {
        return GeoJsonSource.Builder(sourceBaseId + id).apply {
            if (withClusters) {
                cluster(true)
                buffer(128)
                clusterRadius(50)
                clusterMaxZoom(13)
            }
        }.build()
    }

    /**
     * TMS numbers tile rows from the bottom, the reverse of the XYZ scheme; the single URL
     * template is the only tile source.
     */
    private fun getRasterSource(
        id: String,
        url: String,
        bounds: List<Double>,
        scheme: Scheme = Scheme.TMS
    ) = rasterSource("ATLAS_SOURCE_RASTER_$id") {
        tiles(listOf(url))
        bounds(bounds)
        scheme(scheme)
    }

    /**
     * The default icon applies only when no icon id is passed; addAtlasPointsData always passes
     * the model's icon id.
     */
    private fun getPointsLayer(
        id: String,
        sourceId: String,
        iconId: String = "DARK_MARKER_IMAGE_ID"
    ) = symbolLayer(layerId = "ATLAS_POINTS_LAYER_$id", sourceId = sourceId) {
        iconSize(1.0)
        iconImage(iconId)
        iconAllowOverlap(true)
        iconAnchor(IconAnchor.BOTTOM)
        // Keeps only point geometries without a point_count property, that is, points not merged
        // into a cluster, which the other two point layers draw instead.
        filter(
            all {
                eq {
                    literal("\$type")
                    literal("Point")
                }
                not { has("point_count") }
            }
        )
    }

    private fun getPointsClusterLayer(id: String, sourceId: String): CircleLayer {
        // Each stop pairs a point-count threshold with a color, listed from highest threshold to
        // lowest.
        val stops = arrayOf(
            intArrayOf(100, context.color(R.color.atlas_layers_100)),
            intArrayOf(50, context.color(R.color.atlas_layers_50)),
            intArrayOf(0, context.color(R.color.atlas_layers_0))
        )
        return circleLayer(layerId = "ATLAS_POINTS_CLUSTER_LAYER_$id", sourceId = sourceId) {
            circleColor(
                step {
                    get("point_count")
                    // The base output of step is the color of the last entry, the threshold-0
                    // color, used for counts below the first stop.
                    literal(ColorUtils.colorToRgbaString(stops[stops.lastIndex][1]))
                    // stops are emitted in ascending point count order
                    stops.forEachIndexed { index, _ ->
                        stop {
                            // Reading from lastIndex - index reverses the array into thresholds 0,
                            // 50, 100, the ascending order step needs; a cluster of 73 points gets
                            // the 50 color and one of 120 gets the 100 color.
                            literal(stops[stops.lastIndex - index][0].toDouble())
                            literal(ColorUtils.colorToRgbaString(stops[stops.lastIndex - index][1]))
                        }
                    }
                }
            )
            circleRadius(18.0)
            // Draws only cluster features, which are the ones carrying point_count.
            filter(has("point_count"))
        }
    }

    private fun getPointsClusterCountLayer(id: String, sourceId: String) =
        symbolLayer(layerId = "ATLAS_POINTS_CLUSTER_COUNT_LAYER_$id", sourceId = sourceId) {
            // Shows the cluster's point_count converted to a string as the label.
            textField(format { formatSection(toString { get { literal("point_count") } }) })
            textSize(13.0)
            textColor(Color.WHITE)
            textIgnorePlacement(true)
            // Ignoring placement and allowing overlap keeps every count label visible even where
            // clusters crowd together.
            textAllowOverlap(true)
        }

    private fun getPolygonLayer(id: String, sourceId: String) =
        fillLayer(layerId = "ATLAS_POLYGON_LAYER_$id", sourceId = sourceId) {
            // A feature's own fill property sets the color; without it the fixed blue default is
            // used.
            fillColor(
                switchCase {
                    has("fill")
                    toColor { get("fill") }
                    toColor { literal("#4469f7") }
                }
            )
            // Without a fill-opacity property the fill is drawn at 0.05, so polygons appear as a
            // faint tint.
            fillOpacity(
                switchCase {
                    has("fill-opacity")
                    toNumber { get("fill-opacity") }
                    literal(0.05)
                }
            )
            // Restricts the fill to polygon geometries, so lines in the same shapes source are not
            // filled.
            filter(
                eq {
                    literal("\$type")
                    literal("Polygon")
                }
            )
        }

    /**
     * Unlike the other builders, id is the full layer id, which lets the same builder make both
     * the line layer and the polygon border layer.
     */
    private fun getLineLayer(id: String, sourceId: String, featureType: String = "LineString") =
        lineLayer(layerId = id, sourceId = sourceId) {
            // if not present, color default is set to '#02bfe0'
            lineColor(
                switchCase {
                    has("stroke")
                    toColor { get("stroke") }
                    toColor { literal("#02bfe0") }
                }
            )
            lineCap(LineCap.ROUND)
            lineJoin(LineJoin.ROUND)
            // if not present, line width default is set to 1.5
            lineWidth(
                switchCase {
                    has("stroke-width")
                    toNumber { get("stroke-width") }
                    literal(1.5)
                }
            )
            // Without a stroke-opacity property lines are fully opaque.
            lineOpacity(
                switchCase {
                    has("stroke-opacity")
                    toNumber { get("stroke-opacity") }
                    literal(1.0)
                }
            )
            // The geometry type filter decides which features this layer draws: LineString by
            // default, Polygon for the border layer.
            filter(
                eq {
                    literal("\$type")
                    literal(featureType)
                }
            )
        }

    /**
     * The raster layer sets no properties, so tiles are drawn with the style defaults.
     */
    private fun getRasterLayer(id: String, sourceId: String) =
        rasterLayer(layerId = "ATLAS_RASTER_LAYER_$id", sourceId = sourceId) {

        }
}
