/*
 * Exposes the flight-record frame DAO over time ranges given as Long bounds. Reads return either
 * raw FlightRecordFrameEntity lists or FlightRecordPoint models converted with asModel. Point
 * writes convert with asEntity, while the entity variant hands its rows to the DAO as they are.
 * Delete methods return the DAO's Int result.
 */
package com.dorsalix.icarus.core_database.use_case

import com.dorsalix.icarus.core_database.FlightRecordFrameDao
import com.dorsalix.icarus.core_database.models.FlightRecordFrameEntity
import com.dorsalix.icarus.core_database.models.asEntity
import com.dorsalix.icarus.core_database.models.asModel
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.flight_record.FlightRecordPoint

class FlightRecordFramesUseCase (private val dao: FlightRecordFrameDao){

    suspend fun getFlightRecordsCount(): Int {
       return dao.getFlightRecordsCount()
    }

    /**
     * Returns entities without conversion, so mapping is left to the caller.
     */
    suspend fun getFlightRecordsEntitiesWithActions(from: Long, to: Long): List<FlightRecordFrameEntity> {
        return dao.getFlightRecordsWithActions(from, to)
    }

    suspend fun getFlightRecords(from: Long, to: Long): List<FlightRecordPoint> {
        return dao.getFlightRecords(from, to).map{ it.asModel() }
    }
    /**
     * Route points come straight from the DAO as coordinates, with no model conversion.
     */
    suspend fun getFlightRoute(from: Long, to: Long): List<AutoflyLocationCoordinate2D> {
        return dao.getFlightRoutePoints(from, to)
    }

    /**
     * Limit and offset are passed on unchanged, so paging order depends on the DAO query.
     */
    suspend fun getFlightRecordsPaged(
        startTime: Long,
        endTime: Long,
        limit : Int,
        offset: Int
    ): List<FlightRecordPoint> {
        return dao.getFlightRecordsPaged(startTime, endTime, limit, offset).map{ it.asModel() }
    }

    suspend fun getFlightRecordsByTaskId(
        flightPathId: String
    ) : List<FlightRecordPoint> {
        return dao.getFlightRecordsByTaskId(flightPathId).map{ it.asModel() }
    }

    suspend fun saveFlightRecord(record : FlightRecordPoint) {
        dao.saveFlightRecord(record.asEntity())
    }

    suspend fun saveFlightRecordsEntities(record : List<FlightRecordFrameEntity>) {
        dao.saveFlightRecords(record)
    }

    suspend fun deleteFlightRecords(from : Long, to : Long) : Int{
        return dao.deleteFlightRecords(from, to)
    }

    /**
     * Takes only an upper bound, unlike deleteFlightRecords, which needs both ends of the range.
     */
    suspend fun deleteFlightRecordsWithoutTask(to : Long) : Int {
        return dao.deleteFlightRecordsWithoutTask(to)
    }
}
