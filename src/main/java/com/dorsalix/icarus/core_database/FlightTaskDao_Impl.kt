/*
 * Stores flight tasks in the local SQLite database and reads them back, either as full
 * FlightTaskEntity rows or as FlightTaskLite summaries joined with their job's title. Writes go
 * through an insert adapter and an update adapter that bind all 33 entity fields in the same
 * column order. Reads prepare a statement, bind arguments by position, step through the rows and
 * rebuild objects field by field. The six converter fields are shared by both directions, so each
 * converter's string form must read back into the same value. Every database call runs inside
 * performSuspending on the one RoomDatabase passed to the constructor.
 */
package com.dorsalix.icarus.core_database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.dorsalix.icarus.core_database.converters.FlightHistoryConverter
import com.dorsalix.icarus.core_database.converters.FlightTaskContextConverter
import com.dorsalix.icarus.core_database.converters.MissionTypeConverter
import com.dorsalix.icarus.core_database.converters.StringListConverter
import com.dorsalix.icarus.core_database.converters.TaskTypeConverter
import com.dorsalix.icarus.core_database.converters.UserTaskStatusConverter
import com.dorsalix.icarus.core_database.models.FlightTaskEntity
import com.dorsalix.icarus.core_models.local.mission.db_models.FlightTaskLite
import com.dorsalix.icarus.core_models.local.mission.db_models.JobTasksCountDTO
import com.dorsalix.icarus.core_models.rest.FlightHistory
import com.dorsalix.icarus.core_models.rest.FlightTaskContext
import com.dorsalix.icarus.core_models.rest.MissionTypeDTO
import com.dorsalix.icarus.core_models.rest.TaskType
import com.dorsalix.icarus.core_models.rest.UserTaskStatus

import kotlin.reflect.KClass

/**
 * Implements FlightTaskDao over the FlightTaskEntity table. A converter turns each enum, list or
 * object field into a string on write and back on read. SQL NULL becomes Kotlin null for every
 * nullable field. The three summary queries read from FlightTaskEntity with a LEFT JOIN to
 * FlightJobEntity on jobId. Write methods run in a transaction, and read methods run read-only.
 */
