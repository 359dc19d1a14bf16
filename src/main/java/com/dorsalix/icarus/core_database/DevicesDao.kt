/*
 * Declares the Room queries that store, read and clear the saved list of devices.
 */
package com.dorsalix.icarus.core_database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dorsalix.icarus.core_database.models.DeviceEntity

@Dao
interface DevicesDao {

    /**
     * REPLACE overwrites any stored device that conflicts on a key with one in the list.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveDevices(devices: List<DeviceEntity>)

    /**
     * Get all devices from the database.
     */
    @Query("SELECT * FROM deviceEntity")
    suspend fun getDevices(): List<DeviceEntity>

    @Query("DELETE FROM deviceEntity")
    suspend fun deleteDevices()
}
