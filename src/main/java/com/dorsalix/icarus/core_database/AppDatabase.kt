/*
 * Builds the app's Room SQLite database, which holds flight logs, missions, media metadata, atlas
 * assets, devices and other records, and hands out one DAO per area. provideDatabase first builds
 * it with write-ahead logging, the step-by-step schema migrations and a Sentry-wrapped open
 * helper, then opens it at once so a failing migration or open is caught right there. If that
 * throws, it logs the error and builds a second instance that drops and recreates tables instead
 * of migrating, giving up stored data to get a working database.
 */
package com.dorsalix.icarus.core_database

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.RoomDatabase.JournalMode
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.dorsalix.icarus.core_database.migrations.Migrations
import com.dorsalix.icarus.core_database.models.*
import io.sentry.android.core.SentryLogcatAdapter
import io.sentry.android.sqlite.SentrySupportSQLiteOpenHelper

// AutoFly Database, update the version every time a new entity is added to the database!
@Database(
    entities = [
        AutoflyFlightLogEntity::class,
        FlightRecordFrameEntity::class,
        LastFlightInfoEntity::class,
        FlightJobEntity::class,
        FlightTaskEntity::class,
        MediaMetadataEntity::class,
        AtlasAssetEntity::class,
        ElevationEntity::class,
        UploadedFileEntity::class,
        AutoflyFlightInfoEntity::class,
        FlightLogSyncEntity::class,
        FlightLogEntity::class,
        TeamUserEntity::class,
        FlightPathRouteHistoryEntity::class,
        DeviceEntity::class,
        MissionTemplateEntity::class,
        MissionHistoryEntity::class,
        MissionEntity::class,
        LibraryItemEntity::class
    ],
    version = AppDatabase.DATABASE_VERSION,
    exportSchema = true
)
/**
 * Room generates the concrete subclass; each abstract method returns the DAO for its part of the
 * schema, and the entities listed in the annotation fix the tables whose layout must match
 * DATABASE_VERSION.
 */
abstract class AppDatabase: RoomDatabase() {
    abstract fun flightLogDao(): FlightLogDao
    abstract fun flightRecordsDao(): FlightRecordFrameDao
    abstract fun lastFlightDao(): LastFlightDao
    abstract fun flightJobsDao(): FlightJobDao
    abstract fun flightTasksDao(): FlightTaskDao
    abstract fun mediaMetadataDao(): MediaMetadataDao
    abstract fun mediaSyncDao(): MediaSyncDao
    abstract fun atlasAssetsDao(): AtlasAssetsDao
    abstract fun elevationDao(): ElevationDao
    abstract fun flightInfoDao(): FlightInfoDao
    abstract fun autoflyFlightLogsDao(): AutoflyFlightLogsDao
    abstract fun teamsDao(): TeamsDao
    abstract fun flightPathHistoryDao(): FlightPathRouteHistoryDao
    abstract fun devicesDao(): DevicesDao
    abstract fun missionTemplatesDao(): MissionTemplatesDao
    abstract fun missionHistoryDao(): MissionHistoryDao
    abstract fun missionsDao(): MissionsDao
    abstract fun libraryItemDao(): LibraryItemDao

    companion object {
        /**
         * File name shared by both builders, so the destructive fallback rebuilds the same
         * database file the first attempt failed to open.
         */
        private const val DATABASE_NAME = "autofly_database"
        /**
         * The manual migrations chain each step from 15 up to this value, so raising it needs a
         * matching migration from the old number; a stored database below version 15 has no path
         * and ends in the destructive fallback.
         */
        const val DATABASE_VERSION = 59

        /**
         * Each call builds a new database instance; nothing here caches it, so the caller decides
         * how many exist.
         */
        fun provideDatabase(context: Application): AppDatabase {
            try {
                // Room opens the database lazily, so the trailing also forces writableDatabase
                // here; that runs any pending migration inside this try, and a missing or failing
                // one throws now instead of on a later query.
                return Room.databaseBuilder(
                    context,
                    AppDatabase::class.java,
                    DATABASE_NAME
                ).setJournalMode(JournalMode.WRITE_AHEAD_LOGGING)
                    .addMigrations(
                        // Manual Migrations
                        Migrations.MIGRATION_15_16,
                        Migrations.MIGRATION_16_17,
                        Migrations.MIGRATION_17_18,
                        Migrations.MIGRATION_18_19,
                        Migrations.MIGRATION_19_20,
                        Migrations.MIGRATION_20_21,
                        Migrations.MIGRATION_21_22,
                        Migrations.MIGRATION_22_23,
                        Migrations.MIGRATION_23_24,
                        Migrations.MIGRATION_24_25,
                        Migrations.MIGRATION_25_26,
                        Migrations.MIGRATION_26_27,
                        Migrations.MIGRATION_27_28,
                        Migrations.MIGRATION_28_29,
                        Migrations.MIGRATION_29_30,
                        Migrations.MIGRATION_30_31,
                        Migrations.MIGRATION_31_32,
                        Migrations.MIGRATION_32_33,
                        Migrations.MIGRATION_33_34,
                        Migrations.MIGRATION_34_35,
                        Migrations.MIGRATION_35_36,
                        Migrations.MIGRATION_36_37,
                        Migrations.MIGRATION_37_38,
                        Migrations.MIGRATION_38_39,
                        Migrations.MIGRATION_39_40,
                        Migrations.MIGRATION_40_41,
                        Migrations.MIGRATION_41_42,
                        Migrations.MIGRATION_42_43,
                        Migrations.MIGRATION_43_44,
                        Migrations.MIGRATION_44_45,
                        Migrations.MIGRATION_45_46,
                        Migrations.MIGRATION_46_47,
                        Migrations.MIGRATION_47_48,
                        Migrations.MIGRATION_48_49,
                        Migrations.MIGRATION_49_50,
                        Migrations.MIGRATION_50_51,
                        Migrations.MIGRATION_51_52,
                        Migrations.MIGRATION_52_53,
                        Migrations.MIGRATION_53_54,
                        Migrations.MIGRATION_54_55,
                        Migrations.MIGRATION_55_56,
                        Migrations.MIGRATION_56_57,
                        Migrations.MIGRATION_57_58,
                        Migrations.MIGRATION_58_59
                    ).openHelperFactory {
                        // Wraps the standard framework open helper so SQLite work on this database
                        // passes through Sentry's instrumentation; the fallback builder below does
                        // not add it.
                        SentrySupportSQLiteOpenHelper.create(
                            FrameworkSQLiteOpenHelperFactory().create(it)
                        )
                    }
                    .build()
                    .also { it.openHelper.writableDatabase }
            } catch (e: Exception) {
                // Only the exception message is logged, not its stack trace.
                SentryLogcatAdapter.e("AppDatabase", "error: ${e.message}")
                // Built with no migrations, so any version change is met by the destructive
                // fallback: existing tables are dropped and recreated and their rows lost. This
                // builder is not opened eagerly, so a further failure surfaces on first use rather
                // than here.
                return Room.databaseBuilder(
                    context,
                    AppDatabase::class.java,
                    DATABASE_NAME
                ).setJournalMode(JournalMode.WRITE_AHEAD_LOGGING)
                    // resort to migrate destructive
                    .fallbackToDestructiveMigration(true)
                    .build()
            }

        }

    }
}
