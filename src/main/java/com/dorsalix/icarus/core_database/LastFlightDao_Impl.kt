/*
 * Implements LastFlightDao on a RoomDatabase with explicit SQL. Saves go through one insert
 * adapter, built once, that binds the four entity fields. Each read prepares a statement, finds
 * its column indexes by name, and steps through the rows to build LastFlightInfoEntity objects. It
 * closes the statement in a finally block. Every method runs inside performSuspending, whose flags
 * mark it read-only or transactional.
 */
package com.dorsalix.icarus.core_database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.dorsalix.icarus.core_database.models.LastFlightInfoEntity

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "NAME_SHADOWING", "LocalVariableName")
class LastFlightDao_Impl(
  __db: RoomDatabase,
) : LastFlightDao {
  /**
   * The database that every statement in this class is prepared and run on.
   */
  private val __db: RoomDatabase

  /**
   * Created once in init and reused for every save, so its SQL and bind order stay fixed together.
   */
  private val __insertAdapterOfLastFlightInfoEntity: EntityInsertAdapter<LastFlightInfoEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfLastFlightInfoEntity = object : EntityInsertAdapter<LastFlightInfoEntity>() {
      // The column order here fixes the parameter positions bound below: missionId is 1, userId 2,
      // teamId 3 and flightTime 4.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `LastFlightInfoEntity` (`missionId`,`userId`,`teamId`,`flightTime`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LastFlightInfoEntity) {
        statement.bindText(1, entity.missionId)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.teamId)
        statement.bindLong(4, entity.flightTime)
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction, so the insert either commits as a whole or
   * is rolled back.
   */
  public override suspend fun saveLastFlightInfo(info: LastFlightInfoEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLastFlightInfoEntity.insert(_connection, info)
  }

  public override suspend fun getLastFlightInfos(): List<LastFlightInfoEntity> {
    val _sql: String = "SELECT * FROM LastFlightInfoEntity"
    // Read-only and outside a transaction, since it only selects.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name because SELECT * follows the table's column order; a
        // missing column throws here rather than reading a wrong value.
        val _columnIndexOfMissionId: Int = getColumnIndexOrThrow(_stmt, "missionId")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfFlightTime: Int = getColumnIndexOrThrow(_stmt, "flightTime")
        val _result: MutableList<LastFlightInfoEntity> = mutableListOf()
        // step returns false after the last row, so an empty table gives an empty list, never
        // null.
        while (_stmt.step()) {
          val _item: LastFlightInfoEntity
          val _tmpMissionId: String
          _tmpMissionId = _stmt.getText(_columnIndexOfMissionId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpTeamId: String
          _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          val _tmpFlightTime: Long
          _tmpFlightTime = _stmt.getLong(_columnIndexOfFlightTime)
          _item = LastFlightInfoEntity(_tmpMissionId,_tmpUserId,_tmpTeamId,_tmpFlightTime)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even if a column lookup or a read throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun getLastFlightInfos(userId: String): List<LastFlightInfoEntity> {
    val _sql: String = "SELECT * FROM LastFlightInfoEntity WHERE userId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Bind positions are 1-based; this query's only parameter is the userId placeholder.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfMissionId: Int = getColumnIndexOrThrow(_stmt, "missionId")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfFlightTime: Int = getColumnIndexOrThrow(_stmt, "flightTime")
        val _result: MutableList<LastFlightInfoEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LastFlightInfoEntity
          val _tmpMissionId: String
          _tmpMissionId = _stmt.getText(_columnIndexOfMissionId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpTeamId: String
          _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          val _tmpFlightTime: Long
          _tmpFlightTime = _stmt.getLong(_columnIndexOfFlightTime)
          _item = LastFlightInfoEntity(_tmpMissionId,_tmpUserId,_tmpTeamId,_tmpFlightTime)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteLastFlightInfo(missionId: String) {
    val _sql: String = "DELETE FROM LastFlightInfoEntity WHERE missionId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, missionId)
        // One step runs the DELETE; a missionId with no matching row deletes nothing and is not an
        // error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Reports that this DAO needs no type converter classes.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
