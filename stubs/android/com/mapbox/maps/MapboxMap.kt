// Stand-in for Mapbox Maps for Android's MapboxMap (com.mapbox.maps), not served here. The renderer
// is not rebuilt: the map holds its style and camera as plain state, projects coordinates with Web
// Mercator over the MapView's size, answers rendered-feature queries from its GeoJSON sources, and
// runs the callbacks the code subscribes (style loaded, camera changed, idle) on the main thread.
package com.mapbox.maps

import android.os.Handler
import android.os.Looper
import com.mapbox.bindgen.Expected
import com.mapbox.common.Cancelable
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Geometry
import com.mapbox.geojson.GeometryCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.MultiLineString
import com.mapbox.geojson.MultiPoint
import com.mapbox.geojson.MultiPolygon
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.min
import kotlin.math.pow

class MapboxMap internal constructor(internal val mapView: MapView) {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var style: Style? = null

    private val styleLoadedCallbacks = CopyOnWriteArrayList<StyleLoadedCallback>()
    private val loadingErrorCallbacks = CopyOnWriteArrayList<MapLoadingErrorCallback>()
    private val idleCallbacks = CopyOnWriteArrayList<MapIdleCallback>()
    private val cameraChangedCallbacks = CopyOnWriteArrayList<CameraChangedCallback>()

    var cameraState = CameraState(Point.fromLngLat(0.0, 0.0), EdgeInsets(0.0, 0.0, 0.0, 0.0), 0.0, 0.0, 0.0)
        private set

    /**
     * Always true in this stub, whereas the real map reports false once it has been destroyed.
     */
    fun isValid(): Boolean = true

    /** Null until a style has finished loading. */
    fun getStyle(): Style? = style

    /** A new style starts empty; it is set and announced on the main thread, as a load finishes. */
    fun loadStyle(style: String, onStyleLoaded: Style.OnStyleLoaded? = null) {
        val begin = System.currentTimeMillis()
        val newStyle = Style(style)
        mainHandler.post {
            this.style?.valid = false
            this.style = newStyle
            styleLoadedCallbacks.forEach { it.run(StyleLoaded(begin, System.currentTimeMillis())) }
            onStyleLoaded?.onStyleLoaded(newStyle)
            postIdle()
        }
    }

    fun subscribeStyleLoaded(callback: StyleLoadedCallback): Cancelable = subscribe(styleLoadedCallbacks, callback)
    fun subscribeMapLoadingError(callback: MapLoadingErrorCallback): Cancelable = subscribe(loadingErrorCallbacks, callback)
    fun subscribeMapIdle(callback: MapIdleCallback): Cancelable = subscribe(idleCallbacks, callback)
    fun subscribeCameraChanged(callback: CameraChangedCallback): Cancelable = subscribe(cameraChangedCallbacks, callback)

    private fun <T> subscribe(list: MutableList<T>, callback: T): Cancelable {
        list.add(callback)
        return Cancelable { list.remove(callback) }
    }

    private fun postIdle() {
        mainHandler.post { idleCallbacks.forEach { it.run(MapIdle(System.currentTimeMillis())) } }
    }

    fun setCamera(cameraOptions: CameraOptions) {
        cameraState = CameraState(
            center = cameraOptions.center ?: cameraState.center,
            padding = cameraOptions.padding ?: cameraState.padding,
            zoom = cameraOptions.zoom ?: cameraState.zoom,
            bearing = cameraOptions.bearing ?: cameraState.bearing,
            pitch = cameraOptions.pitch ?: cameraState.pitch,
        )
        cameraChangedCallbacks.forEach { it.run(CameraChanged(cameraState, System.currentTimeMillis())) }
        postIdle()
    }

    fun setCamera(freeCameraOptions: FreeCameraOptions) {
        val location = freeCameraOptions.location
        val zoom = freeCameraOptions.altitude?.let { altitude ->
            val latitude = location?.latitude() ?: cameraState.center.latitude()
            val metersPerPixel = VISIBLE_HEIGHT_PER_ALTITUDE * altitude.coerceAtLeast(1.0) / height
            ln(EARTH_CIRCUMFERENCE * cos(Math.toRadians(latitude)) / (WebMercator.TILE_SIZE * metersPerPixel)) / ln(2.0)
        }
        setCamera(
            CameraOptions.Builder().center(location).zoom(zoom?.coerceIn(0.0, MAX_ZOOM))
                .pitch(freeCameraOptions.pitch).bearing(freeCameraOptions.bearing).build()
        )
    }

