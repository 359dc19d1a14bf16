/*
 * Gives the app's AppDatabase a concrete Room implementation over nineteen SQLite tables and hands
 * out one object for each of its eighteen DAO types. When Room opens the file it works through the
 * delegate from createOpenDelegate. A file with no schema gets every table, index and the identity
 * row from createAllTables. An existing file is checked table by table in onValidateSchema against
 * column, key and index descriptions held in this class. The invalidation tracker, dropAllTables
 * and clearAllTables name the same nineteen tables, so adding or renaming a table means changing
 * the CREATE statement, the drop list, the validation block, the tracker list and the clear list
 * together. DAO objects are built lazily on first request, and each receives this database.
 */
package com.dorsalix.icarus.core_database

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * Silences two cast-related warnings for the whole class. The annotation has no effect on
 * behaviour at run time.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
internal class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO sits behind a Kotlin lazy delegate, which synchronizes its first access by default.
   * Concurrent callers therefore share one DevicesDao_Impl per database instance, and it is only
   * built when devicesDao() is first called. Passing this ties the DAO to this database, so it
   * runs its statements through this database's connections and invalidation tracker.
   */
  private val _devicesDao: Lazy<DevicesDao> = lazy {
    DevicesDao_Impl(this)
  }

  /**
   * Same pattern as the devices DAO: built once, on the first missionsDao() call, and reused for
   * the lifetime of this database object.
   */
  private val _missionsDao: Lazy<MissionsDao> = lazy {
    MissionsDao_Impl(this)
  }

  private val _missionTemplatesDao: Lazy<MissionTemplatesDao> = lazy {
    MissionTemplatesDao_Impl(this)
  }

  private val _mediaSyncDao: Lazy<MediaSyncDao> = lazy {
    MediaSyncDao_Impl(this)
  }

  private val _atlasAssetsDao: Lazy<AtlasAssetsDao> = lazy {
    AtlasAssetsDao_Impl(this)
  }

  private val _flightInfoDao: Lazy<FlightInfoDao> = lazy {
    FlightInfoDao_Impl(this)
  }

  private val _teamsDao: Lazy<TeamsDao> = lazy {
    TeamsDao_Impl(this)
  }

  /**
   * Read by flightTasksDao(), whose name differs from this field's. When tracing callers, follow
   * the accessor rather than the field name.
   */
  private val _flightTaskDao: Lazy<FlightTaskDao> = lazy {
    FlightTaskDao_Impl(this)
  }

  /**
   * Read by flightJobsDao(). The accessor name is plural while the field and type names are
   * singular.
   */
  private val _flightJobDao: Lazy<FlightJobDao> = lazy {
    FlightJobDao_Impl(this)
  }

  private val _mediaMetadataDao: Lazy<MediaMetadataDao> = lazy {
    MediaMetadataDao_Impl(this)
  }

  private val _lastFlightDao: Lazy<LastFlightDao> = lazy {
    LastFlightDao_Impl(this)
  }

  /**
   * Read by flightRecordsDao(). The DAO type is named after FlightRecordFrameEntity, the table
   * that holds per-frame telemetry rows.
   */
  private val _flightRecordFrameDao: Lazy<FlightRecordFrameDao> = lazy {
    FlightRecordFrameDao_Impl(this)
  }

  private val _autoflyFlightLogsDao: Lazy<AutoflyFlightLogsDao> = lazy {
    AutoflyFlightLogsDao_Impl(this)
  }

  private val _missionHistoryDao: Lazy<MissionHistoryDao> = lazy {
    MissionHistoryDao_Impl(this)
  }

  private val _libraryItemDao: Lazy<LibraryItemDao> = lazy {
    LibraryItemDao_Impl(this)
  }

  /**
   * Read by flightPathHistoryDao(), which is shorter than the type name FlightPathRouteHistoryDao.
   */
  private val _flightPathRouteHistoryDao: Lazy<FlightPathRouteHistoryDao> = lazy {
    FlightPathRouteHistoryDao_Impl(this)
  }

  private val _flightLogDao: Lazy<FlightLogDao> = lazy {
    FlightLogDao_Impl(this)
  }

  /**
   * Last of the eighteen lazily built DAOs. The schema has nineteen tables, so DAOs and tables do
   * not pair one to one, and nothing in this class records which tables a DAO touches.
   */
  private val _elevationDao: Lazy<ElevationDao> = lazy {
    ElevationDao_Impl(this)
  }

  /**
   * Builds the one delegate Room consults while opening the SQLite file. Room hands it the
   * connection for table creation, migration hooks, schema validation and the open callback.
   * Because it carries the schema version and identity strings, this object alone decides whether
   * a file on disk counts as matching the schema below.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version, 59, which Room compares with the version stored in
    // the file to decide whether migrations must run. The first identity string is the same
    // literal that createAllTables writes into room_master_table. A file created by this code
    // therefore reports a matching identity on later opens, as long as both copies change
    // together.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(59, "01c0a05968d45e128acf73391856079d", "53e2e3b935e5a78ba74459f733e28919") {
      // Runs on a file that has no schema yet. Every statement uses IF NOT EXISTS, so running it
      // over a file where some objects already exist skips those objects instead of failing. Each
      // CREATE INDEX follows its own table because the index needs the table to exist first. The
      // identity row comes last.
      public override fun createAllTables(connection: SQLiteConnection) {
        // id is the only NOT NULL column and the primary key, so a row can hold nothing but its
        // id. The order of columns here does not affect validation, which matches columns by name
        // through the map built in onValidateSchema.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `DeviceEntity` (`createdAt` INTEGER, `updatedAt` INTEGER, `deviceId` TEXT, `userId` TEXT, `owner` TEXT, `id` TEXT NOT NULL, `logo` TEXT, `name` TEXT, `description` TEXT, `usage` TEXT, `sourceUrlSet` INTEGER, `destUrlSet` INTEGER, `destUrl` TEXT, `skyChargeDeviceUUID` TEXT, `tags` TEXT, PRIMARY KEY(`id`))")
        // The timestamps here are REAL. MissionTemplateEntity stores its timestamps as INTEGER NOT
        // NULL, so code that copies or compares timestamps across the two tables has to convert
        // between them. Only id is required, and every other column, including the route summary
        // columns at the end, accepts NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `MissionEntity` (`id` TEXT NOT NULL, `createdTimestamp` REAL, `updatedTimestamp` REAL, `missionName` TEXT, `owner` TEXT, `route` TEXT, `isSmartInspect` INTEGER, `heightMode` TEXT, `teamId` TEXT, `overlay` INTEGER, `description` TEXT, `startPoint` TEXT, `companyId` TEXT, `createdAtId` TEXT, `isImported` INTEGER, `missionType` TEXT, `positioningType` TEXT, `surveySettings` TEXT, `missionConfig` TEXT, `waylineFolders` TEXT, `templateFolder` TEXT, `lenses` TEXT, `routeStartLat` REAL, `routeStartLng` REAL, `routeDurationSec` INTEGER, `routeDistanceM` REAL, `routeCount` INTEGER, PRIMARY KEY(`id`))")
        // A composite index serves lookups on a leading prefix of its columns. For example, WHERE
        // isSmartInspect = 1 AND missionType = 'x' ORDER BY updatedTimestamp can walk this index
        // in order without a separate sort. A filter on missionType alone cannot use it, because
        // missionType is not the first column.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_isSmartInspect_missionType_updatedTimestamp` ON `MissionEntity` (`isSmartInspect`, `missionType`, `updatedTimestamp`)")
        // Ends with the primary key, so within one heightMode the rows can be read in
        // updatedTimestamp order, with id settling ties between equal timestamps, straight from
        // the index.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_heightMode_updatedTimestamp_id` ON `MissionEntity` (`heightMode`, `updatedTimestamp`, `id`)")
        // Starts with missionType, so it covers lookups that filter on missionType without
        // isSmartInspect, which the two isSmartInspect-led indexes cannot serve.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_missionType_updatedTimestamp` ON `MissionEntity` (`missionType`, `updatedTimestamp`)")
        // Same leading pair as idx_isSmartInspect_missionType_updatedTimestamp, but ordered by
        // createdTimestamp for lookups that sort on creation time instead.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_isSmartInspect_missionType_createdTimestamp` ON `MissionEntity` (`isSmartInspect`, `missionType`, `createdTimestamp`)")
        // Single-column index on isSmartInspect. The two composite indexes above also begin with
        // this column. None of the indexes in this schema is unique, so they speed up reads but
        // never reject duplicate values.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_isSmartInspect` ON `MissionEntity` (`isSmartInspect`)")
        // createdTimestamp and updatedTimestamp are INTEGER NOT NULL with no DEFAULT clause. An
        // insert that leaves either out fails with a NOT NULL constraint error rather than
        // receiving a fallback value.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `MissionTemplateEntity` (`id` TEXT NOT NULL, `name` TEXT, `description` TEXT, `assetType` TEXT, `thumbnailUrl` TEXT, `assetModelPath` TEXT, `assetHeight` REAL, `assetWidth` REAL, `tags` TEXT, `createdTimestamp` INTEGER NOT NULL, `updatedTimestamp` INTEGER NOT NULL, `waypoints` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_template_updatedTimestamp` ON `MissionTemplateEntity` (`updatedTimestamp`)")
        // The id is INTEGER PRIMARY KEY AUTOINCREMENT without NOT NULL. An insert with a null id
        // lets SQLite assign the next rowid, and AUTOINCREMENT keeps deleted ids from being handed
        // out again. For example, with rows 1, 2 and 3, deleting 3 and inserting a new row yields
        // id 4, not 3.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `UploadedFileEntity` (`filename` TEXT NOT NULL, `session` INTEGER NOT NULL, `uploadedAt` INTEGER NOT NULL, `createdAt` INTEGER, `userId` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_uploadedfile_createdAt` ON `UploadedFileEntity` (`createdAt`)")
        // Not unique, so one filename can be recorded many times, for example under different
        // session values. A lookup by filename returns every matching row.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_uploadedfile_filename` ON `UploadedFileEntity` (`filename`)")
        // The table is named atlasAssets, while the validation message ties it to the class
        // AtlasAssetEntity. SQL in DAOs must use the table name. atlasAssetIsTemporary is the only
        // required column besides the key. The four bounds columns may each be NULL independently,
        // so a row can carry partial bounds.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `atlasAssets` (`atlasAssetId` TEXT NOT NULL, `createdTimestamp` INTEGER, `updatedTimestamp` INTEGER, `assetName` TEXT, `atlasAssetOwner` TEXT, `atlasAssetTeam` TEXT, `key` TEXT, `type` TEXT, `atlasAssetIsTemporary` INTEGER NOT NULL, `groupName` TEXT, `atlasAssetColor` TEXT, `boundsLatitudeNorth` REAL, `boundsLongitudeEast` REAL, `boundsLatitudeSouth` REAL, `boundsLongitudeWest` REAL, PRIMARY KEY(`atlasAssetId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_atlasasset_temporary` ON `atlasAssets` (`atlasAssetIsTemporary`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_atlasasset_owner` ON `atlasAssets` (`atlasAssetOwner`)")
        // id is declared in the middle of the column list. Position in the CREATE statement has no
        // effect on keys or validation. This key, unlike UploadedFileEntity's, also carries NOT
        // NULL, and the validation block for this table expects that.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `AutoflyFlightInfoEntity` (`startTime` INTEGER, `endTime` INTEGER, `takeOffCoordinate` TEXT, `landCoordinate` TEXT, `serialNumber` TEXT, `flightLogIndex` INTEGER, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `flightLogFileName` TEXT, `distance` REAL, `deviceId` TEXT, `deviceName` TEXT, `teamId` TEXT, `teamName` TEXT, `userId` TEXT, `userName` TEXT, `companyId` TEXT)")
        // Lets lookups by flightLogFileName avoid a full scan. The index is not unique, so several
        // flight-info rows may name the same log file.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_flightinfo_logFileName` ON `AutoflyFlightInfoEntity` (`flightLogFileName`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_flightinfo_logIndex_startTime` ON `AutoflyFlightInfoEntity` (`flightLogIndex`, `startTime`)")
        // flightLogInfoId is a nullable INTEGER with no REFERENCES clause, so SQLite never checks
        // it against any other table. A value whose target row has been deleted stays as it is.
        // fileName and creationTime are required.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `FlightLogSyncEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT NOT NULL, `creationTime` INTEGER NOT NULL, `flightLogInfoId` INTEGER)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_flightlog_sync_fileName` ON `FlightLogSyncEntity` (`fileName`)")
        // teamId is the primary key, so the table holds at most one row per team. The columns
        // named pk and sk are plain nullable TEXT with no key or index role in SQLite.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `TeamUserEntity` (`pk` TEXT, `sk` TEXT, `userId` TEXT, `ownerId` TEXT, `teamId` TEXT NOT NULL, `teamName` TEXT, `name` TEXT, `logo` TEXT, `companyId` TEXT, `companyName` TEXT, `config` TEXT, PRIMARY KEY(`teamId`))")
        // Only id, createdAt, updatedAt and geojsonPresent are NOT NULL, and none has a DEFAULT.
        // Columns such as jobId, libraryItemId and assetId are free text with no REFERENCES
        // clause, so their consistency with FlightJobEntity or LibraryItemEntity is not enforced
        // by the database.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `FlightTaskEntity` (`id` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `ownerId` TEXT, `teamId` TEXT, `companyId` TEXT, `title` TEXT, `status` TEXT, `description` TEXT, `jobId` TEXT, `type` TEXT, `libraryId` TEXT, `assets` TEXT, `context` TEXT, `userId` TEXT, `assignedId` TEXT, `assignedAt` INTEGER, `latitude` REAL, `longitude` REAL, `libraryItemId` TEXT, `flightHistory` TEXT, `routeStartLat` REAL, `routeStartLng` REAL, `routeDurationSec` INTEGER, `routeDistanceM` REAL, `routeCount` INTEGER, `missionName` TEXT, `missionType` TEXT, `inspectionName` TEXT, `assetId` TEXT, `assetMarkerCount` INTEGER, `geojsonPresent` INTEGER NOT NULL, `flightHistoryCount` INTEGER, PRIMARY KEY(`id`))")
        // Two single-column, non-unique indexes, one on assignedId and one on jobId, for lookups
        // on either column. Many tasks may share one jobId.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `task_assigned_id_index` ON `FlightTaskEntity` (`assignedId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `task_job_id_index` ON `FlightTaskEntity` (`jobId`)")
        // Every column except libraryItemId is NOT NULL. id is the key, while jobId is a separate
        // required column with no unique constraint, so two rows with different ids may carry the
        // same jobId.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `FlightJobEntity` (`id` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `assignedId` TEXT NOT NULL, `jobId` TEXT NOT NULL, `companyId` TEXT NOT NULL, `teamId` TEXT NOT NULL, `title` TEXT NOT NULL, `libraryItemId` TEXT, PRIMARY KEY(`id`))")
        // id autoincrements. Every other column accepts NULL, so a row can be inserted before most
        // of its descriptive fields are known. The four single-column indexes created below cover
        // createdAt, djiFileName, fileIndex and libraryItemId.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `MediaMetadataEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `libraryItemId` TEXT, `createdAt` INTEGER, `fileIndex` INTEGER, `djiFileName` TEXT, `pilotId` TEXT, `pilotName` TEXT, `teamId` TEXT, `teamName` TEXT, `deviceId` TEXT, `deviceName` TEXT, `droneSerialNumber` TEXT, `missionType` TEXT, `missionId` TEXT, `missionName` TEXT, `taskId` TEXT, `taskName` TEXT, `jobId` TEXT, `jobName` TEXT, `blade` TEXT, `bladeSerial` TEXT, `bladeSide` TEXT, `customMessage` TEXT, `workOrder` TEXT, `poleId` TEXT, `assetId` TEXT, `potentialDjiFileName` TEXT, `appVersion` TEXT, `appCodeVersion` TEXT)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_MediaMetadataEntity_createdAt` ON `MediaMetadataEntity` (`createdAt`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_MediaMetadataEntity_djiFileName` ON `MediaMetadataEntity` (`djiFileName`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_MediaMetadataEntity_fileIndex` ON `MediaMetadataEntity` (`fileIndex`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_MediaMetadataEntity_libraryItemId` ON `MediaMetadataEntity` (`libraryItemId`)")
        // missionId is the primary key, so there is at most one row per mission. A second row for
        // the same mission collides on the key, and the outcome depends on the conflict strategy
        // of the statement that writes it. All four columns are required.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `LastFlightInfoEntity` (`missionId` TEXT NOT NULL, `userId` TEXT NOT NULL, `teamId` TEXT NOT NULL, `flightTime` INTEGER NOT NULL, PRIMARY KEY(`missionId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_lastflight_userId` ON `LastFlightInfoEntity` (`userId`)")
        // isSynced, createdAt, startLocation, logFileName, both flight times, droneSerial,
        // droneName, flightDistance, hasComments and uploadAttempts are NOT NULL with no DEFAULT,
        // so every insert must supply them. The id list columns at the end are nullable TEXT.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `AutoflyFlightLogEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `isSynced` INTEGER NOT NULL, `s3Path` TEXT, `logDtoId` TEXT, `createdAt` INTEGER NOT NULL, `startLocation` TEXT NOT NULL, `landLocation` TEXT, `logFileName` TEXT NOT NULL, `flightStartTime` INTEGER NOT NULL, `flightEndTime` INTEGER NOT NULL, `droneSerial` TEXT NOT NULL, `droneName` TEXT NOT NULL, `userId` TEXT, `userName` TEXT, `teamId` TEXT, `teamName` TEXT, `companyId` TEXT, `deviceId` TEXT, `deviceName` TEXT, `flightDistance` REAL NOT NULL, `hasComments` INTEGER NOT NULL, `missionsIds` TEXT, `tasksIds` TEXT, `jobIds` TEXT, `uploadAttempts` INTEGER NOT NULL)")
        // Ordering on (createdAt, id) gives a stable sequence even when two logs share a createdAt
        // value, because id breaks the tie. For example, rows (100, 7) and (100, 9) always come
        // out in that order.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_autofly_log_createdAt_id` ON `AutoflyFlightLogEntity` (`createdAt`, `id`)")
        // Leads with flightStartTime, so range conditions on the start time can use it. A
        // condition on flightEndTime alone cannot, because that column is second.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_autofly_log_flight_time_range` ON `AutoflyFlightLogEntity` (`flightStartTime`, `flightEndTime`)")
        // Serves lookups that fix isSynced and optionally teamId. A lookup on teamId alone cannot
        // use it. FlightPathRouteHistoryEntity indexes the same two columns in the opposite order.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_autofly_log_synced_team` ON `AutoflyFlightLogEntity` (`isSynced`, `teamId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_autofly_log_fileName` ON `AutoflyFlightLogEntity` (`logFileName`)")
        // startTime, endTime and stoppedAtWaypoint may be NULL, so a row can exist for a mission
        // run that has no recorded end. startedFromIndex, isRouteReversed and the identifying text
        // columns are NOT NULL and must be supplied on insert.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `MissionHistoryEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `startTime` INTEGER, `endTime` INTEGER, `stoppedAtWaypoint` INTEGER, `startedFromIndex` INTEGER NOT NULL, `startedFromLocation` TEXT, `userId` TEXT NOT NULL, `teamId` TEXT NOT NULL, `missionId` TEXT NOT NULL, `missionName` TEXT NOT NULL, `missionType` TEXT, `missionFolderNameSuffix` TEXT NOT NULL, `taskId` TEXT, `taskName` TEXT, `taskType` TEXT, `jobId` TEXT, `jobName` TEXT, `turbineInspectionConfig` TEXT, `turbineBlade` TEXT, `customMessage` TEXT, `stoppedLocation` TEXT, `isRouteReversed` INTEGER NOT NULL)")
        // Serves lookups by missionId, with startTime as the second column, so runs of one mission
        // can be read in start order.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_history_missionId_startTime` ON `MissionHistoryEntity` (`missionId`, `startTime`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_history_startTime_endTime` ON `MissionHistoryEntity` (`startTime`, `endTime`)")
        // A lookup on endTime alone cannot use idx_history_startTime_endTime because endTime is
        // its second column. This single-column index covers that case.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_history_endTime` ON `MissionHistoryEntity` (`endTime`)")
        // parentId, location and level are required, while name may be NULL. Both indexes created
        // below lead with name. A lookup that fixes only parentId, without name, cannot use either
        // of them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `LibraryItemEntity` (`id` TEXT NOT NULL, `parentId` TEXT NOT NULL, `location` TEXT NOT NULL, `name` TEXT, `level` INTEGER NOT NULL, `userId` TEXT, `teamId` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_library_name_user_team_parent` ON `LibraryItemEntity` (`name`, `userId`, `teamId`, `parentId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_library_name_parent` ON `LibraryItemEntity` (`name`, `parentId`)")
        // Only id, time, flyTime, position, height, the two RTK flags, the three speeds, pitch,
        // roll, yaw, satellitesCount, gpsSignalQuality, the three battery TEXT columns and
        // flightMode are NOT NULL. All mission, task, job and media references are nullable, and
        // mediaInfoId has no REFERENCES clause.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `FlightRecordFrameEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL, `flyTime` INTEGER NOT NULL, `longitude` REAL NOT NULL, `latitude` REAL NOT NULL, `gcsLocation` TEXT, `homeLocation` TEXT, `homeMaxDistance` REAL, `gcsDistance` REAL, `homeDistance` REAL, `height` REAL NOT NULL, `heightAsl` REAL, `heightRtk` REAL, `heightRtkWgs` REAL, `isRTKConnected` INTEGER NOT NULL, `isRTKHealthy` INTEGER NOT NULL, `rtkStatus` TEXT, `airLinkQuality` INTEGER, `speedX` REAL NOT NULL, `speedY` REAL NOT NULL, `speedZ` REAL NOT NULL, `pitch` INTEGER NOT NULL, `roll` INTEGER NOT NULL, `yaw` INTEGER NOT NULL, `gimYaw` INTEGER, `gimRoll` INTEGER, `gimPitch` INTEGER, `satellitesCount` INTEGER NOT NULL, `gpsSignalQuality` INTEGER NOT NULL, `batteriesCapacity` TEXT NOT NULL, `batteriesVoltage` TEXT NOT NULL, `batteriesTemperature` TEXT NOT NULL, `flightMode` TEXT NOT NULL, `lrfInfo` TEXT, `windInfo` TEXT, `obstacles` TEXT, `leftStick` TEXT, `rightStick` TEXT, `missionId` TEXT, `missionName` TEXT, `missionType` TEXT, `taskId` TEXT, `taskName` TEXT, `taskType` TEXT, `jobId` TEXT, `jobName` TEXT, `blade` TEXT, `bladeSerial` TEXT, `bladeSide` TEXT, `action` TEXT, `userComment` TEXT, `mediaInfoId` INTEGER, `geofenceState` TEXT, `conductor` TEXT)")
        // time leads this index and three of the composite indexes after it, so lookups that fix
        // time can use several of them. None is unique, so many frames may share one time value.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_FlightRecordFrameEntity_time` ON `FlightRecordFrameEntity` (`time`)")
        // The only index that leads with taskId, so it serves a lookup by task without a time
        // condition.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_FlightRecordFrameEntity_taskId` ON `FlightRecordFrameEntity` (`taskId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `record_frame_time_task_id_index` ON `FlightRecordFrameEntity` (`time`, `taskId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `record_frame_time_task_type_index` ON `FlightRecordFrameEntity` (`time`, `taskType`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `record_frame_time_action_index` ON `FlightRecordFrameEntity` (`time`, `action`)")
        // Every column is NOT NULL, so an insert must supply flightPathId, both times, distance,
        // isSynced and teamId. The id autoincrements.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `FlightPathRouteHistoryEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `flightPathId` TEXT NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `distance` REAL NOT NULL, `isSynced` INTEGER NOT NULL, `teamId` TEXT NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_flightpath_history_flightPathId` ON `FlightPathRouteHistoryEntity` (`flightPathId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_flightpath_history_startTime` ON `FlightPathRouteHistoryEntity` (`startTime`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_flightpath_history_endTime` ON `FlightPathRouteHistoryEntity` (`endTime`)")
        // (teamId, isSynced) serves lookups on teamId alone or on teamId with isSynced. A lookup
        // on isSynced alone cannot use it.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_flightpath_history_team_synced` ON `FlightPathRouteHistoryEntity` (`teamId`, `isSynced`)")
        // The flight start and end dates and flightDuration are stored as TEXT, while createdAt
        // and updatedAt are INTEGER. Ordering by the TEXT date columns therefore follows string
        // comparison, not numeric comparison. Only id is required.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `FlightLogEntity` (`id` TEXT NOT NULL, `flightEndDate` TEXT, `createdAtId` TEXT, `teamName` TEXT, `teamId` TEXT, `companyId` TEXT, `pilotName` TEXT, `flightStartDate` TEXT, `name` TEXT, `ownerId` TEXT, `deviceId` TEXT, `createdAt` INTEGER, `updatedAt` INTEGER, `flightDuration` TEXT, `s3Path` TEXT, PRIMARY KEY(`id`))")
        // Leads with teamId and ends with the key, so the rows of one team can be read in id order
        // straight from the index.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `idx_flightlog_teamId_id` ON `FlightLogEntity` (`teamId`, `id`)")
        // All four columns are required, and key is the primary key. The index on (latitude,
        // longitude) is not unique, so two different keys may hold the same coordinates.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ElevationEntity` (`key` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `elevation` REAL NOT NULL, PRIMARY KEY(`key`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_ElevationEntity_latitude_longitude` ON `ElevationEntity` (`latitude`, `longitude`)")
        // Room's bookkeeping table. It is written without backticks and is left out of the drop
        // list, the clear list and the tracker list, so it survives dropAllTables and
        // clearAllTables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps a single row. Running createAllTables again
        // replaces that row's hash instead of adding a second one. The literal must equal the
        // first identity string given to the delegate.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '01c0a05968d45e128acf73391856079d')")
      }

      // Drops the nineteen entity tables. SQLite removes each table's indexes together with it. No
      // table declares foreign keys, so the drop order does not matter. room_master_table is not
      // in this list.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `DeviceEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `MissionEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `MissionTemplateEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `UploadedFileEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `atlasAssets`")
        connection.execSQL("DROP TABLE IF EXISTS `AutoflyFlightInfoEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `FlightLogSyncEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `TeamUserEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `FlightTaskEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `FlightJobEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `MediaMetadataEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `LastFlightInfoEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `AutoflyFlightLogEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `MissionHistoryEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `LibraryItemEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `FlightRecordFrameEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `FlightPathRouteHistoryEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `FlightLogEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `ElevationEntity`")
      }

      // No extra statements or seed rows follow table creation, so a new database starts with
      // every entity table empty.
      public override fun onCreate(connection: SQLiteConnection): Unit {
      }

      // Hands the freshly opened connection to the invalidation tracker built in
      // createInvalidationTracker. Change notifications for the nineteen tables only start working
      // after this has run on the connection.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Removes Room's full-text-search sync triggers before migrations run. This schema declares
      // no shadow tables in createInvalidationTracker, and onPostMigrate is empty, so nothing is
      // recreated afterwards.
      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      // Nothing runs after migrations. Validation in onValidateSchema still checks the migrated
      // tables.
      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      // Compares the live schema with the expected one, and Room treats a false result as an error
      // carrying the message. The tables are checked in the same order as createAllTables, and the
      // method returns at the first mismatch, so the message names only one table even when
      // several differ. A true result means all nineteen tables matched.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Expected columns are keyed by name. Each TableInfo.Column takes the name, the declared
        // type, the not-null flag, the column's position in the primary key (0 when it is not part
        // of the key), the default value (null matching the absence of DEFAULT clauses) and its
        // origin.
        val _columnsDeviceEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDeviceEntity.put("createdAt", TableInfo.Column("createdAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceEntity.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceEntity.put("deviceId", TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceEntity.put("userId", TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceEntity.put("owner", TableInfo.Column("owner", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Position 1 marks id as the first and only primary key column, and notNull true matches
        // NOT NULL in the CREATE statement. A composite key would number its columns 1, 2 and so
        // on.
        _columnsDeviceEntity.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceEntity.put("logo", TableInfo.Column("logo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceEntity.put("name", TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceEntity.put("description", TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceEntity.put("usage", TableInfo.Column("usage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceEntity.put("sourceUrlSet", TableInfo.Column("sourceUrlSet", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceEntity.put("destUrlSet", TableInfo.Column("destUrlSet", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceEntity.put("destUrl", TableInfo.Column("destUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceEntity.put("skyChargeDeviceUUID", TableInfo.Column("skyChargeDeviceUUID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeviceEntity.put("tags", TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Stays empty because the CREATE statement has no REFERENCES clause. Adding a foreign key
        // to one side without the other makes the comparison fail.
        val _foreignKeysDeviceEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // DeviceEntity has no indexes. The set is empty rather than absent, so indexes take part
        // in the comparison, and an index on this table that only the disk has would make the two
        // descriptions differ.
        val _indicesDeviceEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        // Bundles the table name, columns, foreign keys and indexes into the description this code
        // expects.
        val _infoDeviceEntity: TableInfo = TableInfo("DeviceEntity", _columnsDeviceEntity, _foreignKeysDeviceEntity, _indicesDeviceEntity)
        // Reads the actual table from the connection's schema metadata. A table that does not
        // exist reads back with no columns, so it fails the comparison below.
        val _existingDeviceEntity: TableInfo = TableInfo.read(connection, "DeviceEntity")
        // Equality covers the table name, the columns matched by name, the foreign keys and the
        // indexes. A changed column type, nullability, key position or index column list makes the
        // check fail.
        if (!_infoDeviceEntity.equals(_existingDeviceEntity)) {
          // Returns invalid with a message built from both descriptions. For a mismatch here, the
          // text begins with DeviceEntity(com.dorsalix.icarus.core_database.models.DeviceEntity).,
          // followed by Expected: with the description built above and then Found: with what
          // TableInfo.read returned.
          return RoomOpenDelegate.ValidationResult(false, """
              |DeviceEntity(com.dorsalix.icarus.core_database.models.DeviceEntity).
              | Expected:
              |""".trimMargin() + _infoDeviceEntity + """

              | Found:
              |""".trimMargin() + _existingDeviceEntity)
        }
        // The REAL types for both timestamps must stay in step with the MissionEntity CREATE
        // statement. Declaring INTEGER here would fail validation against a file created with REAL
        // columns.
        val _columnsMissionEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMissionEntity.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("createdTimestamp", TableInfo.Column("createdTimestamp", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("updatedTimestamp", TableInfo.Column("updatedTimestamp", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("missionName", TableInfo.Column("missionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("owner", TableInfo.Column("owner", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("route", TableInfo.Column("route", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("isSmartInspect", TableInfo.Column("isSmartInspect", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("heightMode", TableInfo.Column("heightMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("teamId", TableInfo.Column("teamId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("overlay", TableInfo.Column("overlay", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("description", TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("startPoint", TableInfo.Column("startPoint", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("companyId", TableInfo.Column("companyId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("createdAtId", TableInfo.Column("createdAtId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("isImported", TableInfo.Column("isImported", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("missionType", TableInfo.Column("missionType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("positioningType", TableInfo.Column("positioningType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("surveySettings", TableInfo.Column("surveySettings", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("missionConfig", TableInfo.Column("missionConfig", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("waylineFolders", TableInfo.Column("waylineFolders", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("templateFolder", TableInfo.Column("templateFolder", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("lenses", TableInfo.Column("lenses", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("routeStartLat", TableInfo.Column("routeStartLat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("routeStartLng", TableInfo.Column("routeStartLng", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("routeDurationSec", TableInfo.Column("routeDurationSec", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("routeDistanceM", TableInfo.Column("routeDistanceM", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionEntity.put("routeCount", TableInfo.Column("routeCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMissionEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMissionEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        // Each TableInfo.Index takes the index name, a unique flag (false for every index in this
        // schema), the ordered column list and one sort order per column. Listing the same columns
        // in another order counts as a different index.
        _indicesMissionEntity.add(TableInfo.Index("idx_isSmartInspect_missionType_updatedTimestamp", false, listOf("isSmartInspect", "missionType", "updatedTimestamp"), listOf("ASC", "ASC", "ASC")))
        _indicesMissionEntity.add(TableInfo.Index("idx_heightMode_updatedTimestamp_id", false, listOf("heightMode", "updatedTimestamp", "id"), listOf("ASC", "ASC", "ASC")))
        _indicesMissionEntity.add(TableInfo.Index("idx_missionType_updatedTimestamp", false, listOf("missionType", "updatedTimestamp"), listOf("ASC", "ASC")))
        _indicesMissionEntity.add(TableInfo.Index("idx_isSmartInspect_missionType_createdTimestamp", false, listOf("isSmartInspect", "missionType", "createdTimestamp"), listOf("ASC", "ASC", "ASC")))
        _indicesMissionEntity.add(TableInfo.Index("idx_isSmartInspect", false, listOf("isSmartInspect"), listOf("ASC")))
        val _infoMissionEntity: TableInfo = TableInfo("MissionEntity", _columnsMissionEntity, _foreignKeysMissionEntity, _indicesMissionEntity)
        val _existingMissionEntity: TableInfo = TableInfo.read(connection, "MissionEntity")
        if (!_infoMissionEntity.equals(_existingMissionEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |MissionEntity(com.dorsalix.icarus.core_database.models.MissionEntity).
              | Expected:
              |""".trimMargin() + _infoMissionEntity + """

              | Found:
              |""".trimMargin() + _existingMissionEntity)
        }
        val _columnsMissionTemplateEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMissionTemplateEntity.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionTemplateEntity.put("name", TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionTemplateEntity.put("description", TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionTemplateEntity.put("assetType", TableInfo.Column("assetType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionTemplateEntity.put("thumbnailUrl", TableInfo.Column("thumbnailUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionTemplateEntity.put("assetModelPath", TableInfo.Column("assetModelPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionTemplateEntity.put("assetHeight", TableInfo.Column("assetHeight", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionTemplateEntity.put("assetWidth", TableInfo.Column("assetWidth", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionTemplateEntity.put("tags", TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The two timestamp columns are the only non-key columns of this table with notNull true,
        // matching INTEGER NOT NULL in its CREATE statement.
        _columnsMissionTemplateEntity.put("createdTimestamp", TableInfo.Column("createdTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionTemplateEntity.put("updatedTimestamp", TableInfo.Column("updatedTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionTemplateEntity.put("waypoints", TableInfo.Column("waypoints", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMissionTemplateEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMissionTemplateEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesMissionTemplateEntity.add(TableInfo.Index("idx_template_updatedTimestamp", false, listOf("updatedTimestamp"), listOf("ASC")))
        val _infoMissionTemplateEntity: TableInfo = TableInfo("MissionTemplateEntity", _columnsMissionTemplateEntity, _foreignKeysMissionTemplateEntity, _indicesMissionTemplateEntity)
        val _existingMissionTemplateEntity: TableInfo = TableInfo.read(connection, "MissionTemplateEntity")
        if (!_infoMissionTemplateEntity.equals(_existingMissionTemplateEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |MissionTemplateEntity(com.dorsalix.icarus.core_database.models.MissionTemplateEntity).
              | Expected:
              |""".trimMargin() + _infoMissionTemplateEntity + """

              | Found:
              |""".trimMargin() + _existingMissionTemplateEntity)
        }
        // The expected columns follow the CREATE statement for UploadedFileEntity: three required
        // columns, two nullable ones and the autoincrement key.
        val _columnsUploadedFileEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUploadedFileEntity.put("filename", TableInfo.Column("filename", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUploadedFileEntity.put("session", TableInfo.Column("session", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUploadedFileEntity.put("uploadedAt", TableInfo.Column("uploadedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUploadedFileEntity.put("createdAt", TableInfo.Column("createdAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUploadedFileEntity.put("userId", TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // notNull is false although id is the primary key. This agrees with the CREATE statement,
        // which leaves NOT NULL off this key. Adding NOT NULL to one side only would fail
        // validation.
        _columnsUploadedFileEntity.put("id", TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUploadedFileEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUploadedFileEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesUploadedFileEntity.add(TableInfo.Index("idx_uploadedfile_createdAt", false, listOf("createdAt"), listOf("ASC")))
        _indicesUploadedFileEntity.add(TableInfo.Index("idx_uploadedfile_filename", false, listOf("filename"), listOf("ASC")))
        val _infoUploadedFileEntity: TableInfo = TableInfo("UploadedFileEntity", _columnsUploadedFileEntity, _foreignKeysUploadedFileEntity, _indicesUploadedFileEntity)
        val _existingUploadedFileEntity: TableInfo = TableInfo.read(connection, "UploadedFileEntity")
        if (!_infoUploadedFileEntity.equals(_existingUploadedFileEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |UploadedFileEntity(com.dorsalix.icarus.core_database.models.UploadedFileEntity).
              | Expected:
              |""".trimMargin() + _infoUploadedFileEntity + """

              | Found:
              |""".trimMargin() + _existingUploadedFileEntity)
        }
        // The local names use AtlasAssetEntity, while the table itself is atlasAssets. Both the
        // expected TableInfo and the read call below use the table name.
        val _columnsAtlasAssetEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAtlasAssetEntity.put("atlasAssetId", TableInfo.Column("atlasAssetId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAtlasAssetEntity.put("createdTimestamp", TableInfo.Column("createdTimestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAtlasAssetEntity.put("updatedTimestamp", TableInfo.Column("updatedTimestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAtlasAssetEntity.put("assetName", TableInfo.Column("assetName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAtlasAssetEntity.put("atlasAssetOwner", TableInfo.Column("atlasAssetOwner", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAtlasAssetEntity.put("atlasAssetTeam", TableInfo.Column("atlasAssetTeam", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAtlasAssetEntity.put("key", TableInfo.Column("key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAtlasAssetEntity.put("type", TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The only required non-key column of atlasAssets. It must stay notNull true while the
        // CREATE statement declares INTEGER NOT NULL.
        _columnsAtlasAssetEntity.put("atlasAssetIsTemporary", TableInfo.Column("atlasAssetIsTemporary", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAtlasAssetEntity.put("groupName", TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAtlasAssetEntity.put("atlasAssetColor", TableInfo.Column("atlasAssetColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAtlasAssetEntity.put("boundsLatitudeNorth", TableInfo.Column("boundsLatitudeNorth", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAtlasAssetEntity.put("boundsLongitudeEast", TableInfo.Column("boundsLongitudeEast", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAtlasAssetEntity.put("boundsLatitudeSouth", TableInfo.Column("boundsLatitudeSouth", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAtlasAssetEntity.put("boundsLongitudeWest", TableInfo.Column("boundsLongitudeWest", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAtlasAssetEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAtlasAssetEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesAtlasAssetEntity.add(TableInfo.Index("idx_atlasasset_temporary", false, listOf("atlasAssetIsTemporary"), listOf("ASC")))
        _indicesAtlasAssetEntity.add(TableInfo.Index("idx_atlasasset_owner", false, listOf("atlasAssetOwner"), listOf("ASC")))
        // The name given here, the name passed to TableInfo.read and the name in the CREATE
        // statement must all be atlasAssets. A mismatch in spelling or case of the table name
        // would make the table read back empty.
        val _infoAtlasAssetEntity: TableInfo = TableInfo("atlasAssets", _columnsAtlasAssetEntity, _foreignKeysAtlasAssetEntity, _indicesAtlasAssetEntity)
        val _existingAtlasAssetEntity: TableInfo = TableInfo.read(connection, "atlasAssets")
        if (!_infoAtlasAssetEntity.equals(_existingAtlasAssetEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |atlasAssets(com.dorsalix.icarus.core_database.models.AtlasAssetEntity).
              | Expected:
              |""".trimMargin() + _infoAtlasAssetEntity + """

              | Found:
              |""".trimMargin() + _existingAtlasAssetEntity)
        }
        // AutoflyFlightInfoEntity expectations. Only id is required, and the two indexes below
        // must match the two CREATE INDEX statements for this table by name and column order.
        val _columnsAutoflyFlightInfoEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAutoflyFlightInfoEntity.put("startTime", TableInfo.Column("startTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightInfoEntity.put("endTime", TableInfo.Column("endTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightInfoEntity.put("takeOffCoordinate", TableInfo.Column("takeOffCoordinate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightInfoEntity.put("landCoordinate", TableInfo.Column("landCoordinate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightInfoEntity.put("serialNumber", TableInfo.Column("serialNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightInfoEntity.put("flightLogIndex", TableInfo.Column("flightLogIndex", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // This id has notNull true and key position 1, unlike UploadedFileEntity, because its
        // CREATE statement includes NOT NULL.
        _columnsAutoflyFlightInfoEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightInfoEntity.put("flightLogFileName", TableInfo.Column("flightLogFileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightInfoEntity.put("distance", TableInfo.Column("distance", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightInfoEntity.put("deviceId", TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightInfoEntity.put("deviceName", TableInfo.Column("deviceName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightInfoEntity.put("teamId", TableInfo.Column("teamId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightInfoEntity.put("teamName", TableInfo.Column("teamName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightInfoEntity.put("userId", TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightInfoEntity.put("userName", TableInfo.Column("userName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightInfoEntity.put("companyId", TableInfo.Column("companyId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAutoflyFlightInfoEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAutoflyFlightInfoEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesAutoflyFlightInfoEntity.add(TableInfo.Index("idx_flightinfo_logFileName", false, listOf("flightLogFileName"), listOf("ASC")))
        _indicesAutoflyFlightInfoEntity.add(TableInfo.Index("idx_flightinfo_logIndex_startTime", false, listOf("flightLogIndex", "startTime"), listOf("ASC", "ASC")))
        val _infoAutoflyFlightInfoEntity: TableInfo = TableInfo("AutoflyFlightInfoEntity", _columnsAutoflyFlightInfoEntity, _foreignKeysAutoflyFlightInfoEntity, _indicesAutoflyFlightInfoEntity)
        val _existingAutoflyFlightInfoEntity: TableInfo = TableInfo.read(connection, "AutoflyFlightInfoEntity")
        if (!_infoAutoflyFlightInfoEntity.equals(_existingAutoflyFlightInfoEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |AutoflyFlightInfoEntity(com.dorsalix.icarus.core_database.models.AutoflyFlightInfoEntity).
              | Expected:
              |""".trimMargin() + _infoAutoflyFlightInfoEntity + """

              | Found:
              |""".trimMargin() + _existingAutoflyFlightInfoEntity)
        }
        // Three required columns plus the nullable flightLogInfoId. The empty foreign-key set
        // confirms that nothing links flightLogInfoId to another table.
        val _columnsFlightLogSyncEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFlightLogSyncEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogSyncEntity.put("fileName", TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogSyncEntity.put("creationTime", TableInfo.Column("creationTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogSyncEntity.put("flightLogInfoId", TableInfo.Column("flightLogInfoId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFlightLogSyncEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFlightLogSyncEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFlightLogSyncEntity.add(TableInfo.Index("idx_flightlog_sync_fileName", false, listOf("fileName"), listOf("ASC")))
        val _infoFlightLogSyncEntity: TableInfo = TableInfo("FlightLogSyncEntity", _columnsFlightLogSyncEntity, _foreignKeysFlightLogSyncEntity, _indicesFlightLogSyncEntity)
        val _existingFlightLogSyncEntity: TableInfo = TableInfo.read(connection, "FlightLogSyncEntity")
        if (!_infoFlightLogSyncEntity.equals(_existingFlightLogSyncEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |FlightLogSyncEntity(com.dorsalix.icarus.core_database.models.FlightLogSyncEntity).
              | Expected:
              |""".trimMargin() + _infoFlightLogSyncEntity + """

              | Found:
              |""".trimMargin() + _existingFlightLogSyncEntity)
        }
        // TeamUserEntity has no indexes and no foreign keys, so only its columns and key are
        // compared.
        val _columnsTeamUserEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTeamUserEntity.put("pk", TableInfo.Column("pk", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTeamUserEntity.put("sk", TableInfo.Column("sk", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTeamUserEntity.put("userId", TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTeamUserEntity.put("ownerId", TableInfo.Column("ownerId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // teamId is key position 1. pk and sk above have position 0, so SQLite treats them as
        // ordinary columns despite their names.
        _columnsTeamUserEntity.put("teamId", TableInfo.Column("teamId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTeamUserEntity.put("teamName", TableInfo.Column("teamName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTeamUserEntity.put("name", TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTeamUserEntity.put("logo", TableInfo.Column("logo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTeamUserEntity.put("companyId", TableInfo.Column("companyId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTeamUserEntity.put("companyName", TableInfo.Column("companyName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTeamUserEntity.put("config", TableInfo.Column("config", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTeamUserEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTeamUserEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTeamUserEntity: TableInfo = TableInfo("TeamUserEntity", _columnsTeamUserEntity, _foreignKeysTeamUserEntity, _indicesTeamUserEntity)
        val _existingTeamUserEntity: TableInfo = TableInfo.read(connection, "TeamUserEntity")
        if (!_infoTeamUserEntity.equals(_existingTeamUserEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |TeamUserEntity(com.dorsalix.icarus.core_database.models.TeamUserEntity).
              | Expected:
              |""".trimMargin() + _infoTeamUserEntity + """

              | Found:
              |""".trimMargin() + _existingTeamUserEntity)
        }
        // FlightTaskEntity has thirty-three expected columns. Any column added to the entity's
        // CREATE statement needs a matching entry here, or validation of existing files fails.
        val _columnsFlightTaskEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFlightTaskEntity.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("ownerId", TableInfo.Column("ownerId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("teamId", TableInfo.Column("teamId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("companyId", TableInfo.Column("companyId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("status", TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("description", TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("jobId", TableInfo.Column("jobId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("type", TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("libraryId", TableInfo.Column("libraryId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("assets", TableInfo.Column("assets", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("context", TableInfo.Column("context", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("userId", TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("assignedId", TableInfo.Column("assignedId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("assignedAt", TableInfo.Column("assignedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("latitude", TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("longitude", TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("libraryItemId", TableInfo.Column("libraryItemId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("flightHistory", TableInfo.Column("flightHistory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("routeStartLat", TableInfo.Column("routeStartLat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("routeStartLng", TableInfo.Column("routeStartLng", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("routeDurationSec", TableInfo.Column("routeDurationSec", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("routeDistanceM", TableInfo.Column("routeDistanceM", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("routeCount", TableInfo.Column("routeCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("missionName", TableInfo.Column("missionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("missionType", TableInfo.Column("missionType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("inspectionName", TableInfo.Column("inspectionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("assetId", TableInfo.Column("assetId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("assetMarkerCount", TableInfo.Column("assetMarkerCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // geojsonPresent is the only required column of this table apart from the key and the two
        // timestamps.
        _columnsFlightTaskEntity.put("geojsonPresent", TableInfo.Column("geojsonPresent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightTaskEntity.put("flightHistoryCount", TableInfo.Column("flightHistoryCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFlightTaskEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFlightTaskEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFlightTaskEntity.add(TableInfo.Index("task_assigned_id_index", false, listOf("assignedId"), listOf("ASC")))
        _indicesFlightTaskEntity.add(TableInfo.Index("task_job_id_index", false, listOf("jobId"), listOf("ASC")))
        val _infoFlightTaskEntity: TableInfo = TableInfo("FlightTaskEntity", _columnsFlightTaskEntity, _foreignKeysFlightTaskEntity, _indicesFlightTaskEntity)
        val _existingFlightTaskEntity: TableInfo = TableInfo.read(connection, "FlightTaskEntity")
        if (!_infoFlightTaskEntity.equals(_existingFlightTaskEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |FlightTaskEntity(com.dorsalix.icarus.core_database.models.FlightTaskEntity).
              | Expected:
              |""".trimMargin() + _infoFlightTaskEntity + """

              | Found:
              |""".trimMargin() + _existingFlightTaskEntity)
        }
        // Eight of the nine columns are notNull true. Only libraryItemId may be NULL.
        val _columnsFlightJobEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFlightJobEntity.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightJobEntity.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightJobEntity.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightJobEntity.put("assignedId", TableInfo.Column("assignedId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightJobEntity.put("jobId", TableInfo.Column("jobId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightJobEntity.put("companyId", TableInfo.Column("companyId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightJobEntity.put("teamId", TableInfo.Column("teamId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightJobEntity.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightJobEntity.put("libraryItemId", TableInfo.Column("libraryItemId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFlightJobEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFlightJobEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFlightJobEntity: TableInfo = TableInfo("FlightJobEntity", _columnsFlightJobEntity, _foreignKeysFlightJobEntity, _indicesFlightJobEntity)
        val _existingFlightJobEntity: TableInfo = TableInfo.read(connection, "FlightJobEntity")
        if (!_infoFlightJobEntity.equals(_existingFlightJobEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |FlightJobEntity(com.dorsalix.icarus.core_database.models.FlightJobEntity).
              | Expected:
              |""".trimMargin() + _infoFlightJobEntity + """

              | Found:
              |""".trimMargin() + _existingFlightJobEntity)
        }
        // The id is the required key, and every other column of MediaMetadataEntity is expected as
        // nullable.
        val _columnsMediaMetadataEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMediaMetadataEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("libraryItemId", TableInfo.Column("libraryItemId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("createdAt", TableInfo.Column("createdAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("fileIndex", TableInfo.Column("fileIndex", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("djiFileName", TableInfo.Column("djiFileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("pilotId", TableInfo.Column("pilotId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("pilotName", TableInfo.Column("pilotName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("teamId", TableInfo.Column("teamId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("teamName", TableInfo.Column("teamName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("deviceId", TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("deviceName", TableInfo.Column("deviceName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("droneSerialNumber", TableInfo.Column("droneSerialNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("missionType", TableInfo.Column("missionType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("missionId", TableInfo.Column("missionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("missionName", TableInfo.Column("missionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("taskId", TableInfo.Column("taskId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("taskName", TableInfo.Column("taskName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("jobId", TableInfo.Column("jobId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("jobName", TableInfo.Column("jobName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("blade", TableInfo.Column("blade", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("bladeSerial", TableInfo.Column("bladeSerial", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("bladeSide", TableInfo.Column("bladeSide", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("customMessage", TableInfo.Column("customMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("workOrder", TableInfo.Column("workOrder", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("poleId", TableInfo.Column("poleId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("assetId", TableInfo.Column("assetId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("potentialDjiFileName", TableInfo.Column("potentialDjiFileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("appVersion", TableInfo.Column("appVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaMetadataEntity.put("appCodeVersion", TableInfo.Column("appCodeVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMediaMetadataEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMediaMetadataEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesMediaMetadataEntity.add(TableInfo.Index("index_MediaMetadataEntity_createdAt", false, listOf("createdAt"), listOf("ASC")))
        _indicesMediaMetadataEntity.add(TableInfo.Index("index_MediaMetadataEntity_djiFileName", false, listOf("djiFileName"), listOf("ASC")))
        _indicesMediaMetadataEntity.add(TableInfo.Index("index_MediaMetadataEntity_fileIndex", false, listOf("fileIndex"), listOf("ASC")))
        _indicesMediaMetadataEntity.add(TableInfo.Index("index_MediaMetadataEntity_libraryItemId", false, listOf("libraryItemId"), listOf("ASC")))
        val _infoMediaMetadataEntity: TableInfo = TableInfo("MediaMetadataEntity", _columnsMediaMetadataEntity, _foreignKeysMediaMetadataEntity, _indicesMediaMetadataEntity)
        val _existingMediaMetadataEntity: TableInfo = TableInfo.read(connection, "MediaMetadataEntity")
        if (!_infoMediaMetadataEntity.equals(_existingMediaMetadataEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |MediaMetadataEntity(com.dorsalix.icarus.core_database.models.MediaMetadataEntity).
              | Expected:
              |""".trimMargin() + _infoMediaMetadataEntity + """

              | Found:
              |""".trimMargin() + _existingMediaMetadataEntity)
        }
        // Every column of LastFlightInfoEntity is required, and missionId is the whole primary
        // key.
        val _columnsLastFlightInfoEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLastFlightInfoEntity.put("missionId", TableInfo.Column("missionId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLastFlightInfoEntity.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLastFlightInfoEntity.put("teamId", TableInfo.Column("teamId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLastFlightInfoEntity.put("flightTime", TableInfo.Column("flightTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLastFlightInfoEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLastFlightInfoEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesLastFlightInfoEntity.add(TableInfo.Index("idx_lastflight_userId", false, listOf("userId"), listOf("ASC")))
        val _infoLastFlightInfoEntity: TableInfo = TableInfo("LastFlightInfoEntity", _columnsLastFlightInfoEntity, _foreignKeysLastFlightInfoEntity, _indicesLastFlightInfoEntity)
        val _existingLastFlightInfoEntity: TableInfo = TableInfo.read(connection, "LastFlightInfoEntity")
        if (!_infoLastFlightInfoEntity.equals(_existingLastFlightInfoEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |LastFlightInfoEntity(com.dorsalix.icarus.core_database.models.LastFlightInfoEntity).
              | Expected:
              |""".trimMargin() + _infoLastFlightInfoEntity + """

              | Found:
              |""".trimMargin() + _existingLastFlightInfoEntity)
        }
        // The not-null flags below must match the NOT NULL list in the AutoflyFlightLogEntity
        // CREATE statement exactly, for all eleven required non-key columns.
        val _columnsAutoflyFlightLogEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAutoflyFlightLogEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightLogEntity.put("isSynced", TableInfo.Column("isSynced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightLogEntity.put("s3Path", TableInfo.Column("s3Path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightLogEntity.put("logDtoId", TableInfo.Column("logDtoId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightLogEntity.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightLogEntity.put("startLocation", TableInfo.Column("startLocation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightLogEntity.put("landLocation", TableInfo.Column("landLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightLogEntity.put("logFileName", TableInfo.Column("logFileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightLogEntity.put("flightStartTime", TableInfo.Column("flightStartTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightLogEntity.put("flightEndTime", TableInfo.Column("flightEndTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightLogEntity.put("droneSerial", TableInfo.Column("droneSerial", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightLogEntity.put("droneName", TableInfo.Column("droneName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightLogEntity.put("userId", TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightLogEntity.put("userName", TableInfo.Column("userName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightLogEntity.put("teamId", TableInfo.Column("teamId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightLogEntity.put("teamName", TableInfo.Column("teamName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightLogEntity.put("companyId", TableInfo.Column("companyId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightLogEntity.put("deviceId", TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightLogEntity.put("deviceName", TableInfo.Column("deviceName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightLogEntity.put("flightDistance", TableInfo.Column("flightDistance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightLogEntity.put("hasComments", TableInfo.Column("hasComments", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightLogEntity.put("missionsIds", TableInfo.Column("missionsIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightLogEntity.put("tasksIds", TableInfo.Column("tasksIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightLogEntity.put("jobIds", TableInfo.Column("jobIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAutoflyFlightLogEntity.put("uploadAttempts", TableInfo.Column("uploadAttempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAutoflyFlightLogEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAutoflyFlightLogEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesAutoflyFlightLogEntity.add(TableInfo.Index("idx_autofly_log_createdAt_id", false, listOf("createdAt", "id"), listOf("ASC", "ASC")))
        _indicesAutoflyFlightLogEntity.add(TableInfo.Index("idx_autofly_log_flight_time_range", false, listOf("flightStartTime", "flightEndTime"), listOf("ASC", "ASC")))
        _indicesAutoflyFlightLogEntity.add(TableInfo.Index("idx_autofly_log_synced_team", false, listOf("isSynced", "teamId"), listOf("ASC", "ASC")))
        _indicesAutoflyFlightLogEntity.add(TableInfo.Index("idx_autofly_log_fileName", false, listOf("logFileName"), listOf("ASC")))
        val _infoAutoflyFlightLogEntity: TableInfo = TableInfo("AutoflyFlightLogEntity", _columnsAutoflyFlightLogEntity, _foreignKeysAutoflyFlightLogEntity, _indicesAutoflyFlightLogEntity)
        val _existingAutoflyFlightLogEntity: TableInfo = TableInfo.read(connection, "AutoflyFlightLogEntity")
        if (!_infoAutoflyFlightLogEntity.equals(_existingAutoflyFlightLogEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |AutoflyFlightLogEntity(com.dorsalix.icarus.core_database.models.AutoflyFlightLogEntity).
              | Expected:
              |""".trimMargin() + _infoAutoflyFlightLogEntity + """

              | Found:
              |""".trimMargin() + _existingAutoflyFlightLogEntity)
        }
        // startTime and endTime are expected as nullable, which matches rows for runs that have
        // not finished.
        val _columnsMissionHistoryEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMissionHistoryEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionHistoryEntity.put("startTime", TableInfo.Column("startTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionHistoryEntity.put("endTime", TableInfo.Column("endTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionHistoryEntity.put("stoppedAtWaypoint", TableInfo.Column("stoppedAtWaypoint", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionHistoryEntity.put("startedFromIndex", TableInfo.Column("startedFromIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionHistoryEntity.put("startedFromLocation", TableInfo.Column("startedFromLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionHistoryEntity.put("userId", TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionHistoryEntity.put("teamId", TableInfo.Column("teamId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionHistoryEntity.put("missionId", TableInfo.Column("missionId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionHistoryEntity.put("missionName", TableInfo.Column("missionName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionHistoryEntity.put("missionType", TableInfo.Column("missionType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionHistoryEntity.put("missionFolderNameSuffix", TableInfo.Column("missionFolderNameSuffix", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionHistoryEntity.put("taskId", TableInfo.Column("taskId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionHistoryEntity.put("taskName", TableInfo.Column("taskName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionHistoryEntity.put("taskType", TableInfo.Column("taskType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionHistoryEntity.put("jobId", TableInfo.Column("jobId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionHistoryEntity.put("jobName", TableInfo.Column("jobName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionHistoryEntity.put("turbineInspectionConfig", TableInfo.Column("turbineInspectionConfig", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionHistoryEntity.put("turbineBlade", TableInfo.Column("turbineBlade", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionHistoryEntity.put("customMessage", TableInfo.Column("customMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionHistoryEntity.put("stoppedLocation", TableInfo.Column("stoppedLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMissionHistoryEntity.put("isRouteReversed", TableInfo.Column("isRouteReversed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMissionHistoryEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMissionHistoryEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesMissionHistoryEntity.add(TableInfo.Index("idx_history_missionId_startTime", false, listOf("missionId", "startTime"), listOf("ASC", "ASC")))
        _indicesMissionHistoryEntity.add(TableInfo.Index("idx_history_startTime_endTime", false, listOf("startTime", "endTime"), listOf("ASC", "ASC")))
        _indicesMissionHistoryEntity.add(TableInfo.Index("idx_history_endTime", false, listOf("endTime"), listOf("ASC")))
        val _infoMissionHistoryEntity: TableInfo = TableInfo("MissionHistoryEntity", _columnsMissionHistoryEntity, _foreignKeysMissionHistoryEntity, _indicesMissionHistoryEntity)
        val _existingMissionHistoryEntity: TableInfo = TableInfo.read(connection, "MissionHistoryEntity")
        if (!_infoMissionHistoryEntity.equals(_existingMissionHistoryEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |MissionHistoryEntity(com.dorsalix.icarus.core_database.models.MissionHistoryEntity).
              | Expected:
              |""".trimMargin() + _infoMissionHistoryEntity + """

              | Found:
              |""".trimMargin() + _existingMissionHistoryEntity)
        }
        // LibraryItemEntity has two expected indexes, both led by name. Their column order must
        // match the CREATE INDEX statements.
        val _columnsLibraryItemEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLibraryItemEntity.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLibraryItemEntity.put("parentId", TableInfo.Column("parentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLibraryItemEntity.put("location", TableInfo.Column("location", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLibraryItemEntity.put("name", TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLibraryItemEntity.put("level", TableInfo.Column("level", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLibraryItemEntity.put("userId", TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLibraryItemEntity.put("teamId", TableInfo.Column("teamId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLibraryItemEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLibraryItemEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesLibraryItemEntity.add(TableInfo.Index("idx_library_name_user_team_parent", false, listOf("name", "userId", "teamId", "parentId"), listOf("ASC", "ASC", "ASC", "ASC")))
        _indicesLibraryItemEntity.add(TableInfo.Index("idx_library_name_parent", false, listOf("name", "parentId"), listOf("ASC", "ASC")))
        val _infoLibraryItemEntity: TableInfo = TableInfo("LibraryItemEntity", _columnsLibraryItemEntity, _foreignKeysLibraryItemEntity, _indicesLibraryItemEntity)
        val _existingLibraryItemEntity: TableInfo = TableInfo.read(connection, "LibraryItemEntity")
        if (!_infoLibraryItemEntity.equals(_existingLibraryItemEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |LibraryItemEntity(com.dorsalix.icarus.core_database.models.LibraryItemEntity).
              | Expected:
              |""".trimMargin() + _infoLibraryItemEntity + """

              | Found:
              |""".trimMargin() + _existingLibraryItemEntity)
        }
        // The widest table in the schema. Each NOT NULL in its CREATE statement has a notNull true
        // entry here, and the five index entries below must match the five CREATE INDEX statements
        // by name and column order.
        val _columnsFlightRecordFrameEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFlightRecordFrameEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("time", TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("flyTime", TableInfo.Column("flyTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("longitude", TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("latitude", TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("gcsLocation", TableInfo.Column("gcsLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("homeLocation", TableInfo.Column("homeLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("homeMaxDistance", TableInfo.Column("homeMaxDistance", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("gcsDistance", TableInfo.Column("gcsDistance", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("homeDistance", TableInfo.Column("homeDistance", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("height", TableInfo.Column("height", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("heightAsl", TableInfo.Column("heightAsl", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("heightRtk", TableInfo.Column("heightRtk", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("heightRtkWgs", TableInfo.Column("heightRtkWgs", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("isRTKConnected", TableInfo.Column("isRTKConnected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("isRTKHealthy", TableInfo.Column("isRTKHealthy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("rtkStatus", TableInfo.Column("rtkStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("airLinkQuality", TableInfo.Column("airLinkQuality", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("speedX", TableInfo.Column("speedX", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("speedY", TableInfo.Column("speedY", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("speedZ", TableInfo.Column("speedZ", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("pitch", TableInfo.Column("pitch", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("roll", TableInfo.Column("roll", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("yaw", TableInfo.Column("yaw", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("gimYaw", TableInfo.Column("gimYaw", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("gimRoll", TableInfo.Column("gimRoll", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("gimPitch", TableInfo.Column("gimPitch", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("satellitesCount", TableInfo.Column("satellitesCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("gpsSignalQuality", TableInfo.Column("gpsSignalQuality", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("batteriesCapacity", TableInfo.Column("batteriesCapacity", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("batteriesVoltage", TableInfo.Column("batteriesVoltage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("batteriesTemperature", TableInfo.Column("batteriesTemperature", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("flightMode", TableInfo.Column("flightMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("lrfInfo", TableInfo.Column("lrfInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("windInfo", TableInfo.Column("windInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("obstacles", TableInfo.Column("obstacles", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("leftStick", TableInfo.Column("leftStick", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("rightStick", TableInfo.Column("rightStick", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("missionId", TableInfo.Column("missionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("missionName", TableInfo.Column("missionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("missionType", TableInfo.Column("missionType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("taskId", TableInfo.Column("taskId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("taskName", TableInfo.Column("taskName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("taskType", TableInfo.Column("taskType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("jobId", TableInfo.Column("jobId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("jobName", TableInfo.Column("jobName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("blade", TableInfo.Column("blade", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("bladeSerial", TableInfo.Column("bladeSerial", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("bladeSide", TableInfo.Column("bladeSide", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("action", TableInfo.Column("action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("userComment", TableInfo.Column("userComment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("mediaInfoId", TableInfo.Column("mediaInfoId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("geofenceState", TableInfo.Column("geofenceState", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightRecordFrameEntity.put("conductor", TableInfo.Column("conductor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFlightRecordFrameEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFlightRecordFrameEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFlightRecordFrameEntity.add(TableInfo.Index("index_FlightRecordFrameEntity_time", false, listOf("time"), listOf("ASC")))
        _indicesFlightRecordFrameEntity.add(TableInfo.Index("index_FlightRecordFrameEntity_taskId", false, listOf("taskId"), listOf("ASC")))
        _indicesFlightRecordFrameEntity.add(TableInfo.Index("record_frame_time_task_id_index", false, listOf("time", "taskId"), listOf("ASC", "ASC")))
        _indicesFlightRecordFrameEntity.add(TableInfo.Index("record_frame_time_task_type_index", false, listOf("time", "taskType"), listOf("ASC", "ASC")))
        _indicesFlightRecordFrameEntity.add(TableInfo.Index("record_frame_time_action_index", false, listOf("time", "action"), listOf("ASC", "ASC")))
        val _infoFlightRecordFrameEntity: TableInfo = TableInfo("FlightRecordFrameEntity", _columnsFlightRecordFrameEntity, _foreignKeysFlightRecordFrameEntity, _indicesFlightRecordFrameEntity)
        val _existingFlightRecordFrameEntity: TableInfo = TableInfo.read(connection, "FlightRecordFrameEntity")
        if (!_infoFlightRecordFrameEntity.equals(_existingFlightRecordFrameEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |FlightRecordFrameEntity(com.dorsalix.icarus.core_database.models.FlightRecordFrameEntity).
              | Expected:
              |""".trimMargin() + _infoFlightRecordFrameEntity + """

              | Found:
              |""".trimMargin() + _existingFlightRecordFrameEntity)
        }
        // Every column of FlightPathRouteHistoryEntity is expected as required, matching its
        // CREATE statement.
        val _columnsFlightPathRouteHistoryEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFlightPathRouteHistoryEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightPathRouteHistoryEntity.put("flightPathId", TableInfo.Column("flightPathId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightPathRouteHistoryEntity.put("startTime", TableInfo.Column("startTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightPathRouteHistoryEntity.put("endTime", TableInfo.Column("endTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightPathRouteHistoryEntity.put("distance", TableInfo.Column("distance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightPathRouteHistoryEntity.put("isSynced", TableInfo.Column("isSynced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightPathRouteHistoryEntity.put("teamId", TableInfo.Column("teamId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFlightPathRouteHistoryEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFlightPathRouteHistoryEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFlightPathRouteHistoryEntity.add(TableInfo.Index("idx_flightpath_history_flightPathId", false, listOf("flightPathId"), listOf("ASC")))
        _indicesFlightPathRouteHistoryEntity.add(TableInfo.Index("idx_flightpath_history_startTime", false, listOf("startTime"), listOf("ASC")))
        _indicesFlightPathRouteHistoryEntity.add(TableInfo.Index("idx_flightpath_history_endTime", false, listOf("endTime"), listOf("ASC")))
        _indicesFlightPathRouteHistoryEntity.add(TableInfo.Index("idx_flightpath_history_team_synced", false, listOf("teamId", "isSynced"), listOf("ASC", "ASC")))
        val _infoFlightPathRouteHistoryEntity: TableInfo = TableInfo("FlightPathRouteHistoryEntity", _columnsFlightPathRouteHistoryEntity, _foreignKeysFlightPathRouteHistoryEntity, _indicesFlightPathRouteHistoryEntity)
        val _existingFlightPathRouteHistoryEntity: TableInfo = TableInfo.read(connection, "FlightPathRouteHistoryEntity")
        if (!_infoFlightPathRouteHistoryEntity.equals(_existingFlightPathRouteHistoryEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |FlightPathRouteHistoryEntity(com.dorsalix.icarus.core_database.models.FlightPathRouteHistoryEntity).
              | Expected:
              |""".trimMargin() + _infoFlightPathRouteHistoryEntity + """

              | Found:
              |""".trimMargin() + _existingFlightPathRouteHistoryEntity)
        }
        // The date and duration columns are expected as TEXT and the two timestamps as INTEGER,
        // the same split as the CREATE statement.
        val _columnsFlightLogEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFlightLogEntity.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogEntity.put("flightEndDate", TableInfo.Column("flightEndDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogEntity.put("createdAtId", TableInfo.Column("createdAtId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogEntity.put("teamName", TableInfo.Column("teamName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogEntity.put("teamId", TableInfo.Column("teamId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogEntity.put("companyId", TableInfo.Column("companyId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogEntity.put("pilotName", TableInfo.Column("pilotName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogEntity.put("flightStartDate", TableInfo.Column("flightStartDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogEntity.put("name", TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogEntity.put("ownerId", TableInfo.Column("ownerId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogEntity.put("deviceId", TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogEntity.put("createdAt", TableInfo.Column("createdAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogEntity.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogEntity.put("flightDuration", TableInfo.Column("flightDuration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFlightLogEntity.put("s3Path", TableInfo.Column("s3Path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFlightLogEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFlightLogEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFlightLogEntity.add(TableInfo.Index("idx_flightlog_teamId_id", false, listOf("teamId", "id"), listOf("ASC", "ASC")))
        val _infoFlightLogEntity: TableInfo = TableInfo("FlightLogEntity", _columnsFlightLogEntity, _foreignKeysFlightLogEntity, _indicesFlightLogEntity)
        val _existingFlightLogEntity: TableInfo = TableInfo.read(connection, "FlightLogEntity")
        if (!_infoFlightLogEntity.equals(_existingFlightLogEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |FlightLogEntity(com.dorsalix.icarus.core_database.models.FlightLogEntity).
              | Expected:
              |""".trimMargin() + _infoFlightLogEntity + """

              | Found:
              |""".trimMargin() + _existingFlightLogEntity)
        }
        // The last table checked. key is the TEXT primary key, and the remaining three REAL
        // columns are required.
        val _columnsElevationEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsElevationEntity.put("key", TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsElevationEntity.put("latitude", TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsElevationEntity.put("longitude", TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsElevationEntity.put("elevation", TableInfo.Column("elevation", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysElevationEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesElevationEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesElevationEntity.add(TableInfo.Index("index_ElevationEntity_latitude_longitude", false, listOf("latitude", "longitude"), listOf("ASC", "ASC")))
        val _infoElevationEntity: TableInfo = TableInfo("ElevationEntity", _columnsElevationEntity, _foreignKeysElevationEntity, _indicesElevationEntity)
        val _existingElevationEntity: TableInfo = TableInfo.read(connection, "ElevationEntity")
        if (!_infoElevationEntity.equals(_existingElevationEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |ElevationEntity(com.dorsalix.icarus.core_database.models.ElevationEntity).
              | Expected:
              |""".trimMargin() + _infoElevationEntity + """

              | Found:
              |""".trimMargin() + _existingElevationEntity)
        }
        // Reached only when all nineteen tables matched. The null message marks success.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Builds the tracker that notes writes to the listed tables so observers of those tables can be
   * told about changes. It starts working once onOpen passes it a connection.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Empty because no table in this schema uses full-text-search shadow tables.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    // Empty because the schema declares no database views, so no view has to be mapped to the
    // tables under it.
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Lists the same nineteen tables as createAllTables, with atlasAssets under its table name. A
    // table left out here would never raise change notifications for its observers.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "DeviceEntity", "MissionEntity", "MissionTemplateEntity", "UploadedFileEntity", "atlasAssets", "AutoflyFlightInfoEntity", "FlightLogSyncEntity", "TeamUserEntity", "FlightTaskEntity", "FlightJobEntity", "MediaMetadataEntity", "LastFlightInfoEntity", "AutoflyFlightLogEntity", "MissionHistoryEntity", "LibraryItemEntity", "FlightRecordFrameEntity", "FlightPathRouteHistoryEntity", "FlightLogEntity", "ElevationEntity")
  }

  /**
   * Deletes the rows of every entity table while keeping the tables, indexes and room_master_table
   * in place.
   */
  public override fun clearAllTables(): Unit {
    // The false flag states that no table declares foreign keys, which matches the empty
    // foreign-key sets in validation, so the tables can be cleared in any order. The table list
    // must stay in step with the tracker list.
    super.performClear(false, "DeviceEntity", "MissionEntity", "MissionTemplateEntity", "UploadedFileEntity", "atlasAssets", "AutoflyFlightInfoEntity", "FlightLogSyncEntity", "TeamUserEntity", "FlightTaskEntity", "FlightJobEntity", "MediaMetadataEntity", "LastFlightInfoEntity", "AutoflyFlightLogEntity", "MissionHistoryEntity", "LibraryItemEntity", "FlightRecordFrameEntity", "FlightPathRouteHistoryEntity", "FlightLogEntity", "ElevationEntity")
  }

  /**
   * Maps each DAO interface to the type-converter classes its implementation reports it needs, so
   * Room can supply those converters to that DAO. Each of the eighteen DAO types appears once.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // The key is the DAO interface, and the value comes from the matching implementation class's
    // getRequiredConverters().
    _typeConvertersMap.put(DevicesDao::class, DevicesDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MissionsDao::class, MissionsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MissionTemplatesDao::class, MissionTemplatesDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MediaSyncDao::class, MediaSyncDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AtlasAssetsDao::class, AtlasAssetsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FlightInfoDao::class, FlightInfoDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TeamsDao::class, TeamsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FlightTaskDao::class, FlightTaskDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FlightJobDao::class, FlightJobDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MediaMetadataDao::class, MediaMetadataDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LastFlightDao::class, LastFlightDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FlightRecordFrameDao::class, FlightRecordFrameDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AutoflyFlightLogsDao::class, AutoflyFlightLogsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MissionHistoryDao::class, MissionHistoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LibraryItemDao::class, LibraryItemDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FlightPathRouteHistoryDao::class, FlightPathRouteHistoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FlightLogDao::class, FlightLogDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ElevationDao::class, ElevationDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so this database declares no automatic-migration specs.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Contributes no automatic migrations, consistent with the empty spec set above. Room therefore
   * gets no migration steps from this class.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the single lazily built DevicesDao. Repeated calls return the same object.
   */
  public override fun devicesDao(): DevicesDao = _devicesDao.value

  public override fun missionsDao(): MissionsDao = _missionsDao.value

  public override fun missionTemplatesDao(): MissionTemplatesDao = _missionTemplatesDao.value

  public override fun mediaSyncDao(): MediaSyncDao = _mediaSyncDao.value

  public override fun atlasAssetsDao(): AtlasAssetsDao = _atlasAssetsDao.value

  public override fun flightInfoDao(): FlightInfoDao = _flightInfoDao.value

  public override fun teamsDao(): TeamsDao = _teamsDao.value

  /**
   * Returns the value of _flightTaskDao, created on first call.
   */
  public override fun flightTasksDao(): FlightTaskDao = _flightTaskDao.value

  public override fun flightJobsDao(): FlightJobDao = _flightJobDao.value

  public override fun mediaMetadataDao(): MediaMetadataDao = _mediaMetadataDao.value

  public override fun lastFlightDao(): LastFlightDao = _lastFlightDao.value

  /**
   * Returns the FlightRecordFrameDao held in _flightRecordFrameDao.
   */
  public override fun flightRecordsDao(): FlightRecordFrameDao = _flightRecordFrameDao.value

  public override fun autoflyFlightLogsDao(): AutoflyFlightLogsDao = _autoflyFlightLogsDao.value

  public override fun missionHistoryDao(): MissionHistoryDao = _missionHistoryDao.value

  public override fun libraryItemDao(): LibraryItemDao = _libraryItemDao.value

  /**
   * Returns the FlightPathRouteHistoryDao held in _flightPathRouteHistoryDao.
   */
  public override fun flightPathHistoryDao(): FlightPathRouteHistoryDao = _flightPathRouteHistoryDao.value

  public override fun flightLogDao(): FlightLogDao = _flightLogDao.value

  /**
   * The last accessor. As with the others, the first call builds ElevationDao_Impl(this), and
   * later calls reuse it.
   */
  public override fun elevationDao(): ElevationDao = _elevationDao.value
}
