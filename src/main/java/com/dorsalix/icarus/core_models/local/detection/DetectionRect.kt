/*
 * Describes a box by four corner points and derives its size from them.
 */
package com.dorsalix.icarus.core_models.local.detection

data class DetectionRect (
    val p1: DetectionPoint, val p2: DetectionPoint, val p3: DetectionPoint, val p4: DetectionPoint
) {
    /**
     * Width uses only p1 and p2, so x values 110 and 10 give 100; height likewise uses only p1 and
     * p3.
     */
    val width: Int
        get() = p2.x - p1.x
    val height: Int
        get() = p3.y - p1.y
}
