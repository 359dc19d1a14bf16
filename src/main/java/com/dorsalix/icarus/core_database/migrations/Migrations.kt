/*
 * Holds the Room Migration objects that move the SQLite schema forward one version at a time, from
 * version 15 to version 59. Each property is an anonymous Migration whose migrate runs raw SQL on
 * the SupportSQLiteDatabase it is given. That SQL adds columns, creates tables and indexes, or
 * rebuilds a table through DbMigrationsHelper. When registered with Room, the steps are chained by
 * their start and end versions, so a database at version 30 runs 30→31, then 31→32, and so on,
 * whatever order they are declared in here. Each step expects the schema exactly as the previous
 * step left it, and after the last step Room checks the tables against the entity definitions.
 */
package com.dorsalix.icarus.core_database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dorsalix.icarus.core_database.migrations.DbMigrationsHelper.toExisting
import com.dorsalix.icarus.core_database.migrations.DbMigrationsHelper.toNothing

/**
 * Each migration is a public val holding an anonymous Migration subclass, created once when
 * Migrations is first accessed; the two numbers passed to Migration are the start and end versions
 * Room compares with the version stored in the database file.
 */
object Migrations {
    /**
     * Adds a nullable column, which SQLite appends after the table's last column and fills with
     * NULL in every existing row, so no default is needed.
     */
    val MIGRATION_15_16 = object : Migration(15, 16) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE DeviceEntity ADD COLUMN skyChargeDeviceUUID TEXT NULL")
        }
    }

    /**
     * atlasAssets gains further nullable columns in MIGRATION_23_24 and MIGRATION_36_37 and two
     * indexes in MIGRATION_49_50.
     */
    val MIGRATION_16_17 = object : Migration(16, 17) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE atlasAssets ADD COLUMN groupName TEXT NULL")
        }
    }

    val MIGRATION_17_18 = object : Migration(17, 18) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // flightLogFileName and distance added here are listed again among the toExisting
            // columns of MIGRATION_22_23, and flightLogFileName is indexed in MIGRATION_46_47 and
            // again in MIGRATION_49_50.
            db.execSQL("ALTER TABLE AutoflyFlightInfoEntity ADD COLUMN flightLogFileName TEXT NULL")
            db.execSQL("ALTER TABLE AutoflyFlightInfoEntity ADD COLUMN distance REAL NULL")
            // CREATE TABLE without IF NOT EXISTS raises an SQLite error when the table already
            // exists; the migration then throws and Room's upgrade transaction is rolled back,
            // leaving the database at version 17. AUTOINCREMENT makes id a rowid alias whose
            // values are never reused after deletes, with the counter kept in sqlite_sequence.
            db.execSQL(
                "CREATE TABLE FlightLogSyncEntity " +
                        "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "fileName TEXT NOT NULL, " +
                        "creationTime INTEGER NOT NULL, " +
                        "flightLogInfoId INTEGER NULL)"
            )
        }
    }

    val MIGRATION_18_19 = object : Migration(18, 19) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // teamId is the only NOT NULL column and the primary key, so the table holds at most
            // one row per teamId, and an insert with an existing teamId conflicts.
            db.execSQL(
                "CREATE TABLE TeamUserEntity " +
                        "(pk TEXT NULL, " +
                        "sk TEXT NULL, " +
                        "userId TEXT NULL, " +
                        "ownerId TEXT NULL, " +
                        "teamId TEXT PRIMARY KEY NOT NULL, " +
                        "teamName TEXT NULL, " +
                        "name TEXT NULL, " +
                        "logo TEXT NULL, " +
                        "companyId TEXT NULL)"
            )
        }
    }

    val MIGRATION_19_20 = object : Migration(19, 20) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // with(db) makes the execSQL calls below run against db, in order. First come thirteen
            // nullable MissionEntity columns, one per statement because SQLite's ADD COLUMN takes
            // one column at a time. Then the FlightTaskEntity and FlightJobEntity tables are
            // created. FlightTaskEntity is created with ownerId, teamId, companyId, title, status
            // and type NOT NULL, which MIGRATION_20_21 relaxes.
            with(db) {
                // Mission
                execSQL("ALTER TABLE MissionEntity ADD COLUMN teamId TEXT NULL")
                execSQL("ALTER TABLE MissionEntity ADD COLUMN overlay INTEGER NULL")
                execSQL("ALTER TABLE MissionEntity ADD COLUMN description TEXT NULL")
                execSQL("ALTER TABLE MissionEntity ADD COLUMN startPoint TEXT NULL")
                execSQL("ALTER TABLE MissionEntity ADD COLUMN companyId TEXT NULL")
                execSQL("ALTER TABLE MissionEntity ADD COLUMN createdAtId TEXT NULL")
                execSQL("ALTER TABLE MissionEntity ADD COLUMN isImported INTEGER NULL")
                execSQL("ALTER TABLE MissionEntity ADD COLUMN missionType TEXT NULL")
                execSQL("ALTER TABLE MissionEntity ADD COLUMN positioningType TEXT NULL")
                execSQL("ALTER TABLE MissionEntity ADD COLUMN surveySettings TEXT NULL")
                execSQL("ALTER TABLE MissionEntity ADD COLUMN missionConfig TEXT NULL")
                execSQL("ALTER TABLE MissionEntity ADD COLUMN waylineFolders TEXT NULL")
                execSQL("ALTER TABLE MissionEntity ADD COLUMN templateFolder TEXT NULL")

                // FlightTask
                execSQL(
                    "CREATE TABLE FlightTaskEntity " +
                            "(id TEXT PRIMARY KEY NOT NULL, " +
                            "createdAt INTEGER NOT NULL, " +
                            "updatedAt INTEGER NOT NULL, " +
                            "ownerId TEXT NOT NULL, " +
                            "teamId TEXT NOT NULL, " +
                            "companyId TEXT NOT NULL, " +
                            "title TEXT NOT NULL, " +
                            "status TEXT NOT NULL, " +
                            "description TEXT NULL, " +
                            "jobId TEXT NULL," +
                            "type TEXT NOT NULL, " +
                            "libraryId TEXT NULL, "+
                            "assets TEXT NULL, "+
                            "context TEXT NULL, "+
                            "userId TEXT NULL, "+
                            "assignedId TEXT NULL, "+
                            "assignedAt INTEGER NULL"+
                            ")"
                )
                //FlightJob
                execSQL(
                    "CREATE TABLE FlightJobEntity " +
                            "(id TEXT PRIMARY KEY NOT NULL, " +
                            "createdAt INTEGER NOT NULL, " +
                            "updatedAt INTEGER NOT NULL, " +
                            "assignedId TEXT NOT NULL, " +
                            "jobId TEXT NOT NULL, " +
                            "teamId TEXT NOT NULL, " +
                            "companyId TEXT NOT NULL, " +
                            "title TEXT NOT NULL" +
                            ")"
                )
            }
        }
    }

    /**
     * mapOf keeps its pairs in the order written, and a key given twice would keep only its last
     * value, so each entry below must produce a distinct key.
     */
    val MIGRATION_20_21 = object : Migration(20, 21) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // SQLite's ALTER TABLE cannot change an existing column's NOT NULL constraint, so this
            // step hands the full column list to DbMigrationsHelper.alterTable instead of issuing
            // ALTER statements. Compared with the table MIGRATION_19_20 created, ownerId, teamId,
            // companyId, title, status and type go from NOT NULL to NULL, while id, createdAt and
            // updatedAt stay NOT NULL. All seventeen columns go through toExisting, in their
            // original order.
            DbMigrationsHelper.alterTable(
                db = db,
                tableName = "FlightTaskEntity",
                columnMap = mapOf(
                    toExisting("id TEXT PRIMARY KEY NOT NULL"),
                    toExisting("createdAt INTEGER NOT NULL"),
                    toExisting("updatedAt INTEGER NOT NULL"),
                    toExisting("ownerId TEXT NULL"),
                    toExisting("teamId TEXT NULL"),
                    toExisting("companyId TEXT NULL"),
                    toExisting("title TEXT NULL"),
                    toExisting("status TEXT NULL"),
                    toExisting("description TEXT NULL"),
                    toExisting("jobId TEXT NULL"),
                    toExisting("type TEXT NULL"),
                    toExisting("libraryId TEXT NULL"),
                    toExisting("assets TEXT NULL"),
                    toExisting("context TEXT NULL"),
                    toExisting("userId TEXT NULL"),
                    toExisting("assignedId TEXT NULL"),
                    toExisting("assignedAt INTEGER NULL")
                ),
            )
        }
    }

    val MIGRATION_21_22 = object : Migration(21, 22) {
        // Every MediaMetadataEntity column other than id is nullable, so a row can be inserted
        // with any subset of them. Later steps add blade fields (27_28), message and work-order
        // fields (33_34), version fields (37_38), assetId (44_45) and libraryItemId (47_48), and
        // index createdAt, djiFileName and fileIndex (46_47).
        override fun migrate(db: SupportSQLiteDatabase) {
            // MediaMetadata
            db.execSQL(
                "CREATE TABLE MediaMetadataEntity " +
                        "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "createdAt INTEGER NULL, " +
                        "fileIndex INTEGER NULL, " +
                        "djiFileName TEXT NULL, " +
                        "pilotId TEXT NULL, " +
                        "pilotName TEXT NULL, " +
                        "teamId TEXT NULL, " +
                        "teamName TEXT NULL, " +
                        "deviceId TEXT NULL, " +
                        "deviceName TEXT NULL, " +
                        "droneSerialNumber TEXT NULL, " +
                        "missionType TEXT NULL, " +
                        "missionId TEXT NULL, " +
                        "missionName TEXT NULL, " +
                        "taskId TEXT NULL, " +
                        "taskName TEXT NULL, " +
                        "jobId TEXT NULL, " +
                        "jobName TEXT NULL" +
                        ")"
            )
        }
    }

    val MIGRATION_22_23 = object : Migration(22, 23) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Rebuilds AutoflyFlightInfoEntity through the same helper. The eight entries wrapped
            // in toExisting include flightLogFileName and distance from MIGRATION_17_18 with their
            // types unchanged, and id keeps INTEGER PRIMARY KEY AUTOINCREMENT. The seven entries
            // wrapped in toNothing are each declared nullable TEXT. landCoordinate comes only
            // later, in MIGRATION_38_39.
            DbMigrationsHelper.alterTable(
                db = db,
                tableName = "AutoflyFlightInfoEntity",
                columnMap = mapOf(
                    toExisting("id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"),
                    toExisting("startTime INTEGER NULL"),
                    toExisting("endTime INTEGER NULL"),
                    toExisting("takeOffCoordinate TEXT NULL"),
                    toExisting("serialNumber TEXT NULL"),
                    toExisting("flightLogIndex INTEGER NULL"),
                    toExisting("flightLogFileName TEXT NULL"),
                    toExisting("distance REAL NULL"),
                    toNothing("deviceId TEXT NULL"),
                    toNothing("deviceName TEXT NULL"),
                    toNothing("teamId TEXT NULL"),
                    toNothing("teamName TEXT NULL"),
                    toNothing("userId TEXT NULL"),
                    toNothing("userName TEXT NULL"),
                    toNothing("companyId TEXT NULL")
                )
            )
        }
    }

    val MIGRATION_23_24 = object : Migration(23, 24) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE atlasAssets ADD COLUMN atlasAssetTeam TEXT NULL")
        }
    }

    val MIGRATION_24_25 = object : Migration(24, 25) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // missionId is the primary key, so the table keeps at most one row per mission; all
            // four columns are NOT NULL with no default, so userId, teamId and flightTime must be
            // supplied on every insert.
            db.execSQL(
                "CREATE TABLE LastFlightInfoEntity " +
                        "(missionId TEXT PRIMARY KEY NOT NULL, " +
                        "userId TEXT NOT NULL, " +
                        "teamId TEXT NOT NULL, " +
                        "flightTime INTEGER NOT NULL)"
            )
        }
    }

    val MIGRATION_25_26 = object : Migration(25, 26) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // The three columns are nullable, so tasks stored before this version read NULL for
            // them until written.
            db.execSQL("ALTER TABLE FlightTaskEntity ADD COLUMN latitude REAL NULL")
            db.execSQL("ALTER TABLE FlightTaskEntity ADD COLUMN longitude REAL NULL")
            db.execSQL("ALTER TABLE FlightTaskEntity ADD COLUMN libraryItemId TEXT NULL")
        }
    }

    val MIGRATION_26_27 = object : Migration(26, 27) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // id is generated by SQLite; userId through missionFolderNameSuffix are NOT NULL,
            // while the task, job and turbine fields are nullable. MIGRATION_32_33, 35_36, 42_43
            // and 50_51 append further columns to this table.
            db.execSQL(
                "CREATE TABLE MissionHistoryEntity " +
                        "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "userId TEXT NOT NULL, " +
                        "teamId TEXT NOT NULL, " +
                        "missionId TEXT NOT NULL, " +
                        "missionName TEXT NOT NULL, " +
                        "missionFolderNameSuffix TEXT NOT NULL, " +
                        "taskId TEXT NULL, " +
                        "taskName TEXT NULL, " +
                        "taskType TEXT NULL, " +
                        "jobId TEXT NULL, " +
                        "jobName TEXT NULL, " +
                        "turbineInspectionConfig TEXT NULL, " +
                        "turbineBlade TEXT NULL)"
            )
        }
    }

    val MIGRATION_27_28 = object : Migration(27, 28) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // The same three blade columns are added to FlightRecordFrameEntity in
            // MIGRATION_39_40.
            db.execSQL("ALTER TABLE MediaMetadataEntity ADD COLUMN blade TEXT NULL")
            db.execSQL("ALTER TABLE MediaMetadataEntity ADD COLUMN bladeSerial TEXT NULL")
            db.execSQL("ALTER TABLE MediaMetadataEntity ADD COLUMN bladeSide TEXT NULL")
        }
    }

    val MIGRATION_28_29 = object : Migration(28, 29) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // LibraryItemEntity is keyed by a TEXT id and needs parentId, location and level on
            // every row; name is its only nullable column until MIGRATION_34_35 adds userId and
            // teamId.
            db.execSQL(
                "CREATE TABLE LibraryItemEntity " +
                        "(id TEXT PRIMARY KEY NOT NULL, " +
                        "parentId TEXT NOT NULL, " +
                        "location TEXT NOT NULL, " +
                        "name TEXT NULL, " +
                        "level INTEGER NOT NULL)"
            )
            // Runs after the CREATE TABLE but does not depend on it; it extends the
            // FlightJobEntity table from MIGRATION_19_20.
            db.execSQL("ALTER TABLE FlightJobEntity ADD COLUMN libraryItemId TEXT NULL")
        }
    }

    val MIGRATION_29_30 = object : Migration(29, 30) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE FlightTaskEntity ADD COLUMN flightHistory TEXT NULL")

            // The telemetry columns from time to flightMode are NOT NULL with no default, so every
            // inserted frame must carry them; gimYaw and the mission, task and job columns may be
            // NULL. pitch, roll and yaw are stored as INTEGER, while positions, height and speeds
            // are REAL.
            db.execSQL(
                "CREATE TABLE FlightRecordFrameEntity " +
                        "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "time INTEGER NOT NULL, " +

                        "longitude REAL NOT NULL, " +
                        "latitude REAL NOT NULL, " +
                        "height REAL NOT NULL, " +
                        "speedX REAL NOT NULL, " +
                        "speedY REAL NOT NULL, " +
                        "speedZ REAL NOT NULL, " +
                        "pitch INTEGER NOT NULL, " +
                        "roll INTEGER NOT NULL, " +
                        "yaw INTEGER NOT NULL, " +
                        "gimYaw INTEGER NULL, " +
                        "satellitesCount INTEGER NOT NULL, " +
                        "batteriesCapacity TEXT NOT NULL, " +
                        "flightMode TEXT NOT NULL, " +

                        "missionId TEXT NULL, " +
                        "missionName TEXT NULL, " +
                        "missionType TEXT NULL, " +
                        "taskId TEXT NULL, " +
                        "taskName TEXT NULL, " +
                        "taskType TEXT NULL, " +
                        "jobId TEXT NULL, " +
                        "jobName TEXT NULL, " +
                        "mediaInfoId INTEGER NULL)"
            )

            // In AutoflyFlightLogEntity the start and end times, startLocation, logFileName and
            // flightDistance are NOT NULL; the user, team, device and id-list columns are nullable
            // TEXT.
            db.execSQL(
                "CREATE TABLE AutoflyFlightLogEntity " +
                        "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "createdAt INTEGER NOT NULL, " +
                        "startLocation TEXT NOT NULL, " +
                        "logFileName TEXT NOT NULL, " +
                        "flightStartTime INTEGER NOT NULL, " +
                        "flightEndTime INTEGER NOT NULL, " +
                        "userId TEXT NULL, " +
                        "userName TEXT NULL, " +
                        "teamId TEXT NULL, " +
                        "teamName TEXT NULL, " +
                        "companyId TEXT NULL, " +
                        "deviceId TEXT NULL, " +
                        "deviceName TEXT NULL, " +
                        "flightDistance REAL NOT NULL, " +
                        "missionsIds TEXT NULL, " +
                        "tasksIds TEXT NULL, " +
                        "jobIds TEXT NULL)"
            )
        }
    }

    val MIGRATION_30_31 = object : Migration(30, 31) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // All eight columns are NOT NULL; teamId and isSynced are later indexed together by
            // idx_flightpath_history_team_synced in MIGRATION_49_50.
            db.execSQL(
                "CREATE TABLE FlightPathRouteHistoryEntity " +
                        "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "flightPathId TEXT NOT NULL, " +
                        "startTime INTEGER NOT NULL, " +
                        "endTime INTEGER NOT NULL, " +
                        "distance REAL NOT NULL, " +
                        "isSynced INTEGER NOT NULL, " +
                        "teamId TEXT NOT NULL)"
            )
        }
    }

    val MIGRATION_31_32 = object : Migration(31, 32) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE MissionEntity ADD COLUMN lenses TEXT NULL")
        }
    }

    val MIGRATION_32_33 = object : Migration(32, 33) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // The four columns are nullable, so history rows written before this version read NULL
            // for startTime and endTime; MIGRATION_49_50 later indexes those two columns.
            db.execSQL("ALTER TABLE MissionHistoryEntity ADD COLUMN startTime INTEGER NULL")
            db.execSQL("ALTER TABLE MissionHistoryEntity ADD COLUMN endTime INTEGER NULL")
            db.execSQL("ALTER TABLE MissionHistoryEntity ADD COLUMN stoppedAtWaypoint INTEGER NULL")
            db.execSQL("ALTER TABLE MissionHistoryEntity ADD COLUMN customMessage TEXT NULL")
        }
    }

    val MIGRATION_33_34 = object : Migration(33, 34) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE MediaMetadataEntity ADD COLUMN customMessage TEXT NULL")
            db.execSQL("ALTER TABLE MediaMetadataEntity ADD COLUMN workOrder TEXT NULL")
            db.execSQL("ALTER TABLE MediaMetadataEntity ADD COLUMN poleId TEXT NULL")
            db.execSQL("ALTER TABLE MediaMetadataEntity ADD COLUMN potentialDjiFileName TEXT NULL")
        }
    }

    val MIGRATION_34_35 = object : Migration(34, 35) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE LibraryItemEntity ADD COLUMN userId TEXT NULL")
            db.execSQL("ALTER TABLE LibraryItemEntity ADD COLUMN teamId TEXT NULL")
        }
    }

    val MIGRATION_35_36 = object : Migration(35, 36) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE MissionHistoryEntity ADD COLUMN missionType TEXT NULL")
            // SQLite rejects ADD COLUMN of a NOT NULL column unless it has a non-null default, so
            // DEFAULT 0 is required here; every existing history row reads startedFromIndex as 0.
            db.execSQL("ALTER TABLE MissionHistoryEntity ADD COLUMN startedFromIndex INTEGER NOT NULL DEFAULT 0")
        }
    }

    val MIGRATION_36_37 = object : Migration(36, 37) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE atlasAssets ADD COLUMN atlasAssetColor TEXT NULL")
        }
    }

    val MIGRATION_37_38 = object : Migration(37, 38) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE MediaMetadataEntity ADD COLUMN appVersion TEXT NULL")
            db.execSQL("ALTER TABLE MediaMetadataEntity ADD COLUMN appCodeVersion TEXT NULL")
        }
    }

    val MIGRATION_38_39 = object : Migration(38, 39) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE AutoflyFlightInfoEntity ADD COLUMN landCoordinate TEXT NULL")
        }
    }

    val MIGRATION_39_40 = object : Migration(39, 40) {
        override fun migrate(db: SupportSQLiteDatabase) {

            // The statements are collected in a list and run in list order by the forEach below;
            // the CREATE TABLE for FlightLogEntity comes last and does not depend on the ALTERs
            // before it. Each NOT NULL column carries a DEFAULT so existing frames and logs
            // satisfy it: 0 for flyTime, gpsSignalQuality and isSynced, and the text [] for the
            // two battery columns.
            val alterations = listOf(
                // General flight data
                "ALTER TABLE FlightRecordFrameEntity ADD COLUMN flyTime INTEGER NOT NULL DEFAULT 0",
                "ALTER TABLE FlightRecordFrameEntity ADD COLUMN gcsLocation TEXT NULL",
                "ALTER TABLE FlightRecordFrameEntity ADD COLUMN homeLocation TEXT NULL",
                "ALTER TABLE FlightRecordFrameEntity ADD COLUMN gcsDistance REAL NULL",
                "ALTER TABLE FlightRecordFrameEntity ADD COLUMN homeDistance REAL NULL",
                "ALTER TABLE FlightRecordFrameEntity ADD COLUMN heightAsl REAL NULL",
                "ALTER TABLE FlightRecordFrameEntity ADD COLUMN airLinkQuality INTEGER NULL",
                "ALTER TABLE FlightRecordFrameEntity ADD COLUMN gpsSignalQuality INTEGER NOT NULL DEFAULT 0",

                // Batteries
                "ALTER TABLE FlightRecordFrameEntity ADD COLUMN batteriesVoltage TEXT NOT NULL DEFAULT '[]'",
                "ALTER TABLE FlightRecordFrameEntity ADD COLUMN batteriesTemperature TEXT NOT NULL DEFAULT '[]'",

                // IoT & Sensors
                "ALTER TABLE FlightRecordFrameEntity ADD COLUMN lrfInfo TEXT NULL",
                "ALTER TABLE FlightRecordFrameEntity ADD COLUMN windInfo TEXT NULL",
                "ALTER TABLE FlightRecordFrameEntity ADD COLUMN obstacles TEXT NULL",

                // Controls
                "ALTER TABLE FlightRecordFrameEntity ADD COLUMN leftStick TEXT NULL",
                "ALTER TABLE FlightRecordFrameEntity ADD COLUMN rightStick TEXT NULL",
                "ALTER TABLE FlightRecordFrameEntity ADD COLUMN gimRoll INTEGER NULL",
                "ALTER TABLE FlightRecordFrameEntity ADD COLUMN gimPitch INTEGER NULL",

                // Media
                "ALTER TABLE FlightRecordFrameEntity ADD COLUMN blade TEXT NULL",
                "ALTER TABLE FlightRecordFrameEntity ADD COLUMN bladeSerial TEXT NULL",
                "ALTER TABLE FlightRecordFrameEntity ADD COLUMN bladeSide TEXT NULL",
                "ALTER TABLE FlightRecordFrameEntity ADD COLUMN action TEXT NULL",

                // Autofly Log
                "ALTER TABLE AutoflyFlightLogEntity ADD COLUMN landLocation TEXT NULL",
                "ALTER TABLE AutoflyFlightLogEntity ADD COLUMN s3Path TEXT NULL",
                "ALTER TABLE AutoflyFlightLogEntity ADD COLUMN logDtoId TEXT NULL",
                "ALTER TABLE AutoflyFlightLogEntity ADD COLUMN isSynced INTEGER NOT NULL DEFAULT 0",
                "CREATE TABLE FlightLogEntity (id TEXT NOT NULL PRIMARY KEY, flightEndDate TEXT NULL, createdAtId TEXT NULL, teamName TEXT NULL, teamId TEXT NULL, companyId TEXT NULL, pilotName TEXT NULL, flightStartDate TEXT NULL, name TEXT NULL, ownerId TEXT NULL, deviceId TEXT NULL, createdAt INTEGER NULL, updatedAt INTEGER NULL, flightDuration TEXT NULL, s3Path TEXT NULL)"
            )
            // If any statement throws, forEach stops there and the remaining statements never run;
            // Room's upgrade transaction then undoes the ones already executed.
            alterations.forEach { db.execSQL(it) }
        }
    }

    /**
     * Adds companyName to TeamUserEntity.
     */
    val MIGRATION_40_41 = object : Migration(40, 41) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE TeamUserEntity ADD COLUMN companyName TEXT NULL")
        }
    }

    val MIGRATION_41_42 = object : Migration(41, 42) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // First ElevationEntity layout, keyed by an autoincrement id with the coordinate held
            // as TEXT; MIGRATION_55_56 drops this table and replaces it.
            db.execSQL(
                "CREATE TABLE ElevationEntity (" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "coordinate TEXT NOT NULL, " +
                        "elevation REAL NOT NULL)"
            )
        }
    }

    val MIGRATION_42_43 = object : Migration(42, 43) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE MissionHistoryEntity ADD COLUMN stoppedLocation TEXT NULL")
            db.execSQL("ALTER TABLE MissionHistoryEntity ADD COLUMN startedFromLocation TEXT NULL")
        }
    }

    val MIGRATION_43_44 = object : Migration(43, 44) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE FlightRecordFrameEntity ADD COLUMN heightRtk REAL NULL")
            db.execSQL("ALTER TABLE FlightRecordFrameEntity ADD COLUMN heightRtkWgs REAL NULL")
            // These two NOT NULL columns need DEFAULT 0 for ADD COLUMN to succeed on a table that
            // already has rows; the other three columns in this step are nullable.
            db.execSQL("ALTER TABLE FlightRecordFrameEntity ADD COLUMN isRTKConnected INTEGER NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE FlightRecordFrameEntity ADD COLUMN isRTKHealthy INTEGER NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE FlightRecordFrameEntity ADD COLUMN userComment TEXT NULL")
        }
    }

    val MIGRATION_44_45 = object : Migration(44, 45) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE MediaMetadataEntity ADD COLUMN assetId TEXT NULL")
        }
    }

    val MIGRATION_45_46 = object : Migration(45, 46) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // IF NOT EXISTS checks only the index name: if an index with this name already exists,
            // even on other columns, the statement does nothing. SQLite can use a composite index
            // for filters on its leading columns, such as WHERE isSmartInspect = ? AND missionType
            // = ? ORDER BY updatedTimestamp, but not for a filter on missionType alone.
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_isSmartInspect_missionType_updatedTimestamp ON MissionEntity(isSmartInspect, missionType, updatedTimestamp)")
        }
    }

    val MIGRATION_46_47 = object : Migration(46, 47) {
        // Every index_AutoflyFlightLogEntity_* and index_AutoflyFlightInfoEntity_* index created
        // here is dropped again by MIGRATION_49_50, after the idx_* indexes are created there; the
        // MediaMetadataEntity, FlightRecordFrameEntity and FlightTaskEntity indexes from this step
        // stay.
        override fun migrate(db: SupportSQLiteDatabase) {
            // AutoflyFlightLogEntity
            db.execSQL("CREATE INDEX IF NOT EXISTS index_AutoflyFlightLogEntity_flightStartTime_flightEndTime ON AutoflyFlightLogEntity(flightStartTime, flightEndTime)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_AutoflyFlightLogEntity_createdAt ON AutoflyFlightLogEntity(createdAt)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_AutoflyFlightLogEntity_isSynced_teamId ON AutoflyFlightLogEntity(isSynced, teamId)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_AutoflyFlightLogEntity_logFileName ON AutoflyFlightLogEntity(logFileName)")
            // AutoflyFlightInfoEntity
            db.execSQL("CREATE INDEX IF NOT EXISTS index_AutoflyFlightInfoEntity_flightLogFileName ON AutoflyFlightInfoEntity(flightLogFileName)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_AutoflyFlightInfoEntity_startTime ON AutoflyFlightInfoEntity(startTime)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_AutoflyFlightInfoEntity_flightLogIndex ON AutoflyFlightInfoEntity(flightLogIndex)")
            // MediaMetadataEntity
            db.execSQL("CREATE INDEX IF NOT EXISTS index_MediaMetadataEntity_createdAt ON MediaMetadataEntity(createdAt)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_MediaMetadataEntity_djiFileName ON MediaMetadataEntity(djiFileName)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_MediaMetadataEntity_fileIndex ON MediaMetadataEntity(fileIndex)")
            // FlightRecordFrameEntity
            db.execSQL("CREATE INDEX IF NOT EXISTS index_FlightRecordFrameEntity_time ON FlightRecordFrameEntity(time)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_FlightRecordFrameEntity_taskId ON FlightRecordFrameEntity(taskId)")
            // FlightTaskEntity — new columns and indexes
            db.execSQL("ALTER TABLE FlightTaskEntity ADD COLUMN routeStartLat REAL NULL")
            db.execSQL("ALTER TABLE FlightTaskEntity ADD COLUMN routeStartLng REAL NULL")
            db.execSQL("ALTER TABLE FlightTaskEntity ADD COLUMN routeDurationSec INTEGER NULL")
            db.execSQL("ALTER TABLE FlightTaskEntity ADD COLUMN routeDistanceM REAL NULL")
            db.execSQL("ALTER TABLE FlightTaskEntity ADD COLUMN routeCount INTEGER NULL")
            db.execSQL("ALTER TABLE FlightTaskEntity ADD COLUMN missionName TEXT NULL")
            db.execSQL("ALTER TABLE FlightTaskEntity ADD COLUMN missionType TEXT NULL")
            db.execSQL("ALTER TABLE FlightTaskEntity ADD COLUMN inspectionName TEXT NULL")
            db.execSQL("ALTER TABLE FlightTaskEntity ADD COLUMN assetId TEXT NULL")
            db.execSQL("ALTER TABLE FlightTaskEntity ADD COLUMN assetMarkerCount INTEGER NULL")
            // geojsonPresent is the only NOT NULL column among the twelve added to
            // FlightTaskEntity here, so it alone carries DEFAULT 0; existing tasks read 0 for it
            // and NULL for the other eleven.
            db.execSQL("ALTER TABLE FlightTaskEntity ADD COLUMN geojsonPresent INTEGER NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE FlightTaskEntity ADD COLUMN flightHistoryCount INTEGER NULL")
            // These two names use neither the index_ nor the idx_ prefix; because IF NOT EXISTS
            // compares names only, a later step that gives either index a new name would create a
            // second index rather than replace this one.
            db.execSQL("CREATE INDEX IF NOT EXISTS task_assigned_id_index ON FlightTaskEntity(assignedId)")
            db.execSQL("CREATE INDEX IF NOT EXISTS task_job_id_index ON FlightTaskEntity(jobId)")
        }
    }

    val MIGRATION_47_48 = object : Migration(47, 48) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // MediaMetadataEntity — library item link
            db.execSQL("ALTER TABLE MediaMetadataEntity ADD COLUMN libraryItemId TEXT NULL")
            // The index is created in the same step, right after its column exists, since CREATE
            // INDEX on a missing column fails.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_MediaMetadataEntity_libraryItemId ON MediaMetadataEntity(libraryItemId)")
            // AutoflyFlightLogEntity — drone identity and comments flag
            db.execSQL("ALTER TABLE AutoflyFlightLogEntity ADD COLUMN droneSerial TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE AutoflyFlightLogEntity ADD COLUMN droneName TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE AutoflyFlightLogEntity ADD COLUMN hasComments INTEGER NOT NULL DEFAULT 0")
        }
    }

    val MIGRATION_48_49 = object : Migration(48, 49) {
        // The five route columns match the route-summary columns added to FlightTaskEntity in
        // MIGRATION_46_47 in name and type.
        override fun migrate(db: SupportSQLiteDatabase) {
            // MissionEntity — route-summary columns and indices
            db.execSQL("ALTER TABLE MissionEntity ADD COLUMN routeStartLat REAL NULL")
            db.execSQL("ALTER TABLE MissionEntity ADD COLUMN routeStartLng REAL NULL")
            db.execSQL("ALTER TABLE MissionEntity ADD COLUMN routeDurationSec INTEGER NULL")
            db.execSQL("ALTER TABLE MissionEntity ADD COLUMN routeDistanceM REAL NULL")
            db.execSQL("ALTER TABLE MissionEntity ADD COLUMN routeCount INTEGER NULL")
            // Ending the index with id means rows that share heightMode and updatedTimestamp come
            // out of the index ordered by id.
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_heightMode_updatedTimestamp_id ON MissionEntity(heightMode, updatedTimestamp, id)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_missionType_updatedTimestamp ON MissionEntity(missionType, updatedTimestamp)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_isSmartInspect_missionType_createdTimestamp ON MissionEntity(isSmartInspect, missionType, createdTimestamp)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_isSmartInspect ON MissionEntity(isSmartInspect)")
        }
    }

    val MIGRATION_49_50 = object : Migration(49, 50) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Composite indexes; replaces the older index_* indexes on the Autofly tables
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_lastflight_userId ON LastFlightInfoEntity(userId)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_uploadedfile_createdAt ON UploadedFileEntity(createdAt)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_uploadedfile_filename ON UploadedFileEntity(filename)")
            // The three record_frame_* indexes all lead with time, so SQLite can use each for
            // filters on time, and for filters on time together with the second column.
            db.execSQL("CREATE INDEX IF NOT EXISTS record_frame_time_task_id_index ON FlightRecordFrameEntity(time, taskId)")
            db.execSQL("CREATE INDEX IF NOT EXISTS record_frame_time_task_type_index ON FlightRecordFrameEntity(time, taskType)")
            db.execSQL("CREATE INDEX IF NOT EXISTS record_frame_time_action_index ON FlightRecordFrameEntity(time, action)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_atlasasset_temporary ON atlasAssets(atlasAssetIsTemporary)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_atlasasset_owner ON atlasAssets(atlasAssetOwner)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_history_missionId_startTime ON MissionHistoryEntity(missionId, startTime)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_history_startTime_endTime ON MissionHistoryEntity(startTime,endTime)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_history_endTime ON MissionHistoryEntity(endTime)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_library_name_user_team_parent ON LibraryItemEntity(name, userId, teamId, parentId)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_library_name_parent ON LibraryItemEntity(name, parentId)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_flightpath_history_flightPathId ON FlightPathRouteHistoryEntity(flightPathId)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_flightpath_history_startTime ON FlightPathRouteHistoryEntity(startTime)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_flightpath_history_endTime ON FlightPathRouteHistoryEntity(endTime)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_flightpath_history_team_synced ON FlightPathRouteHistoryEntity(teamId, isSynced)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_flightlog_sync_fileName ON FlightLogSyncEntity(fileName)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_flightinfo_logFileName ON AutoflyFlightInfoEntity(flightLogFileName)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_flightinfo_logIndex_startTime ON AutoflyFlightInfoEntity(flightLogIndex, startTime)")
            // The drops run after the replacements are created. idx_flightinfo_logFileName covers
            // the same column as the dropped flightLogFileName index, and
            // idx_flightinfo_logIndex_startTime leads with flightLogIndex, the column of the
            // dropped flightLogIndex index. IF EXISTS lets a database without the old indexes
            // pass.
            db.execSQL("DROP INDEX IF EXISTS index_AutoflyFlightInfoEntity_flightLogIndex")
            db.execSQL("DROP INDEX IF EXISTS index_AutoflyFlightInfoEntity_startTime")
            db.execSQL("DROP INDEX IF EXISTS index_AutoflyFlightInfoEntity_flightLogFileName")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_flightlog_teamId_id ON FlightLogEntity(teamId, id)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_autofly_log_createdAt_id ON AutoflyFlightLogEntity(createdAt, id)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_autofly_log_flight_time_range ON AutoflyFlightLogEntity(flightStartTime, flightEndTime)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_autofly_log_synced_team ON AutoflyFlightLogEntity(isSynced, teamId)")
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_autofly_log_fileName ON AutoflyFlightLogEntity(logFileName)")
            // Each of these four dropped indexes has an idx_autofly_log_* counterpart created just
            // above: the same flight time range, createdAt extended with id, isSynced with teamId,
            // and logFileName.
            db.execSQL("DROP INDEX IF EXISTS index_AutoflyFlightLogEntity_flightStartTime_flightEndTime")
            db.execSQL("DROP INDEX IF EXISTS index_AutoflyFlightLogEntity_createdAt")
            db.execSQL("DROP INDEX IF EXISTS index_AutoflyFlightLogEntity_isSynced_teamId")
            db.execSQL("DROP INDEX IF EXISTS index_AutoflyFlightLogEntity_logFileName")
        }
    }

    val MIGRATION_50_51 = object : Migration(50, 51) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Only add the column if it is not already there
            val cursor = db.query("PRAGMA table_info(MissionHistoryEntity)")
            var hasColumn = false
            // use closes the cursor when the block ends, including after the break or an
            // exception.
            cursor.use {
                while (it.moveToNext()) {
                    val nameIndex = it.getColumnIndex("name")
                    // Stops at the first row whose name equals isRouteReversed; for a table whose
                    // columns run id, userId, and so on up to isRouteReversed, hasColumn is set on
                    // that last row and the loop ends.
                    if (it.getString(nameIndex) == "isRouteReversed") {
                        hasColumn = true
                        break
                    }
                }
            }
            // Adding a column that already exists makes SQLite fail with a duplicate column error,
            // which would abort the whole upgrade, so this check lets the step run on a database
            // that already has the column; DEFAULT 0 satisfies NOT NULL for existing rows.
            if (!hasColumn) {
                db.execSQL("ALTER TABLE MissionHistoryEntity ADD COLUMN isRouteReversed INTEGER NOT NULL DEFAULT 0")
            }
        }
    }

    val MIGRATION_51_52 = object : Migration(51, 52) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE FlightRecordFrameEntity ADD COLUMN homeMaxDistance REAL NULL")
            db.execSQL("ALTER TABLE FlightRecordFrameEntity ADD COLUMN geofenceState TEXT NULL")
        }
    }

    val MIGRATION_52_53 = object : Migration(52, 53) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE DeviceEntity ADD COLUMN tags TEXT NULL")
        }
    }

    val MIGRATION_53_54 = object : Migration(53, 54) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // DEFAULT 0 means every log stored before this version starts with uploadAttempts at
            // 0.
            db.execSQL("ALTER TABLE AutoflyFlightLogEntity ADD COLUMN uploadAttempts INTEGER NOT NULL DEFAULT 0")
        }
    }

    val MIGRATION_54_55 = object : Migration(54, 55) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE TeamUserEntity ADD COLUMN config TEXT NULL")
        }
    }

    val MIGRATION_56_57 = object : Migration(56, 57) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Backticks quote each identifier, and id becomes the primary key through the
            // table-level PRIMARY KEY(`id`) clause. IF NOT EXISTS makes the statement a no-op when
            // a table with this name exists, whatever its columns, and leaves Room's schema check
            // to reject any mismatch.
            db.execSQL("CREATE TABLE IF NOT EXISTS `MissionTemplateEntity` (`id` TEXT NOT NULL, `name` TEXT, `description` TEXT, `assetType` TEXT, `thumbnailUrl` TEXT, `assetModelPath` TEXT, `assetHeight` REAL, `assetWidth` REAL, `tags` TEXT, `createdTimestamp` INTEGER NOT NULL, `updatedTimestamp` INTEGER NOT NULL, `waypoints` TEXT, PRIMARY KEY(`id`))")
            db.execSQL("CREATE INDEX IF NOT EXISTS `idx_template_updatedTimestamp` ON `MissionTemplateEntity` (`updatedTimestamp`)")
        }
    }

    val MIGRATION_57_58 = object : Migration(57, 58) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE FlightRecordFrameEntity ADD COLUMN conductor TEXT NULL")
        }
    }

    val MIGRATION_58_59 = object : Migration(58, 59) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE FlightRecordFrameEntity ADD COLUMN rtkStatus TEXT NULL")
        }
    }

    /**
     * Declared after MIGRATION_58_59, but Room selects migrations by their start and end versions,
     * so this one still runs between MIGRATION_54_55 and MIGRATION_56_57.
     */
    val MIGRATION_55_56 = object : Migration(55, 56) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Dropping the table discards every row stored in the id, coordinate and elevation
            // layout from MIGRATION_41_42; nothing is copied across, so the new table starts
            // empty.
            db.execSQL("DROP TABLE IF EXISTS `ElevationEntity`")
            // key is quoted because KEY is an SQLite keyword. It replaces the autoincrement id as
            // the primary key, and the single TEXT coordinate column becomes separate REAL
            // latitude and longitude columns.
            db.execSQL("CREATE TABLE IF NOT EXISTS `ElevationEntity` (`key` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `elevation` REAL NOT NULL, PRIMARY KEY(`key`))")
            // The composite index serves lookups by latitude, or by latitude and longitude
            // together; its name follows Room's index_<table>_<columns> naming pattern.
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_ElevationEntity_latitude_longitude` ON `ElevationEntity` (`latitude`, `longitude`)")
        }
    }
}
