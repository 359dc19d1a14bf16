/*
 * Persists flight-log entities in the AutoflyFlightLogEntity table and reads them back,
 * implementing AutoflyFlightLogsDao on Room's connection API. Writes use two adapters built once
 * in init. Their bind methods turn an entity into 25 statement arguments, storing booleans as 1 or
 * 0 and locations and id lists as converter text. Reads prepare their SQL on each call, resolve
 * columns by name and rebuild entities through the reverse conversions, and they throw if a start
 * location cannot be restored. Every call runs in performSuspending on one shared database: writes
 * in a writable transaction, reads read-only without one.
 */
package com.dorsalix.icarus.core_database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.dorsalix.icarus.core_database.converters.LocationConverter
import com.dorsalix.icarus.core_database.converters.StringListConverter
import com.dorsalix.icarus.core_database.models.AutoflyFlightLogEntity
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class AutoflyFlightLogsDao_Impl(
  __db: RoomDatabase,
) : AutoflyFlightLogsDao {
  /**
   * The database every method hands to performSuspending. The connection each lambda receives
   * comes from it, so every read and write in this class goes through this one instance; no method
   * opens a connection by any other route.
   */
  private val __db: RoomDatabase

  /**
   * Holds the INSERT OR REPLACE statement text and the bind logic that fills it. It is built once
   * in init and reused by saveFlightLog for every insert, so changing the column list means
   * changing both createQuery and bind inside it together.
   */
  private val __insertAdapterOfAutoflyFlightLogEntity: EntityInsertAdapter<AutoflyFlightLogEntity>

  /**
   * Holds the UPDATE OR REPLACE statement keyed on id and its bind logic. It is built once in init
   * and used only by updateFlightLog; its positions 1 to 25 must keep matching the insert
   * adapter's so both write the same columns.
   */
  private val __updateAdapterOfAutoflyFlightLogEntity:
      EntityDeleteOrUpdateAdapter<AutoflyFlightLogEntity>

  /**
   * A single converter instance is shared by both adapters' bind methods, which call
   * actionToString when writing, and by every read path, which calls stringToAction. It lives as
   * long as this DAO, so any state it keeps is shared by all calls.
   */
  private val __locationConverter: LocationConverter = LocationConverter()

  /**
   * Converts the missionsIds, tasksIds and jobIds lists to and from one text column each. The same
   * instance and the same pair of methods serve all three lists, so the three columns share one
   * stored format, and changing the converter changes how all three are read back.
   */
  private val __stringListConverter: StringListConverter = StringListConverter()

  /**
   * Kotlin runs property initializers and init blocks in source order, so both converters above
   * already exist when this block runs. The adapters only call them later, when bind runs during a
   * write, so nothing here depends on converter state at construction.
   */
  init {
    // The constructor parameter has the same name as the property. The this. prefix is what makes
    // the assignment reach the field rather than the parameter; without it the read-only property
    // would stay unassigned and the class would not compile.
    this.__db = __db
    // An anonymous subclass whose createQuery and bind together define the insert. The placeholder
    // order in the SQL and the index numbers in bind must stay in step, column for column, or
    // values land in the wrong columns without any error.
    this.__insertAdapterOfAutoflyFlightLogEntity = object :
        EntityInsertAdapter<AutoflyFlightLogEntity>() {
      // The SQL lists 25 columns and 25 placeholders in the same order as bind's indexes 1 to 25.
      // nullif(?, 0) turns an id of 0 into NULL, so SQLite picks a new row id when id is the
      // integer primary key; any other id is written as given. OR REPLACE deletes an existing row
      // that would clash on a unique constraint, such as the same id, before inserting. Saving an
      // entity whose id already exists therefore overwrites that row instead of failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `AutoflyFlightLogEntity` (`id`,`isSynced`,`s3Path`,`logDtoId`,`createdAt`,`startLocation`,`landLocation`,`logFileName`,`flightStartTime`,`flightEndTime`,`droneSerial`,`droneName`,`userId`,`userName`,`teamId`,`teamName`,`companyId`,`deviceId`,`deviceName`,`flightDistance`,`hasComments`,`missionsIds`,`tasksIds`,`jobIds`,`uploadAttempts`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds one entity into the insert statement, position by position. Nullable text fields
      // bind SQL NULL when null and text otherwise; non-null fields bind directly. For example, an
      // entity with id 0, isSynced false and s3Path null binds position 1 to 0, which nullif then
      // turns into NULL, position 2 to 0 and position 3 to NULL.
      protected override fun bind(statement: SQLiteStatement, entity: AutoflyFlightLogEntity) {
        statement.bindLong(1, entity.id)
        // Booleans are stored as the integers 1 and 0, because SQLite has no boolean type. The
        // read paths turn any nonzero stored value back into true.
        val _tmp: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        // Nullable columns need an explicit bindNull because bindText takes a non-null String. The
        // same null check repeats for every optional text field below, each at its own fixed
        // position.
        val _tmpS3Path: String? = entity.s3Path
        if (_tmpS3Path == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpS3Path)
        }
        val _tmpLogDtoId: String? = entity.logDtoId
        if (_tmpLogDtoId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpLogDtoId)
        }
        // createdAt is the sort key of the paged queries and the filter of getNotSyncedFileNames,
        // getLastFlightLog and getFlightLogByCreatedAt. The value bound here therefore decides
        // where the row appears in all of those results.
        statement.bindLong(5, entity.createdAt)
        // The start location goes to the column as converter text, and a null result from
        // actionToString stores NULL. Every read path requires stringToAction to return a non-null
        // location for this column and throws otherwise, so what is written here must convert
        // back.
        val _tmpStartLocation: String? =
            __locationConverter.actionToString(entity.startLocation)
        if (_tmpStartLocation == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpStartLocation)
        }
        // The land location uses the same conversion as the start location but stays optional when
        // read: the read paths accept a null result from stringToAction for this column without
        // any check.
        val _tmpLandLocation: String? =
            __locationConverter.actionToString(entity.landLocation)
        if (_tmpLandLocation == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpLandLocation)
        }
        // logFileName, both flight times, droneSerial and droneName are bound without a null
        // check, and the read paths call getText and getLong on them directly too. logFileName is
        // also the value that getFlightLogsByFileNames matches and that getNotSyncedFileNames
        // returns.
        statement.bindText(8, entity.logFileName)
        // The flight start and end times feed the range and instant queries. SQL compares them as
        // plain integers, so they must share a unit and an epoch with the times callers pass to
        // those queries.
        statement.bindLong(9, entity.flightStartTime)
        statement.bindLong(10, entity.flightEndTime)
        statement.bindText(11, entity.droneSerial)
        statement.bindText(12, entity.droneName)
        // Positions 13 to 19, from userId to deviceName, are all optional text. teamId at position
        // 15 is the column getNotSyncedFlightLogs and its count filter on, and a row with NULL
        // there never matches their teamId = ? test.
        val _tmpUserId: String? = entity.userId
        if (_tmpUserId == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpUserId)
        }
        val _tmpUserName: String? = entity.userName
        if (_tmpUserName == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpUserName)
        }
        val _tmpTeamId: String? = entity.teamId
        if (_tmpTeamId == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpTeamId)
        }
        val _tmpTeamName: String? = entity.teamName
        if (_tmpTeamName == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpTeamName)
        }
        val _tmpCompanyId: String? = entity.companyId
        if (_tmpCompanyId == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpCompanyId)
        }
        val _tmpDeviceId: String? = entity.deviceId
        if (_tmpDeviceId == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpDeviceId)
        }
        val _tmpDeviceName: String? = entity.deviceName
        if (_tmpDeviceName == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmpDeviceName)
        }
        // The Float is widened to Double for SQLite's REAL binding, and the reads narrow it back
        // with toFloat. A Float that is widened and then narrowed returns exactly the same value,
        // so 12.3f, for example, survives the round trip unchanged.
        statement.bindDouble(20, entity.flightDistance.toDouble())
        // hasComments uses the same 1 or 0 encoding as isSynced at position 2.
        val _tmp_1: Int = if (entity.hasComments) 1 else 0
        statement.bindLong(21, _tmp_1.toLong())
        // Each id list is flattened to one text value by the converter, and a null result stores
        // NULL. On the read side a NULL column is passed back into stringToMissionRoute as null,
        // so the converter decides what list, if any, that becomes.
        val _tmpMissionsIds: String? =
            __stringListConverter.missionRouteToString(entity.missionsIds)
        if (_tmpMissionsIds == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpMissionsIds)
        }
        val _tmpTasksIds: String? =
            __stringListConverter.missionRouteToString(entity.tasksIds)
        if (_tmpTasksIds == null) {
          statement.bindNull(23)
        } else {
          statement.bindText(23, _tmpTasksIds)
        }
        val _tmpJobIds: String? = __stringListConverter.missionRouteToString(entity.jobIds)
        if (_tmpJobIds == null) {
          statement.bindNull(24)
        } else {
          statement.bindText(24, _tmpJobIds)
        }
        // uploadAttempts is compared with maxAttempts in both not-synced queries, so the value
        // written here decides whether those queries still return the row.
        statement.bindLong(25, entity.uploadAttempts.toLong())
      }
    }
    // The update counterpart of the insert adapter. Its handle method binds an entity and runs the
    // UPDATE on whatever connection it is given, here the transactional one from updateFlightLog.
    this.__updateAdapterOfAutoflyFlightLogEntity = object :
        EntityDeleteOrUpdateAdapter<AutoflyFlightLogEntity>() {
      // Sets all 25 columns, id included, on the row whose id equals the 26th argument. With OR
      // REPLACE, if the new values would break a unique constraint, SQLite deletes the conflicting
      // rows and completes the update instead of aborting. If no row has that id, the statement
      // changes nothing and raises no error.
      protected override fun createQuery(): String =
          "UPDATE OR REPLACE `AutoflyFlightLogEntity` SET `id` = ?,`isSynced` = ?,`s3Path` = ?,`logDtoId` = ?,`createdAt` = ?,`startLocation` = ?,`landLocation` = ?,`logFileName` = ?,`flightStartTime` = ?,`flightEndTime` = ?,`droneSerial` = ?,`droneName` = ?,`userId` = ?,`userName` = ?,`teamId` = ?,`teamName` = ?,`companyId` = ?,`deviceId` = ?,`deviceName` = ?,`flightDistance` = ?,`hasComments` = ?,`missionsIds` = ?,`tasksIds` = ?,`jobIds` = ?,`uploadAttempts` = ? WHERE `id` = ?"

      // Positions 1 to 25 mirror the insert bind exactly, with the same conversions. Keeping the
      // two methods identical means an entity that is read, edited and updated lands in the same
      // columns it was inserted into.
      protected override fun bind(statement: SQLiteStatement, entity: AutoflyFlightLogEntity) {
        // There is no nullif here, so id is written as-is and, together with the WHERE below, sets
        // id to its own value. An entity that still holds id 0 targets a row with id 0, not a new
        // row.
        statement.bindLong(1, entity.id)
        val _tmp: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        val _tmpS3Path: String? = entity.s3Path
        if (_tmpS3Path == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpS3Path)
        }
        val _tmpLogDtoId: String? = entity.logDtoId
        if (_tmpLogDtoId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpLogDtoId)
        }
        statement.bindLong(5, entity.createdAt)
        val _tmpStartLocation: String? =
            __locationConverter.actionToString(entity.startLocation)
        if (_tmpStartLocation == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpStartLocation)
        }
        val _tmpLandLocation: String? =
            __locationConverter.actionToString(entity.landLocation)
        if (_tmpLandLocation == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpLandLocation)
        }
        statement.bindText(8, entity.logFileName)
        statement.bindLong(9, entity.flightStartTime)
        statement.bindLong(10, entity.flightEndTime)
        statement.bindText(11, entity.droneSerial)
        statement.bindText(12, entity.droneName)
        val _tmpUserId: String? = entity.userId
        if (_tmpUserId == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpUserId)
        }
        val _tmpUserName: String? = entity.userName
        if (_tmpUserName == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpUserName)
        }
        val _tmpTeamId: String? = entity.teamId
        if (_tmpTeamId == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpTeamId)
        }
        val _tmpTeamName: String? = entity.teamName
        if (_tmpTeamName == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpTeamName)
        }
        val _tmpCompanyId: String? = entity.companyId
        if (_tmpCompanyId == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpCompanyId)
        }
        val _tmpDeviceId: String? = entity.deviceId
        if (_tmpDeviceId == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpDeviceId)
        }
        val _tmpDeviceName: String? = entity.deviceName
        if (_tmpDeviceName == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmpDeviceName)
        }
        statement.bindDouble(20, entity.flightDistance.toDouble())
        val _tmp_1: Int = if (entity.hasComments) 1 else 0
        statement.bindLong(21, _tmp_1.toLong())
        val _tmpMissionsIds: String? =
            __stringListConverter.missionRouteToString(entity.missionsIds)
        if (_tmpMissionsIds == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpMissionsIds)
        }
        val _tmpTasksIds: String? =
            __stringListConverter.missionRouteToString(entity.tasksIds)
        if (_tmpTasksIds == null) {
          statement.bindNull(23)
        } else {
          statement.bindText(23, _tmpTasksIds)
        }
        val _tmpJobIds: String? = __stringListConverter.missionRouteToString(entity.jobIds)
        if (_tmpJobIds == null) {
          statement.bindNull(24)
        } else {
          statement.bindText(24, _tmpJobIds)
        }
        statement.bindLong(25, entity.uploadAttempts.toLong())
        // The entity's id is bound a second time, now for the 26th placeholder in WHERE `id` = ?,
        // which selects the row to change.
        statement.bindLong(26, entity.id)
      }
    }
  }

  /**
   * Runs the insert in a writable transaction and returns the row id SQLite reports for the
   * inserted row. For example, saving an entity with id 0 into a table whose largest row id is 6
   * binds NULL for id and returns the new id, typically 7. Saving with id 4 replaces row 4 and
   * returns 4.
   */
  public override suspend fun saveFlightLog(flightLog: AutoflyFlightLogEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAutoflyFlightLogEntity.insertAndReturnId(_connection, flightLog)
  }

  /**
   * Wraps a single UPDATE in a writable transaction. The changed-row count from handle is not
   * returned, so callers cannot tell from the Unit result whether a row with that id existed.
   */
  public override suspend fun updateFlightLog(flightLog: AutoflyFlightLogEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfAutoflyFlightLogEntity.handle(_connection, flightLog)
  }

  /**
   * Counts every row in the table with no filter. It runs the same SQL as getFlightLogsCount, and
   * each call queries the table afresh rather than caching anything.
   */
  public override suspend fun getFlightLogsTotalCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM AutoflyFlightLogEntity"
    // The arguments true and false ask for a read-only connection and no transaction, the pair
    // every query in this class uses; the four writing methods pass false and true.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) without GROUP BY always yields exactly one row, so step returns true here. The
        // else branch returning 0 only covers a statement that yields no row at all.
        if (_stmt.step()) {
          val _tmp: Int
          // The count is read as a Long and narrowed with toInt, which keeps the low 32 bits; a
          // count above Int.MAX_VALUE would not fit in the result.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement whether the block returns normally or
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns one page of the whole table, newest first. Raising offset by limit on each call walks
   * the table page by page, and either count method gives the total to stop at.
   */
  public override suspend fun getFlightLogsPaged(limit: Int, offset: Int): List<AutoflyFlightLogEntity> {
    // id DESC breaks ties between rows with the same createdAt, so the order is fully determined
    // and consecutive pages neither repeat nor skip rows while the table is unchanged. For rows
    // given as (createdAt, id) of (500, 3), (500, 5) and (400, 1), the order is id 5, 3, 1: limit
    // 2 with offset 0 gives 5 and 3, and offset 2 gives 1.
    val _sql: String =
        "SELECT * FROM AutoflyFlightLogEntity ORDER BY createdAt DESC, id DESC LIMIT ? OFFSET ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // limit and offset bind as integers to the two placeholders in order. In SQLite a negative
        // LIMIT means no limit, and an offset past the last row gives an empty list.
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, offset.toLong())
        // Column positions are resolved once by name before the loop, so the column order of
        // SELECT * does not matter. A missing column throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfS3Path: Int = getColumnIndexOrThrow(_stmt, "s3Path")
        val _columnIndexOfLogDtoId: Int = getColumnIndexOrThrow(_stmt, "logDtoId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfStartLocation: Int = getColumnIndexOrThrow(_stmt, "startLocation")
        val _columnIndexOfLandLocation: Int = getColumnIndexOrThrow(_stmt, "landLocation")
        val _columnIndexOfLogFileName: Int = getColumnIndexOrThrow(_stmt, "logFileName")
        val _columnIndexOfFlightStartTime: Int = getColumnIndexOrThrow(_stmt, "flightStartTime")
        val _columnIndexOfFlightEndTime: Int = getColumnIndexOrThrow(_stmt, "flightEndTime")
        val _columnIndexOfDroneSerial: Int = getColumnIndexOrThrow(_stmt, "droneSerial")
        val _columnIndexOfDroneName: Int = getColumnIndexOrThrow(_stmt, "droneName")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfFlightDistance: Int = getColumnIndexOrThrow(_stmt, "flightDistance")
        val _columnIndexOfHasComments: Int = getColumnIndexOrThrow(_stmt, "hasComments")
        val _columnIndexOfMissionsIds: Int = getColumnIndexOrThrow(_stmt, "missionsIds")
        val _columnIndexOfTasksIds: Int = getColumnIndexOrThrow(_stmt, "tasksIds")
        val _columnIndexOfJobIds: Int = getColumnIndexOrThrow(_stmt, "jobIds")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        // Rows are collected in the query's order; an empty result returns this empty list, never
        // null.
        val _result: MutableList<AutoflyFlightLogEntity> = mutableListOf()
        // step advances to the next row and returns false after the last one, which ends the loop.
        while (_stmt.step()) {
          val _item: AutoflyFlightLogEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          // Any nonzero stored value reads as true, not only 1.
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          // Each optional text column is checked with isNull before getText, so a stored NULL
          // becomes a Kotlin null instead of a value read from a NULL cell.
          val _tmpS3Path: String?
          if (_stmt.isNull(_columnIndexOfS3Path)) {
            _tmpS3Path = null
          } else {
            _tmpS3Path = _stmt.getText(_columnIndexOfS3Path)
          }
          val _tmpLogDtoId: String?
          if (_stmt.isNull(_columnIndexOfLogDtoId)) {
            _tmpLogDtoId = null
          } else {
            _tmpLogDtoId = _stmt.getText(_columnIndexOfLogDtoId)
          }
          val _tmpCreatedAt: Long
          // createdAt is read as the same Long that the bind methods wrote at position 5.
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // The entity's start location is non-null, so the converter result is checked before it
          // is assigned.
          val _tmpStartLocation: AutoflyLocationCoordinate2D
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfStartLocation)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfStartLocation)
          }
          // The raw text, or null for a NULL cell, goes through stringToAction; only its result
          // decides whether the row can be built.
          val _tmp_2: AutoflyLocationCoordinate2D? = __locationConverter.stringToAction(_tmp_1)
          if (_tmp_2 == null) {
            // error throws IllegalStateException when the stored start location does not convert
            // to a location. That aborts the whole query: rows already built are discarded, and
            // the finally block still closes the statement.
            error("Expected NON-NULL 'com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D', but it was NULL.")
          } else {
            _tmpStartLocation = _tmp_2
          }
          val _tmpLandLocation: AutoflyLocationCoordinate2D?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfLandLocation)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfLandLocation)
          }
          // A null conversion result is kept as a null land location; unlike the start location,
          // no check is applied.
          _tmpLandLocation = __locationConverter.stringToAction(_tmp_3)
          val _tmpLogFileName: String
          // Read without a null check. These non-null fields match the columns that both bind
          // methods write without one.
          _tmpLogFileName = _stmt.getText(_columnIndexOfLogFileName)
          val _tmpFlightStartTime: Long
          _tmpFlightStartTime = _stmt.getLong(_columnIndexOfFlightStartTime)
          val _tmpFlightEndTime: Long
          _tmpFlightEndTime = _stmt.getLong(_columnIndexOfFlightEndTime)
          val _tmpDroneSerial: String
          _tmpDroneSerial = _stmt.getText(_columnIndexOfDroneSerial)
          val _tmpDroneName: String
          _tmpDroneName = _stmt.getText(_columnIndexOfDroneName)
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpUserName: String?
          if (_stmt.isNull(_columnIndexOfUserName)) {
            _tmpUserName = null
          } else {
            _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          }
          val _tmpTeamId: String?
          if (_stmt.isNull(_columnIndexOfTeamId)) {
            _tmpTeamId = null
          } else {
            _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          }
          val _tmpTeamName: String?
          if (_stmt.isNull(_columnIndexOfTeamName)) {
            _tmpTeamName = null
          } else {
            _tmpTeamName = _stmt.getText(_columnIndexOfTeamName)
          }
          val _tmpCompanyId: String?
          if (_stmt.isNull(_columnIndexOfCompanyId)) {
            _tmpCompanyId = null
          } else {
            _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
          }
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceName: String?
          if (_stmt.isNull(_columnIndexOfDeviceName)) {
            _tmpDeviceName = null
          } else {
            _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          }
          val _tmpFlightDistance: Float
          // Stored as REAL and narrowed to Float to match the entity field; see the bind for why
          // the round trip is exact.
          _tmpFlightDistance = _stmt.getDouble(_columnIndexOfFlightDistance).toFloat()
          val _tmpHasComments: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfHasComments).toInt()
          // Any nonzero value gives true, as with isSynced.
          _tmpHasComments = _tmp_4 != 0
          val _tmpMissionsIds: List<String>?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfMissionsIds)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfMissionsIds)
          }
          // A NULL column reaches the converter as null; what list, if any, that yields is decided
          // by stringToMissionRoute.
          _tmpMissionsIds = __stringListConverter.stringToMissionRoute(_tmp_5)
          val _tmpTasksIds: List<String>?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfTasksIds)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfTasksIds)
          }
          _tmpTasksIds = __stringListConverter.stringToMissionRoute(_tmp_6)
          val _tmpJobIds: List<String>?
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfJobIds)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfJobIds)
          }
          _tmpJobIds = __stringListConverter.stringToMissionRoute(_tmp_7)
          val _tmpUploadAttempts: Int
          // uploadAttempts was stored from an Int, so toInt restores the same value.
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          // Arguments are positional and must follow the entity constructor's parameter order,
          // which is the same 25-column order the bind methods use. Swapping two same-typed
          // arguments would compile and silently mix up fields.
          _item =
              AutoflyFlightLogEntity(_tmpId,_tmpIsSynced,_tmpS3Path,_tmpLogDtoId,_tmpCreatedAt,_tmpStartLocation,_tmpLandLocation,_tmpLogFileName,_tmpFlightStartTime,_tmpFlightEndTime,_tmpDroneSerial,_tmpDroneName,_tmpUserId,_tmpUserName,_tmpTeamId,_tmpTeamName,_tmpCompanyId,_tmpDeviceId,_tmpDeviceName,_tmpFlightDistance,_tmpHasComments,_tmpMissionsIds,_tmpTasksIds,_tmpJobIds,_tmpUploadAttempts)
          _result.add(_item)
        }
        // The list is the lambda's value, and so it is also the value of performSuspending and of
        // the method.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the same unfiltered COUNT(*) as getFlightLogsTotalCount, built and executed separately,
   * with the same Long-to-Int narrowing and the same zero default.
   */
  public override suspend fun getFlightLogsCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM AutoflyFlightLogEntity"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // Reads the single aggregate row; the one column is at index 0 because the query selects
        // nothing else.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        // Released in finally, as in every method that prepares its own statement.
        _stmt.close()
      }
    }
  }

  /**
   * Loads the whole table into one list in a single read. There is no ORDER BY, so row order is
   * whatever SQLite returns and is not fixed, and memory use grows with the number of rows.
   */
  public override suspend fun getFlightLogs(): List<AutoflyFlightLogEntity> {
    val _sql: String = "SELECT * FROM AutoflyFlightLogEntity"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Uses the same by-name column lookups as the paged query, and the row mapping below
        // matches that method line for line; a column added to the entity has to be added to each
        // such mapping.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfS3Path: Int = getColumnIndexOrThrow(_stmt, "s3Path")
        val _columnIndexOfLogDtoId: Int = getColumnIndexOrThrow(_stmt, "logDtoId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfStartLocation: Int = getColumnIndexOrThrow(_stmt, "startLocation")
        val _columnIndexOfLandLocation: Int = getColumnIndexOrThrow(_stmt, "landLocation")
        val _columnIndexOfLogFileName: Int = getColumnIndexOrThrow(_stmt, "logFileName")
        val _columnIndexOfFlightStartTime: Int = getColumnIndexOrThrow(_stmt, "flightStartTime")
        val _columnIndexOfFlightEndTime: Int = getColumnIndexOrThrow(_stmt, "flightEndTime")
        val _columnIndexOfDroneSerial: Int = getColumnIndexOrThrow(_stmt, "droneSerial")
        val _columnIndexOfDroneName: Int = getColumnIndexOrThrow(_stmt, "droneName")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfFlightDistance: Int = getColumnIndexOrThrow(_stmt, "flightDistance")
        val _columnIndexOfHasComments: Int = getColumnIndexOrThrow(_stmt, "hasComments")
        val _columnIndexOfMissionsIds: Int = getColumnIndexOrThrow(_stmt, "missionsIds")
        val _columnIndexOfTasksIds: Int = getColumnIndexOrThrow(_stmt, "tasksIds")
        val _columnIndexOfJobIds: Int = getColumnIndexOrThrow(_stmt, "jobIds")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _result: MutableList<AutoflyFlightLogEntity> = mutableListOf()
        // Every row in the table passes through this loop, so one row that cannot be read stops
        // the entire load.
        while (_stmt.step()) {
          val _item: AutoflyFlightLogEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpS3Path: String?
          if (_stmt.isNull(_columnIndexOfS3Path)) {
            _tmpS3Path = null
          } else {
            _tmpS3Path = _stmt.getText(_columnIndexOfS3Path)
          }
          val _tmpLogDtoId: String?
          if (_stmt.isNull(_columnIndexOfLogDtoId)) {
            _tmpLogDtoId = null
          } else {
            _tmpLogDtoId = _stmt.getText(_columnIndexOfLogDtoId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpStartLocation: AutoflyLocationCoordinate2D
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfStartLocation)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfStartLocation)
          }
          val _tmp_2: AutoflyLocationCoordinate2D? = __locationConverter.stringToAction(_tmp_1)
          if (_tmp_2 == null) {
            // The same start-location rule applies: a single row whose start location does not
            // convert makes this unfiltered load throw and return nothing.
            error("Expected NON-NULL 'com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D', but it was NULL.")
          } else {
            _tmpStartLocation = _tmp_2
          }
          val _tmpLandLocation: AutoflyLocationCoordinate2D?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfLandLocation)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfLandLocation)
          }
          // A land location that converts to null is kept as null.
          _tmpLandLocation = __locationConverter.stringToAction(_tmp_3)
          val _tmpLogFileName: String
          _tmpLogFileName = _stmt.getText(_columnIndexOfLogFileName)
          val _tmpFlightStartTime: Long
          _tmpFlightStartTime = _stmt.getLong(_columnIndexOfFlightStartTime)
          val _tmpFlightEndTime: Long
          _tmpFlightEndTime = _stmt.getLong(_columnIndexOfFlightEndTime)
          val _tmpDroneSerial: String
          _tmpDroneSerial = _stmt.getText(_columnIndexOfDroneSerial)
          val _tmpDroneName: String
          _tmpDroneName = _stmt.getText(_columnIndexOfDroneName)
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpUserName: String?
          if (_stmt.isNull(_columnIndexOfUserName)) {
            _tmpUserName = null
          } else {
            _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          }
          val _tmpTeamId: String?
          if (_stmt.isNull(_columnIndexOfTeamId)) {
            _tmpTeamId = null
          } else {
            _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          }
          val _tmpTeamName: String?
          if (_stmt.isNull(_columnIndexOfTeamName)) {
            _tmpTeamName = null
          } else {
            _tmpTeamName = _stmt.getText(_columnIndexOfTeamName)
          }
          val _tmpCompanyId: String?
          if (_stmt.isNull(_columnIndexOfCompanyId)) {
            _tmpCompanyId = null
          } else {
            _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
          }
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceName: String?
          if (_stmt.isNull(_columnIndexOfDeviceName)) {
            _tmpDeviceName = null
          } else {
            _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          }
          val _tmpFlightDistance: Float
          _tmpFlightDistance = _stmt.getDouble(_columnIndexOfFlightDistance).toFloat()
          val _tmpHasComments: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfHasComments).toInt()
          _tmpHasComments = _tmp_4 != 0
          val _tmpMissionsIds: List<String>?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfMissionsIds)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfMissionsIds)
          }
          // The mission, task and job id lists each go through stringToMissionRoute separately, so
          // each of the three is null exactly when the converter returns null for it.
          _tmpMissionsIds = __stringListConverter.stringToMissionRoute(_tmp_5)
          val _tmpTasksIds: List<String>?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfTasksIds)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfTasksIds)
          }
          _tmpTasksIds = __stringListConverter.stringToMissionRoute(_tmp_6)
          val _tmpJobIds: List<String>?
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfJobIds)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfJobIds)
          }
          _tmpJobIds = __stringListConverter.stringToMissionRoute(_tmp_7)
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          // Each entity is built from the 25 values read above in constructor order, then added to
          // the list.
          _item =
              AutoflyFlightLogEntity(_tmpId,_tmpIsSynced,_tmpS3Path,_tmpLogDtoId,_tmpCreatedAt,_tmpStartLocation,_tmpLandLocation,_tmpLogFileName,_tmpFlightStartTime,_tmpFlightEndTime,_tmpDroneSerial,_tmpDroneName,_tmpUserId,_tmpUserName,_tmpTeamId,_tmpTeamName,_tmpCompanyId,_tmpDeviceId,_tmpDeviceName,_tmpFlightDistance,_tmpHasComments,_tmpMissionsIds,_tmpTasksIds,_tmpJobIds,_tmpUploadAttempts)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Fetches the rows whose logFileName appears in the given list, in no set order.
   */
  public override suspend fun getFlightLogsByFileNames(fileNames: List<String>):
      List<AutoflyFlightLogEntity> {
    // The SQL is built on each call, because the number of placeholders depends on the size of the
    // list.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM AutoflyFlightLogEntity WHERE logFileName IN (")
    val _inputSize: Int = fileNames.size
    // Adds one ? per element, separated by commas, so three names give IN (?,?,?). An empty list
    // adds none and gives IN (), which SQLite accepts and which matches no row. A very long list
    // can exceed SQLite's limit on host parameters and fail when the statement is prepared.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // The SQL string is finished before entering the block, so only preparing, binding and reading
    // happen on the connection.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds names in list order starting at index 1, matching the placeholders from left to
        // right. A name listed twice simply binds twice, and each matching row is still returned
        // once.
        for (_item: String in fileNames) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Column lookups happen after binding, but both only need the prepared statement; the rows
        // are read only once step runs below.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfS3Path: Int = getColumnIndexOrThrow(_stmt, "s3Path")
        val _columnIndexOfLogDtoId: Int = getColumnIndexOrThrow(_stmt, "logDtoId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfStartLocation: Int = getColumnIndexOrThrow(_stmt, "startLocation")
        val _columnIndexOfLandLocation: Int = getColumnIndexOrThrow(_stmt, "landLocation")
        val _columnIndexOfLogFileName: Int = getColumnIndexOrThrow(_stmt, "logFileName")
        val _columnIndexOfFlightStartTime: Int = getColumnIndexOrThrow(_stmt, "flightStartTime")
        val _columnIndexOfFlightEndTime: Int = getColumnIndexOrThrow(_stmt, "flightEndTime")
        val _columnIndexOfDroneSerial: Int = getColumnIndexOrThrow(_stmt, "droneSerial")
        val _columnIndexOfDroneName: Int = getColumnIndexOrThrow(_stmt, "droneName")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfFlightDistance: Int = getColumnIndexOrThrow(_stmt, "flightDistance")
        val _columnIndexOfHasComments: Int = getColumnIndexOrThrow(_stmt, "hasComments")
        val _columnIndexOfMissionsIds: Int = getColumnIndexOrThrow(_stmt, "missionsIds")
        val _columnIndexOfTasksIds: Int = getColumnIndexOrThrow(_stmt, "tasksIds")
        val _columnIndexOfJobIds: Int = getColumnIndexOrThrow(_stmt, "jobIds")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _result: MutableList<AutoflyFlightLogEntity> = mutableListOf()
        // Rows come back in whatever order SQLite scans them, not in the order of the names passed
        // in, and a name with no matching row simply contributes nothing.
        while (_stmt.step()) {
          val _item_1: AutoflyFlightLogEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpS3Path: String?
          if (_stmt.isNull(_columnIndexOfS3Path)) {
            _tmpS3Path = null
          } else {
            _tmpS3Path = _stmt.getText(_columnIndexOfS3Path)
          }
          val _tmpLogDtoId: String?
          if (_stmt.isNull(_columnIndexOfLogDtoId)) {
            _tmpLogDtoId = null
          } else {
            _tmpLogDtoId = _stmt.getText(_columnIndexOfLogDtoId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpStartLocation: AutoflyLocationCoordinate2D
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfStartLocation)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfStartLocation)
          }
          val _tmp_2: AutoflyLocationCoordinate2D? = __locationConverter.stringToAction(_tmp_1)
          if (_tmp_2 == null) {
            // A bad start location in any matching row fails the whole lookup, even if the other
            // names map cleanly.
            error("Expected NON-NULL 'com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D', but it was NULL.")
          } else {
            _tmpStartLocation = _tmp_2
          }
          val _tmpLandLocation: AutoflyLocationCoordinate2D?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfLandLocation)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfLandLocation)
          }
          _tmpLandLocation = __locationConverter.stringToAction(_tmp_3)
          val _tmpLogFileName: String
          _tmpLogFileName = _stmt.getText(_columnIndexOfLogFileName)
          val _tmpFlightStartTime: Long
          _tmpFlightStartTime = _stmt.getLong(_columnIndexOfFlightStartTime)
          val _tmpFlightEndTime: Long
          _tmpFlightEndTime = _stmt.getLong(_columnIndexOfFlightEndTime)
          val _tmpDroneSerial: String
          _tmpDroneSerial = _stmt.getText(_columnIndexOfDroneSerial)
          val _tmpDroneName: String
          _tmpDroneName = _stmt.getText(_columnIndexOfDroneName)
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpUserName: String?
          if (_stmt.isNull(_columnIndexOfUserName)) {
            _tmpUserName = null
          } else {
            _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          }
          val _tmpTeamId: String?
          if (_stmt.isNull(_columnIndexOfTeamId)) {
            _tmpTeamId = null
          } else {
            _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          }
          val _tmpTeamName: String?
          if (_stmt.isNull(_columnIndexOfTeamName)) {
            _tmpTeamName = null
          } else {
            _tmpTeamName = _stmt.getText(_columnIndexOfTeamName)
          }
          val _tmpCompanyId: String?
          if (_stmt.isNull(_columnIndexOfCompanyId)) {
            _tmpCompanyId = null
          } else {
            _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
          }
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceName: String?
          if (_stmt.isNull(_columnIndexOfDeviceName)) {
            _tmpDeviceName = null
          } else {
            _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          }
          val _tmpFlightDistance: Float
          _tmpFlightDistance = _stmt.getDouble(_columnIndexOfFlightDistance).toFloat()
          val _tmpHasComments: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfHasComments).toInt()
          _tmpHasComments = _tmp_4 != 0
          val _tmpMissionsIds: List<String>?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfMissionsIds)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfMissionsIds)
          }
          _tmpMissionsIds = __stringListConverter.stringToMissionRoute(_tmp_5)
          val _tmpTasksIds: List<String>?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfTasksIds)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfTasksIds)
          }
          _tmpTasksIds = __stringListConverter.stringToMissionRoute(_tmp_6)
          val _tmpJobIds: List<String>?
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfJobIds)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfJobIds)
          }
          _tmpJobIds = __stringListConverter.stringToMissionRoute(_tmp_7)
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          _item_1 =
              AutoflyFlightLogEntity(_tmpId,_tmpIsSynced,_tmpS3Path,_tmpLogDtoId,_tmpCreatedAt,_tmpStartLocation,_tmpLandLocation,_tmpLogFileName,_tmpFlightStartTime,_tmpFlightEndTime,_tmpDroneSerial,_tmpDroneName,_tmpUserId,_tmpUserName,_tmpTeamId,_tmpTeamName,_tmpCompanyId,_tmpDeviceId,_tmpDeviceName,_tmpFlightDistance,_tmpHasComments,_tmpMissionsIds,_tmpTasksIds,_tmpJobIds,_tmpUploadAttempts)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts this team's unsynced rows that have fewer upload attempts than maxAttempts. With
   * maxAttempts 3, for example, it counts rows with isSynced 0 and uploadAttempts of 0, 1 or 2; a
   * row at 3 is left out, and a maxAttempts of 0 counts nothing.
   */
  public override suspend fun getNotSyncedFlightLogsCount(teamId: String, maxAttempts: Int): Int {
    // isSynced = 0 matches only the stored 0 that the bind methods write for false; any nonzero
    // value, which reads back as true, is excluded.
    val _sql: String =
        "SELECT COUNT(*) FROM AutoflyFlightLogEntity WHERE isSynced = 0 AND teamId = ? AND uploadAttempts < ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // teamId is bound as text to the first placeholder. Rows whose teamId is NULL never
        // satisfy teamId = ?, so they are never counted.
        _stmt.bindText(_argIndex, teamId)
        _argIndex = 2
        // maxAttempts fills the second placeholder and is compared with a strict less-than.
        _stmt.bindLong(_argIndex, maxAttempts.toLong())
        val _result: Int
        // As with the other counts, the aggregate always yields one row, and 0 is only the
        // fallback.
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
   * Returns the rows that getNotSyncedFlightLogsCount counts, using the same WHERE clause and the
   * same argument order. For the same arguments, and with the table unchanged between calls, the
   * list size equals that count. No ORDER BY is given.
   */
  public override suspend fun getNotSyncedFlightLogs(teamId: String, maxAttempts: Int):
      List<AutoflyFlightLogEntity> {
    val _sql: String =
        "SELECT * FROM AutoflyFlightLogEntity WHERE isSynced = 0 AND teamId = ? AND uploadAttempts < ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The argument order matches the count query: teamId first, then maxAttempts.
        _stmt.bindText(_argIndex, teamId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, maxAttempts.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfS3Path: Int = getColumnIndexOrThrow(_stmt, "s3Path")
        val _columnIndexOfLogDtoId: Int = getColumnIndexOrThrow(_stmt, "logDtoId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfStartLocation: Int = getColumnIndexOrThrow(_stmt, "startLocation")
        val _columnIndexOfLandLocation: Int = getColumnIndexOrThrow(_stmt, "landLocation")
        val _columnIndexOfLogFileName: Int = getColumnIndexOrThrow(_stmt, "logFileName")
        val _columnIndexOfFlightStartTime: Int = getColumnIndexOrThrow(_stmt, "flightStartTime")
        val _columnIndexOfFlightEndTime: Int = getColumnIndexOrThrow(_stmt, "flightEndTime")
        val _columnIndexOfDroneSerial: Int = getColumnIndexOrThrow(_stmt, "droneSerial")
        val _columnIndexOfDroneName: Int = getColumnIndexOrThrow(_stmt, "droneName")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfFlightDistance: Int = getColumnIndexOrThrow(_stmt, "flightDistance")
        val _columnIndexOfHasComments: Int = getColumnIndexOrThrow(_stmt, "hasComments")
        val _columnIndexOfMissionsIds: Int = getColumnIndexOrThrow(_stmt, "missionsIds")
        val _columnIndexOfTasksIds: Int = getColumnIndexOrThrow(_stmt, "tasksIds")
        val _columnIndexOfJobIds: Int = getColumnIndexOrThrow(_stmt, "jobIds")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _result: MutableList<AutoflyFlightLogEntity> = mutableListOf()
        // Every row matched here has isSynced 0, so the isSynced value read below is false for
        // each of them.
        while (_stmt.step()) {
          val _item: AutoflyFlightLogEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpS3Path: String?
          if (_stmt.isNull(_columnIndexOfS3Path)) {
            _tmpS3Path = null
          } else {
            _tmpS3Path = _stmt.getText(_columnIndexOfS3Path)
          }
          val _tmpLogDtoId: String?
          if (_stmt.isNull(_columnIndexOfLogDtoId)) {
            _tmpLogDtoId = null
          } else {
            _tmpLogDtoId = _stmt.getText(_columnIndexOfLogDtoId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpStartLocation: AutoflyLocationCoordinate2D
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfStartLocation)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfStartLocation)
          }
          val _tmp_2: AutoflyLocationCoordinate2D? = __locationConverter.stringToAction(_tmp_1)
          if (_tmp_2 == null) {
            // One unreadable start location among this team's unsynced rows makes the whole call
            // throw.
            error("Expected NON-NULL 'com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D', but it was NULL.")
          } else {
            _tmpStartLocation = _tmp_2
          }
          val _tmpLandLocation: AutoflyLocationCoordinate2D?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfLandLocation)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfLandLocation)
          }
          _tmpLandLocation = __locationConverter.stringToAction(_tmp_3)
          val _tmpLogFileName: String
          _tmpLogFileName = _stmt.getText(_columnIndexOfLogFileName)
          val _tmpFlightStartTime: Long
          _tmpFlightStartTime = _stmt.getLong(_columnIndexOfFlightStartTime)
          val _tmpFlightEndTime: Long
          _tmpFlightEndTime = _stmt.getLong(_columnIndexOfFlightEndTime)
          val _tmpDroneSerial: String
          _tmpDroneSerial = _stmt.getText(_columnIndexOfDroneSerial)
          val _tmpDroneName: String
          _tmpDroneName = _stmt.getText(_columnIndexOfDroneName)
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpUserName: String?
          if (_stmt.isNull(_columnIndexOfUserName)) {
            _tmpUserName = null
          } else {
            _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          }
          val _tmpTeamId: String?
          if (_stmt.isNull(_columnIndexOfTeamId)) {
            _tmpTeamId = null
          } else {
            _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          }
          val _tmpTeamName: String?
          if (_stmt.isNull(_columnIndexOfTeamName)) {
            _tmpTeamName = null
          } else {
            _tmpTeamName = _stmt.getText(_columnIndexOfTeamName)
          }
          val _tmpCompanyId: String?
          if (_stmt.isNull(_columnIndexOfCompanyId)) {
            _tmpCompanyId = null
          } else {
            _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
          }
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceName: String?
          if (_stmt.isNull(_columnIndexOfDeviceName)) {
            _tmpDeviceName = null
          } else {
            _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          }
          val _tmpFlightDistance: Float
          _tmpFlightDistance = _stmt.getDouble(_columnIndexOfFlightDistance).toFloat()
          val _tmpHasComments: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfHasComments).toInt()
          _tmpHasComments = _tmp_4 != 0
          val _tmpMissionsIds: List<String>?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfMissionsIds)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfMissionsIds)
          }
          _tmpMissionsIds = __stringListConverter.stringToMissionRoute(_tmp_5)
          val _tmpTasksIds: List<String>?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfTasksIds)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfTasksIds)
          }
          _tmpTasksIds = __stringListConverter.stringToMissionRoute(_tmp_6)
          val _tmpJobIds: List<String>?
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfJobIds)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfJobIds)
          }
          _tmpJobIds = __stringListConverter.stringToMissionRoute(_tmp_7)
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          _item =
              AutoflyFlightLogEntity(_tmpId,_tmpIsSynced,_tmpS3Path,_tmpLogDtoId,_tmpCreatedAt,_tmpStartLocation,_tmpLandLocation,_tmpLogFileName,_tmpFlightStartTime,_tmpFlightEndTime,_tmpDroneSerial,_tmpDroneName,_tmpUserId,_tmpUserName,_tmpTeamId,_tmpTeamName,_tmpCompanyId,_tmpDeviceId,_tmpDeviceName,_tmpFlightDistance,_tmpHasComments,_tmpMissionsIds,_tmpTasksIds,_tmpJobIds,_tmpUploadAttempts)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns only the logFileName of unsynced rows whose createdAt lies between from and to. Unlike
   * the two not-synced queries above, it filters by neither teamId nor uploadAttempts.
   */
  public override suspend fun getNotSyncedFileNames(from: Long, to: Long): List<String> {
    // BETWEEN is inclusive at both ends, so from 100 and to 200 match createdAt 100 and 200. If
    // from is greater than to, nothing matches and the list is empty.
    val _sql: String =
        "SELECT logFileName FROM AutoflyFlightLogEntity WHERE isSynced = 0 AND createdAt BETWEEN ? AND ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // from and to bind to the lower and upper bounds in that order; swapping them gives an
        // empty result rather than an error.
        _stmt.bindLong(_argIndex, from)
        _argIndex = 2
        _stmt.bindLong(_argIndex, to)
        // Names are added as found. If two matching rows share a logFileName, that name appears
        // twice, because nothing removes duplicates.
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // The query selects one column, so it is read at index 0. getText expects text, which
          // the insert always binds to that column.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the row with the largest createdAt, or null when the table is empty.
   */
  public override suspend fun getLastFlightLog(): AutoflyFlightLogEntity? {
    // With no tie-break on id, when several rows share the largest createdAt, the SQL does not
    // settle which one comes back.
    val _sql: String = "SELECT * FROM AutoflyFlightLogEntity ORDER BY createdAt DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfS3Path: Int = getColumnIndexOrThrow(_stmt, "s3Path")
        val _columnIndexOfLogDtoId: Int = getColumnIndexOrThrow(_stmt, "logDtoId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfStartLocation: Int = getColumnIndexOrThrow(_stmt, "startLocation")
        val _columnIndexOfLandLocation: Int = getColumnIndexOrThrow(_stmt, "landLocation")
        val _columnIndexOfLogFileName: Int = getColumnIndexOrThrow(_stmt, "logFileName")
        val _columnIndexOfFlightStartTime: Int = getColumnIndexOrThrow(_stmt, "flightStartTime")
        val _columnIndexOfFlightEndTime: Int = getColumnIndexOrThrow(_stmt, "flightEndTime")
        val _columnIndexOfDroneSerial: Int = getColumnIndexOrThrow(_stmt, "droneSerial")
        val _columnIndexOfDroneName: Int = getColumnIndexOrThrow(_stmt, "droneName")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfFlightDistance: Int = getColumnIndexOrThrow(_stmt, "flightDistance")
        val _columnIndexOfHasComments: Int = getColumnIndexOrThrow(_stmt, "hasComments")
        val _columnIndexOfMissionsIds: Int = getColumnIndexOrThrow(_stmt, "missionsIds")
        val _columnIndexOfTasksIds: Int = getColumnIndexOrThrow(_stmt, "tasksIds")
        val _columnIndexOfJobIds: Int = getColumnIndexOrThrow(_stmt, "jobIds")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        // The result stays nullable: step is called only once, so a false result means an empty
        // table and gives null, while true means exactly this one row is mapped.
        val _result: AutoflyFlightLogEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpS3Path: String?
          if (_stmt.isNull(_columnIndexOfS3Path)) {
            _tmpS3Path = null
          } else {
            _tmpS3Path = _stmt.getText(_columnIndexOfS3Path)
          }
          val _tmpLogDtoId: String?
          if (_stmt.isNull(_columnIndexOfLogDtoId)) {
            _tmpLogDtoId = null
          } else {
            _tmpLogDtoId = _stmt.getText(_columnIndexOfLogDtoId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpStartLocation: AutoflyLocationCoordinate2D
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfStartLocation)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfStartLocation)
          }
          val _tmp_2: AutoflyLocationCoordinate2D? = __locationConverter.stringToAction(_tmp_1)
          if (_tmp_2 == null) {
            // A bad start location on the newest row makes this call throw instead of returning
            // null.
            error("Expected NON-NULL 'com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D', but it was NULL.")
          } else {
            _tmpStartLocation = _tmp_2
          }
          val _tmpLandLocation: AutoflyLocationCoordinate2D?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfLandLocation)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfLandLocation)
          }
          _tmpLandLocation = __locationConverter.stringToAction(_tmp_3)
          val _tmpLogFileName: String
          _tmpLogFileName = _stmt.getText(_columnIndexOfLogFileName)
          val _tmpFlightStartTime: Long
          _tmpFlightStartTime = _stmt.getLong(_columnIndexOfFlightStartTime)
          val _tmpFlightEndTime: Long
          _tmpFlightEndTime = _stmt.getLong(_columnIndexOfFlightEndTime)
          val _tmpDroneSerial: String
          _tmpDroneSerial = _stmt.getText(_columnIndexOfDroneSerial)
          val _tmpDroneName: String
          _tmpDroneName = _stmt.getText(_columnIndexOfDroneName)
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpUserName: String?
          if (_stmt.isNull(_columnIndexOfUserName)) {
            _tmpUserName = null
          } else {
            _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          }
          val _tmpTeamId: String?
          if (_stmt.isNull(_columnIndexOfTeamId)) {
            _tmpTeamId = null
          } else {
            _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          }
          val _tmpTeamName: String?
          if (_stmt.isNull(_columnIndexOfTeamName)) {
            _tmpTeamName = null
          } else {
            _tmpTeamName = _stmt.getText(_columnIndexOfTeamName)
          }
          val _tmpCompanyId: String?
          if (_stmt.isNull(_columnIndexOfCompanyId)) {
            _tmpCompanyId = null
          } else {
            _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
          }
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceName: String?
          if (_stmt.isNull(_columnIndexOfDeviceName)) {
            _tmpDeviceName = null
          } else {
            _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          }
          val _tmpFlightDistance: Float
          _tmpFlightDistance = _stmt.getDouble(_columnIndexOfFlightDistance).toFloat()
          val _tmpHasComments: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfHasComments).toInt()
          _tmpHasComments = _tmp_4 != 0
          val _tmpMissionsIds: List<String>?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfMissionsIds)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfMissionsIds)
          }
          _tmpMissionsIds = __stringListConverter.stringToMissionRoute(_tmp_5)
          val _tmpTasksIds: List<String>?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfTasksIds)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfTasksIds)
          }
          _tmpTasksIds = __stringListConverter.stringToMissionRoute(_tmp_6)
          val _tmpJobIds: List<String>?
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfJobIds)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfJobIds)
          }
          _tmpJobIds = __stringListConverter.stringToMissionRoute(_tmp_7)
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          _result =
              AutoflyFlightLogEntity(_tmpId,_tmpIsSynced,_tmpS3Path,_tmpLogDtoId,_tmpCreatedAt,_tmpStartLocation,_tmpLandLocation,_tmpLogFileName,_tmpFlightStartTime,_tmpFlightEndTime,_tmpDroneSerial,_tmpDroneName,_tmpUserId,_tmpUserName,_tmpTeamId,_tmpTeamName,_tmpCompanyId,_tmpDeviceId,_tmpDeviceName,_tmpFlightDistance,_tmpHasComments,_tmpMissionsIds,_tmpTasksIds,_tmpJobIds,_tmpUploadAttempts)
        } else {
          // An empty table gives null rather than throwing.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up a row by exact createdAt. If several rows share that value, only the first one SQLite
   * returns is mapped, and which one that is is not fixed, because there is no ORDER BY or LIMIT.
   */
  public override suspend fun getFlightLogByCreatedAt(createdAt: Long): AutoflyFlightLogEntity? {
    val _sql: String = "SELECT * FROM AutoflyFlightLogEntity WHERE createdAt = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // createdAt fills the only placeholder, and the match is exact integer equality.
        _stmt.bindLong(_argIndex, createdAt)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfS3Path: Int = getColumnIndexOrThrow(_stmt, "s3Path")
        val _columnIndexOfLogDtoId: Int = getColumnIndexOrThrow(_stmt, "logDtoId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfStartLocation: Int = getColumnIndexOrThrow(_stmt, "startLocation")
        val _columnIndexOfLandLocation: Int = getColumnIndexOrThrow(_stmt, "landLocation")
        val _columnIndexOfLogFileName: Int = getColumnIndexOrThrow(_stmt, "logFileName")
        val _columnIndexOfFlightStartTime: Int = getColumnIndexOrThrow(_stmt, "flightStartTime")
        val _columnIndexOfFlightEndTime: Int = getColumnIndexOrThrow(_stmt, "flightEndTime")
        val _columnIndexOfDroneSerial: Int = getColumnIndexOrThrow(_stmt, "droneSerial")
        val _columnIndexOfDroneName: Int = getColumnIndexOrThrow(_stmt, "droneName")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfFlightDistance: Int = getColumnIndexOrThrow(_stmt, "flightDistance")
        val _columnIndexOfHasComments: Int = getColumnIndexOrThrow(_stmt, "hasComments")
        val _columnIndexOfMissionsIds: Int = getColumnIndexOrThrow(_stmt, "missionsIds")
        val _columnIndexOfTasksIds: Int = getColumnIndexOrThrow(_stmt, "tasksIds")
        val _columnIndexOfJobIds: Int = getColumnIndexOrThrow(_stmt, "jobIds")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        // Only the first row is read; any further matches are left unstepped and released when the
        // statement closes.
        val _result: AutoflyFlightLogEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpS3Path: String?
          if (_stmt.isNull(_columnIndexOfS3Path)) {
            _tmpS3Path = null
          } else {
            _tmpS3Path = _stmt.getText(_columnIndexOfS3Path)
          }
          val _tmpLogDtoId: String?
          if (_stmt.isNull(_columnIndexOfLogDtoId)) {
            _tmpLogDtoId = null
          } else {
            _tmpLogDtoId = _stmt.getText(_columnIndexOfLogDtoId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpStartLocation: AutoflyLocationCoordinate2D
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfStartLocation)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfStartLocation)
          }
          val _tmp_2: AutoflyLocationCoordinate2D? = __locationConverter.stringToAction(_tmp_1)
          if (_tmp_2 == null) {
            // If the first matching row has a start location that cannot be restored, this call
            // throws rather than trying another row.
            error("Expected NON-NULL 'com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D', but it was NULL.")
          } else {
            _tmpStartLocation = _tmp_2
          }
          val _tmpLandLocation: AutoflyLocationCoordinate2D?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfLandLocation)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfLandLocation)
          }
          _tmpLandLocation = __locationConverter.stringToAction(_tmp_3)
          val _tmpLogFileName: String
          _tmpLogFileName = _stmt.getText(_columnIndexOfLogFileName)
          val _tmpFlightStartTime: Long
          _tmpFlightStartTime = _stmt.getLong(_columnIndexOfFlightStartTime)
          val _tmpFlightEndTime: Long
          _tmpFlightEndTime = _stmt.getLong(_columnIndexOfFlightEndTime)
          val _tmpDroneSerial: String
          _tmpDroneSerial = _stmt.getText(_columnIndexOfDroneSerial)
          val _tmpDroneName: String
          _tmpDroneName = _stmt.getText(_columnIndexOfDroneName)
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpUserName: String?
          if (_stmt.isNull(_columnIndexOfUserName)) {
            _tmpUserName = null
          } else {
            _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          }
          val _tmpTeamId: String?
          if (_stmt.isNull(_columnIndexOfTeamId)) {
            _tmpTeamId = null
          } else {
            _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          }
          val _tmpTeamName: String?
          if (_stmt.isNull(_columnIndexOfTeamName)) {
            _tmpTeamName = null
          } else {
            _tmpTeamName = _stmt.getText(_columnIndexOfTeamName)
          }
          val _tmpCompanyId: String?
          if (_stmt.isNull(_columnIndexOfCompanyId)) {
            _tmpCompanyId = null
          } else {
            _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
          }
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceName: String?
          if (_stmt.isNull(_columnIndexOfDeviceName)) {
            _tmpDeviceName = null
          } else {
            _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          }
          val _tmpFlightDistance: Float
          _tmpFlightDistance = _stmt.getDouble(_columnIndexOfFlightDistance).toFloat()
          val _tmpHasComments: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfHasComments).toInt()
          _tmpHasComments = _tmp_4 != 0
          val _tmpMissionsIds: List<String>?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfMissionsIds)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfMissionsIds)
          }
          _tmpMissionsIds = __stringListConverter.stringToMissionRoute(_tmp_5)
          val _tmpTasksIds: List<String>?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfTasksIds)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfTasksIds)
          }
          _tmpTasksIds = __stringListConverter.stringToMissionRoute(_tmp_6)
          val _tmpJobIds: List<String>?
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfJobIds)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfJobIds)
          }
          _tmpJobIds = __stringListConverter.stringToMissionRoute(_tmp_7)
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          _result =
              AutoflyFlightLogEntity(_tmpId,_tmpIsSynced,_tmpS3Path,_tmpLogDtoId,_tmpCreatedAt,_tmpStartLocation,_tmpLandLocation,_tmpLogFileName,_tmpFlightStartTime,_tmpFlightEndTime,_tmpDroneSerial,_tmpDroneName,_tmpUserId,_tmpUserName,_tmpTeamId,_tmpTeamName,_tmpCompanyId,_tmpDeviceId,_tmpDeviceName,_tmpFlightDistance,_tmpHasComments,_tmpMissionsIds,_tmpTasksIds,_tmpJobIds,_tmpUploadAttempts)
        } else {
          // No row with that createdAt gives null.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up a row by an exact flightStartTime match. As with the createdAt lookup, only the first
   * of several matching rows is returned, and which one is not fixed.
   */
  public override suspend fun getFlightLogByStartTime(startFlightTime: Long): AutoflyFlightLogEntity? {
    val _sql: String = "SELECT * FROM AutoflyFlightLogEntity WHERE flightStartTime = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // startFlightTime fills the only placeholder; a time off by even one unit finds nothing.
        _stmt.bindLong(_argIndex, startFlightTime)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfS3Path: Int = getColumnIndexOrThrow(_stmt, "s3Path")
        val _columnIndexOfLogDtoId: Int = getColumnIndexOrThrow(_stmt, "logDtoId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfStartLocation: Int = getColumnIndexOrThrow(_stmt, "startLocation")
        val _columnIndexOfLandLocation: Int = getColumnIndexOrThrow(_stmt, "landLocation")
        val _columnIndexOfLogFileName: Int = getColumnIndexOrThrow(_stmt, "logFileName")
        val _columnIndexOfFlightStartTime: Int = getColumnIndexOrThrow(_stmt, "flightStartTime")
        val _columnIndexOfFlightEndTime: Int = getColumnIndexOrThrow(_stmt, "flightEndTime")
        val _columnIndexOfDroneSerial: Int = getColumnIndexOrThrow(_stmt, "droneSerial")
        val _columnIndexOfDroneName: Int = getColumnIndexOrThrow(_stmt, "droneName")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfFlightDistance: Int = getColumnIndexOrThrow(_stmt, "flightDistance")
        val _columnIndexOfHasComments: Int = getColumnIndexOrThrow(_stmt, "hasComments")
        val _columnIndexOfMissionsIds: Int = getColumnIndexOrThrow(_stmt, "missionsIds")
        val _columnIndexOfTasksIds: Int = getColumnIndexOrThrow(_stmt, "tasksIds")
        val _columnIndexOfJobIds: Int = getColumnIndexOrThrow(_stmt, "jobIds")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        // A single step decides the outcome: no row gives null, and otherwise the first row is
        // mapped.
        val _result: AutoflyFlightLogEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpS3Path: String?
          if (_stmt.isNull(_columnIndexOfS3Path)) {
            _tmpS3Path = null
          } else {
            _tmpS3Path = _stmt.getText(_columnIndexOfS3Path)
          }
          val _tmpLogDtoId: String?
          if (_stmt.isNull(_columnIndexOfLogDtoId)) {
            _tmpLogDtoId = null
          } else {
            _tmpLogDtoId = _stmt.getText(_columnIndexOfLogDtoId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpStartLocation: AutoflyLocationCoordinate2D
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfStartLocation)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfStartLocation)
          }
          val _tmp_2: AutoflyLocationCoordinate2D? = __locationConverter.stringToAction(_tmp_1)
          if (_tmp_2 == null) {
            // Same rule as the other lookups: a start location that does not convert makes the
            // call throw.
            error("Expected NON-NULL 'com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D', but it was NULL.")
          } else {
            _tmpStartLocation = _tmp_2
          }
          val _tmpLandLocation: AutoflyLocationCoordinate2D?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfLandLocation)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfLandLocation)
          }
          _tmpLandLocation = __locationConverter.stringToAction(_tmp_3)
          val _tmpLogFileName: String
          _tmpLogFileName = _stmt.getText(_columnIndexOfLogFileName)
          val _tmpFlightStartTime: Long
          _tmpFlightStartTime = _stmt.getLong(_columnIndexOfFlightStartTime)
          val _tmpFlightEndTime: Long
          _tmpFlightEndTime = _stmt.getLong(_columnIndexOfFlightEndTime)
          val _tmpDroneSerial: String
          _tmpDroneSerial = _stmt.getText(_columnIndexOfDroneSerial)
          val _tmpDroneName: String
          _tmpDroneName = _stmt.getText(_columnIndexOfDroneName)
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpUserName: String?
          if (_stmt.isNull(_columnIndexOfUserName)) {
            _tmpUserName = null
          } else {
            _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          }
          val _tmpTeamId: String?
          if (_stmt.isNull(_columnIndexOfTeamId)) {
            _tmpTeamId = null
          } else {
            _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          }
          val _tmpTeamName: String?
          if (_stmt.isNull(_columnIndexOfTeamName)) {
            _tmpTeamName = null
          } else {
            _tmpTeamName = _stmt.getText(_columnIndexOfTeamName)
          }
          val _tmpCompanyId: String?
          if (_stmt.isNull(_columnIndexOfCompanyId)) {
            _tmpCompanyId = null
          } else {
            _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
          }
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceName: String?
          if (_stmt.isNull(_columnIndexOfDeviceName)) {
            _tmpDeviceName = null
          } else {
            _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          }
          val _tmpFlightDistance: Float
          _tmpFlightDistance = _stmt.getDouble(_columnIndexOfFlightDistance).toFloat()
          val _tmpHasComments: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfHasComments).toInt()
          _tmpHasComments = _tmp_4 != 0
          val _tmpMissionsIds: List<String>?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfMissionsIds)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfMissionsIds)
          }
          _tmpMissionsIds = __stringListConverter.stringToMissionRoute(_tmp_5)
          val _tmpTasksIds: List<String>?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfTasksIds)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfTasksIds)
          }
          _tmpTasksIds = __stringListConverter.stringToMissionRoute(_tmp_6)
          val _tmpJobIds: List<String>?
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfJobIds)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfJobIds)
          }
          _tmpJobIds = __stringListConverter.stringToMissionRoute(_tmp_7)
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          _result =
              AutoflyFlightLogEntity(_tmpId,_tmpIsSynced,_tmpS3Path,_tmpLogDtoId,_tmpCreatedAt,_tmpStartLocation,_tmpLandLocation,_tmpLogFileName,_tmpFlightStartTime,_tmpFlightEndTime,_tmpDroneSerial,_tmpDroneName,_tmpUserId,_tmpUserName,_tmpTeamId,_tmpTeamName,_tmpCompanyId,_tmpDeviceId,_tmpDeviceName,_tmpFlightDistance,_tmpHasComments,_tmpMissionsIds,_tmpTasksIds,_tmpJobIds,_tmpUploadAttempts)
        } else {
          // No flight starting at exactly that time gives null.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a page of flights that lie wholly within startTime to endTime, oldest createdAt first.
   * id is the tie-break, so pages do not overlap.
   */
  public override suspend fun getFlightLogByTimeRangePaged(
    startTime: Long,
    endTime: Long,
    limit: Int,
    offset: Int,
  ): List<AutoflyFlightLogEntity> {
    // With startTime 100 and endTime 200, flights from 120 to 180 and from 100 to 200 are kept,
    // but 90 to 150 and 150 to 210 are dropped, because both ends must fall inside. The order is
    // ascending, the reverse of getFlightLogsPaged.
    val _sql: String =
        "SELECT * FROM AutoflyFlightLogEntity WHERE flightStartTime >= ? AND flightEndTime <= ? ORDER BY createdAt ASC, id ASC LIMIT ? OFFSET ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // startTime binds to the lower bound on flightStartTime.
        _stmt.bindLong(_argIndex, startTime)
        _argIndex = 2
        // endTime binds to the upper bound on flightEndTime.
        _stmt.bindLong(_argIndex, endTime)
        _argIndex = 3
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 4
        // Indexes 3 and 4 are LIMIT and OFFSET, in the order they appear in the SQL.
        _stmt.bindLong(_argIndex, offset.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfS3Path: Int = getColumnIndexOrThrow(_stmt, "s3Path")
        val _columnIndexOfLogDtoId: Int = getColumnIndexOrThrow(_stmt, "logDtoId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfStartLocation: Int = getColumnIndexOrThrow(_stmt, "startLocation")
        val _columnIndexOfLandLocation: Int = getColumnIndexOrThrow(_stmt, "landLocation")
        val _columnIndexOfLogFileName: Int = getColumnIndexOrThrow(_stmt, "logFileName")
        val _columnIndexOfFlightStartTime: Int = getColumnIndexOrThrow(_stmt, "flightStartTime")
        val _columnIndexOfFlightEndTime: Int = getColumnIndexOrThrow(_stmt, "flightEndTime")
        val _columnIndexOfDroneSerial: Int = getColumnIndexOrThrow(_stmt, "droneSerial")
        val _columnIndexOfDroneName: Int = getColumnIndexOrThrow(_stmt, "droneName")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfFlightDistance: Int = getColumnIndexOrThrow(_stmt, "flightDistance")
        val _columnIndexOfHasComments: Int = getColumnIndexOrThrow(_stmt, "hasComments")
        val _columnIndexOfMissionsIds: Int = getColumnIndexOrThrow(_stmt, "missionsIds")
        val _columnIndexOfTasksIds: Int = getColumnIndexOrThrow(_stmt, "tasksIds")
        val _columnIndexOfJobIds: Int = getColumnIndexOrThrow(_stmt, "jobIds")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _result: MutableList<AutoflyFlightLogEntity> = mutableListOf()
        // Each row that passes the range filter is mapped in sort order until the page is full.
        while (_stmt.step()) {
          val _item: AutoflyFlightLogEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpS3Path: String?
          if (_stmt.isNull(_columnIndexOfS3Path)) {
            _tmpS3Path = null
          } else {
            _tmpS3Path = _stmt.getText(_columnIndexOfS3Path)
          }
          val _tmpLogDtoId: String?
          if (_stmt.isNull(_columnIndexOfLogDtoId)) {
            _tmpLogDtoId = null
          } else {
            _tmpLogDtoId = _stmt.getText(_columnIndexOfLogDtoId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpStartLocation: AutoflyLocationCoordinate2D
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfStartLocation)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfStartLocation)
          }
          val _tmp_2: AutoflyLocationCoordinate2D? = __locationConverter.stringToAction(_tmp_1)
          if (_tmp_2 == null) {
            // A single unreadable start location on the page makes the whole page call throw.
            error("Expected NON-NULL 'com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D', but it was NULL.")
          } else {
            _tmpStartLocation = _tmp_2
          }
          val _tmpLandLocation: AutoflyLocationCoordinate2D?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfLandLocation)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfLandLocation)
          }
          _tmpLandLocation = __locationConverter.stringToAction(_tmp_3)
          val _tmpLogFileName: String
          _tmpLogFileName = _stmt.getText(_columnIndexOfLogFileName)
          val _tmpFlightStartTime: Long
          _tmpFlightStartTime = _stmt.getLong(_columnIndexOfFlightStartTime)
          val _tmpFlightEndTime: Long
          _tmpFlightEndTime = _stmt.getLong(_columnIndexOfFlightEndTime)
          val _tmpDroneSerial: String
          _tmpDroneSerial = _stmt.getText(_columnIndexOfDroneSerial)
          val _tmpDroneName: String
          _tmpDroneName = _stmt.getText(_columnIndexOfDroneName)
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpUserName: String?
          if (_stmt.isNull(_columnIndexOfUserName)) {
            _tmpUserName = null
          } else {
            _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          }
          val _tmpTeamId: String?
          if (_stmt.isNull(_columnIndexOfTeamId)) {
            _tmpTeamId = null
          } else {
            _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          }
          val _tmpTeamName: String?
          if (_stmt.isNull(_columnIndexOfTeamName)) {
            _tmpTeamName = null
          } else {
            _tmpTeamName = _stmt.getText(_columnIndexOfTeamName)
          }
          val _tmpCompanyId: String?
          if (_stmt.isNull(_columnIndexOfCompanyId)) {
            _tmpCompanyId = null
          } else {
            _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
          }
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceName: String?
          if (_stmt.isNull(_columnIndexOfDeviceName)) {
            _tmpDeviceName = null
          } else {
            _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          }
          val _tmpFlightDistance: Float
          _tmpFlightDistance = _stmt.getDouble(_columnIndexOfFlightDistance).toFloat()
          val _tmpHasComments: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfHasComments).toInt()
          _tmpHasComments = _tmp_4 != 0
          val _tmpMissionsIds: List<String>?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfMissionsIds)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfMissionsIds)
          }
          _tmpMissionsIds = __stringListConverter.stringToMissionRoute(_tmp_5)
          val _tmpTasksIds: List<String>?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfTasksIds)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfTasksIds)
          }
          _tmpTasksIds = __stringListConverter.stringToMissionRoute(_tmp_6)
          val _tmpJobIds: List<String>?
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfJobIds)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfJobIds)
          }
          _tmpJobIds = __stringListConverter.stringToMissionRoute(_tmp_7)
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          _item =
              AutoflyFlightLogEntity(_tmpId,_tmpIsSynced,_tmpS3Path,_tmpLogDtoId,_tmpCreatedAt,_tmpStartLocation,_tmpLandLocation,_tmpLogFileName,_tmpFlightStartTime,_tmpFlightEndTime,_tmpDroneSerial,_tmpDroneName,_tmpUserId,_tmpUserName,_tmpTeamId,_tmpTeamName,_tmpCompanyId,_tmpDeviceId,_tmpDeviceName,_tmpFlightDistance,_tmpHasComments,_tmpMissionsIds,_tmpTasksIds,_tmpJobIds,_tmpUploadAttempts)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts the rows that the paged range query can return for the same startTime and endTime,
   * giving the total to page through.
   */
  public override suspend fun getFlightLogByTimeRangeCount(startTime: Long, endTime: Long): Int {
    // The WHERE clause is identical to the one in getFlightLogByTimeRangePaged, so the count and
    // the pages stay consistent only while the two strings match.
    val _sql: String =
        "SELECT COUNT(*) FROM AutoflyFlightLogEntity WHERE flightStartTime >= ? AND flightEndTime <= ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startTime)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endTime)
        val _result: Int
        // The aggregate yields one row, so 0 is only the fallback.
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
   * Uses the same containment filter as the paged query but returns all matches at once, in no set
   * order.
   */
  public override suspend fun getFlightLogByTimeRange(startTime: Long, endTime: Long):
      List<AutoflyFlightLogEntity> {
    val _sql: String =
        "SELECT * FROM AutoflyFlightLogEntity WHERE flightStartTime >= ? AND flightEndTime <= ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Only the two range bounds are bound here, because there is no LIMIT or OFFSET.
        _stmt.bindLong(_argIndex, startTime)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endTime)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfS3Path: Int = getColumnIndexOrThrow(_stmt, "s3Path")
        val _columnIndexOfLogDtoId: Int = getColumnIndexOrThrow(_stmt, "logDtoId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfStartLocation: Int = getColumnIndexOrThrow(_stmt, "startLocation")
        val _columnIndexOfLandLocation: Int = getColumnIndexOrThrow(_stmt, "landLocation")
        val _columnIndexOfLogFileName: Int = getColumnIndexOrThrow(_stmt, "logFileName")
        val _columnIndexOfFlightStartTime: Int = getColumnIndexOrThrow(_stmt, "flightStartTime")
        val _columnIndexOfFlightEndTime: Int = getColumnIndexOrThrow(_stmt, "flightEndTime")
        val _columnIndexOfDroneSerial: Int = getColumnIndexOrThrow(_stmt, "droneSerial")
        val _columnIndexOfDroneName: Int = getColumnIndexOrThrow(_stmt, "droneName")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfFlightDistance: Int = getColumnIndexOrThrow(_stmt, "flightDistance")
        val _columnIndexOfHasComments: Int = getColumnIndexOrThrow(_stmt, "hasComments")
        val _columnIndexOfMissionsIds: Int = getColumnIndexOrThrow(_stmt, "missionsIds")
        val _columnIndexOfTasksIds: Int = getColumnIndexOrThrow(_stmt, "tasksIds")
        val _columnIndexOfJobIds: Int = getColumnIndexOrThrow(_stmt, "jobIds")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _result: MutableList<AutoflyFlightLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AutoflyFlightLogEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpS3Path: String?
          if (_stmt.isNull(_columnIndexOfS3Path)) {
            _tmpS3Path = null
          } else {
            _tmpS3Path = _stmt.getText(_columnIndexOfS3Path)
          }
          val _tmpLogDtoId: String?
          if (_stmt.isNull(_columnIndexOfLogDtoId)) {
            _tmpLogDtoId = null
          } else {
            _tmpLogDtoId = _stmt.getText(_columnIndexOfLogDtoId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpStartLocation: AutoflyLocationCoordinate2D
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfStartLocation)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfStartLocation)
          }
          val _tmp_2: AutoflyLocationCoordinate2D? = __locationConverter.stringToAction(_tmp_1)
          if (_tmp_2 == null) {
            // Any matching row whose start location does not convert makes the unpaged range call
            // throw.
            error("Expected NON-NULL 'com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D', but it was NULL.")
          } else {
            _tmpStartLocation = _tmp_2
          }
          val _tmpLandLocation: AutoflyLocationCoordinate2D?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfLandLocation)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfLandLocation)
          }
          _tmpLandLocation = __locationConverter.stringToAction(_tmp_3)
          val _tmpLogFileName: String
          _tmpLogFileName = _stmt.getText(_columnIndexOfLogFileName)
          val _tmpFlightStartTime: Long
          _tmpFlightStartTime = _stmt.getLong(_columnIndexOfFlightStartTime)
          val _tmpFlightEndTime: Long
          _tmpFlightEndTime = _stmt.getLong(_columnIndexOfFlightEndTime)
          val _tmpDroneSerial: String
          _tmpDroneSerial = _stmt.getText(_columnIndexOfDroneSerial)
          val _tmpDroneName: String
          _tmpDroneName = _stmt.getText(_columnIndexOfDroneName)
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpUserName: String?
          if (_stmt.isNull(_columnIndexOfUserName)) {
            _tmpUserName = null
          } else {
            _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          }
          val _tmpTeamId: String?
          if (_stmt.isNull(_columnIndexOfTeamId)) {
            _tmpTeamId = null
          } else {
            _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          }
          val _tmpTeamName: String?
          if (_stmt.isNull(_columnIndexOfTeamName)) {
            _tmpTeamName = null
          } else {
            _tmpTeamName = _stmt.getText(_columnIndexOfTeamName)
          }
          val _tmpCompanyId: String?
          if (_stmt.isNull(_columnIndexOfCompanyId)) {
            _tmpCompanyId = null
          } else {
            _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
          }
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceName: String?
          if (_stmt.isNull(_columnIndexOfDeviceName)) {
            _tmpDeviceName = null
          } else {
            _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          }
          val _tmpFlightDistance: Float
          _tmpFlightDistance = _stmt.getDouble(_columnIndexOfFlightDistance).toFloat()
          val _tmpHasComments: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfHasComments).toInt()
          _tmpHasComments = _tmp_4 != 0
          val _tmpMissionsIds: List<String>?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfMissionsIds)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfMissionsIds)
          }
          _tmpMissionsIds = __stringListConverter.stringToMissionRoute(_tmp_5)
          val _tmpTasksIds: List<String>?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfTasksIds)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfTasksIds)
          }
          _tmpTasksIds = __stringListConverter.stringToMissionRoute(_tmp_6)
          val _tmpJobIds: List<String>?
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfJobIds)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfJobIds)
          }
          _tmpJobIds = __stringListConverter.stringToMissionRoute(_tmp_7)
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          _item =
              AutoflyFlightLogEntity(_tmpId,_tmpIsSynced,_tmpS3Path,_tmpLogDtoId,_tmpCreatedAt,_tmpStartLocation,_tmpLandLocation,_tmpLogFileName,_tmpFlightStartTime,_tmpFlightEndTime,_tmpDroneSerial,_tmpDroneName,_tmpUserId,_tmpUserName,_tmpTeamId,_tmpTeamName,_tmpCompanyId,_tmpDeviceId,_tmpDeviceName,_tmpFlightDistance,_tmpHasComments,_tmpMissionsIds,_tmpTasksIds,_tmpJobIds,_tmpUploadAttempts)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a page of flights whose span covers all of startTime to endTime: each started at or
   * before startTime and ended at or after endTime.
   */
  public override suspend fun getFlightLogByTimeRangeInsidePaged(
    startTime: Long,
    endTime: Long,
    limit: Int,
    offset: Int,
  ): List<AutoflyFlightLogEntity> {
    // With startTime 100 and endTime 200, flights from 90 to 210 and from 100 to 200 are kept, but
    // 120 to 180 is dropped, because it lies inside the range without covering it. The comparisons
    // are the reverse of getFlightLogByTimeRangePaged.
    val _sql: String =
        "SELECT * FROM AutoflyFlightLogEntity WHERE flightStartTime <= ? AND flightEndTime >= ? ORDER BY createdAt ASC, id ASC LIMIT ? OFFSET ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // startTime is now the upper bound for flightStartTime, not a lower bound.
        _stmt.bindLong(_argIndex, startTime)
        _argIndex = 2
        // endTime is now the lower bound for flightEndTime.
        _stmt.bindLong(_argIndex, endTime)
        _argIndex = 3
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 4
        // The paging arguments follow, as in the other paged queries.
        _stmt.bindLong(_argIndex, offset.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfS3Path: Int = getColumnIndexOrThrow(_stmt, "s3Path")
        val _columnIndexOfLogDtoId: Int = getColumnIndexOrThrow(_stmt, "logDtoId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfStartLocation: Int = getColumnIndexOrThrow(_stmt, "startLocation")
        val _columnIndexOfLandLocation: Int = getColumnIndexOrThrow(_stmt, "landLocation")
        val _columnIndexOfLogFileName: Int = getColumnIndexOrThrow(_stmt, "logFileName")
        val _columnIndexOfFlightStartTime: Int = getColumnIndexOrThrow(_stmt, "flightStartTime")
        val _columnIndexOfFlightEndTime: Int = getColumnIndexOrThrow(_stmt, "flightEndTime")
        val _columnIndexOfDroneSerial: Int = getColumnIndexOrThrow(_stmt, "droneSerial")
        val _columnIndexOfDroneName: Int = getColumnIndexOrThrow(_stmt, "droneName")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfFlightDistance: Int = getColumnIndexOrThrow(_stmt, "flightDistance")
        val _columnIndexOfHasComments: Int = getColumnIndexOrThrow(_stmt, "hasComments")
        val _columnIndexOfMissionsIds: Int = getColumnIndexOrThrow(_stmt, "missionsIds")
        val _columnIndexOfTasksIds: Int = getColumnIndexOrThrow(_stmt, "tasksIds")
        val _columnIndexOfJobIds: Int = getColumnIndexOrThrow(_stmt, "jobIds")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _result: MutableList<AutoflyFlightLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AutoflyFlightLogEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpS3Path: String?
          if (_stmt.isNull(_columnIndexOfS3Path)) {
            _tmpS3Path = null
          } else {
            _tmpS3Path = _stmt.getText(_columnIndexOfS3Path)
          }
          val _tmpLogDtoId: String?
          if (_stmt.isNull(_columnIndexOfLogDtoId)) {
            _tmpLogDtoId = null
          } else {
            _tmpLogDtoId = _stmt.getText(_columnIndexOfLogDtoId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpStartLocation: AutoflyLocationCoordinate2D
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfStartLocation)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfStartLocation)
          }
          val _tmp_2: AutoflyLocationCoordinate2D? = __locationConverter.stringToAction(_tmp_1)
          if (_tmp_2 == null) {
            // A start location that does not convert fails the whole page.
            error("Expected NON-NULL 'com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D', but it was NULL.")
          } else {
            _tmpStartLocation = _tmp_2
          }
          val _tmpLandLocation: AutoflyLocationCoordinate2D?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfLandLocation)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfLandLocation)
          }
          _tmpLandLocation = __locationConverter.stringToAction(_tmp_3)
          val _tmpLogFileName: String
          _tmpLogFileName = _stmt.getText(_columnIndexOfLogFileName)
          val _tmpFlightStartTime: Long
          _tmpFlightStartTime = _stmt.getLong(_columnIndexOfFlightStartTime)
          val _tmpFlightEndTime: Long
          _tmpFlightEndTime = _stmt.getLong(_columnIndexOfFlightEndTime)
          val _tmpDroneSerial: String
          _tmpDroneSerial = _stmt.getText(_columnIndexOfDroneSerial)
          val _tmpDroneName: String
          _tmpDroneName = _stmt.getText(_columnIndexOfDroneName)
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpUserName: String?
          if (_stmt.isNull(_columnIndexOfUserName)) {
            _tmpUserName = null
          } else {
            _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          }
          val _tmpTeamId: String?
          if (_stmt.isNull(_columnIndexOfTeamId)) {
            _tmpTeamId = null
          } else {
            _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          }
          val _tmpTeamName: String?
          if (_stmt.isNull(_columnIndexOfTeamName)) {
            _tmpTeamName = null
          } else {
            _tmpTeamName = _stmt.getText(_columnIndexOfTeamName)
          }
          val _tmpCompanyId: String?
          if (_stmt.isNull(_columnIndexOfCompanyId)) {
            _tmpCompanyId = null
          } else {
            _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
          }
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceName: String?
          if (_stmt.isNull(_columnIndexOfDeviceName)) {
            _tmpDeviceName = null
          } else {
            _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          }
          val _tmpFlightDistance: Float
          _tmpFlightDistance = _stmt.getDouble(_columnIndexOfFlightDistance).toFloat()
          val _tmpHasComments: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfHasComments).toInt()
          _tmpHasComments = _tmp_4 != 0
          val _tmpMissionsIds: List<String>?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfMissionsIds)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfMissionsIds)
          }
          _tmpMissionsIds = __stringListConverter.stringToMissionRoute(_tmp_5)
          val _tmpTasksIds: List<String>?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfTasksIds)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfTasksIds)
          }
          _tmpTasksIds = __stringListConverter.stringToMissionRoute(_tmp_6)
          val _tmpJobIds: List<String>?
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfJobIds)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfJobIds)
          }
          _tmpJobIds = __stringListConverter.stringToMissionRoute(_tmp_7)
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          _item =
              AutoflyFlightLogEntity(_tmpId,_tmpIsSynced,_tmpS3Path,_tmpLogDtoId,_tmpCreatedAt,_tmpStartLocation,_tmpLandLocation,_tmpLogFileName,_tmpFlightStartTime,_tmpFlightEndTime,_tmpDroneSerial,_tmpDroneName,_tmpUserId,_tmpUserName,_tmpTeamId,_tmpTeamName,_tmpCompanyId,_tmpDeviceId,_tmpDeviceName,_tmpFlightDistance,_tmpHasComments,_tmpMissionsIds,_tmpTasksIds,_tmpJobIds,_tmpUploadAttempts)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The unpaged form of the covering test above, returned in no set order.
   */
  public override suspend fun getFlightLogByTimeRangeInside(startTime: Long, endTime: Long):
      List<AutoflyFlightLogEntity> {
    val _sql: String =
        "SELECT * FROM AutoflyFlightLogEntity WHERE flightStartTime <= ? AND flightEndTime >= ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The binding order matches the SQL: startTime for flightStartTime <= ?, then endTime for
        // flightEndTime >= ?.
        _stmt.bindLong(_argIndex, startTime)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endTime)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfS3Path: Int = getColumnIndexOrThrow(_stmt, "s3Path")
        val _columnIndexOfLogDtoId: Int = getColumnIndexOrThrow(_stmt, "logDtoId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfStartLocation: Int = getColumnIndexOrThrow(_stmt, "startLocation")
        val _columnIndexOfLandLocation: Int = getColumnIndexOrThrow(_stmt, "landLocation")
        val _columnIndexOfLogFileName: Int = getColumnIndexOrThrow(_stmt, "logFileName")
        val _columnIndexOfFlightStartTime: Int = getColumnIndexOrThrow(_stmt, "flightStartTime")
        val _columnIndexOfFlightEndTime: Int = getColumnIndexOrThrow(_stmt, "flightEndTime")
        val _columnIndexOfDroneSerial: Int = getColumnIndexOrThrow(_stmt, "droneSerial")
        val _columnIndexOfDroneName: Int = getColumnIndexOrThrow(_stmt, "droneName")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfFlightDistance: Int = getColumnIndexOrThrow(_stmt, "flightDistance")
        val _columnIndexOfHasComments: Int = getColumnIndexOrThrow(_stmt, "hasComments")
        val _columnIndexOfMissionsIds: Int = getColumnIndexOrThrow(_stmt, "missionsIds")
        val _columnIndexOfTasksIds: Int = getColumnIndexOrThrow(_stmt, "tasksIds")
        val _columnIndexOfJobIds: Int = getColumnIndexOrThrow(_stmt, "jobIds")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _result: MutableList<AutoflyFlightLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AutoflyFlightLogEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpS3Path: String?
          if (_stmt.isNull(_columnIndexOfS3Path)) {
            _tmpS3Path = null
          } else {
            _tmpS3Path = _stmt.getText(_columnIndexOfS3Path)
          }
          val _tmpLogDtoId: String?
          if (_stmt.isNull(_columnIndexOfLogDtoId)) {
            _tmpLogDtoId = null
          } else {
            _tmpLogDtoId = _stmt.getText(_columnIndexOfLogDtoId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpStartLocation: AutoflyLocationCoordinate2D
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfStartLocation)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfStartLocation)
          }
          val _tmp_2: AutoflyLocationCoordinate2D? = __locationConverter.stringToAction(_tmp_1)
          if (_tmp_2 == null) {
            // Any covering row with an unreadable start location makes the call throw.
            error("Expected NON-NULL 'com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D', but it was NULL.")
          } else {
            _tmpStartLocation = _tmp_2
          }
          val _tmpLandLocation: AutoflyLocationCoordinate2D?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfLandLocation)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfLandLocation)
          }
          _tmpLandLocation = __locationConverter.stringToAction(_tmp_3)
          val _tmpLogFileName: String
          _tmpLogFileName = _stmt.getText(_columnIndexOfLogFileName)
          val _tmpFlightStartTime: Long
          _tmpFlightStartTime = _stmt.getLong(_columnIndexOfFlightStartTime)
          val _tmpFlightEndTime: Long
          _tmpFlightEndTime = _stmt.getLong(_columnIndexOfFlightEndTime)
          val _tmpDroneSerial: String
          _tmpDroneSerial = _stmt.getText(_columnIndexOfDroneSerial)
          val _tmpDroneName: String
          _tmpDroneName = _stmt.getText(_columnIndexOfDroneName)
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpUserName: String?
          if (_stmt.isNull(_columnIndexOfUserName)) {
            _tmpUserName = null
          } else {
            _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          }
          val _tmpTeamId: String?
          if (_stmt.isNull(_columnIndexOfTeamId)) {
            _tmpTeamId = null
          } else {
            _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          }
          val _tmpTeamName: String?
          if (_stmt.isNull(_columnIndexOfTeamName)) {
            _tmpTeamName = null
          } else {
            _tmpTeamName = _stmt.getText(_columnIndexOfTeamName)
          }
          val _tmpCompanyId: String?
          if (_stmt.isNull(_columnIndexOfCompanyId)) {
            _tmpCompanyId = null
          } else {
            _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
          }
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceName: String?
          if (_stmt.isNull(_columnIndexOfDeviceName)) {
            _tmpDeviceName = null
          } else {
            _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          }
          val _tmpFlightDistance: Float
          _tmpFlightDistance = _stmt.getDouble(_columnIndexOfFlightDistance).toFloat()
          val _tmpHasComments: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfHasComments).toInt()
          _tmpHasComments = _tmp_4 != 0
          val _tmpMissionsIds: List<String>?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfMissionsIds)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfMissionsIds)
          }
          _tmpMissionsIds = __stringListConverter.stringToMissionRoute(_tmp_5)
          val _tmpTasksIds: List<String>?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfTasksIds)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfTasksIds)
          }
          _tmpTasksIds = __stringListConverter.stringToMissionRoute(_tmp_6)
          val _tmpJobIds: List<String>?
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfJobIds)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfJobIds)
          }
          _tmpJobIds = __stringListConverter.stringToMissionRoute(_tmp_7)
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          _item =
              AutoflyFlightLogEntity(_tmpId,_tmpIsSynced,_tmpS3Path,_tmpLogDtoId,_tmpCreatedAt,_tmpStartLocation,_tmpLandLocation,_tmpLogFileName,_tmpFlightStartTime,_tmpFlightEndTime,_tmpDroneSerial,_tmpDroneName,_tmpUserId,_tmpUserName,_tmpTeamId,_tmpTeamName,_tmpCompanyId,_tmpDeviceId,_tmpDeviceName,_tmpFlightDistance,_tmpHasComments,_tmpMissionsIds,_tmpTasksIds,_tmpJobIds,_tmpUploadAttempts)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a page of flights whose span contains the single instant time, inclusive at both ends.
   * It runs the same SQL as getFlightLogByTimeRangeInsidePaged with time bound as both bounds, so
   * it behaves like that method called with startTime and endTime both equal to time.
   */
  public override suspend fun getFlightLogByFileTimePaged(
    time: Long,
    limit: Int,
    offset: Int,
  ): List<AutoflyFlightLogEntity> {
    val _sql: String =
        "SELECT * FROM AutoflyFlightLogEntity WHERE flightStartTime <= ? AND flightEndTime >= ? ORDER BY createdAt ASC, id ASC LIMIT ? OFFSET ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // time fills the first placeholder as the upper bound for flightStartTime. With time 150,
        // flights from 100 to 200 and from 150 to 150 are kept.
        _stmt.bindLong(_argIndex, time)
        _argIndex = 2
        // The same time fills the second placeholder as the lower bound for flightEndTime, so with
        // time 150, flights from 151 to 200 and from 100 to 149 are dropped.
        _stmt.bindLong(_argIndex, time)
        _argIndex = 3
        // Paging and ordering work as in the other ascending paged queries.
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 4
        _stmt.bindLong(_argIndex, offset.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfS3Path: Int = getColumnIndexOrThrow(_stmt, "s3Path")
        val _columnIndexOfLogDtoId: Int = getColumnIndexOrThrow(_stmt, "logDtoId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfStartLocation: Int = getColumnIndexOrThrow(_stmt, "startLocation")
        val _columnIndexOfLandLocation: Int = getColumnIndexOrThrow(_stmt, "landLocation")
        val _columnIndexOfLogFileName: Int = getColumnIndexOrThrow(_stmt, "logFileName")
        val _columnIndexOfFlightStartTime: Int = getColumnIndexOrThrow(_stmt, "flightStartTime")
        val _columnIndexOfFlightEndTime: Int = getColumnIndexOrThrow(_stmt, "flightEndTime")
        val _columnIndexOfDroneSerial: Int = getColumnIndexOrThrow(_stmt, "droneSerial")
        val _columnIndexOfDroneName: Int = getColumnIndexOrThrow(_stmt, "droneName")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfFlightDistance: Int = getColumnIndexOrThrow(_stmt, "flightDistance")
        val _columnIndexOfHasComments: Int = getColumnIndexOrThrow(_stmt, "hasComments")
        val _columnIndexOfMissionsIds: Int = getColumnIndexOrThrow(_stmt, "missionsIds")
        val _columnIndexOfTasksIds: Int = getColumnIndexOrThrow(_stmt, "tasksIds")
        val _columnIndexOfJobIds: Int = getColumnIndexOrThrow(_stmt, "jobIds")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _result: MutableList<AutoflyFlightLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AutoflyFlightLogEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpS3Path: String?
          if (_stmt.isNull(_columnIndexOfS3Path)) {
            _tmpS3Path = null
          } else {
            _tmpS3Path = _stmt.getText(_columnIndexOfS3Path)
          }
          val _tmpLogDtoId: String?
          if (_stmt.isNull(_columnIndexOfLogDtoId)) {
            _tmpLogDtoId = null
          } else {
            _tmpLogDtoId = _stmt.getText(_columnIndexOfLogDtoId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpStartLocation: AutoflyLocationCoordinate2D
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfStartLocation)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfStartLocation)
          }
          val _tmp_2: AutoflyLocationCoordinate2D? = __locationConverter.stringToAction(_tmp_1)
          if (_tmp_2 == null) {
            // A start location that cannot be restored on any row of the page fails the call.
            error("Expected NON-NULL 'com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D', but it was NULL.")
          } else {
            _tmpStartLocation = _tmp_2
          }
          val _tmpLandLocation: AutoflyLocationCoordinate2D?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfLandLocation)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfLandLocation)
          }
          _tmpLandLocation = __locationConverter.stringToAction(_tmp_3)
          val _tmpLogFileName: String
          _tmpLogFileName = _stmt.getText(_columnIndexOfLogFileName)
          val _tmpFlightStartTime: Long
          _tmpFlightStartTime = _stmt.getLong(_columnIndexOfFlightStartTime)
          val _tmpFlightEndTime: Long
          _tmpFlightEndTime = _stmt.getLong(_columnIndexOfFlightEndTime)
          val _tmpDroneSerial: String
          _tmpDroneSerial = _stmt.getText(_columnIndexOfDroneSerial)
          val _tmpDroneName: String
          _tmpDroneName = _stmt.getText(_columnIndexOfDroneName)
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpUserName: String?
          if (_stmt.isNull(_columnIndexOfUserName)) {
            _tmpUserName = null
          } else {
            _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          }
          val _tmpTeamId: String?
          if (_stmt.isNull(_columnIndexOfTeamId)) {
            _tmpTeamId = null
          } else {
            _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          }
          val _tmpTeamName: String?
          if (_stmt.isNull(_columnIndexOfTeamName)) {
            _tmpTeamName = null
          } else {
            _tmpTeamName = _stmt.getText(_columnIndexOfTeamName)
          }
          val _tmpCompanyId: String?
          if (_stmt.isNull(_columnIndexOfCompanyId)) {
            _tmpCompanyId = null
          } else {
            _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
          }
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceName: String?
          if (_stmt.isNull(_columnIndexOfDeviceName)) {
            _tmpDeviceName = null
          } else {
            _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          }
          val _tmpFlightDistance: Float
          _tmpFlightDistance = _stmt.getDouble(_columnIndexOfFlightDistance).toFloat()
          val _tmpHasComments: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfHasComments).toInt()
          _tmpHasComments = _tmp_4 != 0
          val _tmpMissionsIds: List<String>?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfMissionsIds)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfMissionsIds)
          }
          _tmpMissionsIds = __stringListConverter.stringToMissionRoute(_tmp_5)
          val _tmpTasksIds: List<String>?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfTasksIds)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfTasksIds)
          }
          _tmpTasksIds = __stringListConverter.stringToMissionRoute(_tmp_6)
          val _tmpJobIds: List<String>?
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfJobIds)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfJobIds)
          }
          _tmpJobIds = __stringListConverter.stringToMissionRoute(_tmp_7)
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          _item =
              AutoflyFlightLogEntity(_tmpId,_tmpIsSynced,_tmpS3Path,_tmpLogDtoId,_tmpCreatedAt,_tmpStartLocation,_tmpLandLocation,_tmpLogFileName,_tmpFlightStartTime,_tmpFlightEndTime,_tmpDroneSerial,_tmpDroneName,_tmpUserId,_tmpUserName,_tmpTeamId,_tmpTeamName,_tmpCompanyId,_tmpDeviceId,_tmpDeviceName,_tmpFlightDistance,_tmpHasComments,_tmpMissionsIds,_tmpTasksIds,_tmpJobIds,_tmpUploadAttempts)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every flight containing the instant time, unpaged and in no set order.
   */
  public override suspend fun getFlightLogByFileTime(time: Long): List<AutoflyFlightLogEntity> {
    val _sql: String =
        "SELECT * FROM AutoflyFlightLogEntity WHERE flightStartTime <= ? AND flightEndTime >= ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // time is bound to both placeholders, as in the paged form.
        _stmt.bindLong(_argIndex, time)
        _argIndex = 2
        _stmt.bindLong(_argIndex, time)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfIsSynced: Int = getColumnIndexOrThrow(_stmt, "isSynced")
        val _columnIndexOfS3Path: Int = getColumnIndexOrThrow(_stmt, "s3Path")
        val _columnIndexOfLogDtoId: Int = getColumnIndexOrThrow(_stmt, "logDtoId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfStartLocation: Int = getColumnIndexOrThrow(_stmt, "startLocation")
        val _columnIndexOfLandLocation: Int = getColumnIndexOrThrow(_stmt, "landLocation")
        val _columnIndexOfLogFileName: Int = getColumnIndexOrThrow(_stmt, "logFileName")
        val _columnIndexOfFlightStartTime: Int = getColumnIndexOrThrow(_stmt, "flightStartTime")
        val _columnIndexOfFlightEndTime: Int = getColumnIndexOrThrow(_stmt, "flightEndTime")
        val _columnIndexOfDroneSerial: Int = getColumnIndexOrThrow(_stmt, "droneSerial")
        val _columnIndexOfDroneName: Int = getColumnIndexOrThrow(_stmt, "droneName")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
        val _columnIndexOfFlightDistance: Int = getColumnIndexOrThrow(_stmt, "flightDistance")
        val _columnIndexOfHasComments: Int = getColumnIndexOrThrow(_stmt, "hasComments")
        val _columnIndexOfMissionsIds: Int = getColumnIndexOrThrow(_stmt, "missionsIds")
        val _columnIndexOfTasksIds: Int = getColumnIndexOrThrow(_stmt, "tasksIds")
        val _columnIndexOfJobIds: Int = getColumnIndexOrThrow(_stmt, "jobIds")
        val _columnIndexOfUploadAttempts: Int = getColumnIndexOrThrow(_stmt, "uploadAttempts")
        val _result: MutableList<AutoflyFlightLogEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AutoflyFlightLogEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpIsSynced: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSynced).toInt()
          _tmpIsSynced = _tmp != 0
          val _tmpS3Path: String?
          if (_stmt.isNull(_columnIndexOfS3Path)) {
            _tmpS3Path = null
          } else {
            _tmpS3Path = _stmt.getText(_columnIndexOfS3Path)
          }
          val _tmpLogDtoId: String?
          if (_stmt.isNull(_columnIndexOfLogDtoId)) {
            _tmpLogDtoId = null
          } else {
            _tmpLogDtoId = _stmt.getText(_columnIndexOfLogDtoId)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpStartLocation: AutoflyLocationCoordinate2D
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfStartLocation)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfStartLocation)
          }
          val _tmp_2: AutoflyLocationCoordinate2D? = __locationConverter.stringToAction(_tmp_1)
          if (_tmp_2 == null) {
            // A bad start location in any containing row makes the call throw.
            error("Expected NON-NULL 'com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D', but it was NULL.")
          } else {
            _tmpStartLocation = _tmp_2
          }
          val _tmpLandLocation: AutoflyLocationCoordinate2D?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfLandLocation)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfLandLocation)
          }
          _tmpLandLocation = __locationConverter.stringToAction(_tmp_3)
          val _tmpLogFileName: String
          _tmpLogFileName = _stmt.getText(_columnIndexOfLogFileName)
          val _tmpFlightStartTime: Long
          _tmpFlightStartTime = _stmt.getLong(_columnIndexOfFlightStartTime)
          val _tmpFlightEndTime: Long
          _tmpFlightEndTime = _stmt.getLong(_columnIndexOfFlightEndTime)
          val _tmpDroneSerial: String
          _tmpDroneSerial = _stmt.getText(_columnIndexOfDroneSerial)
          val _tmpDroneName: String
          _tmpDroneName = _stmt.getText(_columnIndexOfDroneName)
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpUserName: String?
          if (_stmt.isNull(_columnIndexOfUserName)) {
            _tmpUserName = null
          } else {
            _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          }
          val _tmpTeamId: String?
          if (_stmt.isNull(_columnIndexOfTeamId)) {
            _tmpTeamId = null
          } else {
            _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          }
          val _tmpTeamName: String?
          if (_stmt.isNull(_columnIndexOfTeamName)) {
            _tmpTeamName = null
          } else {
            _tmpTeamName = _stmt.getText(_columnIndexOfTeamName)
          }
          val _tmpCompanyId: String?
          if (_stmt.isNull(_columnIndexOfCompanyId)) {
            _tmpCompanyId = null
          } else {
            _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
          }
          val _tmpDeviceId: String?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
          }
          val _tmpDeviceName: String?
          if (_stmt.isNull(_columnIndexOfDeviceName)) {
            _tmpDeviceName = null
          } else {
            _tmpDeviceName = _stmt.getText(_columnIndexOfDeviceName)
          }
          val _tmpFlightDistance: Float
          _tmpFlightDistance = _stmt.getDouble(_columnIndexOfFlightDistance).toFloat()
          val _tmpHasComments: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfHasComments).toInt()
          _tmpHasComments = _tmp_4 != 0
          val _tmpMissionsIds: List<String>?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfMissionsIds)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfMissionsIds)
          }
          _tmpMissionsIds = __stringListConverter.stringToMissionRoute(_tmp_5)
          val _tmpTasksIds: List<String>?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfTasksIds)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfTasksIds)
          }
          _tmpTasksIds = __stringListConverter.stringToMissionRoute(_tmp_6)
          val _tmpJobIds: List<String>?
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfJobIds)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfJobIds)
          }
          _tmpJobIds = __stringListConverter.stringToMissionRoute(_tmp_7)
          val _tmpUploadAttempts: Int
          _tmpUploadAttempts = _stmt.getLong(_columnIndexOfUploadAttempts).toInt()
          _item =
              AutoflyFlightLogEntity(_tmpId,_tmpIsSynced,_tmpS3Path,_tmpLogDtoId,_tmpCreatedAt,_tmpStartLocation,_tmpLandLocation,_tmpLogFileName,_tmpFlightStartTime,_tmpFlightEndTime,_tmpDroneSerial,_tmpDroneName,_tmpUserId,_tmpUserName,_tmpTeamId,_tmpTeamName,_tmpCompanyId,_tmpDeviceId,_tmpDeviceName,_tmpFlightDistance,_tmpHasComments,_tmpMissionsIds,_tmpTasksIds,_tmpJobIds,_tmpUploadAttempts)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the row with the given id inside a writable transaction. The change count is not read,
   * so an id with no row passes without any signal.
   */
  public override suspend fun deleteFlightLogById(id: Long): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM AutoflyFlightLogEntity WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // id fills the only placeholder.
      _stmt.bindLong(_argIndex, id)
      // step executes the DELETE; its return value is not used, because a DELETE yields no rows.
      _stmt.step()
    } finally {
      // The statement is closed even if step throws, for example on a constraint failure.
      _stmt.close()
    }
  }

  /**
   * Deletes every row whose id is in ids and returns how many rows were removed. For ids 1, 2 and
   * 99 where only 1 and 2 exist, it returns 2; an empty list builds IN () and returns 0.
   */
  public override suspend fun deleteFlightLogsByIds(ids: List<Long>): Int {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM AutoflyFlightLogEntity WHERE id IN (")
    val _inputSize: Int = ids.size
    // Adds one placeholder per id, with the same size limit on host parameters as the file-name
    // lookup.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // The DELETE and the change count run in one writable transaction on one connection.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Ids bind in list order starting at 1. An id listed twice binds twice, but its row is
        // deleted, and counted, only once.
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        // step executes the DELETE, and every placeholder must already be bound by the loop above.
        _stmt.step()
        // getTotalChangedRows asks the same connection how many rows the last statement changed.
        // It has to run right after step and inside this block, before any other write on the
        // connection, and its value is what the method returns.
        getTotalChangedRows(_connection)
      } finally {
        // The statement is released after the count has been read.
        _stmt.close()
      }
    }
  }

  /**
   * Holds the class-level converter declaration for this DAO.
   */
  public companion object {
    /**
     * Reports no converter classes as required; the two converters this class uses are created by
     * its own field initializers above.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