    fun getFreeCameraOptions(): FreeCameraOptions {
        val center = cameraState.center
        val metersPerPixel = EARTH_CIRCUMFERENCE * cos(Math.toRadians(center.latitude())) /
            (WebMercator.TILE_SIZE * 2.0.pow(cameraState.zoom))
        return FreeCameraOptions().apply {
            setLocation(center, metersPerPixel * height / VISIBLE_HEIGHT_PER_ALTITUDE)
            setPitchBearing(cameraState.pitch, cameraState.bearing)
        }
    }

    private val width: Double get() = mapView.width.takeIf { it > 0 }?.toDouble() ?: DEFAULT_SIZE
    private val height: Double get() = mapView.height.takeIf { it > 0 }?.toDouble() ?: DEFAULT_SIZE

    /**
     * Uses only the camera center and zoom, ignoring bearing and pitch, which the real map
     * applies. A view not yet measured counts as 512 by 512 px.
     */
    fun pixelForCoordinate(coordinate: Point?): ScreenCoordinate {
        val point = requireNotNull(coordinate) { "No coordinate" }
        val zoom = cameraState.zoom
        val center = cameraState.center
        return ScreenCoordinate(
            WebMercator.x(point.longitude(), zoom) - WebMercator.x(center.longitude(), zoom) + width / 2.0,
            WebMercator.y(point.latitude(), zoom) - WebMercator.y(center.latitude(), zoom) + height / 2.0,
        )
    }

    fun coordinateForPixel(pixel: ScreenCoordinate): Point {
        val zoom = cameraState.zoom
        val center = cameraState.center
        return Point.fromLngLat(
            WebMercator.lng(WebMercator.x(center.longitude(), zoom) + pixel.x - width / 2.0, zoom),
            WebMercator.lat(WebMercator.y(center.latitude(), zoom) + pixel.y - height / 2.0, zoom),
        )
    }

    /**
     * Gives the unrotated, flat view rectangle. Bearing and pitch are ignored here, though the
     * real map's bounds reflect them.
     */
    fun coordinateBoundsForCamera(camera: CameraOptions): CoordinateBounds {
        val center = camera.center ?: cameraState.center
        val zoom = camera.zoom ?: cameraState.zoom
        val cx = WebMercator.x(center.longitude(), zoom)
        val cy = WebMercator.y(center.latitude(), zoom)
        return CoordinateBounds(
            Point.fromLngLat(WebMercator.lng(cx - width / 2.0, zoom), WebMercator.lat(cy + height / 2.0, zoom)),
            Point.fromLngLat(WebMercator.lng(cx + width / 2.0, zoom), WebMercator.lat(cy - height / 2.0, zoom)),
        )
    }

    fun coordinateBoundsZoomForCamera(camera: CameraOptions): CoordinateBoundsZoom =
        CoordinateBoundsZoom(coordinateBoundsForCamera(camera), camera.zoom ?: cameraState.zoom)

    /** Fits the points inside the view less the camera's padding; no points leaves the camera as given. */
    fun cameraForCoordinates(
        coordinates: List<Point>,
        camera: CameraOptions,
        coordinatesPadding: EdgeInsets?,
        maxZoom: Double?,
        offset: ScreenCoordinate?,
    ): CameraOptions {
        if (coordinates.isEmpty()) return camera
        val xs = coordinates.map { WebMercator.x(it.longitude(), 0.0) }
        val ys = coordinates.map { WebMercator.y(it.latitude(), 0.0) }
        val padding = coordinatesPadding ?: camera.padding ?: EdgeInsets(0.0, 0.0, 0.0, 0.0)
        val availableWidth = (width - padding.left - padding.right).coerceAtLeast(1.0)
        val availableHeight = (height - padding.top - padding.bottom).coerceAtLeast(1.0)
        val dx = xs.max() - xs.min()
        val dy = ys.max() - ys.min()
        val limit = maxZoom ?: MAX_ZOOM
        val zoom = if (dx == 0.0 && dy == 0.0) limit else
            (ln(min(availableWidth / dx, availableHeight / dy)) / ln(2.0)).coerceIn(0.0, limit)
        // The center is the midpoint of the points' box, and offset is never used in this stub.
        // The real map shifts the fitted center by that offset in pixels.
        val center = Point.fromLngLat(
            WebMercator.lng((xs.max() + xs.min()) / 2.0, 0.0),
            WebMercator.lat((ys.max() + ys.min()) / 2.0, 0.0),
        )
        return camera.toBuilder().center(center).zoom(zoom).build()
    }

