/*
 * Persists flight path route history rows in SQLite through Room: an insert that returns the row
 * id, an update by id, and two filtered reads. Writes run writable in a transaction and reads run
 * without one, all inside performSuspending. Both SELECT * reads share readHistory for the mapping
 * and close their statement in finally. Binding and reading mirror each other: isSynced is stored
 * as 1 or 0, and distance, a Float, is stored as a double and narrowed back to Float on read.
 */
package com.dorsalix.icarus.core_database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.dorsalix.icarus.core_database.models.FlightPathRouteHistoryEntity

import kotlin.reflect.KClass

/**
 * The sync flag column is isSynced in the schema (the DAO's annotation names it "synced").
 */
@Suppress("UNCHECKED_CAST", "NAME_SHADOWING", "LocalVariableName")
class FlightPathRouteHistoryDao_Impl(
  __db: RoomDatabase,
) : FlightPathRouteHistoryDao {
  private val __db: RoomDatabase

  /**
   * With OR REPLACE, a nonzero id replaces the row already holding that id, while id 0 makes a new
   * row.
   */
  private val __insertAdapterOfFlightPathRouteHistoryEntity: EntityInsertAdapter<FlightPathRouteHistoryEntity>

  /**
   * Matches on id and rewrites every column, id included.
   */
  private val __updateAdapterOfFlightPathRouteHistoryEntity: EntityDeleteOrUpdateAdapter<FlightPathRouteHistoryEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfFlightPathRouteHistoryEntity = object : EntityInsertAdapter<FlightPathRouteHistoryEntity>() {
      // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh key.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `FlightPathRouteHistoryEntity` (`id`,`flightPathId`,`startTime`,`endTime`,`distance`,`isSynced`,`teamId`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FlightPathRouteHistoryEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.flightPathId)
        statement.bindLong(3, entity.startTime)
        statement.bindLong(4, entity.endTime)
        statement.bindDouble(5, entity.distance.toDouble())
        // Booleans are stored as integer 1 or 0, and readHistory reads any nonzero value as true.
        val _tmp: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindText(7, entity.teamId)
      }
    }
    this.__updateAdapterOfFlightPathRouteHistoryEntity = object : EntityDeleteOrUpdateAdapter<FlightPathRouteHistoryEntity>() {
      // OR ABORT means a constraint violation cancels this statement with an error, while an id
      // with no row updates nothing and raises nothing.
      protected override fun createQuery(): String = "UPDATE OR ABORT `FlightPathRouteHistoryEntity` SET `id` = ?,`flightPathId` = ?,`startTime` = ?,`endTime` = ?,`distance` = ?,`isSynced` = ?,`teamId` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: FlightPathRouteHistoryEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.flightPathId)
        statement.bindLong(3, entity.startTime)
        statement.bindLong(4, entity.endTime)
        statement.bindDouble(5, entity.distance.toDouble())
        val _tmp: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindText(7, entity.teamId)
        // The eighth placeholder is the WHERE id. The same entity.id is also bound as the new
        // value at placeholder 1, so the key itself never changes.
        statement.bindLong(8, entity.id)
      }
    }
  }

  /**
   * Returns the rowid of the written row, the new id for an entity given with id 0.
   */
  public override suspend fun saveHistory(history: FlightPathRouteHistoryEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfFlightPathRouteHistoryEntity.insertAndReturnId(_connection, history)
    _result
  }

  /**
   * Changes only the row whose id equals history.id; the count of changed rows that handle
   * produces is not returned.
   */
  public override suspend fun updateHistory(history: FlightPathRouteHistoryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfFlightPathRouteHistoryEntity.handle(_connection, history)
  }

  public override suspend fun getHistoryByTask(taskId: String): List<FlightPathRouteHistoryEntity> {
    // The taskId argument is compared with the flightPathId column.
    val _sql: String = "SELECT * FROM FlightPathRouteHistoryEntity WHERE flightPathId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        readHistory(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getNotSyncedHistory(teamId: String): List<FlightPathRouteHistoryEntity> {
    // Returns one team's rows that are still unsynced, meaning isSynced is stored as 0.
    val _sql: String = "SELECT * FROM FlightPathRouteHistoryEntity WHERE teamId = ? AND isSynced = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, teamId)
        readHistory(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  // The row mapping shared by the two SELECT * reads.
  private fun readHistory(_stmt: SQLiteStatement): List<FlightPathRouteHistoryEntity> {
    // Indices come from column names, so the mapping works with any column order in the SELECT *
    // result and throws if a column is missing.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfFlightPathId: Int = getColumnIndexOrThrow(_stmt, "flightPathId")
    val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
    val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
    val _columnIndexOfDistance: Int = getColumnIndexOrThrow(_stmt, "distance")
    val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
    val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
    val _result: MutableList<FlightPathRouteHistoryEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: FlightPathRouteHistoryEntity
      val _tmpId: Long
      _tmpId = _stmt.getLong(_columnIndexOfId)
      val _tmpFlightPathId: String
      _tmpFlightPathId = _stmt.getText(_columnIndexOfFlightPathId)
      val _tmpStartTime: Long
      _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
      val _tmpEndTime: Long
      _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
      val _tmpDistance: Float
      _tmpDistance = _stmt.getDouble(_columnIndexOfDistance).toFloat()
      val _tmpIsSynced: Boolean
      val _tmp: Int
      _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
      // For example, a stored 1 gives true and 0 gives false.
      _tmpIsSynced = _tmp != 0
      val _tmpTeamId: String
      _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
      _item = FlightPathRouteHistoryEntity(_tmpId,_tmpFlightPathId,_tmpStartTime,_tmpEndTime,_tmpDistance,_tmpIsSynced,_tmpTeamId)
      _result.add(_item)
    }
    return _result
  }

  public companion object {
    /**
     * No type converters are needed, because Boolean and Float are converted inline above.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
