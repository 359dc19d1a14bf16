// Stand-in for Mapbox Maps for Android's camera and screen types (com.mapbox.maps), not served here.
// The map renderer is not rebuilt: these hold the camera as plain values, and WebMercator does the
// projection math the stand-in MapboxMap needs (512 px tiles, no bearing or pitch applied).
package com.mapbox.maps

import com.mapbox.geojson.Point
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan

data class EdgeInsets(val top: Double, val left: Double, val bottom: Double, val right: Double)

data class ScreenCoordinate(val x: Double, val y: Double)

data class ScreenBox(val min: ScreenCoordinate, val max: ScreenCoordinate)

data class CameraState(
    val center: Point,
    val padding: EdgeInsets,
    val zoom: Double,
    val bearing: Double,
    val pitch: Double,
)

class CameraOptions private constructor(
    val center: Point?,
    val padding: EdgeInsets?,
    val zoom: Double?,
    val bearing: Double?,
    val pitch: Double?,
) {
    fun toBuilder(): Builder = Builder().center(center).padding(padding).zoom(zoom).bearing(bearing).pitch(pitch)

    class Builder {
        private var center: Point? = null
        private var padding: EdgeInsets? = null
        private var zoom: Double? = null
        private var bearing: Double? = null
        private var pitch: Double? = null

        fun center(center: Point?) = apply { this.center = center }
        fun padding(padding: EdgeInsets?) = apply { this.padding = padding }
        fun zoom(zoom: Double?) = apply { this.zoom = zoom }
        fun bearing(bearing: Double?) = apply { this.bearing = bearing }
        fun pitch(pitch: Double?) = apply { this.pitch = pitch }
        fun build() = CameraOptions(center, padding, zoom, bearing, pitch)
    }
}

/** A camera placed by its own position and altitude in metres. */
class FreeCameraOptions {
    var location: Point? = null
        private set
    var altitude: Double? = null
        private set
    var pitch: Double? = null
        private set
    var bearing: Double? = null
        private set

    fun setLocation(location: Point, altitude: Double) {
        this.location = location
        this.altitude = altitude
    }

    fun setPitchBearing(pitch: Double, bearing: Double) {
        this.pitch = pitch
        this.bearing = bearing
    }
}

class CoordinateBounds(val southwest: Point, val northeast: Point) {
    fun center(): Point = Point.fromLngLat(
        (southwest.longitude() + northeast.longitude()) / 2.0,
        (southwest.latitude() + northeast.latitude()) / 2.0,
    )

    /**
     * wrappedCoordinates is ignored in this stub: the point is tested against plain latitude and
     * longitude ranges. The real class takes longitude wrapping into account. So here a box whose
     * southwest longitude is greater than its northeast longitude contains nothing.
     */
    fun contains(point: Point, wrappedCoordinates: Boolean): Boolean =
        point.latitude() in southwest.latitude()..northeast.latitude() &&
            point.longitude() in southwest.longitude()..northeast.longitude()
}

data class CoordinateBoundsZoom(val bounds: CoordinateBounds, val zoom: Double)

internal object WebMercator {
    const val TILE_SIZE = 512.0
    private const val MAX_LATITUDE = 85.051128779806

    fun worldSize(zoom: Double) = TILE_SIZE * 2.0.pow(zoom)

    fun x(lng: Double, zoom: Double) = (lng + 180.0) / 360.0 * worldSize(zoom)

    fun y(lat: Double, zoom: Double): Double {
        val phi = Math.toRadians(lat.coerceIn(-MAX_LATITUDE, MAX_LATITUDE))
        return (1.0 - ln(tan(phi) + 1.0 / kotlin.math.cos(phi)) / PI) / 2.0 * worldSize(zoom)
    }

    fun lng(x: Double, zoom: Double) = x / worldSize(zoom) * 360.0 - 180.0

    fun lat(y: Double, zoom: Double): Double {
        val n = PI * (1.0 - 2.0 * y / worldSize(zoom))
        return Math.toDegrees(atan(0.5 * (exp(n) - exp(-n))))
    }
}
