/*
 * Checks the ground-distance helpers on coordinate types. distanceTo works between two 2D points,
 * and distanceToOrNull accepts a 3D target whose altitude is ignored. A null target or an unusable
 * position (0, 0 or latitude 91) gives null from distanceToOrNull and 0 from the infix form.
 */
package com.dorsalix.icarus.core_common_essentials

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * Ground distances between positions, and what counts as a usable position.
 */
class DistanceTest {
    private val zurich = AutoflyLocationCoordinate2D(47.3769, 8.5417)
    private val bern = AutoflyLocationCoordinate2D(46.9480, 7.4474)

    @Test
    fun haversineDistanceInMetersIgnoringAltitude() {
        assertEquals(95_500f, zurich distanceTo bern, 1_000f)
        val high = AutoflyLocationCoordinate3D(46.9480, 7.4474, 500f)
        // Same latitude and longitude as bern but 500 m up; the result must match the 2D distance
        // within 1 m, so altitude has no effect.
        assertEquals(zurich distanceTo bern, zurich.distanceToOrNull(high)!!, 1f)
    }

    @Test
    fun unusablePositionsGiveNoDistance() {
        val nullIsland = AutoflyLocationCoordinate2D(0.0, 0.0)
        val outOfRange = AutoflyLocationCoordinate2D(91.0, 8.0)
        assertNull(zurich.distanceToOrNull(nullIsland))
        assertNull(outOfRange.distanceToOrNull(zurich))
        assertEquals(0f, zurich distanceTo (null as AutoflyLocationCoordinate2D?))
    }
}
