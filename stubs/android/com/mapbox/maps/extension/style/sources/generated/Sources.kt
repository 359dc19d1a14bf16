// Stand-in for Mapbox Maps for Android's generated source types
// (com.mapbox.maps.extension.style.sources.generated), not served here. A GeoJSON source holds its
// features as plain state (no clustering is computed); a raster source holds its tile settings.
package com.mapbox.maps.extension.style.sources.generated

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Geometry
import com.mapbox.maps.extension.style.sources.Source

class GeoJsonSource private constructor(sourceId: String, builder: Builder) : Source(sourceId) {
    override val sourceType = "geojson"
    val cluster: Boolean = builder.cluster
    val clusterRadius: Long = builder.clusterRadius
    val clusterMaxZoom: Long? = builder.clusterMaxZoom
    val buffer: Long = builder.buffer

    /** The features the source holds now. */
    var features: List<Feature> = builder.data?.features().orEmpty()
        private set

    /**
     * Replaces the held features at once in this stub, while Mapbox's GeoJsonSource hands new data
     * to the map asynchronously, so it appears there later.
     */
    fun featureCollection(value: FeatureCollection) = apply { features = value.features().orEmpty() }

    fun geometry(value: Geometry) = apply { features = listOf(Feature.fromGeometry(value)) }

    class Builder(val sourceId: String) {
        internal var cluster = false
        internal var clusterRadius = 50L
        internal var clusterMaxZoom: Long? = null
        internal var buffer = 128L
        internal var data: FeatureCollection? = null

        fun cluster(value: Boolean) = apply { cluster = value }
        fun clusterRadius(value: Long) = apply { clusterRadius = value }
        fun clusterMaxZoom(value: Long) = apply { clusterMaxZoom = value }
        fun buffer(value: Long) = apply { buffer = value }
        fun featureCollection(value: FeatureCollection) = apply { data = value }
        fun build() = GeoJsonSource(sourceId, this)
    }
}

fun geoJsonSource(id: String, block: GeoJsonSource.Builder.() -> Unit = {}): GeoJsonSource =
    GeoJsonSource.Builder(id).apply(block).build()

enum class Scheme(val value: String) { XYZ("xyz"), TMS("tms") }

class RasterSource private constructor(sourceId: String, builder: Builder) : Source(sourceId) {
    override val sourceType = "raster"
    val tiles: List<String> = builder.tiles
    val bounds: List<Double>? = builder.bounds
    val scheme: Scheme = builder.scheme

    class Builder(val sourceId: String) {
        internal var tiles = emptyList<String>()
        internal var bounds: List<Double>? = null
        internal var scheme = Scheme.XYZ

        fun tiles(value: List<String>) = apply { tiles = value }
        fun bounds(value: List<Double>) = apply { bounds = value }
        fun scheme(value: Scheme) = apply { scheme = value }
        fun build() = RasterSource(sourceId, this)
    }
}

fun rasterSource(id: String, block: RasterSource.Builder.() -> Unit): RasterSource =
    RasterSource.Builder(id).apply(block).build()
