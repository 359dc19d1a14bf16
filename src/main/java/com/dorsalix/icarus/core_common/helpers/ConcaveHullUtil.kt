/*
 * Builds the convex hull of points projected onto the x2D/y2D plane with a gift-wrapping walk,
 * whatever the object's name says, and orientation supplies the turn test that steers each step.
 * Lists of under three points come back as they are.
 */
package com.dorsalix.icarus.core_common.helpers

import com.dorsalix.icarus.core_common.extensions.x2D
import com.dorsalix.icarus.core_common.extensions.y2D
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D

import java.util.Vector

object ConcaveHullUtil {

    const val INF = 10000


    //returns the Convex Hull of a set of points using Jarvis march algorithm

    fun List<AutoflyLocationCoordinate3D>.convexHull(): List<AutoflyLocationCoordinate3D> {
        val n = this.size
        if (n < 3) {
            return this
        }
        val hull = Vector<AutoflyLocationCoordinate3D>()

        // The walk starts at the point with the smallest x2D, which must lie on the hull; ties
        // keep the earliest index.
        var l = 0
        for (i in 1 until n) {
            if (this[i].x2D() < this[l].x2D()) {
                l = i
            }
        }

        var p = l
        var q: Int
        do {
            hull.add(this[p])
            q = (p + 1) % n
            for (i in 0 until n) {
                // Candidate q is replaced whenever point i makes a direction-2 turn from p, so
                // after the scan no point lies beyond the edge from p to q.
                if (orientation(this[p], this[i], this[q]) == 2) {
                    q = i
                }
            }
            p = q
        } while (p != l)
        return hull.toList()
    }

    //find the orientation of a triplet of points
    fun orientation(
        p: AutoflyLocationCoordinate3D,
        q: AutoflyLocationCoordinate3D,
        r: AutoflyLocationCoordinate3D
    ): Int {
        val value =
            (q.y2D() - p.y2D()) * (r.x2D() - q.x2D()) - (q.x2D() - p.x2D()) * (r.y2D() - q.y2D())
        // Sign of the 2D cross product: 0 for collinear, 1 and 2 for the two turn directions.
        return if (value == 0.0) 0 else if (value > 0) 1 else 2
    }
}
