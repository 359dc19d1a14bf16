/*
 * Stores, updates, counts, searches and deletes MediaMetadataEntity rows in a Room database by
 * implementing MediaMetadataDao. Two statement adapters are built once in init: one holds the
 * insert SQL and one holds the update SQL, and both copy the entity's 29 properties onto numbered
 * parameters in one fixed column order. Every method runs its body through performSuspending.
 * Writes ask for a writable connection inside a transaction, and reads ask for a read-only
 * connection with no transaction. Read methods prepare SQL on that connection, bind arguments by
 * position, find result columns by name, and rebuild entities field by field, turning SQL NULL
 * into Kotlin null. Rows are found by exact file name, file-name prefix, file index, or a window
 * or range on createdAt.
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
import com.dorsalix.icarus.core_database.models.MediaMetadataEntity
import kotlin.reflect.KClass

/**
 * Implements MediaMetadataDao on top of one RoomDatabase passed to the constructor. An instance
 * keeps no row data, only the database and the two statement adapters, so all state lives in the
 * table. The write SQL names the table `MediaMetadataEntity` and the read and delete SQL name it
 * `mediametadataentity`. SQLite treats these as the same table because identifier names are
 * case-insensitive. Every public method suspends and lets performSuspending choose the connection
 * that runs the body.
 */
