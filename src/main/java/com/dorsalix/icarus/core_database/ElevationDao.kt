/*
 * Declares the Room queries for stored elevation records: a bulk save that replaces on conflict, a
 * read of all records, a read within a latitude and longitude box, and a count.
 */
package com.dorsalix.icarus.core_database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorsalix.icarus.core_database.models.ElevationEntity

@Dao
interface ElevationDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveElevations(elevations: List<ElevationEntity>)

    @Query("SELECT * FROM elevation")
    suspend fun getElevations(): List<ElevationEntity>

    /**
     * BETWEEN includes both ends, so with latitude bounds 10.0 and 11.0 a record at exactly 10.0
     * is returned; if a minimum exceeds its maximum, nothing matches.
     */
    @Query(
        """
        SELECT * FROM elevation
        WHERE latitude BETWEEN :minLatitude AND :maxLatitude
        AND longitude BETWEEN :minLongitude AND :maxLongitude
         """
    )
    suspend fun getElevationsInBounds(
        minLatitude: Double, maxLatitude: Double,
        minLongitude: Double, maxLongitude: Double
    ): List<ElevationEntity>

    @Query("SELECT COUNT(*) from elevation")
    suspend fun getCount(): Int
}
