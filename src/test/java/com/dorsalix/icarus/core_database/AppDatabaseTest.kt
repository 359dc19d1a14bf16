/*
 * Runs the database layer on a real SQLite file under Robolectric. Most tests start Koin with
 * databaseModule, take AppDatabase or a use case from it, and check rows through the use-case
 * methods. tearDown closes the database and stops Koin, so each test gets a new container. The
 * schema-58 test prepares the file before starting Koin. The 22 to 23 test never uses Koin and
 * runs one migration step on a bare helper.
 */
package com.dorsalix.icarus.core_database

import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.dorsalix.icarus.core_database.migrations.Migrations
import com.dorsalix.icarus.core_database.use_case.ElevationUseCase
import com.dorsalix.icarus.core_database.use_case.FlightPathRouteHistoryUseCase
import com.dorsalix.icarus.core_database.use_case.LastFlightUseCase
import com.dorsalix.icarus.core_database.use_case.LibraryItemUseCase
import com.dorsalix.icarus.core_database.use_case.MediaSyncUseCase
import com.dorsalix.icarus.core_database.models.UploadedFileEntity
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.ElevationResult
import com.dorsalix.icarus.core_models.local.flight_record.FlightPathRouteHistory
import com.dorsalix.icarus.core_models.local.sync.LibraryItem
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode

/**
 * The database as the program gets it: AppDatabase and its use cases from databaseModule, on a
 * real SQLite file.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AppDatabaseTest {

    private fun start() {
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(databaseModule)
        }
    }

    /**
     * Resolves from the global Koin context that start() created; the lookup throws when Koin is
     * not running.
     */
    private inline fun <reified T> get(): T = KoinJavaComponent.get(T::class.java)

    @After
    fun tearDown() {
        // runCatching is needed because tableRebuildKeepsRowsAndAddsColumns never starts Koin, so
        // the AppDatabase lookup throws there.
        runCatching { get<AppDatabase>().close() }
        // Without stopKoin, the next test's startKoin would find a context still running and fail.
        stopKoin()
    }

    @Test
    fun flightPathHistoryIsStoredAndLeavesTheUnsyncedListOnceSynced() = runBlocking {
        start()
        val history: FlightPathRouteHistoryUseCase = get()
        // entityId is 0 on the unsaved route; saveHistory returns the id the row got, and the
        // comparison below copies that id back in.
        val route = FlightPathRouteHistory(0, "path-1", 1_000L, 61_000L, 120.5f, false, "team-a")

        val id = history.saveHistory(route)
        // A second row that differs only in teamId, so the lookup below shows that
        // getNotSyncedHistory filters by team.
        history.saveHistory(route.copy(teamId = "team-b"))

        val unsynced = history.getNotSyncedHistory("team-a")
        // Only the team-a row comes back, equal to the saved route with its assigned id.
        assertEquals(listOf(route.copy(entityId = id)), unsynced)

        // After updateHistory marks the row synced, team-a's unsynced list is empty while team-b's
        // row is still listed.
        history.updateHistory(unsynced.single().copy(isSynced = true))
        assertTrue(history.getNotSyncedHistory("team-a").isEmpty())
        assertEquals(1, history.getNotSyncedHistory("team-b").size)
    }

    @Test
    fun flightPathHistoryIsFoundByItsTask() = runBlocking {
        start()
        val history: FlightPathRouteHistoryUseCase = get()
        val route = FlightPathRouteHistory(0, "task-7", 1_000L, 61_000L, 120.5f, false, "team-a")

        val id = history.saveHistory(route)

        // The lookup matches on the second constructor argument, "task-7".
        assertEquals(listOf(route.copy(entityId = id)), history.getHistoryByTask("task-7"))
    }

    @Test
    fun libraryItemIsFoundByNameUserTeamAndParent() = runBlocking {
        start()
        val items: LibraryItemUseCase = get()
        val item = LibraryItem("item-1", "parent-1", "s3/location", "Session 1", 2, "user-1", "team-1")
        items.addItem(item)

        // Both getItem overloads find the item by name and parent, and the four-argument one also
        // by user and team; with a different parent the result is null.
        assertEquals(item, items.getItem("Session 1", "user-1", "team-1", "parent-1"))
        assertEquals(item, items.getItem("Session 1", "parent-1"))
        assertNull(items.getItem("Session 1", "user-1", "team-1", "other-parent"))

        items.deleteItem(item)
        // After deleteItem, the one-argument lookup with the item's first field returns null.
        assertNull(items.getItem("item-1"))
    }

    @Test
    fun elevationsAreLookedUpAroundTheRequestedPoints() = runBlocking {
        start()
        val elevations: ElevationUseCase = get()
        // Four results go in but the count is 3. The entry with a null elevation, 0.0001 degrees
        // from the first point, does not appear as a fourth row.
        elevations.saveElevations(
            listOf(
                ElevationResult(AutoflyLocationCoordinate2D(52.2000, 20.9500), 110.0),
                ElevationResult(AutoflyLocationCoordinate2D(52.2050, 20.9550), 112.0),
                ElevationResult(AutoflyLocationCoordinate2D(53.0000, 21.0000), 90.0),
                ElevationResult(AutoflyLocationCoordinate2D(52.2001, 20.9501), null),
            )
        )

        assertEquals(3, elevations.getElevationsCount())
        // The query point lies 0.002 to 0.003 degrees from each of the first two stored points, so
        // only 110.0 and 112.0 come back. The point at 53.0, 21.0 is left out.
        val near = elevations.getElevationsNear(listOf(AutoflyLocationCoordinate2D(52.2020, 20.9520)))
        assertEquals(setOf(110.0, 112.0), near.map { it.elevation }.toSet())
    }

    @Test
    fun anUploadedFileAddedAgainUnderItsIdIsRefusedAndTheFirstKept() = runBlocking {
        start()
        val uploads: MediaSyncUseCase = get()
        // id = 1 fixes the primary key, so the second add below collides with this row.
        val file = UploadedFileEntity("DJI_0001", 7L, 1_000L, 900L, "user-1", id = 1)
        uploads.addUploadedFile(file)

        // Adding a copy with the same id throws instead of replacing the row, and the stored row
        // still has session 7.
        assertTrue(runCatching { uploads.addUploadedFile(file.copy(session = 8L)) }.isFailure)
        assertEquals(listOf(file), uploads.getUploadedFilesByNames(listOf("DJI_0001")))
    }

    /**
     * An install at schema 58 keeps its rows: Room runs MIGRATION_58_59 instead of dropping the
     * tables.
     */
    @Test
    fun version58FileIsMigratedWithItsRowsKept() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // Build the current schema, then turn the file back into a version 58 one.
        AppDatabase.provideDatabase(app).apply {
            // Opening the writable database makes Room create the current schema in the file
            // before it is closed and edited.
            openHelper.writableDatabase
            close()
        }
        // The name must match the file that provideDatabase creates; otherwise the edits below
        // would go to a different file.
        val file = app.getDatabasePath("autofly_database")
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
            db.execSQL("ALTER TABLE FlightRecordFrameEntity DROP COLUMN rtkStatus")
            // This row is written before the downgrade and must still be readable after the
            // migration.
            db.execSQL(
                "INSERT INTO LastFlightInfoEntity (missionId, userId, teamId, flightTime) VALUES (?, ?, ?, ?)",
                arrayOf<Any>("mission-1", "user-1", "team-1", 1_700_000_000_000L)
            )
            db.version = 58
        }

        // Starting Koin only now makes the program's database open the version-58 file and run the
        // migration to 59.
        start()
        val lastFlights: LastFlightUseCase = get()
        assertEquals(1, lastFlights.getLastFlightInfos("user-1").size)

        val columns = get<AppDatabase>().openHelper.readableDatabase
            .query("PRAGMA table_info(FlightRecordFrameEntity)").use { cursor ->
                generateSequence { if (cursor.moveToNext()) cursor.getString(1) else null }.toList()
            }
        assertTrue("rtkStatus" in columns)
        assertEquals(59, get<AppDatabase>().openHelper.readableDatabase.version)
    }

    /**
     * The table rebuild of the 22 to 23 step keeps the rows and their values, and adds the new
     * columns empty.
     */
    @Test
    fun tableRebuildKeepsRowsAndAddsColumns() {
        // A bare framework helper at version 22 holding only AutoflyFlightInfoEntity, so
        // MIGRATION_22_23 can be run alone, without Room or Koin.
        val helper = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(RuntimeEnvironment.getApplication())
                .name("v22.db")
                .callback(object : SupportSQLiteOpenHelper.Callback(22) {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        db.execSQL(
                            "CREATE TABLE AutoflyFlightInfoEntity (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                "startTime INTEGER, endTime INTEGER, takeOffCoordinate TEXT, serialNumber TEXT, " +
                                "flightLogIndex INTEGER, flightLogFileName TEXT, distance REAL)"
                        )
                    }

                    // Empty because the file is created fresh at version 22; the step under test
                    // is called by hand below.
                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                })
                .build()
        )
        val db = helper.writableDatabase
        // Only some columns get values; id becomes 1 through AUTOINCREMENT on the empty table.
        db.execSQL(
            "INSERT INTO AutoflyFlightInfoEntity (startTime, serialNumber, flightLogFileName, distance) VALUES (?, ?, ?, ?)",
            arrayOf<Any>(1_000L, "SN-1", "DJIFlightRecord_1.txt", 42.5)
        )

        // Runs directly on the open database, with no version check or bump around it.
        Migrations.MIGRATION_22_23.migrate(db)

        db.query("SELECT id, startTime, serialNumber, flightLogFileName, distance, deviceId, teamId FROM AutoflyFlightInfoEntity").use {
            assertTrue(it.moveToFirst())
            assertEquals(1L, it.getLong(0))
            assertEquals(1_000L, it.getLong(1))
            assertEquals("SN-1", it.getString(2))
            assertEquals("DJIFlightRecord_1.txt", it.getString(3))
            assertEquals(42.5, it.getDouble(4), 0.0)
            // deviceId and teamId are the added columns, and they read as null for the row that
            // existed before the step.
            assertTrue(it.isNull(5) && it.isNull(6))
            // The rebuild neither drops nor duplicates rows: exactly one comes back.
            assertEquals(1, it.count)
        }
        helper.close()
    }
}