@Suppress("UNCHECKED_CAST")
class MediaMetadataDao_Impl(
  __db: RoomDatabase,
) : MediaMetadataDao {
  /**
   * The database that every method reaches through performSuspending. It is set once in init from
   * the constructor argument of the same name, which this property shadows.
   */
  private val __db: RoomDatabase

  /**
   * Writes one row per entity with INSERT OR REPLACE. Both addMetadata overloads share it, so the
   * single and list paths bind parameters in exactly the same way.
   */
  private val __insertAdapterOfMediaMetadataEntity: EntityInsertAdapter<MediaMetadataEntity>

  /**
   * Rewrites every column of the row whose id equals the entity's id. Only updateMetadata uses it.
   */
  private val __updateAdapterOfMediaMetadataEntity: EntityDeleteOrUpdateAdapter<MediaMetadataEntity>
    /**
     * The three properties are assigned here and not at their declarations because the constructor
     * parameter and the property are both called __db. Inside this block, `this.__db` is the
     * property and bare `__db` is the parameter, so the adapters below can be created after the
     * database is stored.
     */
    init {
    this.__db = __db
    // Anonymous insert adapter. createQuery supplies the SQL text and bind fills its 29
    // placeholders for one entity. The adapter itself prepares and steps the statement on whatever
    // connection the caller passes in, so it holds no connection of its own between calls.
    this.__insertAdapterOfMediaMetadataEntity = object : EntityInsertAdapter<MediaMetadataEntity>()
        {
      // nullif(?, 0) turns an id of 0 into NULL, so an entity built with id 0 is inserted without
      // an explicit key and SQLite can assign one to an integer primary-key column. Any other id
      // is written as given. OR REPLACE means a row that clashes with the new one on a unique or
      // primary-key constraint is deleted first instead of the insert failing. For example, an
      // entity with id 42 replaces an existing row 42 entirely.
      override fun createQuery(): String =
          "INSERT OR REPLACE INTO `MediaMetadataEntity` (`id`,`libraryItemId`,`createdAt`,`fileIndex`,`djiFileName`,`pilotId`,`pilotName`,`teamId`,`teamName`,`deviceId`,`deviceName`,`droneSerialNumber`,`missionType`,`missionId`,`missionName`,`taskId`,`taskName`,`jobId`,`jobName`,`blade`,`bladeSerial`,`bladeSide`,`customMessage`,`workOrder`,`poleId`,`assetId`,`potentialDjiFileName`,`appVersion`,`appCodeVersion`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds parameters by 1-based position, in exactly the order of the column list in
      // createQuery: id at 1 through appCodeVersion at 29. Adding, removing or reordering a column
      // means changing this method, the SQL text and the update adapter together. Otherwise values
      // silently land in neighbouring columns of the same type.
      protected override fun bind(statement: SQLiteStatement, entity: MediaMetadataEntity) {
        // id is a non-null Long and is bound unchanged. The nullif in the SQL, not this line,
        // decides whether 0 becomes an assigned key.
        statement.bindLong(1, entity.id)
        // Every nullable property uses the same pattern. A Kotlin null becomes SQL NULL through
        // bindNull, and any other value is bound as text or integer. A missing value is therefore
        // stored as NULL and never replaced by a default such as an empty string or zero.
        val _tmpLibraryItemId: String? = entity.libraryItemId
        if (_tmpLibraryItemId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpLibraryItemId)
        }
        // createdAt is stored as an integer. The window and range queries below compare it
        // numerically, and a row stored with NULL here never satisfies their BETWEEN filters, so
        // it can only be found by file name or counted by getMetadataCount.
        val _tmpCreatedAt: Long? = entity.createdAt
        if (_tmpCreatedAt == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpCreatedAt)
        }
        // The statement only binds 64-bit integers, so the Int fileIndex is widened to Long. The
        // read methods narrow it back with toInt(), which returns the same value for anything
        // written here.
        val _tmpFileIndex: Int? = entity.fileIndex
        if (_tmpFileIndex == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpFileIndex.toLong())
        }
        // djiFileName is the column that getByExactFileName matches with equality and that
        // deleteMetadataByNames matches with IN.
        val _tmpDjiFileName: String? = entity.djiFileName
        if (_tmpDjiFileName == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDjiFileName)
        }
        val _tmpPilotId: String? = entity.pilotId
        if (_tmpPilotId == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpPilotId)
        }
        val _tmpPilotName: String? = entity.pilotName
        if (_tmpPilotName == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPilotName)
        }
        val _tmpTeamId: String? = entity.teamId
        if (_tmpTeamId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpTeamId)
        }
        val _tmpTeamName: String? = entity.teamName
        if (_tmpTeamName == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpTeamName)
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
        val _tmpDroneSerialNumber: String? = entity.droneSerialNumber
        if (_tmpDroneSerialNumber == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpDroneSerialNumber)
        }
        val _tmpMissionType: String? = entity.missionType
        if (_tmpMissionType == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpMissionType)
        }
        val _tmpMissionId: String? = entity.missionId
        if (_tmpMissionId == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpMissionId)
        }
        val _tmpMissionName: String? = entity.missionName
        if (_tmpMissionName == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpMissionName)
        }
        val _tmpTaskId: String? = entity.taskId
        if (_tmpTaskId == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpTaskId)
        }
        val _tmpTaskName: String? = entity.taskName
        if (_tmpTaskName == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpTaskName)
        }
        val _tmpJobId: String? = entity.jobId
        if (_tmpJobId == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpJobId)
        }
        val _tmpJobName: String? = entity.jobName
        if (_tmpJobName == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmpJobName)
        }
        val _tmpBlade: String? = entity.blade
        if (_tmpBlade == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpBlade)
        }
        val _tmpBladeSerial: String? = entity.bladeSerial
        if (_tmpBladeSerial == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpBladeSerial)
        }
        val _tmpBladeSide: String? = entity.bladeSide
        if (_tmpBladeSide == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpBladeSide)
        }
        val _tmpCustomMessage: String? = entity.customMessage
        if (_tmpCustomMessage == null) {
          statement.bindNull(23)
        } else {
          statement.bindText(23, _tmpCustomMessage)
        }
        val _tmpWorkOrder: String? = entity.workOrder
        if (_tmpWorkOrder == null) {
          statement.bindNull(24)
        } else {
          statement.bindText(24, _tmpWorkOrder)
        }
        val _tmpPoleId: String? = entity.poleId
        if (_tmpPoleId == null) {
          statement.bindNull(25)
        } else {
          statement.bindText(25, _tmpPoleId)
        }
        val _tmpAssetId: String? = entity.assetId
        if (_tmpAssetId == null) {
          statement.bindNull(26)
        } else {
          statement.bindText(26, _tmpAssetId)
        }
        // potentialDjiFileName is the column that getByPrefixAndTime matches by prefix with LIKE.
        val _tmpPotentialDjiFileName: String? = entity.potentialDjiFileName
        if (_tmpPotentialDjiFileName == null) {
          statement.bindNull(27)
        } else {
          statement.bindText(27, _tmpPotentialDjiFileName)
        }
        val _tmpAppVersion: String? = entity.appVersion
        if (_tmpAppVersion == null) {
          statement.bindNull(28)
        } else {
          statement.bindText(28, _tmpAppVersion)
        }
        // Position 29 is the insert's last placeholder. The update adapter binds 1 to 29 in the
        // same way and adds a 30th for its WHERE clause.
        val _tmpAppCodeVersion: String? = entity.appCodeVersion
        if (_tmpAppCodeVersion == null) {
          statement.bindNull(29)
        } else {
          statement.bindText(29, _tmpAppCodeVersion)
        }
      }
    }
    // Anonymous update adapter. handle binds one entity, runs the UPDATE and returns the number of
    // rows changed; updateMetadata discards that number.
    this.__updateAdapterOfMediaMetadataEntity = object :
        EntityDeleteOrUpdateAdapter<MediaMetadataEntity>() {
      // SET rewrites all 29 columns, id included. Because the same entity.id is bound to SET id
      // and to the WHERE, the key itself never changes. OR REPLACE makes an update that clashes
      // with another row on a unique constraint delete that other row instead of failing. If no
      // row has this id, the statement changes nothing and raises no error.
      protected override fun createQuery(): String =
          "UPDATE OR REPLACE `MediaMetadataEntity` SET `id` = ?,`libraryItemId` = ?,`createdAt` = ?,`fileIndex` = ?,`djiFileName` = ?,`pilotId` = ?,`pilotName` = ?,`teamId` = ?,`teamName` = ?,`deviceId` = ?,`deviceName` = ?,`droneSerialNumber` = ?,`missionType` = ?,`missionId` = ?,`missionName` = ?,`taskId` = ?,`taskName` = ?,`jobId` = ?,`jobName` = ?,`blade` = ?,`bladeSerial` = ?,`bladeSide` = ?,`customMessage` = ?,`workOrder` = ?,`poleId` = ?,`assetId` = ?,`potentialDjiFileName` = ?,`appVersion` = ?,`appCodeVersion` = ? WHERE `id` = ?"

      // Positions 1 to 29 mirror the insert adapter's bind one for one. Only the trailing WHERE
      // parameter is new, so a column change must be copied into both bind methods.
      protected override fun bind(statement: SQLiteStatement, entity: MediaMetadataEntity) {
        // SET id receives entity.id. With position 30 bound to the same value, an update can only
        // rewrite the row it already names and never moves a row to a new id.
        statement.bindLong(1, entity.id)
        val _tmpLibraryItemId: String? = entity.libraryItemId
        if (_tmpLibraryItemId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpLibraryItemId)
        }
        val _tmpCreatedAt: Long? = entity.createdAt
        if (_tmpCreatedAt == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpCreatedAt)
        }
        val _tmpFileIndex: Int? = entity.fileIndex
        if (_tmpFileIndex == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpFileIndex.toLong())
        }
        val _tmpDjiFileName: String? = entity.djiFileName
        if (_tmpDjiFileName == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDjiFileName)
        }
        val _tmpPilotId: String? = entity.pilotId
        if (_tmpPilotId == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpPilotId)
        }
        val _tmpPilotName: String? = entity.pilotName
        if (_tmpPilotName == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPilotName)
        }
        val _tmpTeamId: String? = entity.teamId
        if (_tmpTeamId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpTeamId)
        }
        val _tmpTeamName: String? = entity.teamName
        if (_tmpTeamName == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpTeamName)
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
        val _tmpDroneSerialNumber: String? = entity.droneSerialNumber
        if (_tmpDroneSerialNumber == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpDroneSerialNumber)
        }
        val _tmpMissionType: String? = entity.missionType
        if (_tmpMissionType == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpMissionType)
        }
        val _tmpMissionId: String? = entity.missionId
        if (_tmpMissionId == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpMissionId)
        }
        val _tmpMissionName: String? = entity.missionName
        if (_tmpMissionName == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpMissionName)
        }
        val _tmpTaskId: String? = entity.taskId
        if (_tmpTaskId == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpTaskId)
        }
        val _tmpTaskName: String? = entity.taskName
        if (_tmpTaskName == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmpTaskName)
        }
        val _tmpJobId: String? = entity.jobId
        if (_tmpJobId == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmpJobId)
        }
        val _tmpJobName: String? = entity.jobName
        if (_tmpJobName == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmpJobName)
        }
        val _tmpBlade: String? = entity.blade
        if (_tmpBlade == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpBlade)
        }
        val _tmpBladeSerial: String? = entity.bladeSerial
        if (_tmpBladeSerial == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpBladeSerial)
        }
        val _tmpBladeSide: String? = entity.bladeSide
        if (_tmpBladeSide == null) {
          statement.bindNull(22)
        } else {
          statement.bindText(22, _tmpBladeSide)
        }
        val _tmpCustomMessage: String? = entity.customMessage
        if (_tmpCustomMessage == null) {
          statement.bindNull(23)
        } else {
          statement.bindText(23, _tmpCustomMessage)
        }
        val _tmpWorkOrder: String? = entity.workOrder
        if (_tmpWorkOrder == null) {
          statement.bindNull(24)
        } else {
          statement.bindText(24, _tmpWorkOrder)
        }
        val _tmpPoleId: String? = entity.poleId
        if (_tmpPoleId == null) {
          statement.bindNull(25)
        } else {
          statement.bindText(25, _tmpPoleId)
        }
        val _tmpAssetId: String? = entity.assetId
        if (_tmpAssetId == null) {
          statement.bindNull(26)
        } else {
          statement.bindText(26, _tmpAssetId)
        }
        val _tmpPotentialDjiFileName: String? = entity.potentialDjiFileName
        if (_tmpPotentialDjiFileName == null) {
          statement.bindNull(27)
        } else {
          statement.bindText(27, _tmpPotentialDjiFileName)
        }
        val _tmpAppVersion: String? = entity.appVersion
        if (_tmpAppVersion == null) {
          statement.bindNull(28)
        } else {
          statement.bindText(28, _tmpAppVersion)
        }
        val _tmpAppCodeVersion: String? = entity.appCodeVersion
        if (_tmpAppCodeVersion == null) {
          statement.bindNull(29)
        } else {
          statement.bindText(29, _tmpAppCodeVersion)
        }
        // Fills the WHERE id = ? parameter, the 30th placeholder, which selects the single row to
        // rewrite.
        statement.bindLong(30, entity.id)
      }
    }
  }

  /**
   * Inserts one entity in a write transaction and returns the rowid that insertAndReturnId reports
   * for the new row. For an entity with id 0 this is the key SQLite assigned, which the caller
   * needs because the passed-in entity still carries 0. The flags false and true ask for a
   * writable connection and a transaction.
   */
  public override suspend fun addMetadata(mediaMetadataEntity: MediaMetadataEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfMediaMetadataEntity.insertAndReturnId(_connection, mediaMetadataEntity)
    _result
  }

  /**
   * Inserts each entity of the list with the same adapter inside one transaction. If one insert
   * throws, the transaction does not commit and rows already written in this call are rolled back.
   * An empty list writes nothing. No ids come back, so a caller that needs assigned keys must use
   * the single-entity overload.
   */
  public override suspend fun addMetadata(mediaMetadataEntities: List<MediaMetadataEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMediaMetadataEntity.insert(_connection, mediaMetadataEntities)
  }

  /**
   * Replaces all stored values of the row that has the entity's id, inside a write transaction. An
   * entity whose id matches no row is ignored without any signal, because the changed-row count
   * from handle is dropped. To learn whether anything was written, the caller must read the row
   * back.
   */
  public override suspend fun updateMetadata(mediaMetadataEntity: MediaMetadataEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfMediaMetadataEntity.handle(_connection, mediaMetadataEntity)
  }

  /**
   * Counts every row in the table, including rows with NULL createdAt that the range count leaves
   * out. The flags true and false run it on a read-only connection with no transaction.
   */
  public override suspend fun getMetadataCount(): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COUNT(*) FROM mediametadataentity"
    // use closes the prepared statement when the block ends, also when stepping or reading throws,
    // so the connection is not left holding an open statement.
    _connection.prepare(_sql).use { _stmt ->
      val _result: Int
      // COUNT(*) without GROUP BY yields exactly one row, so step() is expected to return true.
      // The else branch returns 0 instead of throwing if no row appears.
      if (_stmt.step()) {
        val _tmp: Int
        // The count is read from column 0 as a 64-bit integer and narrowed to Int to match the
        // interface's return type.
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      _result
    }
  }

  /**
   * Finds a row whose djiFileName equals fileName exactly and returns null when none does. LIMIT 1
   * has no ORDER BY, so if several rows share the name, which one comes back is not defined.
   * Callers that must distinguish duplicates cannot use this method.
   */
  public override suspend fun getByExactFileName(fileName: String): MediaMetadataEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM mediametadataentity WHERE djiFileName = ? LIMIT 1"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // fileName is bound as a parameter and never spliced into the SQL, so quotes or percent
      // signs in a name are compared literally rather than interpreted.
      _stmt.bindText(_argIndex, fileName)
      // Result columns are looked up by name once, after binding and before stepping, so the
      // mapping does not depend on the column order of SELECT *. getColumnIndexOrThrow throws if
      // the table lacks any listed column, which surfaces a schema mismatch before any row is
      // read.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfLibraryItemId: Int = getColumnIndexOrThrow(_stmt, "libraryItemId")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfFileIndex: Int = getColumnIndexOrThrow(_stmt, "fileIndex")
      val _columnIndexOfDjiFileName: Int = getColumnIndexOrThrow(_stmt, "djiFileName")
      val _columnIndexOfPilotId: Int = getColumnIndexOrThrow(_stmt, "pilotId")
      val _columnIndexOfPilotName: Int = getColumnIndexOrThrow(_stmt, "pilotName")
      val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
      val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
      val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
      val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
      val _columnIndexOfDroneSerialNumber: Int = getColumnIndexOrThrow(_stmt, "droneSerialNumber")
      val _columnIndexOfMissionType: Int = getColumnIndexOrThrow(_stmt, "missionType")
      val _columnIndexOfMissionId: Int = getColumnIndexOrThrow(_stmt, "missionId")
      val _columnIndexOfMissionName: Int = getColumnIndexOrThrow(_stmt, "missionName")
      val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
      val _columnIndexOfTaskName: Int = getColumnIndexOrThrow(_stmt, "taskName")
      val _columnIndexOfJobId: Int = getColumnIndexOrThrow(_stmt, "jobId")
      val _columnIndexOfJobName: Int = getColumnIndexOrThrow(_stmt, "jobName")
      val _columnIndexOfBlade: Int = getColumnIndexOrThrow(_stmt, "blade")
      val _columnIndexOfBladeSerial: Int = getColumnIndexOrThrow(_stmt, "bladeSerial")
      val _columnIndexOfBladeSide: Int = getColumnIndexOrThrow(_stmt, "bladeSide")
      val _columnIndexOfCustomMessage: Int = getColumnIndexOrThrow(_stmt, "customMessage")
      val _columnIndexOfWorkOrder: Int = getColumnIndexOrThrow(_stmt, "workOrder")
      val _columnIndexOfPoleId: Int = getColumnIndexOrThrow(_stmt, "poleId")
      val _columnIndexOfAssetId: Int = getColumnIndexOrThrow(_stmt, "assetId")
      val _columnIndexOfPotentialDjiFileName: Int = getColumnIndexOrThrow(_stmt, "potentialDjiFileName")
      val _columnIndexOfAppVersion: Int = getColumnIndexOrThrow(_stmt, "appVersion")
      val _columnIndexOfAppCodeVersion: Int = getColumnIndexOrThrow(_stmt, "appCodeVersion")
      // Stays null unless step() finds a row; at most one row is read because of LIMIT 1.
      val _result: MediaMetadataEntity?
      if (_stmt.step()) {
        val _tmpId: Long
        // id is read without a NULL check because the entity's id property is a non-null Long.
        _tmpId = _stmt.getLong(_columnIndexOfId)
        // Each nullable column is tested with isNull before it is read, so a stored NULL comes
        // back as Kotlin null rather than as an empty or zero value from getText or getLong.
        val _tmpLibraryItemId: String?
        if (_stmt.isNull(_columnIndexOfLibraryItemId)) {
          _tmpLibraryItemId = null
        } else {
          _tmpLibraryItemId = _stmt.getText(_columnIndexOfLibraryItemId)
        }
        val _tmpCreatedAt: Long?
        if (_stmt.isNull(_columnIndexOfCreatedAt)) {
          _tmpCreatedAt = null
        } else {
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
        }
        val _tmpFileIndex: Int?
        if (_stmt.isNull(_columnIndexOfFileIndex)) {
          _tmpFileIndex = null
        } else {
          // fileIndex was written as a widened Int, so narrowing with toInt() gives back the
          // stored value for rows written through the adapters.
          _tmpFileIndex = _stmt.getLong(_columnIndexOfFileIndex).toInt()
        }
        val _tmpDjiFileName: String?
        if (_stmt.isNull(_columnIndexOfDjiFileName)) {
          _tmpDjiFileName = null
        } else {
          _tmpDjiFileName = _stmt.getText(_columnIndexOfDjiFileName)
        }
        val _tmpPilotId: String?
        if (_stmt.isNull(_columnIndexOfPilotId)) {
          _tmpPilotId = null
        } else {
          _tmpPilotId = _stmt.getText(_columnIndexOfPilotId)
        }
        val _tmpPilotName: String?
        if (_stmt.isNull(_columnIndexOfPilotName)) {
          _tmpPilotName = null
        } else {
          _tmpPilotName = _stmt.getText(_columnIndexOfPilotName)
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
        val _tmpDroneSerialNumber: String?
        if (_stmt.isNull(_columnIndexOfDroneSerialNumber)) {
          _tmpDroneSerialNumber = null
        } else {
          _tmpDroneSerialNumber = _stmt.getText(_columnIndexOfDroneSerialNumber)
        }
        val _tmpMissionType: String?
        if (_stmt.isNull(_columnIndexOfMissionType)) {
          _tmpMissionType = null
        } else {
          _tmpMissionType = _stmt.getText(_columnIndexOfMissionType)
        }
        val _tmpMissionId: String?
        if (_stmt.isNull(_columnIndexOfMissionId)) {
          _tmpMissionId = null
        } else {
          _tmpMissionId = _stmt.getText(_columnIndexOfMissionId)
        }
        val _tmpMissionName: String?
        if (_stmt.isNull(_columnIndexOfMissionName)) {
          _tmpMissionName = null
        } else {
          _tmpMissionName = _stmt.getText(_columnIndexOfMissionName)
        }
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
        val _tmpBlade: String?
        if (_stmt.isNull(_columnIndexOfBlade)) {
          _tmpBlade = null
        } else {
          _tmpBlade = _stmt.getText(_columnIndexOfBlade)
        }
        val _tmpBladeSerial: String?
        if (_stmt.isNull(_columnIndexOfBladeSerial)) {
          _tmpBladeSerial = null
        } else {
          _tmpBladeSerial = _stmt.getText(_columnIndexOfBladeSerial)
        }
        val _tmpBladeSide: String?
        if (_stmt.isNull(_columnIndexOfBladeSide)) {
          _tmpBladeSide = null
        } else {
          _tmpBladeSide = _stmt.getText(_columnIndexOfBladeSide)
        }
        val _tmpCustomMessage: String?
        if (_stmt.isNull(_columnIndexOfCustomMessage)) {
          _tmpCustomMessage = null
        } else {
          _tmpCustomMessage = _stmt.getText(_columnIndexOfCustomMessage)
        }
        val _tmpWorkOrder: String?
        if (_stmt.isNull(_columnIndexOfWorkOrder)) {
          _tmpWorkOrder = null
        } else {
          _tmpWorkOrder = _stmt.getText(_columnIndexOfWorkOrder)
        }
        val _tmpPoleId: String?
        if (_stmt.isNull(_columnIndexOfPoleId)) {
          _tmpPoleId = null
        } else {
          _tmpPoleId = _stmt.getText(_columnIndexOfPoleId)
        }
        val _tmpAssetId: String?
        if (_stmt.isNull(_columnIndexOfAssetId)) {
          _tmpAssetId = null
        } else {
          _tmpAssetId = _stmt.getText(_columnIndexOfAssetId)
        }
        val _tmpPotentialDjiFileName: String?
        if (_stmt.isNull(_columnIndexOfPotentialDjiFileName)) {
          _tmpPotentialDjiFileName = null
        } else {
          _tmpPotentialDjiFileName = _stmt.getText(_columnIndexOfPotentialDjiFileName)
        }
        val _tmpAppVersion: String?
        if (_stmt.isNull(_columnIndexOfAppVersion)) {
          _tmpAppVersion = null
        } else {
          _tmpAppVersion = _stmt.getText(_columnIndexOfAppVersion)
        }
        val _tmpAppCodeVersion: String?
        if (_stmt.isNull(_columnIndexOfAppCodeVersion)) {
          _tmpAppCodeVersion = null
        } else {
          _tmpAppCodeVersion = _stmt.getText(_columnIndexOfAppCodeVersion)
        }
        // Arguments are passed by position in the same order as the adapters' column list.
        // Reordering MediaMetadataEntity's constructor parameters without changing this call would
        // swap values between properties of the same type without any compile error.
        _result = MediaMetadataEntity(_tmpId,_tmpLibraryItemId,_tmpCreatedAt,_tmpFileIndex,_tmpDjiFileName,_tmpPilotId,_tmpPilotName,_tmpTeamId,_tmpTeamName,_tmpDeviceId,_tmpDeviceName,_tmpDroneSerialNumber,_tmpMissionType,_tmpMissionId,_tmpMissionName,_tmpTaskId,_tmpTaskName,_tmpJobId,_tmpJobName,_tmpBlade,_tmpBladeSerial,_tmpBladeSide,_tmpCustomMessage,_tmpWorkOrder,_tmpPoleId,_tmpAssetId,_tmpPotentialDjiFileName,_tmpAppVersion,_tmpAppCodeVersion)
      } else {
        // No matching row: the caller receives null rather than an exception.
        _result = null
      }
      _result
    }
  }

  /**
   * Picks the row with this fileIndex whose createdAt is closest to the given time, searching only
   * within 10000 units on either side, with both ends inclusive. For example, createdAt 50000
   * searches 40000 to 60000. Rows at 45000 (distance 5000) and 52000 (distance 2000) make 52000
   * the answer, and a row at 61000 is never considered. The method returns null when nothing falls
   * in the window, and equal distances leave the choice undefined.
   */
  public override suspend fun getByIndexAndTime(index: Int, createdAt: Long): MediaMetadataEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM mediametadataentity WHERE fileIndex = ? AND createdAt BETWEEN ? - 10000 AND ? + 10000 ORDER BY ABS(createdAt - ?) LIMIT 1"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Positional parameters are numbered in the order they appear in the SQL: 1 is fileIndex, 2
      // and 3 are the centres of the window's lower and upper bounds, and 4 is the reference point
      // for ORDER BY.
      _stmt.bindLong(_argIndex, index.toLong())
      _argIndex = 2
      // The same createdAt is bound three times because each ? is a separate parameter. All three
      // must carry the same value, or the window and the ranking would be centred on different
      // times.
      _stmt.bindLong(_argIndex, createdAt)
      _argIndex = 3
      _stmt.bindLong(_argIndex, createdAt)
      _argIndex = 4
      _stmt.bindLong(_argIndex, createdAt)
      // Same name-based column lookup as getByExactFileName. It runs on every call because each
      // call prepares a fresh statement.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfLibraryItemId: Int = getColumnIndexOrThrow(_stmt, "libraryItemId")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfFileIndex: Int = getColumnIndexOrThrow(_stmt, "fileIndex")
      val _columnIndexOfDjiFileName: Int = getColumnIndexOrThrow(_stmt, "djiFileName")
      val _columnIndexOfPilotId: Int = getColumnIndexOrThrow(_stmt, "pilotId")
      val _columnIndexOfPilotName: Int = getColumnIndexOrThrow(_stmt, "pilotName")
      val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
      val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
      val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
      val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
      val _columnIndexOfDroneSerialNumber: Int = getColumnIndexOrThrow(_stmt, "droneSerialNumber")
      val _columnIndexOfMissionType: Int = getColumnIndexOrThrow(_stmt, "missionType")
      val _columnIndexOfMissionId: Int = getColumnIndexOrThrow(_stmt, "missionId")
      val _columnIndexOfMissionName: Int = getColumnIndexOrThrow(_stmt, "missionName")
      val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
      val _columnIndexOfTaskName: Int = getColumnIndexOrThrow(_stmt, "taskName")
      val _columnIndexOfJobId: Int = getColumnIndexOrThrow(_stmt, "jobId")
      val _columnIndexOfJobName: Int = getColumnIndexOrThrow(_stmt, "jobName")
      val _columnIndexOfBlade: Int = getColumnIndexOrThrow(_stmt, "blade")
      val _columnIndexOfBladeSerial: Int = getColumnIndexOrThrow(_stmt, "bladeSerial")
      val _columnIndexOfBladeSide: Int = getColumnIndexOrThrow(_stmt, "bladeSide")
      val _columnIndexOfCustomMessage: Int = getColumnIndexOrThrow(_stmt, "customMessage")
      val _columnIndexOfWorkOrder: Int = getColumnIndexOrThrow(_stmt, "workOrder")
      val _columnIndexOfPoleId: Int = getColumnIndexOrThrow(_stmt, "poleId")
      val _columnIndexOfAssetId: Int = getColumnIndexOrThrow(_stmt, "assetId")
      val _columnIndexOfPotentialDjiFileName: Int = getColumnIndexOrThrow(_stmt, "potentialDjiFileName")
      val _columnIndexOfAppVersion: Int = getColumnIndexOrThrow(_stmt, "appVersion")
      val _columnIndexOfAppCodeVersion: Int = getColumnIndexOrThrow(_stmt, "appCodeVersion")
      val _result: MediaMetadataEntity?
      if (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpLibraryItemId: String?
        if (_stmt.isNull(_columnIndexOfLibraryItemId)) {
          _tmpLibraryItemId = null
        } else {
          _tmpLibraryItemId = _stmt.getText(_columnIndexOfLibraryItemId)
        }
        val _tmpCreatedAt: Long?
        if (_stmt.isNull(_columnIndexOfCreatedAt)) {
          _tmpCreatedAt = null
        } else {
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
        }
        val _tmpFileIndex: Int?
        if (_stmt.isNull(_columnIndexOfFileIndex)) {
          _tmpFileIndex = null
        } else {
          _tmpFileIndex = _stmt.getLong(_columnIndexOfFileIndex).toInt()
        }
        val _tmpDjiFileName: String?
        if (_stmt.isNull(_columnIndexOfDjiFileName)) {
          _tmpDjiFileName = null
        } else {
          _tmpDjiFileName = _stmt.getText(_columnIndexOfDjiFileName)
        }
        val _tmpPilotId: String?
        if (_stmt.isNull(_columnIndexOfPilotId)) {
          _tmpPilotId = null
        } else {
          _tmpPilotId = _stmt.getText(_columnIndexOfPilotId)
        }
        val _tmpPilotName: String?
        if (_stmt.isNull(_columnIndexOfPilotName)) {
          _tmpPilotName = null
        } else {
          _tmpPilotName = _stmt.getText(_columnIndexOfPilotName)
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
        val _tmpDroneSerialNumber: String?
        if (_stmt.isNull(_columnIndexOfDroneSerialNumber)) {
          _tmpDroneSerialNumber = null
        } else {
          _tmpDroneSerialNumber = _stmt.getText(_columnIndexOfDroneSerialNumber)
        }
        val _tmpMissionType: String?
        if (_stmt.isNull(_columnIndexOfMissionType)) {
          _tmpMissionType = null
        } else {
          _tmpMissionType = _stmt.getText(_columnIndexOfMissionType)
        }
        val _tmpMissionId: String?
        if (_stmt.isNull(_columnIndexOfMissionId)) {
          _tmpMissionId = null
        } else {
          _tmpMissionId = _stmt.getText(_columnIndexOfMissionId)
        }
        val _tmpMissionName: String?
        if (_stmt.isNull(_columnIndexOfMissionName)) {
          _tmpMissionName = null
        } else {
          _tmpMissionName = _stmt.getText(_columnIndexOfMissionName)
        }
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
        val _tmpBlade: String?
        if (_stmt.isNull(_columnIndexOfBlade)) {
          _tmpBlade = null
        } else {
          _tmpBlade = _stmt.getText(_columnIndexOfBlade)
        }
        val _tmpBladeSerial: String?
        if (_stmt.isNull(_columnIndexOfBladeSerial)) {
          _tmpBladeSerial = null
        } else {
          _tmpBladeSerial = _stmt.getText(_columnIndexOfBladeSerial)
        }
        val _tmpBladeSide: String?
        if (_stmt.isNull(_columnIndexOfBladeSide)) {
          _tmpBladeSide = null
        } else {
          _tmpBladeSide = _stmt.getText(_columnIndexOfBladeSide)
        }
        val _tmpCustomMessage: String?
        if (_stmt.isNull(_columnIndexOfCustomMessage)) {
          _tmpCustomMessage = null
        } else {
          _tmpCustomMessage = _stmt.getText(_columnIndexOfCustomMessage)
        }
        val _tmpWorkOrder: String?
        if (_stmt.isNull(_columnIndexOfWorkOrder)) {
          _tmpWorkOrder = null
        } else {
          _tmpWorkOrder = _stmt.getText(_columnIndexOfWorkOrder)
        }
        val _tmpPoleId: String?
        if (_stmt.isNull(_columnIndexOfPoleId)) {
          _tmpPoleId = null
        } else {
          _tmpPoleId = _stmt.getText(_columnIndexOfPoleId)
        }
        val _tmpAssetId: String?
        if (_stmt.isNull(_columnIndexOfAssetId)) {
          _tmpAssetId = null
        } else {
          _tmpAssetId = _stmt.getText(_columnIndexOfAssetId)
        }
        val _tmpPotentialDjiFileName: String?
        if (_stmt.isNull(_columnIndexOfPotentialDjiFileName)) {
          _tmpPotentialDjiFileName = null
        } else {
          _tmpPotentialDjiFileName = _stmt.getText(_columnIndexOfPotentialDjiFileName)
        }
        val _tmpAppVersion: String?
        if (_stmt.isNull(_columnIndexOfAppVersion)) {
          _tmpAppVersion = null
        } else {
          _tmpAppVersion = _stmt.getText(_columnIndexOfAppVersion)
        }
        val _tmpAppCodeVersion: String?
        if (_stmt.isNull(_columnIndexOfAppCodeVersion)) {
          _tmpAppCodeVersion = null
        } else {
          _tmpAppCodeVersion = _stmt.getText(_columnIndexOfAppCodeVersion)
        }
        // LIMIT 1 allows at most one row, so the single step() above decides between this entity
        // and null.
        _result = MediaMetadataEntity(_tmpId,_tmpLibraryItemId,_tmpCreatedAt,_tmpFileIndex,_tmpDjiFileName,_tmpPilotId,_tmpPilotName,_tmpTeamId,_tmpTeamName,_tmpDeviceId,_tmpDeviceName,_tmpDroneSerialNumber,_tmpMissionType,_tmpMissionId,_tmpMissionName,_tmpTaskId,_tmpTaskName,_tmpJobId,_tmpJobName,_tmpBlade,_tmpBladeSerial,_tmpBladeSide,_tmpCustomMessage,_tmpWorkOrder,_tmpPoleId,_tmpAssetId,_tmpPotentialDjiFileName,_tmpAppVersion,_tmpAppCodeVersion)
      } else {
        // Nothing with this fileIndex lies within 10000 units of createdAt, or the only such rows
        // have NULL createdAt.
        _result = null
      }
      _result
    }
  }

  /**
   * Returns every row whose potentialDjiFileName starts with prefix and whose createdAt lies
   * within 10000 units of the given time, nearest first. The pattern is the bound prefix followed
   * by '%', so SQLite's LIKE rules apply: ASCII letters match case-insensitively by default, and
   * any '%' or '_' inside prefix acts as a wildcard. For example, prefix "ab" with createdAt 1000
   * searches -9000 to 11000. It returns "AB2" at 800 (distance 200) before "ab_1" at 1500
   * (distance 500).
   */
  public override suspend fun getByPrefixAndTime(prefix: String, createdAt: Long): List<MediaMetadataEntity> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM mediametadataentity WHERE potentialDjiFileName LIKE ? || '%' AND createdAt BETWEEN ? - 10000 AND ? + 10000 ORDER BY ABS(createdAt - ?)"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // prefix is bound without escaping. An empty prefix becomes the pattern '%' and matches
      // every non-NULL potentialDjiFileName in the window; a NULL potentialDjiFileName never
      // matches.
      _stmt.bindText(_argIndex, prefix)
      _argIndex = 2
      // Parameters 2 to 4 carry the same createdAt, as in getByIndexAndTime: the two window bounds
      // and the distance used for ordering.
      _stmt.bindLong(_argIndex, createdAt)
      _argIndex = 3
      _stmt.bindLong(_argIndex, createdAt)
      _argIndex = 4
      _stmt.bindLong(_argIndex, createdAt)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfLibraryItemId: Int = getColumnIndexOrThrow(_stmt, "libraryItemId")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfFileIndex: Int = getColumnIndexOrThrow(_stmt, "fileIndex")
      val _columnIndexOfDjiFileName: Int = getColumnIndexOrThrow(_stmt, "djiFileName")
      val _columnIndexOfPilotId: Int = getColumnIndexOrThrow(_stmt, "pilotId")
      val _columnIndexOfPilotName: Int = getColumnIndexOrThrow(_stmt, "pilotName")
      val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
      val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
      val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
      val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
      val _columnIndexOfDroneSerialNumber: Int = getColumnIndexOrThrow(_stmt, "droneSerialNumber")
      val _columnIndexOfMissionType: Int = getColumnIndexOrThrow(_stmt, "missionType")
      val _columnIndexOfMissionId: Int = getColumnIndexOrThrow(_stmt, "missionId")
      val _columnIndexOfMissionName: Int = getColumnIndexOrThrow(_stmt, "missionName")
      val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
      val _columnIndexOfTaskName: Int = getColumnIndexOrThrow(_stmt, "taskName")
      val _columnIndexOfJobId: Int = getColumnIndexOrThrow(_stmt, "jobId")
      val _columnIndexOfJobName: Int = getColumnIndexOrThrow(_stmt, "jobName")
      val _columnIndexOfBlade: Int = getColumnIndexOrThrow(_stmt, "blade")
      val _columnIndexOfBladeSerial: Int = getColumnIndexOrThrow(_stmt, "bladeSerial")
      val _columnIndexOfBladeSide: Int = getColumnIndexOrThrow(_stmt, "bladeSide")
      val _columnIndexOfCustomMessage: Int = getColumnIndexOrThrow(_stmt, "customMessage")
      val _columnIndexOfWorkOrder: Int = getColumnIndexOrThrow(_stmt, "workOrder")
      val _columnIndexOfPoleId: Int = getColumnIndexOrThrow(_stmt, "poleId")
      val _columnIndexOfAssetId: Int = getColumnIndexOrThrow(_stmt, "assetId")
      val _columnIndexOfPotentialDjiFileName: Int = getColumnIndexOrThrow(_stmt, "potentialDjiFileName")
      val _columnIndexOfAppVersion: Int = getColumnIndexOrThrow(_stmt, "appVersion")
      val _columnIndexOfAppCodeVersion: Int = getColumnIndexOrThrow(_stmt, "appCodeVersion")
      // Collects every matching row. An empty list, not null, means nothing matched.
      val _result: MutableList<MediaMetadataEntity> = mutableListOf()
      // step() moves forward one row per call and returns false after the last, so rows are read
      // in ORDER BY sequence, nearest first.
      while (_stmt.step()) {
        val _item: MediaMetadataEntity
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpLibraryItemId: String?
        if (_stmt.isNull(_columnIndexOfLibraryItemId)) {
          _tmpLibraryItemId = null
        } else {
          _tmpLibraryItemId = _stmt.getText(_columnIndexOfLibraryItemId)
        }
        val _tmpCreatedAt: Long?
        if (_stmt.isNull(_columnIndexOfCreatedAt)) {
          _tmpCreatedAt = null
        } else {
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
        }
        val _tmpFileIndex: Int?
        if (_stmt.isNull(_columnIndexOfFileIndex)) {
          _tmpFileIndex = null
        } else {
          _tmpFileIndex = _stmt.getLong(_columnIndexOfFileIndex).toInt()
        }
        val _tmpDjiFileName: String?
        if (_stmt.isNull(_columnIndexOfDjiFileName)) {
          _tmpDjiFileName = null
        } else {
          _tmpDjiFileName = _stmt.getText(_columnIndexOfDjiFileName)
        }
        val _tmpPilotId: String?
        if (_stmt.isNull(_columnIndexOfPilotId)) {
          _tmpPilotId = null
        } else {
          _tmpPilotId = _stmt.getText(_columnIndexOfPilotId)
        }
        val _tmpPilotName: String?
        if (_stmt.isNull(_columnIndexOfPilotName)) {
          _tmpPilotName = null
        } else {
          _tmpPilotName = _stmt.getText(_columnIndexOfPilotName)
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
        val _tmpDroneSerialNumber: String?
        if (_stmt.isNull(_columnIndexOfDroneSerialNumber)) {
          _tmpDroneSerialNumber = null
        } else {
          _tmpDroneSerialNumber = _stmt.getText(_columnIndexOfDroneSerialNumber)
        }
        val _tmpMissionType: String?
        if (_stmt.isNull(_columnIndexOfMissionType)) {
          _tmpMissionType = null
        } else {
          _tmpMissionType = _stmt.getText(_columnIndexOfMissionType)
        }
        val _tmpMissionId: String?
        if (_stmt.isNull(_columnIndexOfMissionId)) {
          _tmpMissionId = null
        } else {
          _tmpMissionId = _stmt.getText(_columnIndexOfMissionId)
        }
        val _tmpMissionName: String?
        if (_stmt.isNull(_columnIndexOfMissionName)) {
          _tmpMissionName = null
        } else {
          _tmpMissionName = _stmt.getText(_columnIndexOfMissionName)
        }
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
        val _tmpBlade: String?
        if (_stmt.isNull(_columnIndexOfBlade)) {
          _tmpBlade = null
        } else {
          _tmpBlade = _stmt.getText(_columnIndexOfBlade)
        }
        val _tmpBladeSerial: String?
        if (_stmt.isNull(_columnIndexOfBladeSerial)) {
          _tmpBladeSerial = null
        } else {
          _tmpBladeSerial = _stmt.getText(_columnIndexOfBladeSerial)
        }
        val _tmpBladeSide: String?
        if (_stmt.isNull(_columnIndexOfBladeSide)) {
          _tmpBladeSide = null
        } else {
          _tmpBladeSide = _stmt.getText(_columnIndexOfBladeSide)
        }
        val _tmpCustomMessage: String?
        if (_stmt.isNull(_columnIndexOfCustomMessage)) {
          _tmpCustomMessage = null
        } else {
          _tmpCustomMessage = _stmt.getText(_columnIndexOfCustomMessage)
        }
        val _tmpWorkOrder: String?
        if (_stmt.isNull(_columnIndexOfWorkOrder)) {
          _tmpWorkOrder = null
        } else {
          _tmpWorkOrder = _stmt.getText(_columnIndexOfWorkOrder)
        }
        val _tmpPoleId: String?
        if (_stmt.isNull(_columnIndexOfPoleId)) {
          _tmpPoleId = null
        } else {
          _tmpPoleId = _stmt.getText(_columnIndexOfPoleId)
        }
        val _tmpAssetId: String?
        if (_stmt.isNull(_columnIndexOfAssetId)) {
          _tmpAssetId = null
        } else {
          _tmpAssetId = _stmt.getText(_columnIndexOfAssetId)
        }
        val _tmpPotentialDjiFileName: String?
        if (_stmt.isNull(_columnIndexOfPotentialDjiFileName)) {
          _tmpPotentialDjiFileName = null
        } else {
          _tmpPotentialDjiFileName = _stmt.getText(_columnIndexOfPotentialDjiFileName)
        }
        val _tmpAppVersion: String?
        if (_stmt.isNull(_columnIndexOfAppVersion)) {
          _tmpAppVersion = null
        } else {
          _tmpAppVersion = _stmt.getText(_columnIndexOfAppVersion)
        }
        val _tmpAppCodeVersion: String?
        if (_stmt.isNull(_columnIndexOfAppCodeVersion)) {
          _tmpAppCodeVersion = null
        } else {
          _tmpAppCodeVersion = _stmt.getText(_columnIndexOfAppCodeVersion)
        }
        _item = MediaMetadataEntity(_tmpId,_tmpLibraryItemId,_tmpCreatedAt,_tmpFileIndex,_tmpDjiFileName,_tmpPilotId,_tmpPilotName,_tmpTeamId,_tmpTeamName,_tmpDeviceId,_tmpDeviceName,_tmpDroneSerialNumber,_tmpMissionType,_tmpMissionId,_tmpMissionName,_tmpTaskId,_tmpTaskName,_tmpJobId,_tmpJobName,_tmpBlade,_tmpBladeSerial,_tmpBladeSide,_tmpCustomMessage,_tmpWorkOrder,_tmpPoleId,_tmpAssetId,_tmpPotentialDjiFileName,_tmpAppVersion,_tmpAppCodeVersion)
        // Appending in step order keeps the list sorted by distance from createdAt, so index 0 is
        // the closest match.
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * Returns all rows with startTime <= createdAt <= endTime. There is no ORDER BY, so the list
   * order is whatever SQLite produces. For example, bounds 100 and 200 include rows at 100 and 200
   * but not at 201.
   */
  public override suspend fun getMetadata(startTime: Long, endTime: Long): List<MediaMetadataEntity> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM mediametadataentity WHERE createdAt BETWEEN ? AND ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // startTime fills the lower BETWEEN bound and endTime the upper. If startTime exceeds
      // endTime, BETWEEN matches nothing and the result is an empty list, not a reversed range.
      _stmt.bindLong(_argIndex, startTime)
      _argIndex = 2
      _stmt.bindLong(_argIndex, endTime)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfLibraryItemId: Int = getColumnIndexOrThrow(_stmt, "libraryItemId")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfFileIndex: Int = getColumnIndexOrThrow(_stmt, "fileIndex")
      val _columnIndexOfDjiFileName: Int = getColumnIndexOrThrow(_stmt, "djiFileName")
      val _columnIndexOfPilotId: Int = getColumnIndexOrThrow(_stmt, "pilotId")
      val _columnIndexOfPilotName: Int = getColumnIndexOrThrow(_stmt, "pilotName")
      val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
      val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
      val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
      val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
      val _columnIndexOfDroneSerialNumber: Int = getColumnIndexOrThrow(_stmt, "droneSerialNumber")
      val _columnIndexOfMissionType: Int = getColumnIndexOrThrow(_stmt, "missionType")
      val _columnIndexOfMissionId: Int = getColumnIndexOrThrow(_stmt, "missionId")
      val _columnIndexOfMissionName: Int = getColumnIndexOrThrow(_stmt, "missionName")
      val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
      val _columnIndexOfTaskName: Int = getColumnIndexOrThrow(_stmt, "taskName")
      val _columnIndexOfJobId: Int = getColumnIndexOrThrow(_stmt, "jobId")
      val _columnIndexOfJobName: Int = getColumnIndexOrThrow(_stmt, "jobName")
      val _columnIndexOfBlade: Int = getColumnIndexOrThrow(_stmt, "blade")
      val _columnIndexOfBladeSerial: Int = getColumnIndexOrThrow(_stmt, "bladeSerial")
      val _columnIndexOfBladeSide: Int = getColumnIndexOrThrow(_stmt, "bladeSide")
      val _columnIndexOfCustomMessage: Int = getColumnIndexOrThrow(_stmt, "customMessage")
      val _columnIndexOfWorkOrder: Int = getColumnIndexOrThrow(_stmt, "workOrder")
      val _columnIndexOfPoleId: Int = getColumnIndexOrThrow(_stmt, "poleId")
      val _columnIndexOfAssetId: Int = getColumnIndexOrThrow(_stmt, "assetId")
      val _columnIndexOfPotentialDjiFileName: Int = getColumnIndexOrThrow(_stmt, "potentialDjiFileName")
      val _columnIndexOfAppVersion: Int = getColumnIndexOrThrow(_stmt, "appVersion")
      val _columnIndexOfAppCodeVersion: Int = getColumnIndexOrThrow(_stmt, "appCodeVersion")
      // Holds every row in the range at once. getMetadataPage reads the same range in slices when
      // the range may be large.
      val _result: MutableList<MediaMetadataEntity> = mutableListOf()
      // Reads until step() reports no further row. An empty range skips the body and returns the
      // empty list.
      while (_stmt.step()) {
        val _item: MediaMetadataEntity
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpLibraryItemId: String?
        if (_stmt.isNull(_columnIndexOfLibraryItemId)) {
          _tmpLibraryItemId = null
        } else {
          _tmpLibraryItemId = _stmt.getText(_columnIndexOfLibraryItemId)
        }
        val _tmpCreatedAt: Long?
        if (_stmt.isNull(_columnIndexOfCreatedAt)) {
          _tmpCreatedAt = null
        } else {
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
        }
        val _tmpFileIndex: Int?
        if (_stmt.isNull(_columnIndexOfFileIndex)) {
          _tmpFileIndex = null
        } else {
          _tmpFileIndex = _stmt.getLong(_columnIndexOfFileIndex).toInt()
        }
        val _tmpDjiFileName: String?
        if (_stmt.isNull(_columnIndexOfDjiFileName)) {
          _tmpDjiFileName = null
        } else {
          _tmpDjiFileName = _stmt.getText(_columnIndexOfDjiFileName)
        }
        val _tmpPilotId: String?
        if (_stmt.isNull(_columnIndexOfPilotId)) {
          _tmpPilotId = null
        } else {
          _tmpPilotId = _stmt.getText(_columnIndexOfPilotId)
        }
        val _tmpPilotName: String?
        if (_stmt.isNull(_columnIndexOfPilotName)) {
          _tmpPilotName = null
        } else {
          _tmpPilotName = _stmt.getText(_columnIndexOfPilotName)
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
        val _tmpDroneSerialNumber: String?
        if (_stmt.isNull(_columnIndexOfDroneSerialNumber)) {
          _tmpDroneSerialNumber = null
        } else {
          _tmpDroneSerialNumber = _stmt.getText(_columnIndexOfDroneSerialNumber)
        }
        val _tmpMissionType: String?
        if (_stmt.isNull(_columnIndexOfMissionType)) {
          _tmpMissionType = null
        } else {
          _tmpMissionType = _stmt.getText(_columnIndexOfMissionType)
        }
        val _tmpMissionId: String?
        if (_stmt.isNull(_columnIndexOfMissionId)) {
          _tmpMissionId = null
        } else {
          _tmpMissionId = _stmt.getText(_columnIndexOfMissionId)
        }
        val _tmpMissionName: String?
        if (_stmt.isNull(_columnIndexOfMissionName)) {
          _tmpMissionName = null
        } else {
          _tmpMissionName = _stmt.getText(_columnIndexOfMissionName)
        }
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
        val _tmpBlade: String?
        if (_stmt.isNull(_columnIndexOfBlade)) {
          _tmpBlade = null
        } else {
          _tmpBlade = _stmt.getText(_columnIndexOfBlade)
        }
        val _tmpBladeSerial: String?
        if (_stmt.isNull(_columnIndexOfBladeSerial)) {
          _tmpBladeSerial = null
        } else {
          _tmpBladeSerial = _stmt.getText(_columnIndexOfBladeSerial)
        }
        val _tmpBladeSide: String?
        if (_stmt.isNull(_columnIndexOfBladeSide)) {
          _tmpBladeSide = null
        } else {
          _tmpBladeSide = _stmt.getText(_columnIndexOfBladeSide)
        }
        val _tmpCustomMessage: String?
        if (_stmt.isNull(_columnIndexOfCustomMessage)) {
          _tmpCustomMessage = null
        } else {
          _tmpCustomMessage = _stmt.getText(_columnIndexOfCustomMessage)
        }
        val _tmpWorkOrder: String?
        if (_stmt.isNull(_columnIndexOfWorkOrder)) {
          _tmpWorkOrder = null
        } else {
          _tmpWorkOrder = _stmt.getText(_columnIndexOfWorkOrder)
        }
        val _tmpPoleId: String?
        if (_stmt.isNull(_columnIndexOfPoleId)) {
          _tmpPoleId = null
        } else {
          _tmpPoleId = _stmt.getText(_columnIndexOfPoleId)
        }
        val _tmpAssetId: String?
        if (_stmt.isNull(_columnIndexOfAssetId)) {
          _tmpAssetId = null
        } else {
          _tmpAssetId = _stmt.getText(_columnIndexOfAssetId)
        }
        val _tmpPotentialDjiFileName: String?
        if (_stmt.isNull(_columnIndexOfPotentialDjiFileName)) {
          _tmpPotentialDjiFileName = null
        } else {
          _tmpPotentialDjiFileName = _stmt.getText(_columnIndexOfPotentialDjiFileName)
        }
        val _tmpAppVersion: String?
        if (_stmt.isNull(_columnIndexOfAppVersion)) {
          _tmpAppVersion = null
        } else {
          _tmpAppVersion = _stmt.getText(_columnIndexOfAppVersion)
        }
        val _tmpAppCodeVersion: String?
        if (_stmt.isNull(_columnIndexOfAppCodeVersion)) {
          _tmpAppCodeVersion = null
        } else {
          _tmpAppCodeVersion = _stmt.getText(_columnIndexOfAppCodeVersion)
        }
        _item = MediaMetadataEntity(_tmpId,_tmpLibraryItemId,_tmpCreatedAt,_tmpFileIndex,_tmpDjiFileName,_tmpPilotId,_tmpPilotName,_tmpTeamId,_tmpTeamName,_tmpDeviceId,_tmpDeviceName,_tmpDroneSerialNumber,_tmpMissionType,_tmpMissionId,_tmpMissionName,_tmpTaskId,_tmpTaskName,_tmpJobId,_tmpJobName,_tmpBlade,_tmpBladeSerial,_tmpBladeSide,_tmpCustomMessage,_tmpWorkOrder,_tmpPoleId,_tmpAssetId,_tmpPotentialDjiFileName,_tmpAppVersion,_tmpAppCodeVersion)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * Returns one page of the rows in the inclusive createdAt range, newest first. Sorting by
   * createdAt DESC and then id DESC breaks ties between equal timestamps, so while the table is
   * unchanged, consecutive pages neither repeat nor skip rows. For example, limit 20 and offset 40
   * return the 41st to 60th rows of that order. With 45 rows in range that page holds 5 rows, and
   * offset 60 gives an empty list.
   */
  public override suspend fun getMetadataPage(
    startTime: Long,
    endTime: Long,
    limit: Int,
    offset: Int,
  ): List<MediaMetadataEntity> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM mediametadataentity WHERE createdAt BETWEEN ? AND ? ORDER BY createdAt DESC, id DESC LIMIT ? OFFSET ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Parameters follow the SQL order: the range bounds at 1 and 2, then LIMIT at 3 and OFFSET
      // at 4.
      _stmt.bindLong(_argIndex, startTime)
      _argIndex = 2
      _stmt.bindLong(_argIndex, endTime)
      _argIndex = 3
      // The Int limit is widened to Long for binding. SQLite treats a negative LIMIT as no upper
      // bound, so limit -1 returns every row from offset onward.
      _stmt.bindLong(_argIndex, limit.toLong())
      _argIndex = 4
      // OFFSET skips that many rows of the ordered result before the page starts. For zero-based
      // page n the offset is n times limit, for example 2 * 20 = 40 for the third page.
      _stmt.bindLong(_argIndex, offset.toLong())
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfLibraryItemId: Int = getColumnIndexOrThrow(_stmt, "libraryItemId")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfFileIndex: Int = getColumnIndexOrThrow(_stmt, "fileIndex")
      val _columnIndexOfDjiFileName: Int = getColumnIndexOrThrow(_stmt, "djiFileName")
      val _columnIndexOfPilotId: Int = getColumnIndexOrThrow(_stmt, "pilotId")
      val _columnIndexOfPilotName: Int = getColumnIndexOrThrow(_stmt, "pilotName")
      val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
      val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
      val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
      val _columnIndexOfDeviceName: Int = getColumnIndexOrThrow(_stmt, "deviceName")
      val _columnIndexOfDroneSerialNumber: Int = getColumnIndexOrThrow(_stmt, "droneSerialNumber")
      val _columnIndexOfMissionType: Int = getColumnIndexOrThrow(_stmt, "missionType")
      val _columnIndexOfMissionId: Int = getColumnIndexOrThrow(_stmt, "missionId")
      val _columnIndexOfMissionName: Int = getColumnIndexOrThrow(_stmt, "missionName")
      val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
      val _columnIndexOfTaskName: Int = getColumnIndexOrThrow(_stmt, "taskName")
      val _columnIndexOfJobId: Int = getColumnIndexOrThrow(_stmt, "jobId")
      val _columnIndexOfJobName: Int = getColumnIndexOrThrow(_stmt, "jobName")
      val _columnIndexOfBlade: Int = getColumnIndexOrThrow(_stmt, "blade")
      val _columnIndexOfBladeSerial: Int = getColumnIndexOrThrow(_stmt, "bladeSerial")
      val _columnIndexOfBladeSide: Int = getColumnIndexOrThrow(_stmt, "bladeSide")
      val _columnIndexOfCustomMessage: Int = getColumnIndexOrThrow(_stmt, "customMessage")
      val _columnIndexOfWorkOrder: Int = getColumnIndexOrThrow(_stmt, "workOrder")
      val _columnIndexOfPoleId: Int = getColumnIndexOrThrow(_stmt, "poleId")
      val _columnIndexOfAssetId: Int = getColumnIndexOrThrow(_stmt, "assetId")
      val _columnIndexOfPotentialDjiFileName: Int = getColumnIndexOrThrow(_stmt, "potentialDjiFileName")
      val _columnIndexOfAppVersion: Int = getColumnIndexOrThrow(_stmt, "appVersion")
      val _columnIndexOfAppCodeVersion: Int = getColumnIndexOrThrow(_stmt, "appCodeVersion")
      // A fresh list per call, filled in the query's newest-first order.
      val _result: MutableList<MediaMetadataEntity> = mutableListOf()
      // Each step yields the next older row, or the next lower id among rows with equal createdAt,
      // until the page's LIMIT is reached.
      while (_stmt.step()) {
        val _item: MediaMetadataEntity
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpLibraryItemId: String?
        if (_stmt.isNull(_columnIndexOfLibraryItemId)) {
          _tmpLibraryItemId = null
        } else {
          _tmpLibraryItemId = _stmt.getText(_columnIndexOfLibraryItemId)
        }
        val _tmpCreatedAt: Long?
        if (_stmt.isNull(_columnIndexOfCreatedAt)) {
          _tmpCreatedAt = null
        } else {
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
        }
        val _tmpFileIndex: Int?
        if (_stmt.isNull(_columnIndexOfFileIndex)) {
          _tmpFileIndex = null
        } else {
          _tmpFileIndex = _stmt.getLong(_columnIndexOfFileIndex).toInt()
        }
        val _tmpDjiFileName: String?
        if (_stmt.isNull(_columnIndexOfDjiFileName)) {
          _tmpDjiFileName = null
        } else {
          _tmpDjiFileName = _stmt.getText(_columnIndexOfDjiFileName)
        }
        val _tmpPilotId: String?
        if (_stmt.isNull(_columnIndexOfPilotId)) {
          _tmpPilotId = null
        } else {
          _tmpPilotId = _stmt.getText(_columnIndexOfPilotId)
        }
        val _tmpPilotName: String?
        if (_stmt.isNull(_columnIndexOfPilotName)) {
          _tmpPilotName = null
        } else {
          _tmpPilotName = _stmt.getText(_columnIndexOfPilotName)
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
        val _tmpDroneSerialNumber: String?
        if (_stmt.isNull(_columnIndexOfDroneSerialNumber)) {
          _tmpDroneSerialNumber = null
        } else {
          _tmpDroneSerialNumber = _stmt.getText(_columnIndexOfDroneSerialNumber)
        }
        val _tmpMissionType: String?
        if (_stmt.isNull(_columnIndexOfMissionType)) {
          _tmpMissionType = null
        } else {
          _tmpMissionType = _stmt.getText(_columnIndexOfMissionType)
        }
        val _tmpMissionId: String?
        if (_stmt.isNull(_columnIndexOfMissionId)) {
          _tmpMissionId = null
        } else {
          _tmpMissionId = _stmt.getText(_columnIndexOfMissionId)
        }
        val _tmpMissionName: String?
        if (_stmt.isNull(_columnIndexOfMissionName)) {
          _tmpMissionName = null
        } else {
          _tmpMissionName = _stmt.getText(_columnIndexOfMissionName)
        }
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
        val _tmpBlade: String?
        if (_stmt.isNull(_columnIndexOfBlade)) {
          _tmpBlade = null
        } else {
          _tmpBlade = _stmt.getText(_columnIndexOfBlade)
        }
        val _tmpBladeSerial: String?
        if (_stmt.isNull(_columnIndexOfBladeSerial)) {
          _tmpBladeSerial = null
        } else {
          _tmpBladeSerial = _stmt.getText(_columnIndexOfBladeSerial)
        }
        val _tmpBladeSide: String?
        if (_stmt.isNull(_columnIndexOfBladeSide)) {
          _tmpBladeSide = null
        } else {
          _tmpBladeSide = _stmt.getText(_columnIndexOfBladeSide)
        }
        val _tmpCustomMessage: String?
        if (_stmt.isNull(_columnIndexOfCustomMessage)) {
          _tmpCustomMessage = null
        } else {
          _tmpCustomMessage = _stmt.getText(_columnIndexOfCustomMessage)
        }
        val _tmpWorkOrder: String?
        if (_stmt.isNull(_columnIndexOfWorkOrder)) {
          _tmpWorkOrder = null
        } else {
          _tmpWorkOrder = _stmt.getText(_columnIndexOfWorkOrder)
        }
        val _tmpPoleId: String?
        if (_stmt.isNull(_columnIndexOfPoleId)) {
          _tmpPoleId = null
        } else {
          _tmpPoleId = _stmt.getText(_columnIndexOfPoleId)
        }
        val _tmpAssetId: String?
        if (_stmt.isNull(_columnIndexOfAssetId)) {
          _tmpAssetId = null
        } else {
          _tmpAssetId = _stmt.getText(_columnIndexOfAssetId)
        }
        val _tmpPotentialDjiFileName: String?
        if (_stmt.isNull(_columnIndexOfPotentialDjiFileName)) {
          _tmpPotentialDjiFileName = null
        } else {
          _tmpPotentialDjiFileName = _stmt.getText(_columnIndexOfPotentialDjiFileName)
        }
        val _tmpAppVersion: String?
        if (_stmt.isNull(_columnIndexOfAppVersion)) {
          _tmpAppVersion = null
        } else {
          _tmpAppVersion = _stmt.getText(_columnIndexOfAppVersion)
        }
        val _tmpAppCodeVersion: String?
        if (_stmt.isNull(_columnIndexOfAppCodeVersion)) {
          _tmpAppCodeVersion = null
        } else {
          _tmpAppCodeVersion = _stmt.getText(_columnIndexOfAppCodeVersion)
        }
        _item = MediaMetadataEntity(_tmpId,_tmpLibraryItemId,_tmpCreatedAt,_tmpFileIndex,_tmpDjiFileName,_tmpPilotId,_tmpPilotName,_tmpTeamId,_tmpTeamName,_tmpDeviceId,_tmpDeviceName,_tmpDroneSerialNumber,_tmpMissionType,_tmpMissionId,_tmpMissionName,_tmpTaskId,_tmpTaskName,_tmpJobId,_tmpJobName,_tmpBlade,_tmpBladeSerial,_tmpBladeSide,_tmpCustomMessage,_tmpWorkOrder,_tmpPoleId,_tmpAssetId,_tmpPotentialDjiFileName,_tmpAppVersion,_tmpAppCodeVersion)
        // Appended in step order, so index 0 is the newest row on the page.
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * Counts the rows that getMetadata would return for the same inclusive bounds, without loading
   * them. Together with getMetadataPage it gives the number of pages. For example, 45 rows at
   * limit 20 need 3 pages holding 20, 20 and 5 rows.
   */
  public override suspend fun getMetadataCountInRange(startTime: Long, endTime: Long): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COUNT(*) FROM mediametadataentity WHERE createdAt BETWEEN ? AND ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, startTime)
      _argIndex = 2
      _stmt.bindLong(_argIndex, endTime)
      val _result: Int
      // COUNT(*) returns one row even when nothing matches, carrying 0. The else branch is reached
      // only if step() produces no row at all.
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        _result = 0
      }
      _result
    }
  }

  /**
   * Deletes the row with this id inside a write transaction. An unknown id deletes nothing and
   * raises no error, and unlike deleteMetadataByNames this method reports no count.
   */
  public override suspend fun deleteMetadataById(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM mediametadataentity WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      // A DELETE yields no result rows, so this single step() carries it out and its boolean
      // result is ignored.
      _stmt.step()
    }
  }

  /**
   * Deletes every row whose djiFileName appears in names and returns how many rows were removed.
   * The SQL is rebuilt on each call because the number of placeholders depends on the list size.
   * For example, three names give IN (?,?,?). If two stored rows carry the first name and one
   * carries the third, the result is 3. A name listed twice still removes its rows only once.
   */
  public override suspend fun deleteMetadataByNames(names: List<String>): Int = performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    // The statement text is assembled in three pieces: the fixed head, the placeholders, and the
    // closing parenthesis.
    _stringBuilder.append("DELETE FROM mediametadataentity WHERE djiFileName IN (")
    // Read once so that the placeholder count matches the number of bind calls made by the loop
    // below.
    val _inputSize: Int = names.size
    // appendPlaceholders writes _inputSize comma-separated question marks. An empty list produces
    // IN (), which SQLite accepts as a test that is always false, so nothing is deleted and 0 is
    // returned.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // Preparing fails if the list needs more parameters than the SQLite build allows, so a very
    // long list cannot be deleted in one call.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Binds names in list order, starting at position 1, one for each placeholder.
      for (_item: String in names) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      // Runs the DELETE. It returns no rows, so the boolean from step() is not used.
      _stmt.step()
      // getTotalChangedRows reads the connection's count of rows changed by the most recent
      // statement. That statement is this DELETE, because the count is read straight after it on
      // the same connection inside the same transaction.
      return@use getTotalChangedRows(_connection)
    }
  }

  /**
   * Holds no state and exposes only the converter list.
   */
  public companion object {
    /**
     * Returns an empty list because every column maps directly to a SQLite integer or text value,
     * so this DAO needs no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
