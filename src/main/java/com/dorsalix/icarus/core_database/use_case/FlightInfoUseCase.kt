/*
 * Read-only pass-through to FlightInfoDao: counts come back unchanged, and the list queries map
 * each row through toModel into AutoflyFlightInfo or AutoflyFlightLogSync.
 */
package com.dorsalix.icarus.core_database.use_case

import com.dorsalix.icarus.core_database.FlightInfoDao
import com.dorsalix.icarus.core_database.models.toModel
import com.dorsalix.icarus.core_models.local.AutoflyFlightInfo
import com.dorsalix.icarus.core_models.local.AutoflyFlightLogSync

class FlightInfoUseCase(private val flightInfoDao: FlightInfoDao) {

    suspend fun getInfoCount(): Int = flightInfoDao.getFlightInfoCount()

    suspend fun getSyncedCount(): Int = flightInfoDao.getSyncCount()

    /**
     * The file names are passed unchanged, and all matching is left to the DAO.
     */
    suspend fun getFlightInfoEndingWith(fileNames: List<String>): List<AutoflyFlightInfo> =
        flightInfoDao.getFlightInfoEndingWith(fileNames).map { it.toModel() }

    /**
     * Returns only the number of synced logs for the same file-name list, without loading or
     * mapping rows.
     */
    suspend fun countSyncedFlightLogsEndingWith(fileNames: List<String>): Int =
        flightInfoDao.countSyncedFlightLogsEndingWith(fileNames)

    suspend fun getSyncedFlightLogsEndingWith(fileNames: List<String>): List<AutoflyFlightLogSync> =
        flightInfoDao.getSyncedFlightLogsEndingWith(fileNames).map { it.toModel() }
}
