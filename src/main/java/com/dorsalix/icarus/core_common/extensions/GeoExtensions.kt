package com.dorsalix.icarus.core_common.extensions

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D

object GeoExtensions {
    /**
     * Closed ring of points + 1 coordinates on a sphere of mean Earth radius; bearings 0 and 2π
     * make the last point repeat the first. points must be positive.
     */
    fun buildCircleCoordinates(
        centerLat: Double,
        centerLng: Double,
        radiusMeters: Double,
        points: Int = 256
    ): List<AutoflyLocationCoordinate2D> {

        val r = 6_371_000.0
        val latRad = Math.toRadians(centerLat)
        val lngRad = Math.toRadians(centerLng)
        // Arc angle in radians; 1000 m gives about 0.000157.
        val angularDistance = radiusMeters / r

        val coords = ArrayList<AutoflyLocationCoordinate2D>(points + 1)

        var i = 0
        while (i <= points) {
            val bearing = i.toDouble() / points * (2.0 * Math.PI)

            val lat2 = Math.asin(
                Math.sin(latRad) * Math.cos(angularDistance) +
                        Math.cos(latRad) * Math.sin(angularDistance) * Math.cos(bearing)
            )

            val lng2 = lngRad + Math.atan2(
                Math.sin(bearing) * Math.sin(angularDistance) * Math.cos(latRad),
                Math.cos(angularDistance) - Math.sin(latRad) * Math.sin(lat2)
            )

            // normalise longitude to [-180, 180]
            var lon = Math.toDegrees(lng2)
            // Kotlin % keeps the dividend's sign, so 540 is added first; 190° becomes -170° and
            // -190° becomes 170°.
            lon = (lon + 540) % 360 - 180

            coords += AutoflyLocationCoordinate2D(
                latitude = Math.toDegrees(lat2),
                longitude = lon
            )
            i++
        }

        return coords
    }
}
