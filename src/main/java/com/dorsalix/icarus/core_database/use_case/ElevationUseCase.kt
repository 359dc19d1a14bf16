/*
 * Serves elevation data from ElevationDao, turning stored rows into ElevationResult on reads and
 * turning results back into entities on writes. The nearby lookup builds a padded
 * latitude/longitude box around all the given coordinates and asks the DAO for rows inside it.
 * Saving drops results whose elevation is null.
 */
package com.dorsalix.icarus.core_database.use_case

import com.dorsalix.icarus.core_database.ElevationDao
import com.dorsalix.icarus.core_database.models.asEntityModel
import com.dorsalix.icarus.core_database.models.asExternalModel
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.ElevationResult

class ElevationUseCase(private val dao: ElevationDao) {

    companion object {
        /**
         * Added on each side of the box, so latitudes 45.00 to 45.02 become a query from 44.99 to
         * 45.03.
         */
        private const val BOUNDS_PADDING_DEGREES = 0.01
    }

    suspend fun getElevationsCount(): Int =
        dao.getCount()

    suspend fun getElevations(): List<ElevationResult> =
        dao.getElevations().map { it.asExternalModel() }

    suspend fun getElevationsNear(coordinates: List<AutoflyLocationCoordinate2D>): List<ElevationResult> {
        // Returns early without a query, because minOf and maxOf throw on an empty list.
        if (coordinates.isEmpty()) return emptyList()

        // The box is set by the extremes of all points, so widely spread points produce one large
        // box, not one box per point.
        val minLatitude = coordinates.minOf { it.latitude } - BOUNDS_PADDING_DEGREES
        val maxLatitude = coordinates.maxOf { it.latitude } + BOUNDS_PADDING_DEGREES
        val minLongitude = coordinates.minOf { it.longitude } - BOUNDS_PADDING_DEGREES
        val maxLongitude = coordinates.maxOf { it.longitude } + BOUNDS_PADDING_DEGREES

        return dao
            .getElevationsInBounds(
                minLatitude = minLatitude,
                maxLatitude = maxLatitude,
                minLongitude = minLongitude,
                maxLongitude = maxLongitude,
            )
            .map { it.asExternalModel() }
    }

    suspend fun saveElevations(elevations: List<ElevationResult>) {
        dao.saveElevations(
            elevations.filter { it.elevation != null }
                .map { it.asEntityModel() }
        )
    }
}
