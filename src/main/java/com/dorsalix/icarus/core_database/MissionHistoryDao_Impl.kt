/*
 * Stores and reads MissionHistoryEntity rows in the MissionHistoryEntity SQLite table through
 * Room, mapping each of the entity's 22 fields to a column of the same name. Writes go through two
 * adapter objects built once in init. Their bind methods fill statement placeholders in the exact
 * column order of their SQL. Reads prepare a query, look up column indexes by name and rebuild
 * each entity field by field. Five converter instances held as fields turn locations, mission and
 * task types, inspection configs and blades into text and back, and the same instances serve both
 * writing and reading. Every method runs its work through performSuspending on the RoomDatabase
 * passed in, and each statement it prepares is closed in a finally block.
 */
package com.dorsalix.icarus.core_database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.dorsalix.icarus.core_database.converters.LocationConverter
import com.dorsalix.icarus.core_database.converters.MissionTypeConverter
import com.dorsalix.icarus.core_database.converters.TaskPropertiesBladeConverter
import com.dorsalix.icarus.core_database.converters.TaskTypeConverter
import com.dorsalix.icarus.core_database.converters.TurbineInspectionConfigConverter
import com.dorsalix.icarus.core_database.models.MissionHistoryEntity
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.mission.TurbineInspectionConfig
import com.dorsalix.icarus.core_models.rest.MissionTypeDTO
import com.dorsalix.icarus.core_models.rest.TaskPropertiesBlade
import com.dorsalix.icarus.core_models.rest.TaskType

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
public class MissionHistoryDao_Impl(
  __db: RoomDatabase,
) : MissionHistoryDao {
  /**
   * The database every method hands to performSuspending, copied in init from the constructor
   * parameter of the same name.
   */
  private val __db: RoomDatabase

  /**
   * Writes a whole entity with INSERT OR REPLACE. Only saveHistory uses it.
   */
  private val __insertAdapterOfMissionHistoryEntity: EntityInsertAdapter<MissionHistoryEntity>

  /**
   * Rewrites every column of the row whose id equals the entity's id. Only updateHistory uses it.
   */
  private val __updateAdapterOfMissionHistoryEntity: EntityDeleteOrUpdateAdapter<MissionHistoryEntity>

  /**
   * Serves two columns, startedFromLocation (index 6) and stoppedLocation (index 21). It uses
   * actionToString when writing and stringToAction when reading, so both columns hold text in one
   * format.
   */
  private val __locationConverter: LocationConverter = LocationConverter()

  /**
   * Turns missionType into text with dtoToString when binding, and back with stringToDto when
   * reading.
   */
  private val __missionTypeConverter: MissionTypeConverter = MissionTypeConverter()

  /**
   * Turns taskType into text with dtoToString for column 15, and back with stringToDto on read.
   */
  private val __taskTypeConverter: TaskTypeConverter = TaskTypeConverter()

  /**
   * Turns turbineInspectionConfig into text for column 18 and back on read.
   */
  private val __turbineInspectionConfigConverter: TurbineInspectionConfigConverter =
      TurbineInspectionConfigConverter()

  /**
   * Turns turbineBlade into text for column 19 and back on read.
   */
  private val __taskPropertiesBladeConverter: TaskPropertiesBladeConverter =
      TaskPropertiesBladeConverter()
  /**
   * The converter fields above are initialised before this block runs, because they are declared
   * first. The adapters built here read them only later, when bind is called.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfMissionHistoryEntity = object :
        EntityInsertAdapter<MissionHistoryEntity>() {
      // The 22 column names and 22 placeholders line up one to one with the bind indexes below, so
      // adding a column means changing the name list, the VALUES list and bind together. nullif(?,
      // 0) makes an id of 0 reach the table as NULL rather than 0. Any other id is written as
      // given. Through OR REPLACE, a row that clashes with an existing row on a key or unique
      // column deletes that row and takes its place instead of failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `MissionHistoryEntity` (`id`,`startTime`,`endTime`,`stoppedAtWaypoint`,`startedFromIndex`,`startedFromLocation`,`userId`,`teamId`,`missionId`,`missionName`,`missionType`,`missionFolderNameSuffix`,`taskId`,`taskName`,`taskType`,`jobId`,`jobName`,`turbineInspectionConfig`,`turbineBlade`,`customMessage`,`stoppedLocation`,`isRouteReversed`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds index 1 to the raw id even when it is 0, because the nullif in the SQL handles that
      // case. Nullable plain fields bind NULL when absent. Converted fields bind NULL whenever the
      // converter gives null.
      protected override fun bind(statement: SQLiteStatement, entity: MissionHistoryEntity) {
        statement.bindLong(1, entity.id)
        val _tmpStartTime: Long? = entity.startTime
        if (_tmpStartTime == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpStartTime)
        }
        val _tmpEndTime: Long? = entity.endTime
        if (_tmpEndTime == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpEndTime)
        }
        val _tmpStoppedAtWaypoint: Int? = entity.stoppedAtWaypoint
        if (_tmpStoppedAtWaypoint == null) {
          statement.bindNull(4)
        } else {
          // Int values are widened to Long because statement integers are bound as Long. The
          // readers narrow them back with toInt.
          statement.bindLong(4, _tmpStoppedAtWaypoint.toLong())
        }
        // startedFromIndex is non-null, so it is bound with no NULL branch.
        statement.bindLong(5, entity.startedFromIndex.toLong())
        val _tmpStartedFromLocation: AutoflyLocationCoordinate2D? = entity.startedFromLocation
        // A null location, or one the converter turns into null, is stored as NULL.
        val _tmp: String? = __locationConverter.actionToString(_tmpStartedFromLocation)
        if (_tmp == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmp)
        }
        // Indexes 7 to 10 (userId, teamId, missionId, missionName) are non-null strings and are
        // bound directly.
        statement.bindText(7, entity.userId)
        statement.bindText(8, entity.teamId)
        statement.bindText(9, entity.missionId)
        statement.bindText(10, entity.missionName)
        val _tmpMissionType: MissionTypeDTO? = entity.missionType
        // Index 11 follows missionName in the column list. Keeping this order is what keeps each
        // value in its own column.
        val _tmp_1: String? = __missionTypeConverter.dtoToString(_tmpMissionType)
        if (_tmp_1 == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmp_1)
        }
        // missionFolderNameSuffix is non-null and goes straight to index 12.
        statement.bindText(12, entity.missionFolderNameSuffix)
        val _tmpTaskId: String? = entity.taskId
        if (_tmpTaskId == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpTaskId)
        }
        val _tmpTaskName: String? = entity.taskName
        if (_tmpTaskName == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpTaskName)
        }
        val _tmpTaskType: TaskType? = entity.taskType
        // Index 15 takes the converted task type. A null from the converter becomes a NULL column.
        val _tmp_2: String? = __taskTypeConverter.dtoToString(_tmpTaskType)
        if (_tmp_2 == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmp_2)
        }
        val _tmpJobId: String? = entity.jobId
        if (_tmpJobId == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpJobId)
        }
        val _tmpJobName: String? = entity.jobName
        if (_tmpJobName == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpJobName)
        }
        val _tmpTurbineInspectionConfig: TurbineInspectionConfig? = entity.turbineInspectionConfig
        val _tmp_3: String? =
            __turbineInspectionConfigConverter.dtoToString(_tmpTurbineInspectionConfig)
        if (_tmp_3 == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmp_3)
        }
        val _tmpTurbineBlade: TaskPropertiesBlade? = entity.turbineBlade
        val _tmp_4: String? = __taskPropertiesBladeConverter.dtoToString(_tmpTurbineBlade)
        if (_tmp_4 == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmp_4)
        }
        val _tmpCustomMessage: String? = entity.customMessage
        if (_tmpCustomMessage == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpCustomMessage)
        }
        val _tmpStoppedLocation: AutoflyLocationCoordinate2D? = entity.stoppedLocation
        // Same converter and same NULL rule as column 6.
        val _tmp_5: String? = __locationConverter.actionToString(_tmpStoppedLocation)
        if (_tmp_5 == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmp_5)
        }
        // The boolean is stored as 1 or 0. The readers treat any non-zero value as true, so 1 and
        // 0 round-trip exactly.
        val _tmp_6: Int = if (entity.isRouteReversed) 1 else 0
        statement.bindLong(22, _tmp_6.toLong())
      }
    }
    // The UPDATE counterpart. Its bind repeats the insert's 22 bindings and adds the key for the
    // WHERE clause.
    this.__updateAdapterOfMissionHistoryEntity = object :
        EntityDeleteOrUpdateAdapter<MissionHistoryEntity>() {
      // Has the same column order as the insert, plus a 23rd placeholder for WHERE id. SET also
      // writes id, bound to the same entity.id, so the key never changes here. OR REPLACE means
      // that if the new values clash with another row on a unique column, that other row is
      // removed rather than the update failing.
      protected override fun createQuery(): String =
          "UPDATE OR REPLACE `MissionHistoryEntity` SET `id` = ?,`startTime` = ?,`endTime` = ?,`stoppedAtWaypoint` = ?,`startedFromIndex` = ?,`startedFromLocation` = ?,`userId` = ?,`teamId` = ?,`missionId` = ?,`missionName` = ?,`missionType` = ?,`missionFolderNameSuffix` = ?,`taskId` = ?,`taskName` = ?,`taskType` = ?,`jobId` = ?,`jobName` = ?,`turbineInspectionConfig` = ?,`turbineBlade` = ?,`customMessage` = ?,`stoppedLocation` = ?,`isRouteReversed` = ? WHERE `id` = ?"

      // Indexes 1 to 22 match the insert adapter's bind one for one. Only index 23 is new, so a
      // change to one bind must be copied to the other.
      protected override fun bind(statement: SQLiteStatement, entity: MissionHistoryEntity) {
        statement.bindLong(1, entity.id)
        val _tmpStartTime: Long? = entity.startTime
        if (_tmpStartTime == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpStartTime)
        }
        val _tmpEndTime: Long? = entity.endTime
        if (_tmpEndTime == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpEndTime)
        }
        val _tmpStoppedAtWaypoint: Int? = entity.stoppedAtWaypoint
        if (_tmpStoppedAtWaypoint == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpStoppedAtWaypoint.toLong())
        }
        // startedFromIndex is again bound without a NULL branch, as in the insert.
        statement.bindLong(5, entity.startedFromIndex.toLong())
        val _tmpStartedFromLocation: AutoflyLocationCoordinate2D? = entity.startedFromLocation
        val _tmp: String? = __locationConverter.actionToString(_tmpStartedFromLocation)
        if (_tmp == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmp)
        }
        // The four non-null strings fill indexes 7 to 10, as in the insert.
        statement.bindText(7, entity.userId)
        statement.bindText(8, entity.teamId)
        statement.bindText(9, entity.missionId)
        statement.bindText(10, entity.missionName)
        val _tmpMissionType: MissionTypeDTO? = entity.missionType
        val _tmp_1: String? = __missionTypeConverter.dtoToString(_tmpMissionType)
        if (_tmp_1 == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmp_1)
        }
        statement.bindText(12, entity.missionFolderNameSuffix)
        val _tmpTaskId: String? = entity.taskId
        if (_tmpTaskId == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpTaskId)
        }
        val _tmpTaskName: String? = entity.taskName
        if (_tmpTaskName == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpTaskName)
        }
        val _tmpTaskType: TaskType? = entity.taskType
        val _tmp_2: String? = __taskTypeConverter.dtoToString(_tmpTaskType)
        if (_tmp_2 == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmp_2)
        }
        val _tmpJobId: String? = entity.jobId
        if (_tmpJobId == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpJobId)
        }
        val _tmpJobName: String? = entity.jobName
        if (_tmpJobName == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpJobName)
        }
        val _tmpTurbineInspectionConfig: TurbineInspectionConfig? = entity.turbineInspectionConfig
        val _tmp_3: String? =
            __turbineInspectionConfigConverter.dtoToString(_tmpTurbineInspectionConfig)
        if (_tmp_3 == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmp_3)
        }
        val _tmpTurbineBlade: TaskPropertiesBlade? = entity.turbineBlade
        val _tmp_4: String? = __taskPropertiesBladeConverter.dtoToString(_tmpTurbineBlade)
        if (_tmp_4 == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmp_4)
        }
        val _tmpCustomMessage: String? = entity.customMessage
        if (_tmpCustomMessage == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpCustomMessage)
        }
        val _tmpStoppedLocation: AutoflyLocationCoordinate2D? = entity.stoppedLocation
        // stoppedLocation goes through the same location converter as column 6.
        val _tmp_5: String? = __locationConverter.actionToString(_tmpStoppedLocation)
        if (_tmp_5 == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmp_5)
        }
        // The boolean becomes 1 or 0, matching what the insert writes.
        val _tmp_6: Int = if (entity.isRouteReversed) 1 else 0
        statement.bindLong(22, _tmp_6.toLong())
        // Index 23 fills WHERE id = ?. If no row has this id, nothing changes and no row is added.
        statement.bindLong(23, entity.id)
      }
    }
  }

  /**
   * Runs the insert with performSuspending flags false, true: a write, done inside a transaction.
   * It returns the rowid that insertAndReturnId reports for the row it wrote.
   */
  public override suspend fun saveHistory(historyEntity: MissionHistoryEntity): Long {
    return performSuspending(__db, false, true) { _connection ->
      val _result: Long = __insertAdapterOfMissionHistoryEntity.insertAndReturnId(_connection,
          historyEntity)
      _result
    }
  }

  /**
   * handle runs the UPDATE for this one entity inside a write transaction. The number of rows it
   * changed is not returned, so a call for an id that is not stored simply does nothing.
   */
  public override suspend fun updateHistory(historyEntity: MissionHistoryEntity) {
    return performSuspending(__db, false, true) { _connection ->
      __updateAdapterOfMissionHistoryEntity.handle(_connection, historyEntity)
    }
  }

  public override suspend fun getHistoryCount(): Int {
    // Counts every row, whatever its mission or times.
    val _sql: String = "SELECT COUNT(*) FROM MissionHistoryEntity"
    // Flags true, false: a read-only connection, with no transaction opened.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) yields one row even for an empty table, so step() gives true and the count
        // comes from column 0. The 0 fallback covers only the case where no row comes back.
        if (_stmt.step()) {
          val _tmp: Int
          // The count is read as Long and narrowed to Int.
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
   * Returns every run whose time span overlaps the window from..to, including runs that only touch
   * its ends. Results are sorted by startTime, earliest first. With no match the result is an
   * empty list, not null.
   */
  public override suspend fun getHistory(from: Long, to: Long): List<MissionHistoryEntity> {
    // A row whose startTime or endTime is NULL never passes this filter, because a comparison with
    // NULL is never true in SQL.
    val _sql: String =
        "SELECT * FROM MissionHistoryEntity WHERE startTime <= ? AND endTime >= ? ORDER BY startTime ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The bind order is reversed from the parameter order: `to` fills the first placeholder
        // (startTime <= to) and `from` fills the second (endTime >= from). Example: with from 100
        // and to 200, runs of 150..250 and 50..120 are kept, but 210..300 (starts after 200) and
        // 20..90 (ends before 100) are dropped.
        _stmt.bindLong(_argIndex, to)
        _argIndex = 2
        _stmt.bindLong(_argIndex, from)
        // Column indexes are looked up by name once, before any row is read. Because the query is
        // SELECT *, positions follow the table, and getColumnIndexOrThrow throws if a named column
        // is missing.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfStoppedAtWaypoint: Int = getColumnIndexOrThrow(_stmt, "stoppedAtWaypoint")
        val _columnIndexOfStartedFromIndex: Int = getColumnIndexOrThrow(_stmt, "startedFromIndex")
        val _columnIndexOfStartedFromLocation: Int = getColumnIndexOrThrow(_stmt,
            "startedFromLocation")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfMissionId: Int = getColumnIndexOrThrow(_stmt, "missionId")
        val _columnIndexOfMissionName: Int = getColumnIndexOrThrow(_stmt, "missionName")
        val _columnIndexOfMissionType: Int = getColumnIndexOrThrow(_stmt, "missionType")
        val _columnIndexOfMissionFolderNameSuffix: Int = getColumnIndexOrThrow(_stmt,
            "missionFolderNameSuffix")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfTaskName: Int = getColumnIndexOrThrow(_stmt, "taskName")
        val _columnIndexOfTaskType: Int = getColumnIndexOrThrow(_stmt, "taskType")
        val _columnIndexOfJobId: Int = getColumnIndexOrThrow(_stmt, "jobId")
        val _columnIndexOfJobName: Int = getColumnIndexOrThrow(_stmt, "jobName")
        val _columnIndexOfTurbineInspectionConfig: Int = getColumnIndexOrThrow(_stmt,
            "turbineInspectionConfig")
        val _columnIndexOfTurbineBlade: Int = getColumnIndexOrThrow(_stmt, "turbineBlade")
        val _columnIndexOfCustomMessage: Int = getColumnIndexOrThrow(_stmt, "customMessage")
        val _columnIndexOfStoppedLocation: Int = getColumnIndexOrThrow(_stmt, "stoppedLocation")
        val _columnIndexOfIsRouteReversed: Int = getColumnIndexOrThrow(_stmt, "isRouteReversed")
        // The list is filled in the order the query returns rows, which is ascending startTime.
        val _result: MutableList<MissionHistoryEntity> = mutableListOf()
        // Each step() moves to the next row. The loop ends when step() returns false, after the
        // last row or at once for an empty result.
        while (_stmt.step()) {
          val _item: MissionHistoryEntity
          val _tmpId: Long
          // id has no NULL branch, since the entity field is a non-null Long.
          _tmpId = _stmt.getLong(_columnIndexOfId)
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
          val _tmpStoppedAtWaypoint: Int?
          if (_stmt.isNull(_columnIndexOfStoppedAtWaypoint)) {
            _tmpStoppedAtWaypoint = null
          } else {
            // Nullable integers are checked with isNull first, so a NULL column stays null instead
            // of becoming 0.
            _tmpStoppedAtWaypoint = _stmt.getLong(_columnIndexOfStoppedAtWaypoint).toInt()
          }
          val _tmpStartedFromIndex: Int
          // startedFromIndex is read without an isNull check, to match its non-null Int field.
          _tmpStartedFromIndex = _stmt.getLong(_columnIndexOfStartedFromIndex).toInt()
          val _tmpStartedFromLocation: AutoflyLocationCoordinate2D?
          // A NULL column is passed to the converter as null, which gives a null location.
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfStartedFromLocation)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfStartedFromLocation)
          }
          _tmpStartedFromLocation = __locationConverter.stringToAction(_tmp)
          val _tmpUserId: String
          // The four non-null text columns are read with getText and no isNull check, matching
          // non-null String fields on the entity.
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpTeamId: String
          _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          val _tmpMissionId: String
          _tmpMissionId = _stmt.getText(_columnIndexOfMissionId)
          val _tmpMissionName: String
          _tmpMissionName = _stmt.getText(_columnIndexOfMissionName)
          val _tmpMissionType: MissionTypeDTO?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfMissionType)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfMissionType)
          }
          // Like the locations, a NULL missionType is handed to the converter, which gives null.
          _tmpMissionType = __missionTypeConverter.stringToDto(_tmp_2)
          val _tmpMissionFolderNameSuffix: String
          _tmpMissionFolderNameSuffix = _stmt.getText(_columnIndexOfMissionFolderNameSuffix)
          val _tmpTaskId: String?
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          }
          val _tmpTaskName: String?
          if (_stmt.isNull(_columnIndexOfTaskName)) {
            _tmpTaskName = null
          } else {
            _tmpTaskName = _stmt.getText(_columnIndexOfTaskName)
          }
          val _tmpTaskType: TaskType?
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfTaskType)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfTaskType)
          }
          // Task type follows the same NULL-then-convert path as mission type.
          _tmpTaskType = __taskTypeConverter.stringToDto(_tmp_4)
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
          val _tmpTurbineInspectionConfig: TurbineInspectionConfig?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfTurbineInspectionConfig)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfTurbineInspectionConfig)
          }
          // Inspection config text goes through its converter's stringToDto, which receives null
          // when the column is NULL.
          _tmpTurbineInspectionConfig = __turbineInspectionConfigConverter.stringToDto(_tmp_5)
          val _tmpTurbineBlade: TaskPropertiesBlade?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfTurbineBlade)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfTurbineBlade)
          }
          // Blade text is converted the same way.
          _tmpTurbineBlade = __taskPropertiesBladeConverter.stringToDto(_tmp_6)
          val _tmpCustomMessage: String?
          if (_stmt.isNull(_columnIndexOfCustomMessage)) {
            _tmpCustomMessage = null
          } else {
            _tmpCustomMessage = _stmt.getText(_columnIndexOfCustomMessage)
          }
          val _tmpStoppedLocation: AutoflyLocationCoordinate2D?
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfStoppedLocation)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfStoppedLocation)
          }
          // The stopped location is decoded by the same converter that decoded
          // startedFromLocation.
          _tmpStoppedLocation = __locationConverter.stringToAction(_tmp_7)
          val _tmpIsRouteReversed: Boolean
          val _tmp_9: Int
          // Read as Long and narrowed. 0 gives false and any other value gives true, which matches
          // the 1/0 that the adapters bind.
          _tmp_9 = _stmt.getLong(_columnIndexOfIsRouteReversed).toInt()
          _tmpIsRouteReversed = _tmp_9 != 0
          // Arguments are passed by position in the entity constructor's order. That order must
          // stay aligned with the reads above and with the column lists in the adapters.
          _item = MissionHistoryEntity(_tmpId,_tmpStartTime,_tmpEndTime,_tmpStoppedAtWaypoint,_tmpStartedFromIndex,_tmpStartedFromLocation,_tmpUserId,_tmpTeamId,_tmpMissionId,_tmpMissionName,_tmpMissionType,_tmpMissionFolderNameSuffix,_tmpTaskId,_tmpTaskName,_tmpTaskType,_tmpJobId,_tmpJobName,_tmpTurbineInspectionConfig,_tmpTurbineBlade,_tmpCustomMessage,_tmpStoppedLocation,_tmpIsRouteReversed)
          _result.add(_item)
        }
        // The list is the lambda's value. The finally block still closes the statement before
        // performSuspending returns it.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds the most recently started run for one mission. It returns null when the mission has no
   * rows.
   */
  public override suspend fun getLastHistoryByMissionId(missionId: String): MissionHistoryEntity? {
    // SQLite sorts NULL below every value, so under DESC a row with a NULL startTime comes last.
    // Such a row is returned only if every row for this mission has a NULL startTime. LIMIT 1
    // keeps just the top row.
    val _sql: String =
        "SELECT * FROM MissionHistoryEntity WHERE missionId = ? ORDER BY startTime DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // missionId is matched as text by exact equality.
        _stmt.bindText(_argIndex, missionId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfStoppedAtWaypoint: Int = getColumnIndexOrThrow(_stmt, "stoppedAtWaypoint")
        val _columnIndexOfStartedFromIndex: Int = getColumnIndexOrThrow(_stmt, "startedFromIndex")
        val _columnIndexOfStartedFromLocation: Int = getColumnIndexOrThrow(_stmt,
            "startedFromLocation")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfMissionId: Int = getColumnIndexOrThrow(_stmt, "missionId")
        val _columnIndexOfMissionName: Int = getColumnIndexOrThrow(_stmt, "missionName")
        val _columnIndexOfMissionType: Int = getColumnIndexOrThrow(_stmt, "missionType")
        val _columnIndexOfMissionFolderNameSuffix: Int = getColumnIndexOrThrow(_stmt,
            "missionFolderNameSuffix")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfTaskName: Int = getColumnIndexOrThrow(_stmt, "taskName")
        val _columnIndexOfTaskType: Int = getColumnIndexOrThrow(_stmt, "taskType")
        val _columnIndexOfJobId: Int = getColumnIndexOrThrow(_stmt, "jobId")
        val _columnIndexOfJobName: Int = getColumnIndexOrThrow(_stmt, "jobName")
        val _columnIndexOfTurbineInspectionConfig: Int = getColumnIndexOrThrow(_stmt,
            "turbineInspectionConfig")
        val _columnIndexOfTurbineBlade: Int = getColumnIndexOrThrow(_stmt, "turbineBlade")
        val _columnIndexOfCustomMessage: Int = getColumnIndexOrThrow(_stmt, "customMessage")
        val _columnIndexOfStoppedLocation: Int = getColumnIndexOrThrow(_stmt, "stoppedLocation")
        val _columnIndexOfIsRouteReversed: Int = getColumnIndexOrThrow(_stmt, "isRouteReversed")
        // At most one row can come back because of LIMIT 1, so a single step() replaces the loop
        // used in getHistory.
        val _result: MissionHistoryEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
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
          val _tmpStoppedAtWaypoint: Int?
          if (_stmt.isNull(_columnIndexOfStoppedAtWaypoint)) {
            _tmpStoppedAtWaypoint = null
          } else {
            _tmpStoppedAtWaypoint = _stmt.getLong(_columnIndexOfStoppedAtWaypoint).toInt()
          }
          val _tmpStartedFromIndex: Int
          _tmpStartedFromIndex = _stmt.getLong(_columnIndexOfStartedFromIndex).toInt()
          val _tmpStartedFromLocation: AutoflyLocationCoordinate2D?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfStartedFromLocation)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfStartedFromLocation)
          }
          _tmpStartedFromLocation = __locationConverter.stringToAction(_tmp)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpTeamId: String
          _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          val _tmpMissionId: String
          _tmpMissionId = _stmt.getText(_columnIndexOfMissionId)
          val _tmpMissionName: String
          _tmpMissionName = _stmt.getText(_columnIndexOfMissionName)
          val _tmpMissionType: MissionTypeDTO?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfMissionType)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfMissionType)
          }
          _tmpMissionType = __missionTypeConverter.stringToDto(_tmp_2)
          val _tmpMissionFolderNameSuffix: String
          _tmpMissionFolderNameSuffix = _stmt.getText(_columnIndexOfMissionFolderNameSuffix)
          val _tmpTaskId: String?
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          }
          val _tmpTaskName: String?
          if (_stmt.isNull(_columnIndexOfTaskName)) {
            _tmpTaskName = null
          } else {
            _tmpTaskName = _stmt.getText(_columnIndexOfTaskName)
          }
          val _tmpTaskType: TaskType?
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfTaskType)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfTaskType)
          }
          _tmpTaskType = __taskTypeConverter.stringToDto(_tmp_4)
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
          val _tmpTurbineInspectionConfig: TurbineInspectionConfig?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfTurbineInspectionConfig)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfTurbineInspectionConfig)
          }
          _tmpTurbineInspectionConfig = __turbineInspectionConfigConverter.stringToDto(_tmp_5)
          val _tmpTurbineBlade: TaskPropertiesBlade?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfTurbineBlade)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfTurbineBlade)
          }
          _tmpTurbineBlade = __taskPropertiesBladeConverter.stringToDto(_tmp_6)
          val _tmpCustomMessage: String?
          if (_stmt.isNull(_columnIndexOfCustomMessage)) {
            _tmpCustomMessage = null
          } else {
            _tmpCustomMessage = _stmt.getText(_columnIndexOfCustomMessage)
          }
          val _tmpStoppedLocation: AutoflyLocationCoordinate2D?
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfStoppedLocation)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfStoppedLocation)
          }
          _tmpStoppedLocation = __locationConverter.stringToAction(_tmp_7)
          val _tmpIsRouteReversed: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfIsRouteReversed).toInt()
          _tmpIsRouteReversed = _tmp_9 != 0
          _result = MissionHistoryEntity(_tmpId,_tmpStartTime,_tmpEndTime,_tmpStoppedAtWaypoint,_tmpStartedFromIndex,_tmpStartedFromLocation,_tmpUserId,_tmpTeamId,_tmpMissionId,_tmpMissionName,_tmpMissionType,_tmpMissionFolderNameSuffix,_tmpTaskId,_tmpTaskName,_tmpTaskType,_tmpJobId,_tmpJobName,_tmpTurbineInspectionConfig,_tmpTurbineBlade,_tmpCustomMessage,_tmpStoppedLocation,_tmpIsRouteReversed)
        } else {
          // No row for this missionId gives null, not an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the row with the latest endTime across all missions, not the latest start. Example:
   * for runs spanning 100..500 and 200..300, this returns the first run, while a startTime
   * ordering would return the second.
   */
  public override suspend fun getLastHistory(): MissionHistoryEntity? {
    // Rows with a NULL endTime sort last under DESC. They are returned only when no row has an
    // endTime, and an empty table gives null.
    val _sql: String = "SELECT * FROM MissionHistoryEntity ORDER BY endTime DESC LIMIT 1"
    // Read-only and without a transaction, like the other queries.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfStoppedAtWaypoint: Int = getColumnIndexOrThrow(_stmt, "stoppedAtWaypoint")
        val _columnIndexOfStartedFromIndex: Int = getColumnIndexOrThrow(_stmt, "startedFromIndex")
        val _columnIndexOfStartedFromLocation: Int = getColumnIndexOrThrow(_stmt,
            "startedFromLocation")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfMissionId: Int = getColumnIndexOrThrow(_stmt, "missionId")
        val _columnIndexOfMissionName: Int = getColumnIndexOrThrow(_stmt, "missionName")
        val _columnIndexOfMissionType: Int = getColumnIndexOrThrow(_stmt, "missionType")
        val _columnIndexOfMissionFolderNameSuffix: Int = getColumnIndexOrThrow(_stmt,
            "missionFolderNameSuffix")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfTaskName: Int = getColumnIndexOrThrow(_stmt, "taskName")
        val _columnIndexOfTaskType: Int = getColumnIndexOrThrow(_stmt, "taskType")
        val _columnIndexOfJobId: Int = getColumnIndexOrThrow(_stmt, "jobId")
        val _columnIndexOfJobName: Int = getColumnIndexOrThrow(_stmt, "jobName")
        val _columnIndexOfTurbineInspectionConfig: Int = getColumnIndexOrThrow(_stmt,
            "turbineInspectionConfig")
        val _columnIndexOfTurbineBlade: Int = getColumnIndexOrThrow(_stmt, "turbineBlade")
        val _columnIndexOfCustomMessage: Int = getColumnIndexOrThrow(_stmt, "customMessage")
        val _columnIndexOfStoppedLocation: Int = getColumnIndexOrThrow(_stmt, "stoppedLocation")
        val _columnIndexOfIsRouteReversed: Int = getColumnIndexOrThrow(_stmt, "isRouteReversed")
        // Only the first row is decoded, since LIMIT 1 allows no more.
        val _result: MissionHistoryEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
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
          val _tmpStoppedAtWaypoint: Int?
          if (_stmt.isNull(_columnIndexOfStoppedAtWaypoint)) {
            _tmpStoppedAtWaypoint = null
          } else {
            _tmpStoppedAtWaypoint = _stmt.getLong(_columnIndexOfStoppedAtWaypoint).toInt()
          }
          val _tmpStartedFromIndex: Int
          _tmpStartedFromIndex = _stmt.getLong(_columnIndexOfStartedFromIndex).toInt()
          val _tmpStartedFromLocation: AutoflyLocationCoordinate2D?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfStartedFromLocation)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfStartedFromLocation)
          }
          _tmpStartedFromLocation = __locationConverter.stringToAction(_tmp)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpTeamId: String
          _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          val _tmpMissionId: String
          _tmpMissionId = _stmt.getText(_columnIndexOfMissionId)
          val _tmpMissionName: String
          _tmpMissionName = _stmt.getText(_columnIndexOfMissionName)
          val _tmpMissionType: MissionTypeDTO?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfMissionType)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfMissionType)
          }
          _tmpMissionType = __missionTypeConverter.stringToDto(_tmp_2)
          val _tmpMissionFolderNameSuffix: String
          _tmpMissionFolderNameSuffix = _stmt.getText(_columnIndexOfMissionFolderNameSuffix)
          val _tmpTaskId: String?
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          }
          val _tmpTaskName: String?
          if (_stmt.isNull(_columnIndexOfTaskName)) {
            _tmpTaskName = null
          } else {
            _tmpTaskName = _stmt.getText(_columnIndexOfTaskName)
          }
          val _tmpTaskType: TaskType?
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfTaskType)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfTaskType)
          }
          _tmpTaskType = __taskTypeConverter.stringToDto(_tmp_4)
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
          val _tmpTurbineInspectionConfig: TurbineInspectionConfig?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfTurbineInspectionConfig)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfTurbineInspectionConfig)
          }
          _tmpTurbineInspectionConfig = __turbineInspectionConfigConverter.stringToDto(_tmp_5)
          val _tmpTurbineBlade: TaskPropertiesBlade?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfTurbineBlade)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfTurbineBlade)
          }
          _tmpTurbineBlade = __taskPropertiesBladeConverter.stringToDto(_tmp_6)
          val _tmpCustomMessage: String?
          if (_stmt.isNull(_columnIndexOfCustomMessage)) {
            _tmpCustomMessage = null
          } else {
            _tmpCustomMessage = _stmt.getText(_columnIndexOfCustomMessage)
          }
          val _tmpStoppedLocation: AutoflyLocationCoordinate2D?
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfStoppedLocation)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfStoppedLocation)
          }
          _tmpStoppedLocation = __locationConverter.stringToAction(_tmp_7)
          val _tmpIsRouteReversed: Boolean
          val _tmp_9: Int
          _tmp_9 = _stmt.getLong(_columnIndexOfIsRouteReversed).toInt()
          _tmpIsRouteReversed = _tmp_9 != 0
          // Builds the entity in the same constructor order as the other two readers.
          _result = MissionHistoryEntity(_tmpId,_tmpStartTime,_tmpEndTime,_tmpStoppedAtWaypoint,_tmpStartedFromIndex,_tmpStartedFromLocation,_tmpUserId,_tmpTeamId,_tmpMissionId,_tmpMissionName,_tmpMissionType,_tmpMissionFolderNameSuffix,_tmpTaskId,_tmpTaskName,_tmpTaskType,_tmpJobId,_tmpJobName,_tmpTurbineInspectionConfig,_tmpTurbineBlade,_tmpCustomMessage,_tmpStoppedLocation,_tmpIsRouteReversed)
        } else {
          // An empty table gives null.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row in the table, for all missions and users, inside a write transaction.
   */
  public override suspend fun deleteHistory() {
    val _sql: String = "DELETE FROM MissionHistoryEntity"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A DELETE yields no result rows, so one step() runs it to completion. Its return value is
        // not needed.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes only the row with this id. If no row has it, nothing is deleted and no error is
   * raised.
   */
  public override suspend fun deleteHistory(id: Long) {
    val _sql: String = "DELETE FROM MissionHistoryEntity WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is bound as given. Unlike the insert, there is no nullif here, so an id of 0
        // matches only a row whose stored id is 0.
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Holds the single static member of this class.
   */
  public companion object {
    /**
     * Returns an empty list. The five converters this class uses are created by its own field
     * initialisers.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