@Suppress("ERROR_SUPPRESSION", "UNCHECKED_CAST", "NAME_SHADOWING", "REDUNDANT_PROJECTION")
public class FlightTaskDao_Impl(
  __db: RoomDatabase,
) : FlightTaskDao {
  /**
   * The database that every method passes to performSuspending. It is assigned once in init and
   * never reassigned, so all reads and writes share its connection pool.
   */
  private val __db: RoomDatabase

  /**
   * Maps UserTaskStatus to and from the text in the status column. Writes use actionToString and
   * reads use stringToAction, so those two must stay inverse. getTaskCountsByJob also compares
   * status text directly against caller-supplied strings.
   */
  private val __userTaskStatusConverter: UserTaskStatusConverter = UserTaskStatusConverter()

  /**
   * Maps TaskType to and from the text in the type column through dtoToString and stringToDto.
   * Both full-entity reads and summary reads decode through this one instance.
   */
  private val __taskTypeConverter: TaskTypeConverter = TaskTypeConverter()

  /**
   * Serialises the assets list into one text column with missionRouteToString and parses it back
   * with stringToMissionRoute. The whole list lives in a single cell, so no query here can filter
   * by an individual asset.
   */
  private val __stringListConverter: StringListConverter = StringListConverter()

  /**
   * Converts FlightTaskContext to and from the text in the context column. Only full-entity reads
   * decode it; the summary queries never select this column.
   */
  private val __flightTaskContextConverter: FlightTaskContextConverter = FlightTaskContextConverter()

  /**
   * Converts the List<FlightHistory> field to and from one text column. flightHistoryCount is
   * stored as a separate integer column, so summary queries can show a count without decoding this
   * list.
   */
  private val __flightHistoryConverter: FlightHistoryConverter = FlightHistoryConverter()

  /**
   * Converts MissionTypeDTO to and from the missionType column. The full-entity reads and the
   * three summary reads all decode through this same instance.
   */
  private val __missionTypeConverter: MissionTypeConverter = MissionTypeConverter()

  /**
   * Writes whole FlightTaskEntity objects with INSERT OR REPLACE. If an incoming row conflicts
   * with an existing row on a unique constraint, SQLite deletes the old row and inserts the new
   * one, so saving a task that already exists replaces all its columns instead of failing.
   */
  private val __insertAdapterOfFlightTaskEntity: EntityInsertAdapter<FlightTaskEntity> = object : EntityInsertAdapter<FlightTaskEntity>() {
    // The column list fixes the parameter positions used by bind: id is 1, status is 8, assets is
    // 13, geojsonPresent is 32 and flightHistoryCount is 33. Adding or reordering a column means
    // changing both this string and every bind index after it.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `FlightTaskEntity` (`id`,`createdAt`,`updatedAt`,`ownerId`,`teamId`,`companyId`,`title`,`status`,`description`,`jobId`,`type`,`libraryId`,`assets`,`context`,`userId`,`assignedId`,`assignedAt`,`latitude`,`longitude`,`libraryItemId`,`flightHistory`,`routeStartLat`,`routeStartLng`,`routeDurationSec`,`routeDistanceM`,`routeCount`,`missionName`,`missionType`,`inspectionName`,`assetId`,`assetMarkerCount`,`geojsonPresent`,`flightHistoryCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Binds one entity into the 33 placeholders. Each nullable field is tested first, and a null
    // calls bindNull instead of binding a value. Converted fields go through their converter
    // before the null test, so the converter's output, not the raw field, decides whether the
    // column gets NULL.
    protected override fun bind(statement: SQLiteStatement, entity: FlightTaskEntity) {
      // id, createdAt and updatedAt are bound without a null check because the entity declares
      // them non-null. id is bound as text, and both timestamps are bound as 64-bit integers.
      statement.bindText(1, entity.id)
      statement.bindLong(2, entity.createdAt)
      statement.bindLong(3, entity.updatedAt)
      // A nullable field is copied into a local so the null test and the bind see the same value.
      // This pattern repeats for every optional text, integer and real column below.
      val _tmpOwnerId: String? = entity.ownerId
      if (_tmpOwnerId == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpOwnerId)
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
      val _tmpTitle: String? = entity.title
      if (_tmpTitle == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpTitle)
      }
      // Status is handed to actionToString even when it is null. The converter's String? result
      // decides the column: a null result stores SQL NULL, and any string is stored as text.
      val _tmp: UserTaskStatus? = entity.status
      val _tmp_1: String? = __userTaskStatusConverter.actionToString(_tmp)
      if (_tmp_1 == null) {
        statement.bindNull(8)
      } else {
        statement.bindText(8, _tmp_1)
      }
      val _tmpDescription: String? = entity.description
      if (_tmpDescription == null) {
        statement.bindNull(9)
      } else {
        statement.bindText(9, _tmpDescription)
      }
      val _tmpJobId: String? = entity.jobId
      if (_tmpJobId == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpJobId)
      }
      val _tmp_2: TaskType? = entity.type
      val _tmp_3: String? = __taskTypeConverter.dtoToString(_tmp_2)
      if (_tmp_3 == null) {
        statement.bindNull(11)
      } else {
        statement.bindText(11, _tmp_3)
      }
      val _tmpLibraryId: String? = entity.libraryId
      if (_tmpLibraryId == null) {
        statement.bindNull(12)
      } else {
        statement.bindText(12, _tmpLibraryId)
      }
      // The list is serialised before the null test, so an empty list is stored as whatever string
      // the converter produces for it, not as NULL, unless the converter returns null.
      val _tmpAssets: List<String>? = entity.assets
      val _tmp_4: String? = __stringListConverter.missionRouteToString(_tmpAssets)
      if (_tmp_4 == null) {
        statement.bindNull(13)
      } else {
        statement.bindText(13, _tmp_4)
      }
      val _tmpContext: FlightTaskContext? = entity.context
      // The context object becomes one text value. If dtoToString returns null, position 14 is
      // bound as NULL.
      val _tmp_5: String? = __flightTaskContextConverter.dtoToString(_tmpContext)
      if (_tmp_5 == null) {
        statement.bindNull(14)
      } else {
        statement.bindText(14, _tmp_5)
      }
      val _tmpUserId: String? = entity.userId
      if (_tmpUserId == null) {
        statement.bindNull(15)
      } else {
        statement.bindText(15, _tmpUserId)
      }
      val _tmpAssignedId: String? = entity.assignedId
      if (_tmpAssignedId == null) {
        statement.bindNull(16)
      } else {
        statement.bindText(16, _tmpAssignedId)
      }
      // assignedAt is a Long?, so it is bound with bindLong when present and bindNull when absent.
      // Rows with a NULL assignedAt are still matched by queries on assignedId, because those
      // queries never look at this column.
      val _tmpAssignedAt: Long? = entity.assignedAt
      if (_tmpAssignedAt == null) {
        statement.bindNull(17)
      } else {
        statement.bindLong(17, _tmpAssignedAt)
      }
      // Coordinates are bound as SQLite REAL through bindDouble. Null latitude and null longitude
      // are handled separately, so a row can hold one without the other.
      val _tmpLatitude: Double? = entity.latitude
      if (_tmpLatitude == null) {
        statement.bindNull(18)
      } else {
        statement.bindDouble(18, _tmpLatitude)
      }
      val _tmpLongitude: Double? = entity.longitude
      if (_tmpLongitude == null) {
        statement.bindNull(19)
      } else {
        statement.bindDouble(19, _tmpLongitude)
      }
      val _tmpLibraryItemId: String? = entity.libraryItemId
      if (_tmpLibraryItemId == null) {
        statement.bindNull(20)
      } else {
        statement.bindText(20, _tmpLibraryItemId)
      }
      // The whole history list becomes one string at position 21. The separate count at position
      // 33 is bound from entity.flightHistoryCount, not derived from this list, so the two agree
      // only if the caller keeps them in step.
      val _tmpFlightHistory: List<FlightHistory>? = entity.flightHistory
      val _tmp_6: String? = __flightHistoryConverter.dtoToString(_tmpFlightHistory)
      if (_tmp_6 == null) {
        statement.bindNull(21)
      } else {
        statement.bindText(21, _tmp_6)
      }
      val _tmpRouteStartLat: Double? = entity.routeStartLat
      if (_tmpRouteStartLat == null) {
        statement.bindNull(22)
      } else {
        statement.bindDouble(22, _tmpRouteStartLat)
      }
      val _tmpRouteStartLng: Double? = entity.routeStartLng
      if (_tmpRouteStartLng == null) {
        statement.bindNull(23)
      } else {
        statement.bindDouble(23, _tmpRouteStartLng)
      }
      // Int fields are widened with toLong because SQLiteStatement binds integers only as Long. A
      // duration of 900 seconds is stored as 900.
      val _tmpRouteDurationSec: Int? = entity.routeDurationSec
      if (_tmpRouteDurationSec == null) {
        statement.bindNull(24)
      } else {
        statement.bindLong(24, _tmpRouteDurationSec.toLong())
      }
      val _tmpRouteDistanceM: Double? = entity.routeDistanceM
      if (_tmpRouteDistanceM == null) {
        statement.bindNull(25)
      } else {
        statement.bindDouble(25, _tmpRouteDistanceM)
      }
      val _tmpRouteCount: Int? = entity.routeCount
      if (_tmpRouteCount == null) {
        statement.bindNull(26)
      } else {
        statement.bindLong(26, _tmpRouteCount.toLong())
      }
      val _tmpMissionName: String? = entity.missionName
      if (_tmpMissionName == null) {
        statement.bindNull(27)
      } else {
        statement.bindText(27, _tmpMissionName)
      }
      // missionType is encoded with the mission type converter before binding. A null result
      // leaves position 28 NULL.
      val _tmpMissionType: MissionTypeDTO? = entity.missionType
      val _tmp_7: String? = __missionTypeConverter.dtoToString(_tmpMissionType)
      if (_tmp_7 == null) {
        statement.bindNull(28)
      } else {
        statement.bindText(28, _tmp_7)
      }
      val _tmpInspectionName: String? = entity.inspectionName
      if (_tmpInspectionName == null) {
        statement.bindNull(29)
      } else {
        statement.bindText(29, _tmpInspectionName)
      }
      val _tmpAssetId: String? = entity.assetId
      if (_tmpAssetId == null) {
        statement.bindNull(30)
      } else {
        statement.bindText(30, _tmpAssetId)
      }
      val _tmpAssetMarkerCount: Int? = entity.assetMarkerCount
      if (_tmpAssetMarkerCount == null) {
        statement.bindNull(31)
      } else {
        statement.bindLong(31, _tmpAssetMarkerCount.toLong())
      }
      // SQLite has no boolean type, so true is stored as 1 and false as 0. Reads turn any non-zero
      // value back into true.
      val _tmp_8: Int = if (entity.geojsonPresent) 1 else 0
      statement.bindLong(32, _tmp_8.toLong())
      // flightHistoryCount fills the last placeholder, 33, matching the final column in
      // createQuery.
      val _tmpFlightHistoryCount: Int? = entity.flightHistoryCount
      if (_tmpFlightHistoryCount == null) {
        statement.bindNull(33)
      } else {
        statement.bindLong(33, _tmpFlightHistoryCount.toLong())
      }
    }
  }

  /**
   * Updates an existing row in place, matched by id. Unlike the insert adapter, it never adds a
   * row: if no row has the entity's id, the statement changes nothing and raises no error.
   */
  private val __updateAdapterOfFlightTaskEntity: EntityDeleteOrUpdateAdapter<FlightTaskEntity> = object : EntityDeleteOrUpdateAdapter<FlightTaskEntity>() {
    // SET lists the same 33 columns in the same order as the insert, followed by a 34th
    // placeholder in WHERE. id is set to the same value it is matched on, so the key does not
    // change. OR REPLACE applies only if the new values conflict with another row on a unique
    // constraint.
    protected override fun createQuery(): String =
        "UPDATE OR REPLACE `FlightTaskEntity` SET `id` = ?,`createdAt` = ?,`updatedAt` = ?,`ownerId` = ?,`teamId` = ?,`companyId` = ?,`title` = ?,`status` = ?,`description` = ?,`jobId` = ?,`type` = ?,`libraryId` = ?,`assets` = ?,`context` = ?,`userId` = ?,`assignedId` = ?,`assignedAt` = ?,`latitude` = ?,`longitude` = ?,`libraryItemId` = ?,`flightHistory` = ?,`routeStartLat` = ?,`routeStartLng` = ?,`routeDurationSec` = ?,`routeDistanceM` = ?,`routeCount` = ?,`missionName` = ?,`missionType` = ?,`inspectionName` = ?,`assetId` = ?,`assetMarkerCount` = ?,`geojsonPresent` = ?,`flightHistoryCount` = ? WHERE `id` = ?"

    // Positions 1 to 33 are bound exactly as in the insert adapter's bind. A column change made in
    // one of the two bind methods has to be made in the other as well.
    protected override fun bind(statement: SQLiteStatement, entity: FlightTaskEntity) {
      // Position 1 sets the id column. Position 34 at the end binds the same id again for the
      // WHERE clause.
      statement.bindText(1, entity.id)
      statement.bindLong(2, entity.createdAt)
      statement.bindLong(3, entity.updatedAt)
      val _tmpOwnerId: String? = entity.ownerId
      if (_tmpOwnerId == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpOwnerId)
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
      val _tmpTitle: String? = entity.title
      if (_tmpTitle == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpTitle)
      }
      // The same actionToString call as on insert, so an update writes status in the same text
      // form that reads and getTaskCountsByJob expect.
      val _tmp: UserTaskStatus? = entity.status
      val _tmp_1: String? = __userTaskStatusConverter.actionToString(_tmp)
      if (_tmp_1 == null) {
        statement.bindNull(8)
      } else {
        statement.bindText(8, _tmp_1)
      }
      val _tmpDescription: String? = entity.description
      if (_tmpDescription == null) {
        statement.bindNull(9)
      } else {
        statement.bindText(9, _tmpDescription)
      }
      val _tmpJobId: String? = entity.jobId
      if (_tmpJobId == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpJobId)
      }
      val _tmp_2: TaskType? = entity.type
      val _tmp_3: String? = __taskTypeConverter.dtoToString(_tmp_2)
      if (_tmp_3 == null) {
        statement.bindNull(11)
      } else {
        statement.bindText(11, _tmp_3)
      }
      val _tmpLibraryId: String? = entity.libraryId
      if (_tmpLibraryId == null) {
        statement.bindNull(12)
      } else {
        statement.bindText(12, _tmpLibraryId)
      }
      // Updating a task rewrites the whole serialised assets list; no single element is patched.
      val _tmpAssets: List<String>? = entity.assets
      val _tmp_4: String? = __stringListConverter.missionRouteToString(_tmpAssets)
      if (_tmp_4 == null) {
        statement.bindNull(13)
      } else {
        statement.bindText(13, _tmp_4)
      }
      val _tmpContext: FlightTaskContext? = entity.context
      val _tmp_5: String? = __flightTaskContextConverter.dtoToString(_tmpContext)
      if (_tmp_5 == null) {
        statement.bindNull(14)
      } else {
        statement.bindText(14, _tmp_5)
      }
      val _tmpUserId: String? = entity.userId
      if (_tmpUserId == null) {
        statement.bindNull(15)
      } else {
        statement.bindText(15, _tmpUserId)
      }
      val _tmpAssignedId: String? = entity.assignedId
      if (_tmpAssignedId == null) {
        statement.bindNull(16)
      } else {
        statement.bindText(16, _tmpAssignedId)
      }
      val _tmpAssignedAt: Long? = entity.assignedAt
      if (_tmpAssignedAt == null) {
        statement.bindNull(17)
      } else {
        statement.bindLong(17, _tmpAssignedAt)
      }
      val _tmpLatitude: Double? = entity.latitude
      if (_tmpLatitude == null) {
        statement.bindNull(18)
      } else {
        statement.bindDouble(18, _tmpLatitude)
      }
      val _tmpLongitude: Double? = entity.longitude
      if (_tmpLongitude == null) {
        statement.bindNull(19)
      } else {
        statement.bindDouble(19, _tmpLongitude)
      }
      val _tmpLibraryItemId: String? = entity.libraryItemId
      if (_tmpLibraryItemId == null) {
        statement.bindNull(20)
      } else {
        statement.bindText(20, _tmpLibraryItemId)
      }
      // The full history list is rewritten on every update, even when only another field of the
      // task changed.
      val _tmpFlightHistory: List<FlightHistory>? = entity.flightHistory
      val _tmp_6: String? = __flightHistoryConverter.dtoToString(_tmpFlightHistory)
      if (_tmp_6 == null) {
        statement.bindNull(21)
      } else {
        statement.bindText(21, _tmp_6)
      }
      val _tmpRouteStartLat: Double? = entity.routeStartLat
      if (_tmpRouteStartLat == null) {
        statement.bindNull(22)
      } else {
        statement.bindDouble(22, _tmpRouteStartLat)
      }
      val _tmpRouteStartLng: Double? = entity.routeStartLng
      if (_tmpRouteStartLng == null) {
        statement.bindNull(23)
      } else {
        statement.bindDouble(23, _tmpRouteStartLng)
      }
      val _tmpRouteDurationSec: Int? = entity.routeDurationSec
      if (_tmpRouteDurationSec == null) {
        statement.bindNull(24)
      } else {
        statement.bindLong(24, _tmpRouteDurationSec.toLong())
      }
      val _tmpRouteDistanceM: Double? = entity.routeDistanceM
      if (_tmpRouteDistanceM == null) {
        statement.bindNull(25)
      } else {
        statement.bindDouble(25, _tmpRouteDistanceM)
      }
      val _tmpRouteCount: Int? = entity.routeCount
      if (_tmpRouteCount == null) {
        statement.bindNull(26)
      } else {
        statement.bindLong(26, _tmpRouteCount.toLong())
      }
      val _tmpMissionName: String? = entity.missionName
      if (_tmpMissionName == null) {
        statement.bindNull(27)
      } else {
        statement.bindText(27, _tmpMissionName)
      }
      val _tmpMissionType: MissionTypeDTO? = entity.missionType
      val _tmp_7: String? = __missionTypeConverter.dtoToString(_tmpMissionType)
      if (_tmp_7 == null) {
        statement.bindNull(28)
      } else {
        statement.bindText(28, _tmp_7)
      }
      val _tmpInspectionName: String? = entity.inspectionName
      if (_tmpInspectionName == null) {
        statement.bindNull(29)
      } else {
        statement.bindText(29, _tmpInspectionName)
      }
      val _tmpAssetId: String? = entity.assetId
      if (_tmpAssetId == null) {
        statement.bindNull(30)
      } else {
        statement.bindText(30, _tmpAssetId)
      }
      val _tmpAssetMarkerCount: Int? = entity.assetMarkerCount
      if (_tmpAssetMarkerCount == null) {
        statement.bindNull(31)
      } else {
        statement.bindLong(31, _tmpAssetMarkerCount.toLong())
      }
      // Stored as 1 or 0, as on insert.
      val _tmp_8: Int = if (entity.geojsonPresent) 1 else 0
      statement.bindLong(32, _tmp_8.toLong())
      val _tmpFlightHistoryCount: Int? = entity.flightHistoryCount
      if (_tmpFlightHistoryCount == null) {
        statement.bindNull(33)
      } else {
        statement.bindLong(33, _tmpFlightHistoryCount.toLong())
      }
      // The 34th parameter is the WHERE id = ? key. It must equal the id bound at position 1, so
      // the row is found and its key stays the same.
      statement.bindText(34, entity.id)
    }
  }

  /**
   * Copies the constructor argument into the field, which has the same name and is declared
   * without an initialiser.
   */
  init {
    this.__db = __db
  }

  /**
   * Inserts or replaces all given tasks. The false and true arguments request a writable
   * connection inside a transaction, so either the whole list is stored or, if one insert throws,
   * none of it is. An empty list executes no inserts.
   */
  public override suspend fun saveFlightTasks(tasks: List<FlightTaskEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFlightTaskEntity.insert(_connection, tasks)
  }

  /**
   * Updates one task by id inside a write transaction. handle returns the number of changed rows,
   * but that count is dropped here, so a caller cannot tell whether a row with that id existed.
   */
  public override suspend fun updateFlightTask(task: FlightTaskEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfFlightTaskEntity.handle(_connection, task)
  }

  /**
   * Returns the number of rows in FlightTaskEntity using a read-only connection with no
   * transaction.
   */
  public override suspend fun getFlightTasksCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM FlightTaskEntity"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // An aggregate with no GROUP BY yields one row even when the table is empty, so step
        // succeeds and reads 0 in that case. The else branch returns 0 if no row comes back.
        if (_stmt.step()) {
          val _tmp: Int
          // COUNT is read as a Long and narrowed to Int with toInt. Values beyond Int.MAX_VALUE
          // would wrap around instead of being clamped.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        // The statement is closed in finally, so it is released even when stepping or reading
        // throws. Every read and write method below follows the same try/finally shape.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the ids of all tasks that have any assignee at all, whoever it is. Row order is
   * whatever SQLite produces, because the query has no ORDER BY.
   */
  public override suspend fun getAssignedFlightTasksIds(): List<String> {
    val _sql: String = "SELECT id FROM FlightTaskEntity WHERE assignedId IS NOT NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        // step returns true while rows remain, so one id is added per matching row. No match gives
        // an empty list, not null.
        while (_stmt.step()) {
          val _item: String
          // id is read without an isNull check because the insert and update adapters always bind
          // it with bindText.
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
   * Returns the ids of tasks whose assignedId equals the given value. The parameter is named
   * userId, but the WHERE clause compares it with the assignedId column, not the userId column.
   */
  public override suspend fun getAssignedFlightTasksIdsByUser(userId: String): List<String> {
    val _sql: String = "SELECT id FROM FlightTaskEntity WHERE assignedId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholders are numbered from 1, so the single argument goes to index 1.
        _stmt.bindText(_argIndex, userId)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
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
   * Returns the ids of all tasks stored under the given job. A job with no tasks returns an empty
   * list.
   */
  public override suspend fun getJobFlightTasksIds(jobId: String): List<String> {
    val _sql: String = "SELECT id FROM FlightTaskEntity WHERE jobId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, jobId)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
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
   * Loads every full task of one job. Each row is decoded column by column into a
   * FlightTaskEntity, including the converted status, type, assets, context, history and mission
   * type fields.
   */
  public override suspend fun getFlightTasks(jobId: String): List<FlightTaskEntity> {
    val _sql: String = "SELECT * FROM FlightTaskEntity WHERE jobId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, jobId)
        // SELECT * is resolved by column name, not position, so a different column order in the
        // table does not affect decoding. getColumnIndexOrThrow throws if a named column is
        // missing from the result.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfJobId: Int = getColumnIndexOrThrow(_stmt, "jobId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfLibraryId: Int = getColumnIndexOrThrow(_stmt, "libraryId")
        val _columnIndexOfAssets: Int = getColumnIndexOrThrow(_stmt, "assets")
        val _columnIndexOfContext: Int = getColumnIndexOrThrow(_stmt, "context")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfAssignedId: Int = getColumnIndexOrThrow(_stmt, "assignedId")
        val _columnIndexOfAssignedAt: Int = getColumnIndexOrThrow(_stmt, "assignedAt")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfLibraryItemId: Int = getColumnIndexOrThrow(_stmt, "libraryItemId")
        val _columnIndexOfFlightHistory: Int = getColumnIndexOrThrow(_stmt, "flightHistory")
        val _columnIndexOfRouteStartLat: Int = getColumnIndexOrThrow(_stmt, "routeStartLat")
        val _columnIndexOfRouteStartLng: Int = getColumnIndexOrThrow(_stmt, "routeStartLng")
        val _columnIndexOfRouteDurationSec: Int = getColumnIndexOrThrow(_stmt, "routeDurationSec")
        val _columnIndexOfRouteDistanceM: Int = getColumnIndexOrThrow(_stmt, "routeDistanceM")
        val _columnIndexOfRouteCount: Int = getColumnIndexOrThrow(_stmt, "routeCount")
        val _columnIndexOfMissionName: Int = getColumnIndexOrThrow(_stmt, "missionName")
        val _columnIndexOfMissionType: Int = getColumnIndexOrThrow(_stmt, "missionType")
        val _columnIndexOfInspectionName: Int = getColumnIndexOrThrow(_stmt, "inspectionName")
        val _columnIndexOfAssetId: Int = getColumnIndexOrThrow(_stmt, "assetId")
        val _columnIndexOfAssetMarkerCount: Int = getColumnIndexOrThrow(_stmt, "assetMarkerCount")
        val _columnIndexOfGeojsonPresent: Int = getColumnIndexOrThrow(_stmt, "geojsonPresent")
        val _columnIndexOfFlightHistoryCount: Int = getColumnIndexOrThrow(_stmt, "flightHistoryCount")
        val _result: MutableList<FlightTaskEntity> = mutableListOf()
        // Builds one entity per row. With no rows, the empty list is returned.
        while (_stmt.step()) {
          val _item: FlightTaskEntity
          val _tmpId: String
          // id, createdAt and updatedAt are read directly because the entity declares them
          // non-null.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // isNull is checked before reading, so a SQL NULL comes back as Kotlin null instead of
          // an empty or default value. Every nullable column below follows this pattern.
          val _tmpOwnerId: String?
          if (_stmt.isNull(_columnIndexOfOwnerId)) {
            _tmpOwnerId = null
          } else {
            _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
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
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          // The raw text, or null, is passed to stringToAction. The converter decides what a NULL
          // or unrecognised status becomes.
          val _tmpStatus: UserTaskStatus?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfStatus)
          }
          _tmpStatus = __userTaskStatusConverter.stringToAction(_tmp)
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpJobId: String?
          if (_stmt.isNull(_columnIndexOfJobId)) {
            _tmpJobId = null
          } else {
            _tmpJobId = _stmt.getText(_columnIndexOfJobId)
          }
          val _tmpType: TaskType?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfType)
          }
          _tmpType = __taskTypeConverter.stringToDto(_tmp_1)
          val _tmpLibraryId: String?
          if (_stmt.isNull(_columnIndexOfLibraryId)) {
            _tmpLibraryId = null
          } else {
            _tmpLibraryId = _stmt.getText(_columnIndexOfLibraryId)
          }
          // The stored string is parsed back into a list by the same converter that serialised it
          // on write.
          val _tmpAssets: List<String>?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfAssets)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfAssets)
          }
          _tmpAssets = __stringListConverter.stringToMissionRoute(_tmp_2)
          val _tmpContext: FlightTaskContext?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfContext)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfContext)
          }
          _tmpContext = __flightTaskContextConverter.stringToDto(_tmp_3)
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpAssignedId: String?
          if (_stmt.isNull(_columnIndexOfAssignedId)) {
            _tmpAssignedId = null
          } else {
            _tmpAssignedId = _stmt.getText(_columnIndexOfAssignedId)
          }
          val _tmpAssignedAt: Long?
          if (_stmt.isNull(_columnIndexOfAssignedAt)) {
            _tmpAssignedAt = null
          } else {
            _tmpAssignedAt = _stmt.getLong(_columnIndexOfAssignedAt)
          }
          val _tmpLatitude: Double?
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          }
          val _tmpLongitude: Double?
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          }
          val _tmpLibraryItemId: String?
          if (_stmt.isNull(_columnIndexOfLibraryItemId)) {
            _tmpLibraryItemId = null
          } else {
            _tmpLibraryItemId = _stmt.getText(_columnIndexOfLibraryItemId)
          }
          // The whole history list is decoded for every row. This is the heaviest part of a full
          // read; the summary queries avoid it by selecting only flightHistoryCount.
          val _tmpFlightHistory: List<FlightHistory>?
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfFlightHistory)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfFlightHistory)
          }
          _tmpFlightHistory = __flightHistoryConverter.stringToDto(_tmp_4)
          val _tmpRouteStartLat: Double?
          if (_stmt.isNull(_columnIndexOfRouteStartLat)) {
            _tmpRouteStartLat = null
          } else {
            _tmpRouteStartLat = _stmt.getDouble(_columnIndexOfRouteStartLat)
          }
          val _tmpRouteStartLng: Double?
          if (_stmt.isNull(_columnIndexOfRouteStartLng)) {
            _tmpRouteStartLng = null
          } else {
            _tmpRouteStartLng = _stmt.getDouble(_columnIndexOfRouteStartLng)
          }
          // Integers come back as Long and are narrowed with toInt. A stored 900 reads as 900,
          // while a value beyond the Int range would wrap around.
          val _tmpRouteDurationSec: Int?
          if (_stmt.isNull(_columnIndexOfRouteDurationSec)) {
            _tmpRouteDurationSec = null
          } else {
            _tmpRouteDurationSec = _stmt.getLong(_columnIndexOfRouteDurationSec).toInt()
          }
          val _tmpRouteDistanceM: Double?
          if (_stmt.isNull(_columnIndexOfRouteDistanceM)) {
            _tmpRouteDistanceM = null
          } else {
            _tmpRouteDistanceM = _stmt.getDouble(_columnIndexOfRouteDistanceM)
          }
          val _tmpRouteCount: Int?
          if (_stmt.isNull(_columnIndexOfRouteCount)) {
            _tmpRouteCount = null
          } else {
            _tmpRouteCount = _stmt.getLong(_columnIndexOfRouteCount).toInt()
          }
          val _tmpMissionName: String?
          if (_stmt.isNull(_columnIndexOfMissionName)) {
            _tmpMissionName = null
          } else {
            _tmpMissionName = _stmt.getText(_columnIndexOfMissionName)
          }
          val _tmpMissionType: MissionTypeDTO?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfMissionType)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfMissionType)
          }
          _tmpMissionType = __missionTypeConverter.stringToDto(_tmp_5)
          val _tmpInspectionName: String?
          if (_stmt.isNull(_columnIndexOfInspectionName)) {
            _tmpInspectionName = null
          } else {
            _tmpInspectionName = _stmt.getText(_columnIndexOfInspectionName)
          }
          val _tmpAssetId: String?
          if (_stmt.isNull(_columnIndexOfAssetId)) {
            _tmpAssetId = null
          } else {
            _tmpAssetId = _stmt.getText(_columnIndexOfAssetId)
          }
          val _tmpAssetMarkerCount: Int?
          if (_stmt.isNull(_columnIndexOfAssetMarkerCount)) {
            _tmpAssetMarkerCount = null
          } else {
            _tmpAssetMarkerCount = _stmt.getLong(_columnIndexOfAssetMarkerCount).toInt()
          }
          // geojsonPresent has no null check, unlike the other columns. It is read as a Long, and
          // any non-zero value becomes true, so a stored 1 gives true and 0 gives false.
          val _tmpGeojsonPresent: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfGeojsonPresent).toInt()
          _tmpGeojsonPresent = _tmp_6 != 0
          val _tmpFlightHistoryCount: Int?
          if (_stmt.isNull(_columnIndexOfFlightHistoryCount)) {
            _tmpFlightHistoryCount = null
          } else {
            _tmpFlightHistoryCount = _stmt.getLong(_columnIndexOfFlightHistoryCount).toInt()
          }
          // Arguments are positional and follow FlightTaskEntity's constructor order, which
          // matches the table column order here. Reordering the constructor's parameters would
          // silently put values into the wrong fields.
          _item = FlightTaskEntity(_tmpId,_tmpCreatedAt,_tmpUpdatedAt,_tmpOwnerId,_tmpTeamId,_tmpCompanyId,_tmpTitle,_tmpStatus,_tmpDescription,_tmpJobId,_tmpType,_tmpLibraryId,_tmpAssets,_tmpContext,_tmpUserId,_tmpAssignedId,_tmpAssignedAt,_tmpLatitude,_tmpLongitude,_tmpLibraryItemId,_tmpFlightHistory,_tmpRouteStartLat,_tmpRouteStartLng,_tmpRouteDurationSec,_tmpRouteDistanceM,_tmpRouteCount,_tmpMissionName,_tmpMissionType,_tmpInspectionName,_tmpAssetId,_tmpAssetMarkerCount,_tmpGeojsonPresent,_tmpFlightHistoryCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Fetches one task as a FlightTaskLite, with the job's title added as jobName. LIMIT 1 stops
   * after the first joined row. The LEFT JOIN keeps the task even when no FlightJobEntity row
   * matches its jobId; jobName is then NULL.
   */
  public override suspend fun getFlightTaskLiteById(taskId: String): FlightTaskLite? {
    val _sql: String = """
    |
    |    SELECT
    |        t.id AS id,
    |        t.title AS title,
    |        t.updatedAt AS updatedAt,
    |        t.jobId AS jobId,
    |        j.title AS jobName,
    |        t.assignedId AS assignedId,
    |        t.type AS type,
    |        t.status AS status,
    |        t.flightHistoryCount AS flightHistoryCount,
    |        t.libraryItemId AS libraryItemId,
    |        t.missionName AS missionName,
    |        t.missionType AS missionType,
    |        t.routeCount AS missionRouteCount,
    |        t.routeDurationSec AS missionDuration,
    |        t.routeDistanceM AS missionDistance,
    |        t.inspectionName AS inspectionName,
    |        t.assetId AS assetId,
    |        t.assetMarkerCount AS assetMarkerCount,
    |        t.geojsonPresent AS geojsonPresent,
    |        t.routeStartLat AS routeStartLat,
    |        t.routeStartLng AS routeStartLng
    |    FROM FlightTaskEntity t
    |    LEFT JOIN FlightJobEntity j ON t.jobId = j.jobId
    |    WHERE t.id = ?
    |    LIMIT 1
    |    
    """.trimMargin()
    // The query is read-only and runs without a transaction, as do all the select methods in this
    // class.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        // Indices are fixed positions in the SELECT list, from 0 for id to 20 for routeStartLng.
        // Adding, removing or moving a selected column means renumbering these to match.
        val _columnIndexOfId: Int = 0
        val _columnIndexOfTitle: Int = 1
        val _columnIndexOfUpdatedAt: Int = 2
        val _columnIndexOfJobId: Int = 3
        val _columnIndexOfJobName: Int = 4
        val _columnIndexOfAssignedId: Int = 5
        val _columnIndexOfType: Int = 6
        val _columnIndexOfStatus: Int = 7
        val _columnIndexOfFlightHistoryCount: Int = 8
        val _columnIndexOfLibraryItemId: Int = 9
        val _columnIndexOfMissionName: Int = 10
        val _columnIndexOfMissionType: Int = 11
        val _columnIndexOfMissionRouteCount: Int = 12
        val _columnIndexOfMissionDuration: Int = 13
        val _columnIndexOfMissionDistance: Int = 14
        val _columnIndexOfInspectionName: Int = 15
        val _columnIndexOfAssetId: Int = 16
        val _columnIndexOfAssetMarkerCount: Int = 17
        val _columnIndexOfGeojsonPresent: Int = 18
        val _columnIndexOfRouteStartLat: Int = 19
        val _columnIndexOfRouteStartLng: Int = 20
        val _result: FlightTaskLite?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpJobId: String?
          if (_stmt.isNull(_columnIndexOfJobId)) {
            _tmpJobId = null
          } else {
            _tmpJobId = _stmt.getText(_columnIndexOfJobId)
          }
          // jobName comes from the joined FlightJobEntity.title. It is null when jobId is null or
          // has no matching job row.
          val _tmpJobName: String?
          if (_stmt.isNull(_columnIndexOfJobName)) {
            _tmpJobName = null
          } else {
            _tmpJobName = _stmt.getText(_columnIndexOfJobName)
          }
          val _tmpAssignedId: String?
          if (_stmt.isNull(_columnIndexOfAssignedId)) {
            _tmpAssignedId = null
          } else {
            _tmpAssignedId = _stmt.getText(_columnIndexOfAssignedId)
          }
          val _tmpType: TaskType?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfType)
          }
          _tmpType = __taskTypeConverter.stringToDto(_tmp)
          val _tmpStatus: UserTaskStatus?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfStatus)
          }
          _tmpStatus = __userTaskStatusConverter.stringToAction(_tmp_1)
          val _tmpFlightHistoryCount: Int?
          if (_stmt.isNull(_columnIndexOfFlightHistoryCount)) {
            _tmpFlightHistoryCount = null
          } else {
            _tmpFlightHistoryCount = _stmt.getLong(_columnIndexOfFlightHistoryCount).toInt()
          }
          val _tmpLibraryItemId: String?
          if (_stmt.isNull(_columnIndexOfLibraryItemId)) {
            _tmpLibraryItemId = null
          } else {
            _tmpLibraryItemId = _stmt.getText(_columnIndexOfLibraryItemId)
          }
          val _tmpMissionName: String?
          if (_stmt.isNull(_columnIndexOfMissionName)) {
            _tmpMissionName = null
          } else {
            _tmpMissionName = _stmt.getText(_columnIndexOfMissionName)
          }
          val _tmpMissionType: MissionTypeDTO?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfMissionType)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfMissionType)
          }
          _tmpMissionType = __missionTypeConverter.stringToDto(_tmp_2)
          // routeCount, routeDurationSec and routeDistanceM are selected under the aliases
          // missionRouteCount, missionDuration and missionDistance. Decoding uses the positions
          // and does not depend on these names.
          val _tmpMissionRouteCount: Int?
          if (_stmt.isNull(_columnIndexOfMissionRouteCount)) {
            _tmpMissionRouteCount = null
          } else {
            _tmpMissionRouteCount = _stmt.getLong(_columnIndexOfMissionRouteCount).toInt()
          }
          val _tmpMissionDuration: Int?
          if (_stmt.isNull(_columnIndexOfMissionDuration)) {
            _tmpMissionDuration = null
          } else {
            _tmpMissionDuration = _stmt.getLong(_columnIndexOfMissionDuration).toInt()
          }
          val _tmpMissionDistance: Double?
          if (_stmt.isNull(_columnIndexOfMissionDistance)) {
            _tmpMissionDistance = null
          } else {
            _tmpMissionDistance = _stmt.getDouble(_columnIndexOfMissionDistance)
          }
          val _tmpInspectionName: String?
          if (_stmt.isNull(_columnIndexOfInspectionName)) {
            _tmpInspectionName = null
          } else {
            _tmpInspectionName = _stmt.getText(_columnIndexOfInspectionName)
          }
          val _tmpAssetId: String?
          if (_stmt.isNull(_columnIndexOfAssetId)) {
            _tmpAssetId = null
          } else {
            _tmpAssetId = _stmt.getText(_columnIndexOfAssetId)
          }
          val _tmpAssetMarkerCount: Int?
          if (_stmt.isNull(_columnIndexOfAssetMarkerCount)) {
            _tmpAssetMarkerCount = null
          } else {
            _tmpAssetMarkerCount = _stmt.getLong(_columnIndexOfAssetMarkerCount).toInt()
          }
          val _tmpGeojsonPresent: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfGeojsonPresent).toInt()
          _tmpGeojsonPresent = _tmp_3 != 0
          val _tmpRouteStartLat: Double?
          if (_stmt.isNull(_columnIndexOfRouteStartLat)) {
            _tmpRouteStartLat = null
          } else {
            _tmpRouteStartLat = _stmt.getDouble(_columnIndexOfRouteStartLat)
          }
          val _tmpRouteStartLng: Double?
          if (_stmt.isNull(_columnIndexOfRouteStartLng)) {
            _tmpRouteStartLng = null
          } else {
            _tmpRouteStartLng = _stmt.getDouble(_columnIndexOfRouteStartLng)
          }
          // FlightTaskLite takes updatedAt before title, which is not the SELECT order. Arguments
          // are positional, so the order of this call has to follow the constructor, not the
          // column indices.
          _result = FlightTaskLite(_tmpId,_tmpUpdatedAt,_tmpTitle,_tmpJobId,_tmpJobName,_tmpAssignedId,_tmpType,_tmpStatus,_tmpFlightHistoryCount,_tmpLibraryItemId,_tmpMissionName,_tmpMissionType,_tmpMissionRouteCount,_tmpMissionDuration,_tmpMissionDistance,_tmpInspectionName,_tmpAssetId,_tmpAssetMarkerCount,_tmpGeojsonPresent,_tmpRouteStartLat,_tmpRouteStartLng)
        } else {
          // No task with that id gives null rather than an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns summaries for every task of one job. Each summary carries the job title from the LEFT
   * JOIN. If more than one FlightJobEntity row shared the jobId, each task would appear once per
   * matching job row.
   */
  public override suspend fun getFlightTasksByJobLite(jobId: String): List<FlightTaskLite> {
    val _sql: String = """
    |
    |    SELECT
    |        t.id AS id,
    |        t.title AS title,
    |        t.updatedAt AS updatedAt,
    |        t.jobId AS jobId,
    |        j.title AS jobName,
    |        t.assignedId AS assignedId,
    |        t.type AS type,
    |        t.status AS status,
    |        t.flightHistoryCount AS flightHistoryCount,
    |        t.libraryItemId AS libraryItemId,
    |        t.missionName AS missionName,
    |        t.missionType AS missionType,
    |        t.routeCount AS missionRouteCount,
    |        t.routeDurationSec AS missionDuration,
    |        t.routeDistanceM AS missionDistance,
    |        t.inspectionName AS inspectionName,
    |        t.assetId AS assetId,
    |        t.assetMarkerCount AS assetMarkerCount,
    |        t.geojsonPresent AS geojsonPresent,
    |        t.routeStartLat AS routeStartLat,
    |        t.routeStartLng AS routeStartLng
    |    FROM FlightTaskEntity t
    |    LEFT JOIN FlightJobEntity j ON t.jobId = j.jobId
    |    WHERE t.jobId = ?
    |    
    """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, jobId)
        val _columnIndexOfId: Int = 0
        val _columnIndexOfTitle: Int = 1
        val _columnIndexOfUpdatedAt: Int = 2
        val _columnIndexOfJobId: Int = 3
        val _columnIndexOfJobName: Int = 4
        val _columnIndexOfAssignedId: Int = 5
        val _columnIndexOfType: Int = 6
        val _columnIndexOfStatus: Int = 7
        val _columnIndexOfFlightHistoryCount: Int = 8
        val _columnIndexOfLibraryItemId: Int = 9
        val _columnIndexOfMissionName: Int = 10
        val _columnIndexOfMissionType: Int = 11
        val _columnIndexOfMissionRouteCount: Int = 12
        val _columnIndexOfMissionDuration: Int = 13
        val _columnIndexOfMissionDistance: Int = 14
        val _columnIndexOfInspectionName: Int = 15
        val _columnIndexOfAssetId: Int = 16
        val _columnIndexOfAssetMarkerCount: Int = 17
        val _columnIndexOfGeojsonPresent: Int = 18
        val _columnIndexOfRouteStartLat: Int = 19
        val _columnIndexOfRouteStartLng: Int = 20
        val _result: MutableList<FlightTaskLite> = mutableListOf()
        // One summary is built per row. A job with no tasks yields an empty list.
        while (_stmt.step()) {
          val _item: FlightTaskLite
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpJobId: String?
          if (_stmt.isNull(_columnIndexOfJobId)) {
            _tmpJobId = null
          } else {
            _tmpJobId = _stmt.getText(_columnIndexOfJobId)
          }
          val _tmpJobName: String?
          if (_stmt.isNull(_columnIndexOfJobName)) {
            _tmpJobName = null
          } else {
            _tmpJobName = _stmt.getText(_columnIndexOfJobName)
          }
          val _tmpAssignedId: String?
          if (_stmt.isNull(_columnIndexOfAssignedId)) {
            _tmpAssignedId = null
          } else {
            _tmpAssignedId = _stmt.getText(_columnIndexOfAssignedId)
          }
          val _tmpType: TaskType?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfType)
          }
          _tmpType = __taskTypeConverter.stringToDto(_tmp)
          val _tmpStatus: UserTaskStatus?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfStatus)
          }
          _tmpStatus = __userTaskStatusConverter.stringToAction(_tmp_1)
          val _tmpFlightHistoryCount: Int?
          if (_stmt.isNull(_columnIndexOfFlightHistoryCount)) {
            _tmpFlightHistoryCount = null
          } else {
            _tmpFlightHistoryCount = _stmt.getLong(_columnIndexOfFlightHistoryCount).toInt()
          }
          val _tmpLibraryItemId: String?
          if (_stmt.isNull(_columnIndexOfLibraryItemId)) {
            _tmpLibraryItemId = null
          } else {
            _tmpLibraryItemId = _stmt.getText(_columnIndexOfLibraryItemId)
          }
          val _tmpMissionName: String?
          if (_stmt.isNull(_columnIndexOfMissionName)) {
            _tmpMissionName = null
          } else {
            _tmpMissionName = _stmt.getText(_columnIndexOfMissionName)
          }
          val _tmpMissionType: MissionTypeDTO?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfMissionType)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfMissionType)
          }
          _tmpMissionType = __missionTypeConverter.stringToDto(_tmp_2)
          val _tmpMissionRouteCount: Int?
          if (_stmt.isNull(_columnIndexOfMissionRouteCount)) {
            _tmpMissionRouteCount = null
          } else {
            _tmpMissionRouteCount = _stmt.getLong(_columnIndexOfMissionRouteCount).toInt()
          }
          val _tmpMissionDuration: Int?
          if (_stmt.isNull(_columnIndexOfMissionDuration)) {
            _tmpMissionDuration = null
          } else {
            _tmpMissionDuration = _stmt.getLong(_columnIndexOfMissionDuration).toInt()
          }
          val _tmpMissionDistance: Double?
          if (_stmt.isNull(_columnIndexOfMissionDistance)) {
            _tmpMissionDistance = null
          } else {
            _tmpMissionDistance = _stmt.getDouble(_columnIndexOfMissionDistance)
          }
          val _tmpInspectionName: String?
          if (_stmt.isNull(_columnIndexOfInspectionName)) {
            _tmpInspectionName = null
          } else {
            _tmpInspectionName = _stmt.getText(_columnIndexOfInspectionName)
          }
          val _tmpAssetId: String?
          if (_stmt.isNull(_columnIndexOfAssetId)) {
            _tmpAssetId = null
          } else {
            _tmpAssetId = _stmt.getText(_columnIndexOfAssetId)
          }
          val _tmpAssetMarkerCount: Int?
          if (_stmt.isNull(_columnIndexOfAssetMarkerCount)) {
            _tmpAssetMarkerCount = null
          } else {
            _tmpAssetMarkerCount = _stmt.getLong(_columnIndexOfAssetMarkerCount).toInt()
          }
          val _tmpGeojsonPresent: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfGeojsonPresent).toInt()
          _tmpGeojsonPresent = _tmp_3 != 0
          val _tmpRouteStartLat: Double?
          if (_stmt.isNull(_columnIndexOfRouteStartLat)) {
            _tmpRouteStartLat = null
          } else {
            _tmpRouteStartLat = _stmt.getDouble(_columnIndexOfRouteStartLat)
          }
          val _tmpRouteStartLng: Double?
          if (_stmt.isNull(_columnIndexOfRouteStartLng)) {
            _tmpRouteStartLng = null
          } else {
            _tmpRouteStartLng = _stmt.getDouble(_columnIndexOfRouteStartLng)
          }
          // Same argument order as in getFlightTaskLiteById, with updatedAt second and title
          // third.
          _item = FlightTaskLite(_tmpId,_tmpUpdatedAt,_tmpTitle,_tmpJobId,_tmpJobName,_tmpAssignedId,_tmpType,_tmpStatus,_tmpFlightHistoryCount,_tmpLibraryItemId,_tmpMissionName,_tmpMissionType,_tmpMissionRouteCount,_tmpMissionDuration,_tmpMissionDistance,_tmpInspectionName,_tmpAssetId,_tmpAssetMarkerCount,_tmpGeojsonPresent,_tmpRouteStartLat,_tmpRouteStartLng)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Loads full task entities whose assignedId equals the given value. As in
   * getAssignedFlightTasksIdsByUser, the userId parameter is matched against assignedId.
   */
  public override suspend fun getAssignedFlightTasks(userId: String): List<FlightTaskEntity> {
    val _sql: String = "SELECT * FROM FlightTaskEntity WHERE assignedId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single argument binds to placeholder 1 in WHERE assignedId = ?.
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfJobId: Int = getColumnIndexOrThrow(_stmt, "jobId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfLibraryId: Int = getColumnIndexOrThrow(_stmt, "libraryId")
        val _columnIndexOfAssets: Int = getColumnIndexOrThrow(_stmt, "assets")
        val _columnIndexOfContext: Int = getColumnIndexOrThrow(_stmt, "context")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfAssignedId: Int = getColumnIndexOrThrow(_stmt, "assignedId")
        val _columnIndexOfAssignedAt: Int = getColumnIndexOrThrow(_stmt, "assignedAt")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfLibraryItemId: Int = getColumnIndexOrThrow(_stmt, "libraryItemId")
        val _columnIndexOfFlightHistory: Int = getColumnIndexOrThrow(_stmt, "flightHistory")
        val _columnIndexOfRouteStartLat: Int = getColumnIndexOrThrow(_stmt, "routeStartLat")
        val _columnIndexOfRouteStartLng: Int = getColumnIndexOrThrow(_stmt, "routeStartLng")
        val _columnIndexOfRouteDurationSec: Int = getColumnIndexOrThrow(_stmt, "routeDurationSec")
        val _columnIndexOfRouteDistanceM: Int = getColumnIndexOrThrow(_stmt, "routeDistanceM")
        val _columnIndexOfRouteCount: Int = getColumnIndexOrThrow(_stmt, "routeCount")
        val _columnIndexOfMissionName: Int = getColumnIndexOrThrow(_stmt, "missionName")
        val _columnIndexOfMissionType: Int = getColumnIndexOrThrow(_stmt, "missionType")
        val _columnIndexOfInspectionName: Int = getColumnIndexOrThrow(_stmt, "inspectionName")
        val _columnIndexOfAssetId: Int = getColumnIndexOrThrow(_stmt, "assetId")
        val _columnIndexOfAssetMarkerCount: Int = getColumnIndexOrThrow(_stmt, "assetMarkerCount")
        val _columnIndexOfGeojsonPresent: Int = getColumnIndexOrThrow(_stmt, "geojsonPresent")
        val _columnIndexOfFlightHistoryCount: Int = getColumnIndexOrThrow(_stmt, "flightHistoryCount")
        val _result: MutableList<FlightTaskEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FlightTaskEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpOwnerId: String?
          if (_stmt.isNull(_columnIndexOfOwnerId)) {
            _tmpOwnerId = null
          } else {
            _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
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
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpStatus: UserTaskStatus?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfStatus)
          }
          _tmpStatus = __userTaskStatusConverter.stringToAction(_tmp)
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpJobId: String?
          if (_stmt.isNull(_columnIndexOfJobId)) {
            _tmpJobId = null
          } else {
            _tmpJobId = _stmt.getText(_columnIndexOfJobId)
          }
          val _tmpType: TaskType?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfType)
          }
          _tmpType = __taskTypeConverter.stringToDto(_tmp_1)
          val _tmpLibraryId: String?
          if (_stmt.isNull(_columnIndexOfLibraryId)) {
            _tmpLibraryId = null
          } else {
            _tmpLibraryId = _stmt.getText(_columnIndexOfLibraryId)
          }
          val _tmpAssets: List<String>?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfAssets)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfAssets)
          }
          _tmpAssets = __stringListConverter.stringToMissionRoute(_tmp_2)
          val _tmpContext: FlightTaskContext?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfContext)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfContext)
          }
          _tmpContext = __flightTaskContextConverter.stringToDto(_tmp_3)
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpAssignedId: String?
          if (_stmt.isNull(_columnIndexOfAssignedId)) {
            _tmpAssignedId = null
          } else {
            _tmpAssignedId = _stmt.getText(_columnIndexOfAssignedId)
          }
          val _tmpAssignedAt: Long?
          if (_stmt.isNull(_columnIndexOfAssignedAt)) {
            _tmpAssignedAt = null
          } else {
            _tmpAssignedAt = _stmt.getLong(_columnIndexOfAssignedAt)
          }
          val _tmpLatitude: Double?
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          }
          val _tmpLongitude: Double?
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          }
          val _tmpLibraryItemId: String?
          if (_stmt.isNull(_columnIndexOfLibraryItemId)) {
            _tmpLibraryItemId = null
          } else {
            _tmpLibraryItemId = _stmt.getText(_columnIndexOfLibraryItemId)
          }
          val _tmpFlightHistory: List<FlightHistory>?
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfFlightHistory)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfFlightHistory)
          }
          _tmpFlightHistory = __flightHistoryConverter.stringToDto(_tmp_4)
          val _tmpRouteStartLat: Double?
          if (_stmt.isNull(_columnIndexOfRouteStartLat)) {
            _tmpRouteStartLat = null
          } else {
            _tmpRouteStartLat = _stmt.getDouble(_columnIndexOfRouteStartLat)
          }
          val _tmpRouteStartLng: Double?
          if (_stmt.isNull(_columnIndexOfRouteStartLng)) {
            _tmpRouteStartLng = null
          } else {
            _tmpRouteStartLng = _stmt.getDouble(_columnIndexOfRouteStartLng)
          }
          val _tmpRouteDurationSec: Int?
          if (_stmt.isNull(_columnIndexOfRouteDurationSec)) {
            _tmpRouteDurationSec = null
          } else {
            _tmpRouteDurationSec = _stmt.getLong(_columnIndexOfRouteDurationSec).toInt()
          }
          val _tmpRouteDistanceM: Double?
          if (_stmt.isNull(_columnIndexOfRouteDistanceM)) {
            _tmpRouteDistanceM = null
          } else {
            _tmpRouteDistanceM = _stmt.getDouble(_columnIndexOfRouteDistanceM)
          }
          val _tmpRouteCount: Int?
          if (_stmt.isNull(_columnIndexOfRouteCount)) {
            _tmpRouteCount = null
          } else {
            _tmpRouteCount = _stmt.getLong(_columnIndexOfRouteCount).toInt()
          }
          val _tmpMissionName: String?
          if (_stmt.isNull(_columnIndexOfMissionName)) {
            _tmpMissionName = null
          } else {
            _tmpMissionName = _stmt.getText(_columnIndexOfMissionName)
          }
          val _tmpMissionType: MissionTypeDTO?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfMissionType)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfMissionType)
          }
          _tmpMissionType = __missionTypeConverter.stringToDto(_tmp_5)
          val _tmpInspectionName: String?
          if (_stmt.isNull(_columnIndexOfInspectionName)) {
            _tmpInspectionName = null
          } else {
            _tmpInspectionName = _stmt.getText(_columnIndexOfInspectionName)
          }
          val _tmpAssetId: String?
          if (_stmt.isNull(_columnIndexOfAssetId)) {
            _tmpAssetId = null
          } else {
            _tmpAssetId = _stmt.getText(_columnIndexOfAssetId)
          }
          val _tmpAssetMarkerCount: Int?
          if (_stmt.isNull(_columnIndexOfAssetMarkerCount)) {
            _tmpAssetMarkerCount = null
          } else {
            _tmpAssetMarkerCount = _stmt.getLong(_columnIndexOfAssetMarkerCount).toInt()
          }
          val _tmpGeojsonPresent: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfGeojsonPresent).toInt()
          _tmpGeojsonPresent = _tmp_6 != 0
          val _tmpFlightHistoryCount: Int?
          if (_stmt.isNull(_columnIndexOfFlightHistoryCount)) {
            _tmpFlightHistoryCount = null
          } else {
            _tmpFlightHistoryCount = _stmt.getLong(_columnIndexOfFlightHistoryCount).toInt()
          }
          // Built in table column order, the same as in getFlightTasks.
          _item = FlightTaskEntity(_tmpId,_tmpCreatedAt,_tmpUpdatedAt,_tmpOwnerId,_tmpTeamId,_tmpCompanyId,_tmpTitle,_tmpStatus,_tmpDescription,_tmpJobId,_tmpType,_tmpLibraryId,_tmpAssets,_tmpContext,_tmpUserId,_tmpAssignedId,_tmpAssignedAt,_tmpLatitude,_tmpLongitude,_tmpLibraryItemId,_tmpFlightHistory,_tmpRouteStartLat,_tmpRouteStartLng,_tmpRouteDurationSec,_tmpRouteDistanceM,_tmpRouteCount,_tmpMissionName,_tmpMissionType,_tmpInspectionName,_tmpAssetId,_tmpAssetMarkerCount,_tmpGeojsonPresent,_tmpFlightHistoryCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Summary version of getAssignedFlightTasks. It uses the same SELECT list and LEFT JOIN as the
   * other summary queries but filters on t.assignedId.
   */
  public override suspend fun getAssignedFlightTasksLite(userId: String): List<FlightTaskLite> {
    val _sql: String = """
    |
    |    SELECT
    |        t.id AS id,
    |        t.title AS title,
    |        t.updatedAt AS updatedAt,
    |        t.jobId AS jobId,
    |        j.title AS jobName,
    |        t.assignedId AS assignedId,
    |        t.type AS type,
    |        t.status AS status,
    |        t.flightHistoryCount AS flightHistoryCount,
    |        t.libraryItemId AS libraryItemId,
    |        t.missionName AS missionName,
    |        t.missionType AS missionType,
    |        t.routeCount AS missionRouteCount,
    |        t.routeDurationSec AS missionDuration,
    |        t.routeDistanceM AS missionDistance,
    |        t.inspectionName AS inspectionName,
    |        t.assetId AS assetId,
    |        t.assetMarkerCount AS assetMarkerCount,
    |        t.geojsonPresent AS geojsonPresent,
    |        t.routeStartLat AS routeStartLat,
    |        t.routeStartLng AS routeStartLng
    |    FROM FlightTaskEntity t
    |    LEFT JOIN FlightJobEntity j ON t.jobId = j.jobId
    |    WHERE t.assignedId = ?
    |    
    """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The value binds to the only placeholder, in WHERE t.assignedId = ?.
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfId: Int = 0
        val _columnIndexOfTitle: Int = 1
        val _columnIndexOfUpdatedAt: Int = 2
        val _columnIndexOfJobId: Int = 3
        val _columnIndexOfJobName: Int = 4
        val _columnIndexOfAssignedId: Int = 5
        val _columnIndexOfType: Int = 6
        val _columnIndexOfStatus: Int = 7
        val _columnIndexOfFlightHistoryCount: Int = 8
        val _columnIndexOfLibraryItemId: Int = 9
        val _columnIndexOfMissionName: Int = 10
        val _columnIndexOfMissionType: Int = 11
        val _columnIndexOfMissionRouteCount: Int = 12
        val _columnIndexOfMissionDuration: Int = 13
        val _columnIndexOfMissionDistance: Int = 14
        val _columnIndexOfInspectionName: Int = 15
        val _columnIndexOfAssetId: Int = 16
        val _columnIndexOfAssetMarkerCount: Int = 17
        val _columnIndexOfGeojsonPresent: Int = 18
        val _columnIndexOfRouteStartLat: Int = 19
        val _columnIndexOfRouteStartLng: Int = 20
        val _result: MutableList<FlightTaskLite> = mutableListOf()
        while (_stmt.step()) {
          val _item: FlightTaskLite
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpJobId: String?
          if (_stmt.isNull(_columnIndexOfJobId)) {
            _tmpJobId = null
          } else {
            _tmpJobId = _stmt.getText(_columnIndexOfJobId)
          }
          val _tmpJobName: String?
          if (_stmt.isNull(_columnIndexOfJobName)) {
            _tmpJobName = null
          } else {
            _tmpJobName = _stmt.getText(_columnIndexOfJobName)
          }
          val _tmpAssignedId: String?
          if (_stmt.isNull(_columnIndexOfAssignedId)) {
            _tmpAssignedId = null
          } else {
            _tmpAssignedId = _stmt.getText(_columnIndexOfAssignedId)
          }
          val _tmpType: TaskType?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfType)
          }
          _tmpType = __taskTypeConverter.stringToDto(_tmp)
          val _tmpStatus: UserTaskStatus?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfStatus)
          }
          _tmpStatus = __userTaskStatusConverter.stringToAction(_tmp_1)
          val _tmpFlightHistoryCount: Int?
          if (_stmt.isNull(_columnIndexOfFlightHistoryCount)) {
            _tmpFlightHistoryCount = null
          } else {
            _tmpFlightHistoryCount = _stmt.getLong(_columnIndexOfFlightHistoryCount).toInt()
          }
          val _tmpLibraryItemId: String?
          if (_stmt.isNull(_columnIndexOfLibraryItemId)) {
            _tmpLibraryItemId = null
          } else {
            _tmpLibraryItemId = _stmt.getText(_columnIndexOfLibraryItemId)
          }
          val _tmpMissionName: String?
          if (_stmt.isNull(_columnIndexOfMissionName)) {
            _tmpMissionName = null
          } else {
            _tmpMissionName = _stmt.getText(_columnIndexOfMissionName)
          }
          val _tmpMissionType: MissionTypeDTO?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfMissionType)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfMissionType)
          }
          _tmpMissionType = __missionTypeConverter.stringToDto(_tmp_2)
          val _tmpMissionRouteCount: Int?
          if (_stmt.isNull(_columnIndexOfMissionRouteCount)) {
            _tmpMissionRouteCount = null
          } else {
            _tmpMissionRouteCount = _stmt.getLong(_columnIndexOfMissionRouteCount).toInt()
          }
          val _tmpMissionDuration: Int?
          if (_stmt.isNull(_columnIndexOfMissionDuration)) {
            _tmpMissionDuration = null
          } else {
            _tmpMissionDuration = _stmt.getLong(_columnIndexOfMissionDuration).toInt()
          }
          val _tmpMissionDistance: Double?
          if (_stmt.isNull(_columnIndexOfMissionDistance)) {
            _tmpMissionDistance = null
          } else {
            _tmpMissionDistance = _stmt.getDouble(_columnIndexOfMissionDistance)
          }
          val _tmpInspectionName: String?
          if (_stmt.isNull(_columnIndexOfInspectionName)) {
            _tmpInspectionName = null
          } else {
            _tmpInspectionName = _stmt.getText(_columnIndexOfInspectionName)
          }
          val _tmpAssetId: String?
          if (_stmt.isNull(_columnIndexOfAssetId)) {
            _tmpAssetId = null
          } else {
            _tmpAssetId = _stmt.getText(_columnIndexOfAssetId)
          }
          val _tmpAssetMarkerCount: Int?
          if (_stmt.isNull(_columnIndexOfAssetMarkerCount)) {
            _tmpAssetMarkerCount = null
          } else {
            _tmpAssetMarkerCount = _stmt.getLong(_columnIndexOfAssetMarkerCount).toInt()
          }
          val _tmpGeojsonPresent: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfGeojsonPresent).toInt()
          _tmpGeojsonPresent = _tmp_3 != 0
          val _tmpRouteStartLat: Double?
          if (_stmt.isNull(_columnIndexOfRouteStartLat)) {
            _tmpRouteStartLat = null
          } else {
            _tmpRouteStartLat = _stmt.getDouble(_columnIndexOfRouteStartLat)
          }
          val _tmpRouteStartLng: Double?
          if (_stmt.isNull(_columnIndexOfRouteStartLng)) {
            _tmpRouteStartLng = null
          } else {
            _tmpRouteStartLng = _stmt.getDouble(_columnIndexOfRouteStartLng)
          }
          // Same positional order as the other FlightTaskLite builds. Only the WHERE clause
          // differs between the three summary queries.
          _item = FlightTaskLite(_tmpId,_tmpUpdatedAt,_tmpTitle,_tmpJobId,_tmpJobName,_tmpAssignedId,_tmpType,_tmpStatus,_tmpFlightHistoryCount,_tmpLibraryItemId,_tmpMissionName,_tmpMissionType,_tmpMissionRouteCount,_tmpMissionDuration,_tmpMissionDistance,_tmpInspectionName,_tmpAssetId,_tmpAssetMarkerCount,_tmpGeojsonPresent,_tmpRouteStartLat,_tmpRouteStartLng)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Loads one full task by id, or null if no row has that id. LIMIT 1 lets SQLite stop after the
   * first match.
   */
  public override suspend fun getFlightTaskById(taskId: String): FlightTaskEntity? {
    val _sql: String = "SELECT * FROM FlightTaskEntity WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfJobId: Int = getColumnIndexOrThrow(_stmt, "jobId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfLibraryId: Int = getColumnIndexOrThrow(_stmt, "libraryId")
        val _columnIndexOfAssets: Int = getColumnIndexOrThrow(_stmt, "assets")
        val _columnIndexOfContext: Int = getColumnIndexOrThrow(_stmt, "context")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfAssignedId: Int = getColumnIndexOrThrow(_stmt, "assignedId")
        val _columnIndexOfAssignedAt: Int = getColumnIndexOrThrow(_stmt, "assignedAt")
        val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
        val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
        val _columnIndexOfLibraryItemId: Int = getColumnIndexOrThrow(_stmt, "libraryItemId")
        val _columnIndexOfFlightHistory: Int = getColumnIndexOrThrow(_stmt, "flightHistory")
        val _columnIndexOfRouteStartLat: Int = getColumnIndexOrThrow(_stmt, "routeStartLat")
        val _columnIndexOfRouteStartLng: Int = getColumnIndexOrThrow(_stmt, "routeStartLng")
        val _columnIndexOfRouteDurationSec: Int = getColumnIndexOrThrow(_stmt, "routeDurationSec")
        val _columnIndexOfRouteDistanceM: Int = getColumnIndexOrThrow(_stmt, "routeDistanceM")
        val _columnIndexOfRouteCount: Int = getColumnIndexOrThrow(_stmt, "routeCount")
        val _columnIndexOfMissionName: Int = getColumnIndexOrThrow(_stmt, "missionName")
        val _columnIndexOfMissionType: Int = getColumnIndexOrThrow(_stmt, "missionType")
        val _columnIndexOfInspectionName: Int = getColumnIndexOrThrow(_stmt, "inspectionName")
        val _columnIndexOfAssetId: Int = getColumnIndexOrThrow(_stmt, "assetId")
        val _columnIndexOfAssetMarkerCount: Int = getColumnIndexOrThrow(_stmt, "assetMarkerCount")
        val _columnIndexOfGeojsonPresent: Int = getColumnIndexOrThrow(_stmt, "geojsonPresent")
        val _columnIndexOfFlightHistoryCount: Int = getColumnIndexOrThrow(_stmt, "flightHistoryCount")
        // Column indices are resolved by name as in the list queries, but only one row is stepped.
        val _result: FlightTaskEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpOwnerId: String?
          if (_stmt.isNull(_columnIndexOfOwnerId)) {
            _tmpOwnerId = null
          } else {
            _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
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
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpStatus: UserTaskStatus?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfStatus)
          }
          _tmpStatus = __userTaskStatusConverter.stringToAction(_tmp)
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpJobId: String?
          if (_stmt.isNull(_columnIndexOfJobId)) {
            _tmpJobId = null
          } else {
            _tmpJobId = _stmt.getText(_columnIndexOfJobId)
          }
          val _tmpType: TaskType?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfType)
          }
          _tmpType = __taskTypeConverter.stringToDto(_tmp_1)
          val _tmpLibraryId: String?
          if (_stmt.isNull(_columnIndexOfLibraryId)) {
            _tmpLibraryId = null
          } else {
            _tmpLibraryId = _stmt.getText(_columnIndexOfLibraryId)
          }
          val _tmpAssets: List<String>?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfAssets)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfAssets)
          }
          _tmpAssets = __stringListConverter.stringToMissionRoute(_tmp_2)
          val _tmpContext: FlightTaskContext?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfContext)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfContext)
          }
          _tmpContext = __flightTaskContextConverter.stringToDto(_tmp_3)
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpAssignedId: String?
          if (_stmt.isNull(_columnIndexOfAssignedId)) {
            _tmpAssignedId = null
          } else {
            _tmpAssignedId = _stmt.getText(_columnIndexOfAssignedId)
          }
          val _tmpAssignedAt: Long?
          if (_stmt.isNull(_columnIndexOfAssignedAt)) {
            _tmpAssignedAt = null
          } else {
            _tmpAssignedAt = _stmt.getLong(_columnIndexOfAssignedAt)
          }
          val _tmpLatitude: Double?
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null
          } else {
            _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
          }
          val _tmpLongitude: Double?
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null
          } else {
            _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
          }
          val _tmpLibraryItemId: String?
          if (_stmt.isNull(_columnIndexOfLibraryItemId)) {
            _tmpLibraryItemId = null
          } else {
            _tmpLibraryItemId = _stmt.getText(_columnIndexOfLibraryItemId)
          }
          val _tmpFlightHistory: List<FlightHistory>?
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfFlightHistory)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfFlightHistory)
          }
          _tmpFlightHistory = __flightHistoryConverter.stringToDto(_tmp_4)
          val _tmpRouteStartLat: Double?
          if (_stmt.isNull(_columnIndexOfRouteStartLat)) {
            _tmpRouteStartLat = null
          } else {
            _tmpRouteStartLat = _stmt.getDouble(_columnIndexOfRouteStartLat)
          }
          val _tmpRouteStartLng: Double?
          if (_stmt.isNull(_columnIndexOfRouteStartLng)) {
            _tmpRouteStartLng = null
          } else {
            _tmpRouteStartLng = _stmt.getDouble(_columnIndexOfRouteStartLng)
          }
          val _tmpRouteDurationSec: Int?
          if (_stmt.isNull(_columnIndexOfRouteDurationSec)) {
            _tmpRouteDurationSec = null
          } else {
            _tmpRouteDurationSec = _stmt.getLong(_columnIndexOfRouteDurationSec).toInt()
          }
          val _tmpRouteDistanceM: Double?
          if (_stmt.isNull(_columnIndexOfRouteDistanceM)) {
            _tmpRouteDistanceM = null
          } else {
            _tmpRouteDistanceM = _stmt.getDouble(_columnIndexOfRouteDistanceM)
          }
          val _tmpRouteCount: Int?
          if (_stmt.isNull(_columnIndexOfRouteCount)) {
            _tmpRouteCount = null
          } else {
            _tmpRouteCount = _stmt.getLong(_columnIndexOfRouteCount).toInt()
          }
          val _tmpMissionName: String?
          if (_stmt.isNull(_columnIndexOfMissionName)) {
            _tmpMissionName = null
          } else {
            _tmpMissionName = _stmt.getText(_columnIndexOfMissionName)
          }
          val _tmpMissionType: MissionTypeDTO?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfMissionType)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfMissionType)
          }
          _tmpMissionType = __missionTypeConverter.stringToDto(_tmp_5)
          val _tmpInspectionName: String?
          if (_stmt.isNull(_columnIndexOfInspectionName)) {
            _tmpInspectionName = null
          } else {
            _tmpInspectionName = _stmt.getText(_columnIndexOfInspectionName)
          }
          val _tmpAssetId: String?
          if (_stmt.isNull(_columnIndexOfAssetId)) {
            _tmpAssetId = null
          } else {
            _tmpAssetId = _stmt.getText(_columnIndexOfAssetId)
          }
          val _tmpAssetMarkerCount: Int?
          if (_stmt.isNull(_columnIndexOfAssetMarkerCount)) {
            _tmpAssetMarkerCount = null
          } else {
            _tmpAssetMarkerCount = _stmt.getLong(_columnIndexOfAssetMarkerCount).toInt()
          }
          val _tmpGeojsonPresent: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfGeojsonPresent).toInt()
          _tmpGeojsonPresent = _tmp_6 != 0
          val _tmpFlightHistoryCount: Int?
          if (_stmt.isNull(_columnIndexOfFlightHistoryCount)) {
            _tmpFlightHistoryCount = null
          } else {
            _tmpFlightHistoryCount = _stmt.getLong(_columnIndexOfFlightHistoryCount).toInt()
          }
          _result = FlightTaskEntity(_tmpId,_tmpCreatedAt,_tmpUpdatedAt,_tmpOwnerId,_tmpTeamId,_tmpCompanyId,_tmpTitle,_tmpStatus,_tmpDescription,_tmpJobId,_tmpType,_tmpLibraryId,_tmpAssets,_tmpContext,_tmpUserId,_tmpAssignedId,_tmpAssignedAt,_tmpLatitude,_tmpLongitude,_tmpLibraryItemId,_tmpFlightHistory,_tmpRouteStartLat,_tmpRouteStartLng,_tmpRouteDurationSec,_tmpRouteDistanceM,_tmpRouteCount,_tmpMissionName,_tmpMissionType,_tmpInspectionName,_tmpAssetId,_tmpAssetMarkerCount,_tmpGeojsonPresent,_tmpFlightHistoryCount)
        } else {
          // No matching row returns null instead of throwing.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one row per job with its total task count, the number of tasks whose status equals
   * inProgress and the number whose status equals completed. Callers must pass the same text that
   * UserTaskStatusConverter.actionToString writes for those statuses, because the comparison is on
   * raw text.
   */
  public override suspend fun getTaskCountsByJob(inProgress: String, completed: String): List<JobTasksCountDTO> {
    // Each CASE adds 1 for a match and 0 otherwise. For a job with three tasks whose statuses are
    // inProgress, completed and NULL, the result is tasksCount 3, inProgressCount 1 and
    // completedCount 1. A NULL status matches neither placeholder, and tasks with no jobId are
    // excluded before grouping.
    val _sql: String = """
        |
        |        SELECT
        |            jobId,
        |            COUNT(id) AS tasksCount,
        |            SUM(CASE WHEN status = ? THEN 1 ELSE 0 END) AS inProgressCount,
        |            SUM(CASE WHEN status = ? THEN 1 ELSE 0 END) AS completedCount
        |        FROM FlightTaskEntity
        |        WHERE jobId IS NOT NULL
        |        GROUP BY jobId
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The first placeholder is the in-progress CASE and the second is the completed CASE, so
        // swapping the arguments swaps the two counts.
        _stmt.bindText(_argIndex, inProgress)
        _argIndex = 2
        _stmt.bindText(_argIndex, completed)
        val _columnIndexOfJobId: Int = 0
        val _columnIndexOfTasksCount: Int = 1
        val _columnIndexOfInProgressCount: Int = 2
        val _columnIndexOfCompletedCount: Int = 3
        val _result: MutableList<JobTasksCountDTO> = mutableListOf()
        while (_stmt.step()) {
          val _item: JobTasksCountDTO
          val _tmpJobId: String
          // jobId is read as non-null text. The WHERE jobId IS NOT NULL filter guarantees it is
          // present in every group.
          _tmpJobId = _stmt.getText(_columnIndexOfJobId)
          val _tmpTasksCount: Int
          _tmpTasksCount = _stmt.getLong(_columnIndexOfTasksCount).toInt()
          val _tmpInProgressCount: Int
          // SUM over a group of at least one row is never NULL here, because each CASE yields 0 or
          // 1. The count can therefore be read directly without an isNull check.
          _tmpInProgressCount = _stmt.getLong(_columnIndexOfInProgressCount).toInt()
          val _tmpCompletedCount: Int
          _tmpCompletedCount = _stmt.getLong(_columnIndexOfCompletedCount).toInt()
          _item = JobTasksCountDTO(_tmpJobId,_tmpTasksCount,_tmpInProgressCount,_tmpCompletedCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row from FlightTaskEntity inside a write transaction. FlightJobEntity is not
   * touched.
   */
  public override suspend fun deleteFlightTasks() {
    val _sql: String = "DELETE FROM FlightTaskEntity"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A DELETE returns no rows, so one step executes it fully and its boolean result is not
        // needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the tasks whose ids are in the list. The SQL is built fresh on each call because the
   * number of placeholders depends on the list size.
   */
  public override suspend fun deleteTasksByIds(ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM FlightTaskEntity WHERE id IN (")
    val _inputSize: Int = ids.size
    // Appends one comma-separated ? per id. Three ids produce DELETE FROM FlightTaskEntity WHERE
    // id IN (?,?,?).
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Ids are bound in list order to placeholders 1, 2, 3 and so on, matching the count
        // appended above. Duplicate ids just repeat a value in the IN list, and ids with no
        // matching row delete nothing.
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every task whose teamId differs from the given one, inside a write transaction.
   */
  public override suspend fun deleteNotTeamFlightTasks(teamId: String) {
    // In SQL, != against a NULL teamId evaluates to NULL, not true, so rows with no teamId are
    // kept along with the rows of the given team.
    val _sql: String = "DELETE FROM FlightTaskEntity WHERE teamId != ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, teamId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns no classes, so nothing has to be supplied from outside. All six converters are
     * created in the fields above.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
