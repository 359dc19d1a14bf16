/*
 * Implements FlightJobDao by running each method through performSuspending, which passes a
 * connection to a lambda. Reads pass read-only true with no transaction, and writes pass read-only
 * false inside a transaction. Each query method prepares one statement, binds its arguments, steps
 * through the rows and closes the statement in a finally block. Writes go through one shared
 * insert adapter that holds the INSERT OR REPLACE SQL and binds the entity's nine fields by
 * position. Reads look up column indexes by name and rebuild FlightJobEntity positionally; only
 * libraryItemId is treated as nullable.
 */
package com.dorsalix.icarus.core_database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.dorsalix.icarus.core_database.models.FlightJobEntity

import kotlin.reflect.KClass

@Suppress(
    "UNCHECKED_CAST",
    "DEPRECATION",
    "REDUNDANT_PROJECTION",
    "REMOVAL"
)
/**
 * Keeps only the database; connections are obtained for each call inside performSuspending and are
 * never stored here.
 */
public class FlightJobDao_Impl(
    __db: RoomDatabase,
) : FlightJobDao {
    private val __db: RoomDatabase
    init {
        this.__db = __db
    }

    /**
     * saveJobs uses this adapter. The column list in createQuery and the 1-to-9 indexes in bind
     * must stay in the same order, or values land in the wrong columns.
     */
    private val __insertAdapterOfFlightJobEntity: EntityInsertAdapter<FlightJobEntity> = object :
        EntityInsertAdapter<FlightJobEntity>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `FlightJobEntity` (`id`,`updatedAt`,`createdAt`,`assignedId`,`jobId`,`companyId`,`teamId`,`title`,`libraryItemId`) VALUES (?,?,?,?,?,?,?,?,?)"

        // Bind indexes start at 1, following SQLite parameter numbering; index 1 is id and index 9
        // is libraryItemId.
        protected override fun bind(statement: SQLiteStatement, entity: FlightJobEntity) {
            statement.bindText(1, entity.id)
            statement.bindLong(2, entity.updatedAt)
            statement.bindLong(3, entity.createdAt)
            statement.bindText(4, entity.assignedId)
            statement.bindText(5, entity.jobId)
            statement.bindText(6, entity.companyId)
            statement.bindText(7, entity.teamId)
            statement.bindText(8, entity.title)
            // libraryItemId is the only nullable field, so it alone branches to bindNull; bindText
            // takes a non-null String.
            val _tmpLibraryItemId: String? = entity.libraryItemId
            if (_tmpLibraryItemId == null) {
                statement.bindNull(9)
            } else {
                statement.bindText(9, _tmpLibraryItemId)
            }
        }
    }

    public override suspend fun saveJobs(jobs: List<FlightJobEntity>): Unit {
        // The whole list is inserted by one adapter call inside a single write transaction; an
        // empty list inserts nothing.
        val _cmd: (SQLiteConnection) -> Unit = { _connection ->
            __insertAdapterOfFlightJobEntity.insert(_connection, jobs)
        }
        return performSuspending(__db, false, true, _cmd)
    }

    public override suspend fun getJobsCount(): Int {
        val _sql: String = "SELECT COUNT(*) FROM flightjobentity"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: Int
                // COUNT(*) yields one row, so the 0 branch covers only a missing row; the Long is
                // narrowed with toInt, which would wrap past Int.MAX_VALUE.
                if (_stmt.step()) {
                    val _tmp: Int
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp
                } else {
                    _result = 0
                }
                _result
            } finally {
                // Closing in finally releases the statement even when step or a read throws.
                _stmt.close()
            }
        }
    }

    public override suspend fun getJobs(): List<FlightJobEntity> {
        val _sql: String = "SELECT * FROM flightjobentity"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Indexes are resolved by name once, before the loop, and an exception is thrown
                // if a column is absent, so the column order of SELECT * does not matter.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                val _columnIndexOfAssignedId: Int = getColumnIndexOrThrow(_stmt, "assignedId")
                val _columnIndexOfJobId: Int = getColumnIndexOrThrow(_stmt, "jobId")
                val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
                val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfLibraryItemId: Int = getColumnIndexOrThrow(_stmt, "libraryItemId")
                val _result: MutableList<FlightJobEntity> = mutableListOf()
                // Each step moves to the next row; an empty table gives an empty list rather than
                // null.
                while (_stmt.step()) {
                    val _item: FlightJobEntity
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    val _tmpAssignedId: String
                    _tmpAssignedId = _stmt.getText(_columnIndexOfAssignedId)
                    val _tmpJobId: String
                    _tmpJobId = _stmt.getText(_columnIndexOfJobId)
                    val _tmpCompanyId: String
                    _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
                    val _tmpTeamId: String
                    _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpLibraryItemId: String?
                    if (_stmt.isNull(_columnIndexOfLibraryItemId)) {
                        _tmpLibraryItemId = null
                    } else {
                        _tmpLibraryItemId = _stmt.getText(_columnIndexOfLibraryItemId)
                    }
                    // The arguments are positional and must follow FlightJobEntity's constructor
                    // parameter order.
                    _item = FlightJobEntity(_tmpId,_tmpUpdatedAt,_tmpCreatedAt,_tmpAssignedId,_tmpJobId,_tmpCompanyId,_tmpTeamId,_tmpTitle,_tmpLibraryItemId)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getJob(id: String): FlightJobEntity? {
        val _sql: String = "SELECT * FROM flightjobentity WHERE id = ? LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The id fills the single placeholder at index 1, before any step runs.
                _stmt.bindText(_argIndex, id)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                val _columnIndexOfAssignedId: Int = getColumnIndexOrThrow(_stmt, "assignedId")
                val _columnIndexOfJobId: Int = getColumnIndexOrThrow(_stmt, "jobId")
                val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
                val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfLibraryItemId: Int = getColumnIndexOrThrow(_stmt, "libraryItemId")
                val _result: FlightJobEntity?
                if (_stmt.step()) {
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    val _tmpAssignedId: String
                    _tmpAssignedId = _stmt.getText(_columnIndexOfAssignedId)
                    val _tmpJobId: String
                    _tmpJobId = _stmt.getText(_columnIndexOfJobId)
                    val _tmpCompanyId: String
                    _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
                    val _tmpTeamId: String
                    _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpLibraryItemId: String?
                    if (_stmt.isNull(_columnIndexOfLibraryItemId)) {
                        _tmpLibraryItemId = null
                    } else {
                        _tmpLibraryItemId = _stmt.getText(_columnIndexOfLibraryItemId)
                    }
                    _result = FlightJobEntity(_tmpId,_tmpUpdatedAt,_tmpCreatedAt,_tmpAssignedId,_tmpJobId,_tmpCompanyId,_tmpTeamId,_tmpTitle,_tmpLibraryItemId)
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
     * This matches the jobId column instead of id; if several rows share a jobId, it returns the
     * first row SQLite yields.
     */
    public override suspend fun getJobByTaskJobId(jobId: String): FlightJobEntity? {
        val _sql: String = "SELECT * FROM flightjobentity WHERE jobId = ? LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, jobId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                val _columnIndexOfAssignedId: Int = getColumnIndexOrThrow(_stmt, "assignedId")
                val _columnIndexOfJobId: Int = getColumnIndexOrThrow(_stmt, "jobId")
                val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
                val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfLibraryItemId: Int = getColumnIndexOrThrow(_stmt, "libraryItemId")
                val _result: FlightJobEntity?
                if (_stmt.step()) {
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    val _tmpAssignedId: String
                    _tmpAssignedId = _stmt.getText(_columnIndexOfAssignedId)
                    val _tmpJobId: String
                    _tmpJobId = _stmt.getText(_columnIndexOfJobId)
                    val _tmpCompanyId: String
                    _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
                    val _tmpTeamId: String
                    _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpLibraryItemId: String?
                    if (_stmt.isNull(_columnIndexOfLibraryItemId)) {
                        _tmpLibraryItemId = null
                    } else {
                        _tmpLibraryItemId = _stmt.getText(_columnIndexOfLibraryItemId)
                    }
                    _result = FlightJobEntity(_tmpId,_tmpUpdatedAt,_tmpCreatedAt,_tmpAssignedId,_tmpJobId,_tmpCompanyId,_tmpTeamId,_tmpTitle,_tmpLibraryItemId)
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
     * Runs as a write inside a transaction, and the DELETE has no WHERE, so every job row is
     * removed.
     */
    public override suspend fun deleteJobs() {
        val _sql: String = "DELETE FROM flightjobentity"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // One step executes the DELETE; it produces no result row to read.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * Returns an empty list because every field maps directly to a text or integer column, so
         * no type converters are required.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