    /** Hits are the features of the queried layers' GeoJSON sources that fall in the box, top layer first. */
    fun queryRenderedFeatures(
        geometry: RenderedQueryGeometry,
        options: RenderedQueryOptions,
        callback: QueryRenderedFeaturesCallback,
    ): Cancelable {
        val currentStyle = style
        if (currentStyle == null) {
            callback.run(Expected.failure("Style is not loaded"))
            return Cancelable { }
        }
        // options.filter is ignored here, while the real map keeps only features matching it. A
        // hit is a vertex inside the box, or the box center inside a polygon's outer ring. So a
        // line crossing the box with no vertex in it is missed, and polygon holes are not
        // excluded.
        val box = geometry.screenBox
        val hits = currentStyle.layers.asReversed()
            .filter { options.layerIds == null || it.layerId in options.layerIds }
            .filter { it.properties["visibility"] != Visibility.NONE }
            .flatMap { layer ->
                val source = currentStyle.sources[layer.sourceId] as? GeoJsonSource
                source?.features.orEmpty()
                    .filter { hits(it.geometry(), box) }
                    .map { QueriedRenderedFeature(QueriedFeature(it, source!!.sourceId, null, null), listOf(layer.layerId)) }
            }
        callback.run(Expected.success(hits))
        return Cancelable { }
    }

    /** Sources here are not clustered, so no feature is a cluster with leaves. */
    fun getGeoJsonClusterLeaves(
        sourceIdentifier: String,
        cluster: Feature,
        limit: Long,
        callback: QueryFeatureExtensionCallback,
    ): Cancelable {
        // Always fails in this stub, even for a cluster feature, where the real map returns the
        // cluster's leaves up to the limit.
        callback.run(Expected.failure("Feature is not a cluster of source $sourceIdentifier"))
        return Cancelable { }
    }

    private fun hits(geometry: Geometry?, box: ScreenBox): Boolean {
        val inBox = { p: ScreenCoordinate -> p.x in box.min.x..box.max.x && p.y in box.min.y..box.max.y }
        if (vertices(geometry).any { inBox(pixelForCoordinate(it)) }) return true
        val center = ScreenCoordinate((box.min.x + box.max.x) / 2.0, (box.min.y + box.max.y) / 2.0)
        return rings(geometry).any { ring -> contains(ring.map { pixelForCoordinate(it) }, center) }
    }

    private fun vertices(geometry: Geometry?): List<Point> = when (geometry) {
        is Point -> listOf(geometry)
        is MultiPoint -> geometry.coordinates()
        is LineString -> geometry.coordinates()
        is MultiLineString -> geometry.coordinates().flatten()
        is Polygon -> geometry.coordinates().flatten()
        is MultiPolygon -> geometry.coordinates().flatten().flatten()
        is GeometryCollection -> geometry.geometries().flatMap { vertices(it) }
        else -> emptyList()
    }

    private fun rings(geometry: Geometry?): List<List<Point>> = when (geometry) {
        is Polygon -> geometry.coordinates().take(1)
        is MultiPolygon -> geometry.coordinates().mapNotNull { it.firstOrNull() }
        is GeometryCollection -> geometry.geometries().flatMap { rings(it) }
        else -> emptyList()
    }

    private fun contains(ring: List<ScreenCoordinate>, p: ScreenCoordinate): Boolean {
        var inside = false
        var j = ring.lastIndex
        for (i in ring.indices) {
            val a = ring[i]
            val b = ring[j]
            if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) inside = !inside
            j = i
        }
        return inside
    }

    private companion object {
        const val DEFAULT_SIZE = 512.0
        const val MAX_ZOOM = 22.0
        const val EARTH_CIRCUMFERENCE = 40_075_016.686
        /** Ground height seen per metre of altitude with a 36.87° vertical field of view. */
        const val VISIBLE_HEIGHT_PER_ALTITUDE = 2.0 / 3.0
    }
}
