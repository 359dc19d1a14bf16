/*
 * Implements FlightLogDao over a RoomDatabase, writing and reading FlightLogEntity rows. Writes
 * use one insert adapter built in init, whose INSERT OR REPLACE column list and bind indexes
 * follow the same field order as the positional FlightLogEntity constructor used when reading.
 * Each method runs inside performSuspending: queries ask for a read-only connection without a
 * transaction, and saveLog and deleteLogs ask for a writable one inside a transaction. Every query
 * prepares its SQL, binds parameters by 1-based position, steps through the rows, maps them by
 * column name and closes the statement in finally. The database handle and the adapter are the
 * only state, and neither changes after init.
 */
package com.dorsalix.icarus.core_database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.dorsalix.icarus.core_database.models.FlightLogEntity
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "ArrayInDataClass")
public class FlightLogDao_Impl(
  __db: RoomDatabase,
) : FlightLogDao {
  /**
   * Source of every connection used below; assigned once in init from the constructor parameter of
   * the same name.
   */
  private val __db: RoomDatabase

  /**
   * Reused by saveLog for every insert. Changing a column means changing createQuery, bind and the
   * read mapping in every query together.
   */
  private val __insertAdapterOfFlightLogEntity: EntityInsertAdapter<FlightLogEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfFlightLogEntity = object : EntityInsertAdapter<FlightLogEntity>()
        {
      // Fifteen columns and fifteen placeholders in matching order. OR REPLACE makes an incoming
      // row that violates a uniqueness constraint delete the stored row it collides with and take
      // its place, so saving a colliding row twice leaves a single row holding the latest values.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `FlightLogEntity` (`id`,`flightEndDate`,`createdAtId`,`teamName`,`teamId`,`companyId`,`pilotName`,`flightStartDate`,`name`,`ownerId`,`deviceId`,`createdAt`,`updatedAt`,`flightDuration`,`s3Path`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds each field to the placeholder at its column's position in createQuery, counting from
      // 1, from id at 1 through s3Path at 15. Each nullable property is checked first and bound as
      // SQL NULL when it is null.
      protected override fun bind(statement: SQLiteStatement, entity: FlightLogEntity) {
        // id is bound as text with no null branch, so every written row has a non-null id.
        statement.bindText(1, entity.id)
        val _tmpFlightEndDate: String? = entity.flightEndDate
        if (_tmpFlightEndDate == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpFlightEndDate)
        }
        val _tmpCreatedAtId: String? = entity.createdAtId
        if (_tmpCreatedAtId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCreatedAtId)
        }
        val _tmpTeamName: String? = entity.teamName
        if (_tmpTeamName == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpTeamName)
        }
        val _tmpTeamId: String? = entity.teamId
        if (_tmpTeamId == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpTeamId)
        }
        val _tmpCompanyId: String? = entity.companyId
        if (_tmpCompanyId == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpCompanyId)
        }
        val _tmpPilotName: String? = entity.pilotName
        if (_tmpPilotName == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPilotName)
        }
        // The start and end dates are bound as text, so any comparison or ordering on them in SQL
        // is by string.
        val _tmpFlightStartDate: String? = entity.flightStartDate
        if (_tmpFlightStartDate == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpFlightStartDate)
        }
        val _tmpName: String? = entity.name
        if (_tmpName == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpName)
        }
        val _tmpOwnerId: String? = entity.ownerId
        if (_tmpOwnerId == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpOwnerId)
        }
        val _tmpDeviceId: String? = entity.deviceId
        if (_tmpDeviceId == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpDeviceId)
        }
        // createdAt and updatedAt are the only integer bindings; all other columns are bound as
        // text.
        val _tmpCreatedAt: Long? = entity.createdAt
        if (_tmpCreatedAt == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpCreatedAt)
        }
        val _tmpUpdatedAt: Long? = entity.updatedAt
        if (_tmpUpdatedAt == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpUpdatedAt)
        }
        // flightDuration is also bound as text, so SQL comparisons on it work on strings, not
        // numbers.
        val _tmpFlightDuration: String? = entity.flightDuration
        if (_tmpFlightDuration == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpFlightDuration)
        }
        // s3Path is the column that getLogByName matches against with a suffix pattern.
        val _tmpS3Path: String? = entity.s3Path
        if (_tmpS3Path == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpS3Path)
        }
      }
    }
  }

  /**
   * Inserts all of jobs through the adapter inside one write transaction, so an exception on any
   * row leaves none of the batch committed. An empty list commits nothing. Rows that collide with
   * stored ones replace them, as the adapter's INSERT OR REPLACE does.
   */
  public override suspend fun saveLog(jobs: List<FlightLogEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFlightLogEntity.insert(_connection, jobs)
  }

  /**
   * Counts the rows of every team. getLogsCount is the per-team variant with the same result
   * handling.
   */
  public override suspend fun getAllLogsCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM FlightLogEntity"
    // Read-only with no transaction, because a single COUNT needs no atomicity across statements.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) with no GROUP BY always yields exactly one row, so the 0 fallback only guards
        // an unexpected empty result.
        if (_stmt.step()) {
          val _tmp: Int
          // SQLite returns the count as a 64-bit integer. toInt narrows it to Int, which keeps the
          // value for any count up to Int.MAX_VALUE.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even if stepping or reading throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns one page of a team's logs, ordered by id descending. For page p of size s, the caller
   * passes limit = s and offset = p * s. For example, limit 20 and offset 40 yield the 41st to
   * 60th rows of that order. An offset past the end yields an empty list.
   */
  public override suspend fun getLogsPaged(
    teamId: String,
    limit: Int,
    offset: Int,
  ): List<FlightLogEntity> {
    // OFFSET applies after ORDER BY, so pages line up only while no rows for the team are inserted
    // or deleted between calls. A new row that sorts first shifts every later page by one.
    val _sql: String = "SELECT * FROM FlightLogEntity WHERE teamId = ? ORDER BY id DESC LIMIT ? OFFSET ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Parameters are bound in the order of the three ? markers: teamId, then limit, then
        // offset, each widened to Long.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, teamId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, offset.toLong())
        // SELECT * gives no fixed column order, so positions are resolved by name once, before
        // stepping. A column missing from the result throws here rather than misreading another
        // field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFlightEndDate: Int = getColumnIndexOrThrow(_stmt, "flightEndDate")
        val _columnIndexOfCreatedAtId: Int = getColumnIndexOrThrow(_stmt, "createdAtId")
        val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfPilotName: Int = getColumnIndexOrThrow(_stmt, "pilotName")
        val _columnIndexOfFlightStartDate: Int = getColumnIndexOrThrow(_stmt, "flightStartDate")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfFlightDuration: Int = getColumnIndexOrThrow(_stmt, "flightDuration")
        val _columnIndexOfS3Path: Int = getColumnIndexOrThrow(_stmt, "s3Path")
        // Filled in step order, which is the id-descending order of the query.
        val _result: MutableList<FlightLogEntity> = mutableListOf()
        // Each step moves to the next matching row. When it returns false the loop ends, so a team
        // with no logs gives an empty list.
        while (_stmt.step()) {
          val _item: FlightLogEntity
          val _tmpId: String
          // id is read without an isNull check and relies on having been written as non-null text.
          _tmpId = _stmt.getText(_columnIndexOfId)
          // Each nullable field checks isNull first, so a stored SQL NULL comes back as Kotlin
          // null instead of being read through getText or getLong.
          val _tmpFlightEndDate: String?
          if (_stmt.isNull(_columnIndexOfFlightEndDate)) {
            _tmpFlightEndDate = null
          } else {
            _tmpFlightEndDate = _stmt.getText(_columnIndexOfFlightEndDate)
          }
          val _tmpCreatedAtId: String?
          if (_stmt.isNull(_columnIndexOfCreatedAtId)) {
            _tmpCreatedAtId = null
          } else {
            _tmpCreatedAtId = _stmt.getText(_columnIndexOfCreatedAtId)
          }
          val _tmpTeamName: String?
          if (_stmt.isNull(_columnIndexOfTeamName)) {
            _tmpTeamName = null
          } else {
            _tmpTeamName = _stmt.getText(_columnIndexOfTeamName)
          }
          val _tmpTeamId: String?
          if (_stmt.isNull(_columnIndexOfTeamId)) {
            _tmpTeamId = null
          } else {
            _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          }
          val _tmpCompanyId: String?
          if (_stmt.isNull(_columnIndexOfCompanyId)) {
            _tmpCompanyId = null
          } else {
            _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
          }
          val _tmpPilotName: String?
          if (_stmt.isNull(_columnIndexOfPilotName)) {
            _tmpPilotName = null
          } else {
            _tmpPilotName = _stmt.getText(_columnIndexOfPilotName)
          }
          val _tmpFlightStartDate: String?
          if (_stmt.isNull(_columnIndexOfFlightStartDate)) {
            _tmpFlightStartDate = null
          } else {
            _tmpFlightStartDate = _stmt.getText(_columnIndexOfFlightStartDate)
          }
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpOwnerId: String?
          if (_stmt.isNull(_columnIndexOfOwnerId)) {
            _tmpOwnerId = null
          } else {
            _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          }
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          // createdAt and updatedAt are read with getLong, mirroring the integer binding in the
          // adapter.
          val _tmpCreatedAt: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          val _tmpUpdatedAt: Long?
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null
          } else {
            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          }
          val _tmpFlightDuration: String?
          if (_stmt.isNull(_columnIndexOfFlightDuration)) {
            _tmpFlightDuration = null
          } else {
            _tmpFlightDuration = _stmt.getText(_columnIndexOfFlightDuration)
          }
          val _tmpS3Path: String?
          if (_stmt.isNull(_columnIndexOfS3Path)) {
            _tmpS3Path = null
          } else {
            _tmpS3Path = _stmt.getText(_columnIndexOfS3Path)
          }
          // Arguments are positional and follow the same field order as the insert column list.
          // Reordering FlightLogEntity's constructor parameters would swap same-typed String
          // fields here without any error.
          _item = FlightLogEntity(_tmpId,_tmpFlightEndDate,_tmpCreatedAtId,_tmpTeamName,_tmpTeamId,_tmpCompanyId,_tmpPilotName,_tmpFlightStartDate,_tmpName,_tmpOwnerId,_tmpDeviceId,_tmpCreatedAt,_tmpUpdatedAt,_tmpFlightDuration,_tmpS3Path)
          _result.add(_item)
        }
        _result
      } finally {
        // Released in finally, so a failed column lookup or read still closes the statement before
        // the exception leaves performSuspending.
        _stmt.close()
      }
    }
  }

  /**
   * Same as getAllLogsCount, but limited to rows whose teamId equals the argument. An unknown team
   * gives 0.
   */
  public override suspend fun getLogsCount(teamId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM FlightLogEntity WHERE teamId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, teamId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every log of one team with the same column mapping as getLogsPaged, but without ORDER
   * BY or LIMIT. Row order is therefore not defined and may differ from the paged order.
   */
  public override suspend fun getLogs(teamId: String): List<FlightLogEntity> {
    val _sql: String = "SELECT * FROM FlightLogEntity WHERE teamId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, teamId)
        // Column positions are looked up the same way as in getLogsPaged. A change to the mapping
        // has to be made in all three readers.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFlightEndDate: Int = getColumnIndexOrThrow(_stmt, "flightEndDate")
        val _columnIndexOfCreatedAtId: Int = getColumnIndexOrThrow(_stmt, "createdAtId")
        val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfPilotName: Int = getColumnIndexOrThrow(_stmt, "pilotName")
        val _columnIndexOfFlightStartDate: Int = getColumnIndexOrThrow(_stmt, "flightStartDate")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfFlightDuration: Int = getColumnIndexOrThrow(_stmt, "flightDuration")
        val _columnIndexOfS3Path: Int = getColumnIndexOrThrow(_stmt, "s3Path")
        val _result: MutableList<FlightLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FlightLogEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpFlightEndDate: String?
          if (_stmt.isNull(_columnIndexOfFlightEndDate)) {
            _tmpFlightEndDate = null
          } else {
            _tmpFlightEndDate = _stmt.getText(_columnIndexOfFlightEndDate)
          }
          val _tmpCreatedAtId: String?
          if (_stmt.isNull(_columnIndexOfCreatedAtId)) {
            _tmpCreatedAtId = null
          } else {
            _tmpCreatedAtId = _stmt.getText(_columnIndexOfCreatedAtId)
          }
          val _tmpTeamName: String?
          if (_stmt.isNull(_columnIndexOfTeamName)) {
            _tmpTeamName = null
          } else {
            _tmpTeamName = _stmt.getText(_columnIndexOfTeamName)
          }
          val _tmpTeamId: String?
          if (_stmt.isNull(_columnIndexOfTeamId)) {
            _tmpTeamId = null
          } else {
            _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          }
          val _tmpCompanyId: String?
          if (_stmt.isNull(_columnIndexOfCompanyId)) {
            _tmpCompanyId = null
          } else {
            _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
          }
          val _tmpPilotName: String?
          if (_stmt.isNull(_columnIndexOfPilotName)) {
            _tmpPilotName = null
          } else {
            _tmpPilotName = _stmt.getText(_columnIndexOfPilotName)
          }
          val _tmpFlightStartDate: String?
          if (_stmt.isNull(_columnIndexOfFlightStartDate)) {
            _tmpFlightStartDate = null
          } else {
            _tmpFlightStartDate = _stmt.getText(_columnIndexOfFlightStartDate)
          }
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpOwnerId: String?
          if (_stmt.isNull(_columnIndexOfOwnerId)) {
            _tmpOwnerId = null
          } else {
            _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          }
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpCreatedAt: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          val _tmpUpdatedAt: Long?
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null
          } else {
            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          }
          val _tmpFlightDuration: String?
          if (_stmt.isNull(_columnIndexOfFlightDuration)) {
            _tmpFlightDuration = null
          } else {
            _tmpFlightDuration = _stmt.getText(_columnIndexOfFlightDuration)
          }
          val _tmpS3Path: String?
          if (_stmt.isNull(_columnIndexOfS3Path)) {
            _tmpS3Path = null
          } else {
            _tmpS3Path = _stmt.getText(_columnIndexOfS3Path)
          }
          _item = FlightLogEntity(_tmpId,_tmpFlightEndDate,_tmpCreatedAtId,_tmpTeamName,_tmpTeamId,_tmpCompanyId,_tmpPilotName,_tmpFlightStartDate,_tmpName,_tmpOwnerId,_tmpDeviceId,_tmpCreatedAt,_tmpUpdatedAt,_tmpFlightDuration,_tmpS3Path)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds a team's log whose s3Path ends with name, because '%' || ? builds the LIKE pattern. For
   * example, name 'a.bin' matches s3Path 'x/y/a.bin' and also 'ba.bin'. Any % or _ inside name
   * acts as a wildcard, and SQLite's LIKE ignores ASCII case by default. LIMIT 1 has no ORDER BY,
   * so when several rows match, which one is returned is not defined.
   */
  public override suspend fun getLogByName(name: String, teamId: String): FlightLogEntity? {
    val _sql: String = "SELECT * FROM FlightLogEntity WHERE s3Path LIKE '%' || ? AND teamId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // name fills the ? inside the pattern and teamId fills the second ?, in SQL order.
        _stmt.bindText(_argIndex, name)
        _argIndex = 2
        _stmt.bindText(_argIndex, teamId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFlightEndDate: Int = getColumnIndexOrThrow(_stmt, "flightEndDate")
        val _columnIndexOfCreatedAtId: Int = getColumnIndexOrThrow(_stmt, "createdAtId")
        val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfPilotName: Int = getColumnIndexOrThrow(_stmt, "pilotName")
        val _columnIndexOfFlightStartDate: Int = getColumnIndexOrThrow(_stmt, "flightStartDate")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfFlightDuration: Int = getColumnIndexOrThrow(_stmt, "flightDuration")
        val _columnIndexOfS3Path: Int = getColumnIndexOrThrow(_stmt, "s3Path")
        // Assigned exactly once on either branch, so the result is the single matched row or null.
        val _result: FlightLogEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpFlightEndDate: String?
          if (_stmt.isNull(_columnIndexOfFlightEndDate)) {
            _tmpFlightEndDate = null
          } else {
            _tmpFlightEndDate = _stmt.getText(_columnIndexOfFlightEndDate)
          }
          val _tmpCreatedAtId: String?
          if (_stmt.isNull(_columnIndexOfCreatedAtId)) {
            _tmpCreatedAtId = null
          } else {
            _tmpCreatedAtId = _stmt.getText(_columnIndexOfCreatedAtId)
          }
          val _tmpTeamName: String?
          if (_stmt.isNull(_columnIndexOfTeamName)) {
            _tmpTeamName = null
          } else {
            _tmpTeamName = _stmt.getText(_columnIndexOfTeamName)
          }
          val _tmpTeamId: String?
          if (_stmt.isNull(_columnIndexOfTeamId)) {
            _tmpTeamId = null
          } else {
            _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          }
          val _tmpCompanyId: String?
          if (_stmt.isNull(_columnIndexOfCompanyId)) {
            _tmpCompanyId = null
          } else {
            _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
          }
          val _tmpPilotName: String?
          if (_stmt.isNull(_columnIndexOfPilotName)) {
            _tmpPilotName = null
          } else {
            _tmpPilotName = _stmt.getText(_columnIndexOfPilotName)
          }
          val _tmpFlightStartDate: String?
          if (_stmt.isNull(_columnIndexOfFlightStartDate)) {
            _tmpFlightStartDate = null
          } else {
            _tmpFlightStartDate = _stmt.getText(_columnIndexOfFlightStartDate)
          }
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpOwnerId: String?
          if (_stmt.isNull(_columnIndexOfOwnerId)) {
            _tmpOwnerId = null
          } else {
            _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          }
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpCreatedAt: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          val _tmpUpdatedAt: Long?
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmpUpdatedAt = null
          } else {
            _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          }
          val _tmpFlightDuration: String?
          if (_stmt.isNull(_columnIndexOfFlightDuration)) {
            _tmpFlightDuration = null
          } else {
            _tmpFlightDuration = _stmt.getText(_columnIndexOfFlightDuration)
          }
          val _tmpS3Path: String?
          if (_stmt.isNull(_columnIndexOfS3Path)) {
            _tmpS3Path = null
          } else {
            _tmpS3Path = _stmt.getText(_columnIndexOfS3Path)
          }
          _result = FlightLogEntity(_tmpId,_tmpFlightEndDate,_tmpCreatedAtId,_tmpTeamName,_tmpTeamId,_tmpCompanyId,_tmpPilotName,_tmpFlightStartDate,_tmpName,_tmpOwnerId,_tmpDeviceId,_tmpCreatedAt,_tmpUpdatedAt,_tmpFlightDuration,_tmpS3Path)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every log of one team inside a write transaction and leaves other teams' rows alone. A
   * team with no rows deletes nothing and does not fail.
   */
  public override suspend fun deleteLogs(teamId: String): Unit {
    val _sql: String = "DELETE FROM FlightLogEntity WHERE teamId = ?"
    // Write flags: a writable connection inside a transaction, as in saveLog.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, teamId)
        // A single step runs the DELETE. It produces no rows, so the return value of step is
        // ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports no type converters, since every field maps directly to a text or integer column.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
