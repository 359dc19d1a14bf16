/*
 * Stores and reads flight records and flight-log sync records in two Room tables over SQLite,
 * mapping each row column by column to AutoflyFlightInfoEntity or FlightLogSyncEntity. Writes go
 * through three adapters built once in the init block. Each adapter binds entity properties to
 * fixed statement positions, and both coordinates pass through one shared LocationConverter. Reads
 * prepare a statement on the connection that performSuspending hands out, bind their arguments,
 * step through the rows and close the statement in a finally block. The typed queries look up
 * column indexes strictly and throw on a missing column, while the raw-query methods use two
 * lenient row converters that fill absent columns with null or zero.
 */
package com.dorsalix.icarus.core_database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.db.SupportSQLiteQuery

import com.dorsalix.icarus.core_database.converters.LocationConverter
import com.dorsalix.icarus.core_database.models.AutoflyFlightInfoEntity
import com.dorsalix.icarus.core_database.models.FlightLogSyncEntity
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D

import kotlin.reflect.KClass

/**
 * The class holds long SQL strings and long constructor calls on single lines, so the line-length
 * lint rule is switched off for the whole class.
 */
@Suppress("ktlint:standard:max-line-length")
public class FlightInfoDao_Impl(
  __db: RoomDatabase,
) : FlightInfoDao {
  /**
   * Every read and write below passes this database to performSuspending, which supplies the
   * connection that statements are prepared on. It is assigned once in init, from the constructor
   * parameter of the same name.
   */
  private val __db: RoomDatabase

  /**
   * Builds and binds the INSERT OR REPLACE statement for flight records; only saveFlightInfo uses
   * it, and it is set in init before any method can run.
   */
  private val __insertAdapterOfAutoflyFlightInfoEntity:
    EntityInsertAdapter<AutoflyFlightInfoEntity>

  /**
   * Builds and binds the INSERT OR REPLACE statement for sync records; only saveSyncedFlightLog
   * uses it.
   */
  private val __insertAdapterOfFlightLogSyncEntity: EntityInsertAdapter<FlightLogSyncEntity>

  /**
   * Builds and binds the UPDATE OR REPLACE statement keyed on id; only updateFlightInfo uses it.
   */
  private val __updateAdapterOfAutoflyFlightInfoEntity:
    EntityDeleteOrUpdateAdapter<AutoflyFlightInfoEntity>

  /**
   * Runs the default body that FlightInfoDao itself declares for this method through the
   * super<FlightInfoDao> call, so the counting logic lives in the interface and not in this class.
   */
  override suspend fun countSyncedFlightLogsEndingWith(logName: List<String>): Int =
    super<FlightInfoDao>.countSyncedFlightLogsEndingWith(logName)

  /**
   * Forwards to FlightInfoDao's own default body for this lookup; nothing about the query is
   * decided in this class.
   */
  override suspend fun getFlightInfoEndingWith(logName: List<String>):
      List<AutoflyFlightInfoEntity> = super<FlightInfoDao>.getFlightInfoEndingWith(logName)

  /**
   * Forwards to FlightInfoDao's own default body; the list-to-query handling lives in the
   * interface.
   */
  override suspend fun getSyncedFlightLogsEndingWith(logName: List<String>):
      List<FlightLogSyncEntity> = super<FlightInfoDao>.getSyncedFlightLogsEndingWith(logName)

  /**
   * One converter instance is shared by all three write adapters and every read path, so
   * coordinates are written and read back with the same actionToString and stringToAction pair.
   * Property initializers and init blocks run in textual order, so this one is already set when
   * init builds the adapters, and the adapters only call it later, when they bind.
   */
  private val __locationConverter: LocationConverter = LocationConverter()

  /**
   * Assigns the read-only fields that were declared without initializers; Kotlin accepts this
   * because each val is assigned exactly once here.
   */
  init {
    this.__db = __db
    // The insert adapter's createQuery supplies the SQL and its bind fills the placeholders for
    // each entity that is written.
    this.__insertAdapterOfAutoflyFlightInfoEntity = object :
        EntityInsertAdapter<AutoflyFlightInfoEntity>() {
      // The sixteen columns are listed in the same order as bind positions 1 to 16 below, so
      // reordering one side without the other writes values into the wrong columns. The id slot
      // uses nullif(?, 0): an entity whose id is 0 inserts NULL there, which lets SQLite choose
      // the key for an integer primary key, while a nonzero id such as 7 is stored as 7 and,
      // through OR REPLACE, replaces any row it conflicts with.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `AutoflyFlightInfoEntity` (`startTime`,`endTime`,`takeOffCoordinate`,`landCoordinate`,`serialNumber`,`flightLogIndex`,`id`,`flightLogFileName`,`distance`,`deviceId`,`deviceName`,`teamId`,`teamName`,`userId`,`userName`,`companyId`) VALUES (?,?,?,?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?)"

      // Walks the entity's properties in column order. Each nullable property becomes bindNull
      // when it is null and a typed bind otherwise, so a null in Kotlin is stored as SQL NULL
      // rather than as a default value.
      protected override fun bind(statement: SQLiteStatement, entity: AutoflyFlightInfoEntity) {
        val _tmpStartTime: Long? = entity.startTime
        if (_tmpStartTime == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, _tmpStartTime)
        }
        val _tmpEndTime: Long? = entity.endTime
        if (_tmpEndTime == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpEndTime)
        }
        // The take-off coordinate is first turned into a String by the converter, and it is the
        // converter's String result, not the coordinate itself, that decides between NULL and
        // text.
        val _tmp: AutoflyLocationCoordinate2D? = entity.takeOffCoordinate
        val _tmp_1: String? = __locationConverter.actionToString(_tmp)
        if (_tmp_1 == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmp_1)
        }
        // Same converter step for the landing coordinate, bound at position 4.
        val _tmp_2: AutoflyLocationCoordinate2D? = entity.landCoordinate
        val _tmp_3: String? = __locationConverter.actionToString(_tmp_2)
        if (_tmp_3 == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmp_3)
        }
        val _tmpSerialNumber: String? = entity.serialNumber
        if (_tmpSerialNumber == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpSerialNumber)
        }
        // The Int index is widened to Long because SQLiteStatement only offers bindLong for
        // integers; for example, 3 is bound as 3L.
        val _tmpFlightLogIndex: Int? = entity.flightLogIndex
        if (_tmpFlightLogIndex == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpFlightLogIndex.toLong())
        }
        // The id is non-null and always bound; a value of 0 reaches SQLite and becomes NULL only
        // through the nullif in the SQL.
        statement.bindLong(7, entity.id)
        val _tmpFlightLogFileName: String? = entity.flightLogFileName
        if (_tmpFlightLogFileName == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpFlightLogFileName)
        }
        // The Float distance is widened to Double for bindDouble. Widening is exact, so 12.5f is
        // stored as 12.5 and reads back as 12.5f after toFloat.
        val _tmpDistance: Float? = entity.distance
        if (_tmpDistance == null) {
          statement.bindNull(9)
        } else {
          statement.bindDouble(9, _tmpDistance.toDouble())
        }
        val _tmpDeviceId: String? = entity.deviceId
        if (_tmpDeviceId == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpDeviceId)
        }
        val _tmpDeviceName: String? = entity.deviceName
        if (_tmpDeviceName == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpDeviceName)
        }
        val _tmpTeamId: String? = entity.teamId
        if (_tmpTeamId == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpTeamId)
        }
        val _tmpTeamName: String? = entity.teamName
        if (_tmpTeamName == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpTeamName)
        }
        val _tmpUserId: String? = entity.userId
        if (_tmpUserId == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpUserId)
        }
        val _tmpUserName: String? = entity.userName
        if (_tmpUserName == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpUserName)
        }
        val _tmpCompanyId: String? = entity.companyId
        if (_tmpCompanyId == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpCompanyId)
        }
      }
    }
    // This adapter writes one FlightLogSyncEntity per call, with id in the first position so that
    // the nullif in its SQL applies to it.
    this.__insertAdapterOfFlightLogSyncEntity = object : EntityInsertAdapter<FlightLogSyncEntity>() {
      // Column order id, fileName, creationTime, flightLogInfoId matches bind positions 1 to 4. A
      // zero id again becomes NULL so the database picks the key, and OR REPLACE overwrites a
      // conflicting row instead of failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `FlightLogSyncEntity` (`id`,`fileName`,`creationTime`,`flightLogInfoId`) VALUES (nullif(?, 0),?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FlightLogSyncEntity) {
        // id, fileName and creationTime are non-null properties and are bound without null checks,
        // so fileName is always written as text.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.fileName)
        statement.bindLong(3, entity.creationTime)
        // flightLogInfoId is the only optional field here; when it is null, position 4 gets SQL
        // NULL.
        val _tmpFlightLogInfoId: Long? = entity.flightLogInfoId
        if (_tmpFlightLogInfoId == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpFlightLogInfoId)
        }
      }
    }
    // The update adapter rewrites every column of the row whose id equals the entity's id, and
    // handle is called once per entity.
    this.__updateAdapterOfAutoflyFlightInfoEntity = object :
        EntityDeleteOrUpdateAdapter<AutoflyFlightInfoEntity>() {
      // Positions 1 to 16 set the columns in the same order as the insert, and position 17 is the
      // WHERE id. Under UPDATE OR REPLACE, a change that would break a uniqueness constraint
      // deletes the conflicting row instead of failing the update.
      protected override fun createQuery(): String =
          "UPDATE OR REPLACE `AutoflyFlightInfoEntity` SET `startTime` = ?,`endTime` = ?,`takeOffCoordinate` = ?,`landCoordinate` = ?,`serialNumber` = ?,`flightLogIndex` = ?,`id` = ?,`flightLogFileName` = ?,`distance` = ?,`deviceId` = ?,`deviceName` = ?,`teamId` = ?,`teamName` = ?,`userId` = ?,`userName` = ?,`companyId` = ? WHERE `id` = ?"

      // The binding for positions 1 to 16 matches the insert adapter exactly; only position 17 is
      // added, for the WHERE clause.
      protected override fun bind(statement: SQLiteStatement, entity: AutoflyFlightInfoEntity) {
        val _tmpStartTime: Long? = entity.startTime
        if (_tmpStartTime == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, _tmpStartTime)
        }
        val _tmpEndTime: Long? = entity.endTime
        if (_tmpEndTime == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpEndTime)
        }
        val _tmp: AutoflyLocationCoordinate2D? = entity.takeOffCoordinate
        val _tmp_1: String? = __locationConverter.actionToString(_tmp)
        if (_tmp_1 == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmp_1)
        }
        val _tmp_2: AutoflyLocationCoordinate2D? = entity.landCoordinate
        val _tmp_3: String? = __locationConverter.actionToString(_tmp_2)
        if (_tmp_3 == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmp_3)
        }
        val _tmpSerialNumber: String? = entity.serialNumber
        if (_tmpSerialNumber == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpSerialNumber)
        }
        val _tmpFlightLogIndex: Int? = entity.flightLogIndex
        if (_tmpFlightLogIndex == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpFlightLogIndex.toLong())
        }
        // Writing id at position 7 sets the column to the value it is matched on at position 17,
        // so the key itself never changes through this path.
        statement.bindLong(7, entity.id)
        val _tmpFlightLogFileName: String? = entity.flightLogFileName
        if (_tmpFlightLogFileName == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpFlightLogFileName)
        }
        val _tmpDistance: Float? = entity.distance
        if (_tmpDistance == null) {
          statement.bindNull(9)
        } else {
          statement.bindDouble(9, _tmpDistance.toDouble())
        }
        val _tmpDeviceId: String? = entity.deviceId
        if (_tmpDeviceId == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpDeviceId)
        }
        val _tmpDeviceName: String? = entity.deviceName
        if (_tmpDeviceName == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpDeviceName)
        }
        val _tmpTeamId: String? = entity.teamId
        if (_tmpTeamId == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpTeamId)
        }
        val _tmpTeamName: String? = entity.teamName
        if (_tmpTeamName == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpTeamName)
        }
        val _tmpUserId: String? = entity.userId
        if (_tmpUserId == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpUserId)
        }
        val _tmpUserName: String? = entity.userName
        if (_tmpUserName == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpUserName)
        }
        val _tmpCompanyId: String? = entity.companyId
        if (_tmpCompanyId == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpCompanyId)
        }
        // The WHERE id placeholder uses the same entity.id as position 7; when no row has that id,
        // the statement matches nothing and no row changes.
        statement.bindLong(17, entity.id)
      }
    }
  }

  /**
   * Opens a writable connection inside a transaction (read-only flag false, transaction flag true)
   * and returns the row id that SQLite reports for the insert. For example, saving an entity with
   * id 0 into a table whose highest key is 4 would usually return 5.
   */
  public override suspend fun saveFlightInfo(flightInfoEntity: AutoflyFlightInfoEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfAutoflyFlightInfoEntity.insertAndReturnId(_connection,
        flightInfoEntity)
    // The new row id is the value of the lambda, which performSuspending returns to the caller.
    _result
  }

  /**
   * Inserts or replaces one sync record in a write transaction; the new row id is not returned to
   * the caller.
   */
  public override suspend fun saveSyncedFlightLog(flightLogSyncEntity: FlightLogSyncEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFlightLogSyncEntity.insert(_connection, flightLogSyncEntity)
  }

  /**
   * Runs the keyed update in a write transaction; the number of changed rows that handle produces
   * is not passed back, so a missing id fails silently.
   */
  public override suspend fun updateFlightInfo(flightInfoEntity: AutoflyFlightInfoEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfAutoflyFlightInfoEntity.handle(_connection, flightInfoEntity)
  }

  /**
   * Read-only call without a transaction. COUNT(*) without GROUP BY yields exactly one row, so the
   * first step normally succeeds and column 0 holds the count.
   */
  public override suspend fun getFlightInfoCount(): Int = performSuspending(__db, true, false) {
      _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT COUNT(*) FROM autoflyflightinfoentity")
    try {
      val _result: Int
      // The 0 branch only covers a statement that yields no row at all, so callers always get a
      // number rather than an exception.
      if (_stmt.step()) {
        _result = _stmt.getLong(0).toInt()
      } else {
        _result = 0
      }
      _result
    } finally {
      // Closing in finally releases the prepared statement even when stepping or reading throws.
      _stmt.close()
    }
  }

  /**
   * Same single-row COUNT(*) pattern as getFlightInfoCount, applied to the sync table.
   */
  public override suspend fun getSyncCount(): Int = performSuspending(__db, true, false) {
      _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT COUNT(*) FROM flightlogsyncentity")
    try {
      val _result: Int
      // With no row returned the count falls back to 0.
      if (_stmt.step()) {
        _result = _stmt.getLong(0).toInt()
      } else {
        _result = 0
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns one page of flight records, newest id first. With limit 20 and offset 40, rows are
   * sorted by id in descending order, the first 40 are skipped and the next 20 are returned, or
   * fewer near the end. An offset past the last row gives an empty list.
   */
  public override suspend fun getFlightInfoPaged(limit: Int, offset: Int):
      List<AutoflyFlightInfoEntity> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM autoflyflightinfoentity ORDER BY id DESC LIMIT ? OFFSET ?"
    // The statement belongs to this connection only and is closed in the finally block below.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // SQLite placeholders are numbered from 1: position 1 takes LIMIT and position 2 takes
      // OFFSET.
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, limit.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, offset.toLong())
      // Column positions are looked up once, before the loop, and reused for every row.
      // getColumnIndexOrThrow throws when the result set lacks a column, so a changed table schema
      // fails here rather than returning silently wrong data.
      val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
      val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
      val _columnIndexOfTakeOffCoordinate: Int = getColumnIndexOrThrow(_stmt, "takeOffCoordinate")
      val _columnIndexOfLandCoordinate: Int = getColumnIndexOrThrow(_stmt, "landCoordinate")
      val _columnIndexOfSerialNumber: Int = getColumnIndexOrThrow(_stmt, "serialNumber")
      val _columnIndexOfFlightLogIndex: Int = getColumnIndexOrThrow(_stmt, "flightLogIndex")
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfFlightLogFileName: Int = getColumnIndexOrThrow(_stmt, "flightLogFileName")
      val _columnIndexOfDistance: Int = getColumnIndexOrThrow(_stmt, "distance")
      val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
      val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
      val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
      val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
      val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
      val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
      val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
      // Rows are appended in the order the query returns them, so the list keeps the descending-id
      // order.
      val _result: MutableList<AutoflyFlightInfoEntity> = mutableListOf()
      // Each step moves to the next row until the result set is exhausted; zero matching rows
      // leaves the list empty.
      while (_stmt.step()) {
        val _item: AutoflyFlightInfoEntity
        val _tmpStartTime: Long?
        if (_stmt.isNull(_columnIndexOfStartTime)) {
          _tmpStartTime = null
        } else {
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
        }
        val _tmpEndTime: Long?
        if (_stmt.isNull(_columnIndexOfEndTime)) {
          _tmpEndTime = null
        } else {
          _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
        }
        // The text is read only when the column is not NULL. The converter then receives either
        // that text or null and produces the coordinate.
        val _tmp: String?
        if (_stmt.isNull(_columnIndexOfTakeOffCoordinate)) {
          _tmp = null
        } else {
          _tmp = _stmt.getText(_columnIndexOfTakeOffCoordinate)
        }
        val _tmpTakeOffCoordinate: AutoflyLocationCoordinate2D? =
            __locationConverter.stringToAction(_tmp)
        val _tmp_1: String?
        if (_stmt.isNull(_columnIndexOfLandCoordinate)) {
          _tmp_1 = null
        } else {
          _tmp_1 = _stmt.getText(_columnIndexOfLandCoordinate)
        }
        val _tmpLandCoordinate: AutoflyLocationCoordinate2D? =
            __locationConverter.stringToAction(_tmp_1)
        val _tmpSerialNumber: String?
        if (_stmt.isNull(_columnIndexOfSerialNumber)) {
          _tmpSerialNumber = null
        } else {
          _tmpSerialNumber = _stmt.getText(_columnIndexOfSerialNumber)
        }
        val _tmpFlightLogIndex: Int?
        if (_stmt.isNull(_columnIndexOfFlightLogIndex)) {
          _tmpFlightLogIndex = null
        } else {
          // The stored integer is read as Long and narrowed with toInt; values written through the
          // adapters above came from an Int.
          _tmpFlightLogIndex = _stmt.getLong(_columnIndexOfFlightLogIndex).toInt()
        }
        // id is read without a NULL check because the entity field is a non-null Long.
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpFlightLogFileName: String?
        if (_stmt.isNull(_columnIndexOfFlightLogFileName)) {
          _tmpFlightLogFileName = null
        } else {
          _tmpFlightLogFileName = _stmt.getText(_columnIndexOfFlightLogFileName)
        }
        val _tmpDistance: Float?
        if (_stmt.isNull(_columnIndexOfDistance)) {
          _tmpDistance = null
        } else {
          // The REAL column is read as Double and narrowed to Float to match the entity's distance
          // type.
          _tmpDistance = _stmt.getDouble(_columnIndexOfDistance).toFloat()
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
        val _tmpCompanyId: String?
        if (_stmt.isNull(_columnIndexOfCompanyId)) {
          _tmpCompanyId = null
        } else {
          _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
        }
        // The constructor arguments follow the entity's parameter order, which here matches the
        // column order used in the insert SQL.
        _item = AutoflyFlightInfoEntity(_tmpStartTime,_tmpEndTime,_tmpTakeOffCoordinate,_tmpLandCoordinate,_tmpSerialNumber,_tmpFlightLogIndex,_tmpId,_tmpFlightLogFileName,_tmpDistance,_tmpDeviceId,_tmpDeviceName,_tmpTeamId,_tmpTeamName,_tmpUserId,_tmpUserName,_tmpCompanyId)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Despite the method name, the argument is matched against flightLogIndex. Among the matching
   * rows, the one with the highest startTime is returned. SQLite sorts NULL below any number, so
   * under DESC a row with a real startTime wins over rows whose startTime is NULL. Returns null
   * when no row has that index.
   */
  public override suspend fun getFlightInfoByStartTime(logIndex: Int): AutoflyFlightInfoEntity? =
      performSuspending(__db, true, false) { _connection ->
    val _sql: String =
        "SELECT * FROM autoflyflightinfoentity WHERE flightLogIndex = ? ORDER BY startTime DESC LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // logIndex is widened to Long to fill the single placeholder.
      _stmt.bindLong(_argIndex, logIndex.toLong())
      // Column lookups are strict here too, so a missing column throws before any row is read.
      val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
      val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
      val _columnIndexOfTakeOffCoordinate: Int = getColumnIndexOrThrow(_stmt, "takeOffCoordinate")
      val _columnIndexOfLandCoordinate: Int = getColumnIndexOrThrow(_stmt, "landCoordinate")
      val _columnIndexOfSerialNumber: Int = getColumnIndexOrThrow(_stmt, "serialNumber")
      val _columnIndexOfFlightLogIndex: Int = getColumnIndexOrThrow(_stmt, "flightLogIndex")
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfFlightLogFileName: Int = getColumnIndexOrThrow(_stmt, "flightLogFileName")
      val _columnIndexOfDistance: Int = getColumnIndexOrThrow(_stmt, "distance")
      val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
      val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
      val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
      val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
      val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
      val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
      val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
      val _result: AutoflyFlightInfoEntity?
      if (_stmt.step()) {
        val _tmpStartTime: Long?
        if (_stmt.isNull(_columnIndexOfStartTime)) {
          _tmpStartTime = null
        } else {
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
        }
        val _tmpEndTime: Long?
        if (_stmt.isNull(_columnIndexOfEndTime)) {
          _tmpEndTime = null
        } else {
          _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
        }
        val _tmp: String?
        if (_stmt.isNull(_columnIndexOfTakeOffCoordinate)) {
          _tmp = null
        } else {
          _tmp = _stmt.getText(_columnIndexOfTakeOffCoordinate)
        }
        val _tmpTakeOffCoordinate: AutoflyLocationCoordinate2D? =
            __locationConverter.stringToAction(_tmp)
        val _tmp_1: String?
        if (_stmt.isNull(_columnIndexOfLandCoordinate)) {
          _tmp_1 = null
        } else {
          _tmp_1 = _stmt.getText(_columnIndexOfLandCoordinate)
        }
        val _tmpLandCoordinate: AutoflyLocationCoordinate2D? =
            __locationConverter.stringToAction(_tmp_1)
        val _tmpSerialNumber: String?
        if (_stmt.isNull(_columnIndexOfSerialNumber)) {
          _tmpSerialNumber = null
        } else {
          _tmpSerialNumber = _stmt.getText(_columnIndexOfSerialNumber)
        }
        val _tmpFlightLogIndex: Int?
        if (_stmt.isNull(_columnIndexOfFlightLogIndex)) {
          _tmpFlightLogIndex = null
        } else {
          _tmpFlightLogIndex = _stmt.getLong(_columnIndexOfFlightLogIndex).toInt()
        }
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpFlightLogFileName: String?
        if (_stmt.isNull(_columnIndexOfFlightLogFileName)) {
          _tmpFlightLogFileName = null
        } else {
          _tmpFlightLogFileName = _stmt.getText(_columnIndexOfFlightLogFileName)
        }
        val _tmpDistance: Float?
        if (_stmt.isNull(_columnIndexOfDistance)) {
          _tmpDistance = null
        } else {
          _tmpDistance = _stmt.getDouble(_columnIndexOfDistance).toFloat()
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
        val _tmpCompanyId: String?
        if (_stmt.isNull(_columnIndexOfCompanyId)) {
          _tmpCompanyId = null
        } else {
          _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
        }
        _result = AutoflyFlightInfoEntity(_tmpStartTime,_tmpEndTime,_tmpTakeOffCoordinate,_tmpLandCoordinate,_tmpSerialNumber,_tmpFlightLogIndex,_tmpId,_tmpFlightLogFileName,_tmpDistance,_tmpDeviceId,_tmpDeviceName,_tmpTeamId,_tmpTeamName,_tmpUserId,_tmpUserName,_tmpCompanyId)
      } else {
        // No matching row yields null rather than an exception, so callers must handle absence.
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Looks up one flight record by its id. If no row has that id the method returns null; otherwise
   * the first row is mapped with the same column handling as the paged query.
   */
  public override suspend fun getFlightInfoById(id: Long): AutoflyFlightInfoEntity? =
      performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM autoflyflightinfoentity WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The Long id is bound directly at position 1.
      _stmt.bindLong(_argIndex, id)
      val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
      val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
      val _columnIndexOfTakeOffCoordinate: Int = getColumnIndexOrThrow(_stmt, "takeOffCoordinate")
      val _columnIndexOfLandCoordinate: Int = getColumnIndexOrThrow(_stmt, "landCoordinate")
      val _columnIndexOfSerialNumber: Int = getColumnIndexOrThrow(_stmt, "serialNumber")
      val _columnIndexOfFlightLogIndex: Int = getColumnIndexOrThrow(_stmt, "flightLogIndex")
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfFlightLogFileName: Int = getColumnIndexOrThrow(_stmt, "flightLogFileName")
      val _columnIndexOfDistance: Int = getColumnIndexOrThrow(_stmt, "distance")
      val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
      val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
      val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
      val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
      val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
      val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
      val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
      val _result: AutoflyFlightInfoEntity?
      if (_stmt.step()) {
        val _tmpStartTime: Long?
        if (_stmt.isNull(_columnIndexOfStartTime)) {
          _tmpStartTime = null
        } else {
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
        }
        val _tmpEndTime: Long?
        if (_stmt.isNull(_columnIndexOfEndTime)) {
          _tmpEndTime = null
        } else {
          _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
        }
        val _tmp: String?
        if (_stmt.isNull(_columnIndexOfTakeOffCoordinate)) {
          _tmp = null
        } else {
          _tmp = _stmt.getText(_columnIndexOfTakeOffCoordinate)
        }
        val _tmpTakeOffCoordinate: AutoflyLocationCoordinate2D? =
            __locationConverter.stringToAction(_tmp)
        val _tmp_1: String?
        if (_stmt.isNull(_columnIndexOfLandCoordinate)) {
          _tmp_1 = null
        } else {
          _tmp_1 = _stmt.getText(_columnIndexOfLandCoordinate)
        }
        val _tmpLandCoordinate: AutoflyLocationCoordinate2D? =
            __locationConverter.stringToAction(_tmp_1)
        val _tmpSerialNumber: String?
        if (_stmt.isNull(_columnIndexOfSerialNumber)) {
          _tmpSerialNumber = null
        } else {
          _tmpSerialNumber = _stmt.getText(_columnIndexOfSerialNumber)
        }
        val _tmpFlightLogIndex: Int?
        if (_stmt.isNull(_columnIndexOfFlightLogIndex)) {
          _tmpFlightLogIndex = null
        } else {
          _tmpFlightLogIndex = _stmt.getLong(_columnIndexOfFlightLogIndex).toInt()
        }
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpFlightLogFileName: String?
        if (_stmt.isNull(_columnIndexOfFlightLogFileName)) {
          _tmpFlightLogFileName = null
        } else {
          _tmpFlightLogFileName = _stmt.getText(_columnIndexOfFlightLogFileName)
        }
        val _tmpDistance: Float?
        if (_stmt.isNull(_columnIndexOfDistance)) {
          _tmpDistance = null
        } else {
          _tmpDistance = _stmt.getDouble(_columnIndexOfDistance).toFloat()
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
        val _tmpCompanyId: String?
        if (_stmt.isNull(_columnIndexOfCompanyId)) {
          _tmpCompanyId = null
        } else {
          _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
        }
        _result = AutoflyFlightInfoEntity(_tmpStartTime,_tmpEndTime,_tmpTakeOffCoordinate,_tmpLandCoordinate,_tmpSerialNumber,_tmpFlightLogIndex,_tmpId,_tmpFlightLogFileName,_tmpDistance,_tmpDeviceId,_tmpDeviceName,_tmpTeamId,_tmpTeamName,_tmpUserId,_tmpUserName,_tmpCompanyId)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Finds a flight record by exact, case-sensitive text match on flightLogFileName. If several
   * rows share that name, only the first row SQLite returns is mapped; with no ORDER BY, which row
   * comes first is left to SQLite.
   */
  public override suspend fun getFlightInfoByLogName(logName: String): AutoflyFlightInfoEntity? =
      performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM autoflyflightinfoentity WHERE flightLogFileName = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The name is bound as text, so quotes or wildcard characters in it are compared literally
      // and never parsed as SQL.
      _stmt.bindText(_argIndex, logName)
      val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
      val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
      val _columnIndexOfTakeOffCoordinate: Int = getColumnIndexOrThrow(_stmt, "takeOffCoordinate")
      val _columnIndexOfLandCoordinate: Int = getColumnIndexOrThrow(_stmt, "landCoordinate")
      val _columnIndexOfSerialNumber: Int = getColumnIndexOrThrow(_stmt, "serialNumber")
      val _columnIndexOfFlightLogIndex: Int = getColumnIndexOrThrow(_stmt, "flightLogIndex")
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfFlightLogFileName: Int = getColumnIndexOrThrow(_stmt, "flightLogFileName")
      val _columnIndexOfDistance: Int = getColumnIndexOrThrow(_stmt, "distance")
      val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
      val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
      val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
      val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
      val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
      val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
      val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
      val _result: AutoflyFlightInfoEntity?
      if (_stmt.step()) {
        val _tmpStartTime: Long?
        if (_stmt.isNull(_columnIndexOfStartTime)) {
          _tmpStartTime = null
        } else {
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
        }
        val _tmpEndTime: Long?
        if (_stmt.isNull(_columnIndexOfEndTime)) {
          _tmpEndTime = null
        } else {
          _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
        }
        val _tmp: String?
        if (_stmt.isNull(_columnIndexOfTakeOffCoordinate)) {
          _tmp = null
        } else {
          _tmp = _stmt.getText(_columnIndexOfTakeOffCoordinate)
        }
        val _tmpTakeOffCoordinate: AutoflyLocationCoordinate2D? =
            __locationConverter.stringToAction(_tmp)
        val _tmp_1: String?
        if (_stmt.isNull(_columnIndexOfLandCoordinate)) {
          _tmp_1 = null
        } else {
          _tmp_1 = _stmt.getText(_columnIndexOfLandCoordinate)
        }
        val _tmpLandCoordinate: AutoflyLocationCoordinate2D? =
            __locationConverter.stringToAction(_tmp_1)
        val _tmpSerialNumber: String?
        if (_stmt.isNull(_columnIndexOfSerialNumber)) {
          _tmpSerialNumber = null
        } else {
          _tmpSerialNumber = _stmt.getText(_columnIndexOfSerialNumber)
        }
        val _tmpFlightLogIndex: Int?
        if (_stmt.isNull(_columnIndexOfFlightLogIndex)) {
          _tmpFlightLogIndex = null
        } else {
          _tmpFlightLogIndex = _stmt.getLong(_columnIndexOfFlightLogIndex).toInt()
        }
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpFlightLogFileName: String?
        if (_stmt.isNull(_columnIndexOfFlightLogFileName)) {
          _tmpFlightLogFileName = null
        } else {
          _tmpFlightLogFileName = _stmt.getText(_columnIndexOfFlightLogFileName)
        }
        val _tmpDistance: Float?
        if (_stmt.isNull(_columnIndexOfDistance)) {
          _tmpDistance = null
        } else {
          _tmpDistance = _stmt.getDouble(_columnIndexOfDistance).toFloat()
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
        val _tmpCompanyId: String?
        if (_stmt.isNull(_columnIndexOfCompanyId)) {
          _tmpCompanyId = null
        } else {
          _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
        }
        _result = AutoflyFlightInfoEntity(_tmpStartTime,_tmpEndTime,_tmpTakeOffCoordinate,_tmpLandCoordinate,_tmpSerialNumber,_tmpFlightLogIndex,_tmpId,_tmpFlightLogFileName,_tmpDistance,_tmpDeviceId,_tmpDeviceName,_tmpTeamId,_tmpTeamName,_tmpUserId,_tmpUserName,_tmpCompanyId)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns one page of sync records, newest id first. For example, limit 10 with offset 0 yields
   * the ten highest ids, and offset 10 yields the next ten.
   */
  public override suspend fun getSyncedFlightLogsPaged(limit: Int, offset: Int):
      List<FlightLogSyncEntity> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM flightlogsyncentity ORDER BY id DESC LIMIT ? OFFSET ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // LIMIT goes to position 1 and OFFSET to position 2. A negative limit means no upper bound
      // in SQLite.
      _stmt.bindLong(_argIndex, limit.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, offset.toLong())
      // Strict lookups of the four sync columns; a missing one throws before the loop starts.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
      val _columnIndexOfCreationTime: Int = getColumnIndexOrThrow(_stmt, "creationTime")
      val _columnIndexOfFlightLogInfoId: Int = getColumnIndexOrThrow(_stmt, "flightLogInfoId")
      val _result: MutableList<FlightLogSyncEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: FlightLogSyncEntity
        val _tmpId: Long
        // id, fileName and creationTime are read without NULL checks because the entity declares
        // them non-null.
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpFileName: String
        _tmpFileName = _stmt.getText(_columnIndexOfFileName)
        val _tmpCreationTime: Long
        _tmpCreationTime = _stmt.getLong(_columnIndexOfCreationTime)
        // flightLogInfoId is the one nullable field and keeps NULL as null.
        val _tmpFlightLogInfoId: Long?
        if (_stmt.isNull(_columnIndexOfFlightLogInfoId)) {
          _tmpFlightLogInfoId = null
        } else {
          _tmpFlightLogInfoId = _stmt.getLong(_columnIndexOfFlightLogInfoId)
        }
        _item = FlightLogSyncEntity(_tmpId,_tmpFileName,_tmpCreationTime,_tmpFlightLogInfoId)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Exact, case-sensitive match on fileName. Only the first returned row is mapped, and no match
   * gives null.
   */
  public override suspend fun getSyncedFlightLogByName(logName: String): FlightLogSyncEntity? =
      performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM flightlogsyncentity WHERE fileName = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, logName)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
      val _columnIndexOfCreationTime: Int = getColumnIndexOrThrow(_stmt, "creationTime")
      val _columnIndexOfFlightLogInfoId: Int = getColumnIndexOrThrow(_stmt, "flightLogInfoId")
      val _result: FlightLogSyncEntity?
      if (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpFileName: String
        _tmpFileName = _stmt.getText(_columnIndexOfFileName)
        val _tmpCreationTime: Long
        _tmpCreationTime = _stmt.getLong(_columnIndexOfCreationTime)
        val _tmpFlightLogInfoId: Long?
        if (_stmt.isNull(_columnIndexOfFlightLogInfoId)) {
          _tmpFlightLogInfoId = null
        } else {
          _tmpFlightLogInfoId = _stmt.getLong(_columnIndexOfFlightLogInfoId)
        }
        _result = FlightLogSyncEntity(_tmpId,_tmpFileName,_tmpCreationTime,_tmpFlightLogInfoId)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Runs a caller-built query against the flight table and maps each row with the lenient
   * converter below. The caller's SQL decides the filter, ordering and selected columns.
   */
  public override suspend fun getFlightInfoEndingWithRaw(query: SupportSQLiteQuery):
      List<AutoflyFlightInfoEntity> {
    // The SQL text and its arguments are copied out of the caller's query before the connection
    // lambda runs, and the bindings are applied later to the statement prepared from that SQL.
    val _internalQuery: RoomRawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery()
    val _sql: String = _internalQuery.sql
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The binding function fills the placeholders with the caller's arguments, which must
        // happen before the first step.
        _internalQuery.getBindingFunction().invoke(_stmt)
        val _result: MutableList<AutoflyFlightInfoEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AutoflyFlightInfoEntity
          // The row converter tolerates missing columns, so a query that selects only some columns
          // still produces entities, with the absent fields set to null or to 0 for id.
          _item = __entityStatementConverter_comDorsalixIcarusCoreDatabaseModelsAutoflyFlightInfoEntity(_stmt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs a caller-built counting query and returns column 0 of its first row as an Int. The query
   * is expected to put the count in the first column.
   */
  public override suspend fun countSyncedFlightLogsRaw(query: SupportSQLiteQuery): Int {
    val _internalQuery: RoomRawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery()
    val _sql: String = _internalQuery.sql
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _internalQuery.getBindingFunction().invoke(_stmt)
        val _result: Int
        // A query that yields no rows gives 0. A query with several rows returns only the first
        // row's value.
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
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
   * Runs a caller-built query against the sync table and maps every row with the lenient sync
   * converter.
   */
  public override suspend fun getSyncedFlightLogsRaw(query: SupportSQLiteQuery):
      List<FlightLogSyncEntity> {
    val _internalQuery: RoomRawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery()
    val _sql: String = _internalQuery.sql
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Caller arguments are bound before the first step, just as in the other raw methods.
        _internalQuery.getBindingFunction().invoke(_stmt)
        val _result: MutableList<FlightLogSyncEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FlightLogSyncEntity
          // A missing fileName column makes this conversion throw; other absent columns get
          // defaults.
          _item = __entityStatementConverter_comDorsalixIcarusCoreDatabaseModelsFlightLogSyncEntity(_stmt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Maps the current row of an already-stepped statement into a flight entity. It looks columns up
   * by name on every call and, unlike the typed queries, tolerates any of them being absent from
   * the result.
   */
  private fun __entityStatementConverter_comDorsalixIcarusCoreDatabaseModelsAutoflyFlightInfoEntity(
      statement: SQLiteStatement): AutoflyFlightInfoEntity {
    // getColumnIndex returns -1 for a column that is not in the result set, and every branch below
    // checks for that value before reading.
    val _columnIndexOfStartTime: Int = getColumnIndex(statement, "startTime")
    val _columnIndexOfEndTime: Int = getColumnIndex(statement, "endTime")
    val _columnIndexOfTakeOffCoordinate: Int = getColumnIndex(statement, "takeOffCoordinate")
    val _columnIndexOfLandCoordinate: Int = getColumnIndex(statement, "landCoordinate")
    val _columnIndexOfSerialNumber: Int = getColumnIndex(statement, "serialNumber")
    val _columnIndexOfFlightLogIndex: Int = getColumnIndex(statement, "flightLogIndex")
    val _columnIndexOfId: Int = getColumnIndex(statement, "id")
    val _columnIndexOfFlightLogFileName: Int = getColumnIndex(statement, "flightLogFileName")
    val _columnIndexOfDistance: Int = getColumnIndex(statement, "distance")
    val _columnIndexOfDeviceId: Int = getColumnIndex(statement, "deviceId")
    val _columnIndexOfDeviceName: Int = getColumnIndex(statement, "deviceName")
    val _columnIndexOfTeamId: Int = getColumnIndex(statement, "teamId")
    val _columnIndexOfTeamName: Int = getColumnIndex(statement, "teamName")
    val _columnIndexOfUserId: Int = getColumnIndex(statement, "userId")
    val _columnIndexOfUserName: Int = getColumnIndex(statement, "userName")
    val _columnIndexOfCompanyId: Int = getColumnIndex(statement, "companyId")
    val _tmpStartTime: Long?
    if (_columnIndexOfStartTime == (-1) || statement.isNull(_columnIndexOfStartTime)) {
      _tmpStartTime = null
    } else {
      _tmpStartTime = statement.getLong(_columnIndexOfStartTime)
    }
    val _tmpEndTime: Long?
    if (_columnIndexOfEndTime == (-1) || statement.isNull(_columnIndexOfEndTime)) {
      _tmpEndTime = null
    } else {
      _tmpEndTime = statement.getLong(_columnIndexOfEndTime)
    }
    // A missing column gives a null coordinate without calling the converter. A column that is
    // present but NULL still calls stringToAction with null, so the converter decides that result.
    val _tmpTakeOffCoordinate: AutoflyLocationCoordinate2D?
    if (_columnIndexOfTakeOffCoordinate == (-1)) {
      _tmpTakeOffCoordinate = null
    } else {
      val _tmp: String?
      if (statement.isNull(_columnIndexOfTakeOffCoordinate)) {
        _tmp = null
      } else {
        _tmp = statement.getText(_columnIndexOfTakeOffCoordinate)
      }
      _tmpTakeOffCoordinate = __locationConverter.stringToAction(_tmp)
    }
    val _tmpLandCoordinate: AutoflyLocationCoordinate2D?
    if (_columnIndexOfLandCoordinate == (-1)) {
      _tmpLandCoordinate = null
    } else {
      val _tmp_1: String?
      if (statement.isNull(_columnIndexOfLandCoordinate)) {
        _tmp_1 = null
      } else {
        _tmp_1 = statement.getText(_columnIndexOfLandCoordinate)
      }
      _tmpLandCoordinate = __locationConverter.stringToAction(_tmp_1)
    }
    val _tmpSerialNumber: String?
    if (_columnIndexOfSerialNumber == (-1) || statement.isNull(_columnIndexOfSerialNumber)) {
      _tmpSerialNumber = null
    } else {
      _tmpSerialNumber = statement.getText(_columnIndexOfSerialNumber)
    }
    val _tmpFlightLogIndex: Int?
    if (_columnIndexOfFlightLogIndex == (-1) || statement.isNull(_columnIndexOfFlightLogIndex)) {
      _tmpFlightLogIndex = null
    } else {
      _tmpFlightLogIndex = statement.getLong(_columnIndexOfFlightLogIndex).toInt()
    }
    // id is non-null, so a query that does not select it gets 0L; for example, SELECT startTime
    // FROM autoflyflightinfoentity produces entities whose id is 0.
    val _tmpId: Long
    if (_columnIndexOfId == (-1)) {
      _tmpId = 0L
    } else {
      _tmpId = statement.getLong(_columnIndexOfId)
    }
    val _tmpFlightLogFileName: String?
    if (_columnIndexOfFlightLogFileName == (-1) || statement.isNull(_columnIndexOfFlightLogFileName))
        {
      _tmpFlightLogFileName = null
    } else {
      _tmpFlightLogFileName = statement.getText(_columnIndexOfFlightLogFileName)
    }
    val _tmpDistance: Float?
    if (_columnIndexOfDistance == (-1) || statement.isNull(_columnIndexOfDistance)) {
      _tmpDistance = null
    } else {
      // REAL is read as Double and narrowed to Float, the same as in the typed queries.
      _tmpDistance = statement.getDouble(_columnIndexOfDistance).toFloat()
    }
    val _tmpDeviceId: String?
    if (_columnIndexOfDeviceId == (-1) || statement.isNull(_columnIndexOfDeviceId)) {
      _tmpDeviceId = null
    } else {
      _tmpDeviceId = statement.getText(_columnIndexOfDeviceId)
    }
    val _tmpDeviceName: String?
    if (_columnIndexOfDeviceName == (-1) || statement.isNull(_columnIndexOfDeviceName)) {
      _tmpDeviceName = null
    } else {
      _tmpDeviceName = statement.getText(_columnIndexOfDeviceName)
    }
    val _tmpTeamId: String?
    if (_columnIndexOfTeamId == (-1) || statement.isNull(_columnIndexOfTeamId)) {
      _tmpTeamId = null
    } else {
      _tmpTeamId = statement.getText(_columnIndexOfTeamId)
    }
    val _tmpTeamName: String?
    if (_columnIndexOfTeamName == (-1) || statement.isNull(_columnIndexOfTeamName)) {
      _tmpTeamName = null
    } else {
      _tmpTeamName = statement.getText(_columnIndexOfTeamName)
    }
    val _tmpUserId: String?
    if (_columnIndexOfUserId == (-1) || statement.isNull(_columnIndexOfUserId)) {
      _tmpUserId = null
    } else {
      _tmpUserId = statement.getText(_columnIndexOfUserId)
    }
    val _tmpUserName: String?
    if (_columnIndexOfUserName == (-1) || statement.isNull(_columnIndexOfUserName)) {
      _tmpUserName = null
    } else {
      _tmpUserName = statement.getText(_columnIndexOfUserName)
    }
    val _tmpCompanyId: String?
    if (_columnIndexOfCompanyId == (-1) || statement.isNull(_columnIndexOfCompanyId)) {
      _tmpCompanyId = null
    } else {
      _tmpCompanyId = statement.getText(_columnIndexOfCompanyId)
    }
    return AutoflyFlightInfoEntity(_tmpStartTime,_tmpEndTime,_tmpTakeOffCoordinate,_tmpLandCoordinate,_tmpSerialNumber,_tmpFlightLogIndex,_tmpId,_tmpFlightLogFileName,_tmpDistance,_tmpDeviceId,_tmpDeviceName,_tmpTeamId,_tmpTeamName,_tmpUserId,_tmpUserName,_tmpCompanyId)
  }

  /**
   * Maps the current row into a sync entity, checking each column for -1 before reading it.
   */
  private fun __entityStatementConverter_comDorsalixIcarusCoreDatabaseModelsFlightLogSyncEntity(
      statement: SQLiteStatement): FlightLogSyncEntity {
    val _columnIndexOfId: Int = getColumnIndex(statement, "id")
    val _columnIndexOfFileName: Int = getColumnIndex(statement, "fileName")
    val _columnIndexOfCreationTime: Int = getColumnIndex(statement, "creationTime")
    val _columnIndexOfFlightLogInfoId: Int = getColumnIndex(statement, "flightLogInfoId")
    val _tmpId: Long
    // A missing id column defaults to 0L rather than failing.
    if (_columnIndexOfId == (-1)) {
      _tmpId = 0L
    } else {
      _tmpId = statement.getLong(_columnIndexOfId)
    }
    val _tmpFileName: String
    if (_columnIndexOfFileName == (-1)) {
      // fileName has no default because the entity requires non-null text, so its absence throws
      // IllegalStateException with this message.
      error("Missing column 'fileName' for a NON-NULL value, column not found in result.")
    } else {
      _tmpFileName = statement.getText(_columnIndexOfFileName)
    }
    val _tmpCreationTime: Long
    // A missing creationTime defaults to 0L.
    if (_columnIndexOfCreationTime == (-1)) {
      _tmpCreationTime = 0L
    } else {
      _tmpCreationTime = statement.getLong(_columnIndexOfCreationTime)
    }
    val _tmpFlightLogInfoId: Long?
    if (_columnIndexOfFlightLogInfoId == (-1) || statement.isNull(_columnIndexOfFlightLogInfoId)) {
      _tmpFlightLogInfoId = null
    } else {
      _tmpFlightLogInfoId = statement.getLong(_columnIndexOfFlightLogInfoId)
    }
    return FlightLogSyncEntity(_tmpId,_tmpFileName,_tmpCreationTime,_tmpFlightLogInfoId)
  }

  /**
   * Reports an empty list of converters that must be supplied from outside. LocationConverter is
   * not among them because this class builds it directly with its no-argument constructor.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
