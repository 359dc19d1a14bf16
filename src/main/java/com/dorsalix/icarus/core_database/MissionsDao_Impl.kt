/*
 * Reads and writes MissionEntity rows in a Room database with hand-driven SQLite statements,
 * implementing MissionsDao. Writes go through one insert adapter, built in init, that binds all 27
 * columns: booleans become 0 or 1, and structured fields become text through the converter fields.
 * Full-entity reads map columns back by name through the same converters, while the Lite queries
 * select nine aliased columns and read them by position into MissionLite. Each query or write runs
 * inside performSuspending: reads are read-only with no transaction, and inserts and deletes run
 * in a write transaction. Each statement a method prepares is closed in a finally block, and list
 * arguments are expanded into one placeholder per element before preparing.
 */
package com.dorsalix.icarus.core_database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.dorsalix.icarus.core_database.converters.MissionConfigConverter
import com.dorsalix.icarus.core_database.converters.MissionFolderListConverter
import com.dorsalix.icarus.core_database.converters.MissionPositioningTypeConverter
import com.dorsalix.icarus.core_database.converters.MissionRouteConverter
import com.dorsalix.icarus.core_database.converters.MissionSurveySettingsConverter
import com.dorsalix.icarus.core_database.converters.MissionTemplateFolderConverter
import com.dorsalix.icarus.core_database.converters.MissionTypeConverter
import com.dorsalix.icarus.core_database.models.MissionEntity
import com.dorsalix.icarus.core_models.local.mission.db_models.MissionLite
import com.dorsalix.icarus.core_models.rest.MissionConfigDTO
import com.dorsalix.icarus.core_models.rest.MissionFolderDTO
import com.dorsalix.icarus.core_models.rest.MissionPoint
import com.dorsalix.icarus.core_models.rest.MissionPositioningTypeDTO
import com.dorsalix.icarus.core_models.rest.MissionSurveySettingsDTO
import com.dorsalix.icarus.core_models.rest.MissionTypeDTO
import com.dorsalix.icarus.core_models.rest.TemplateFolderDTO
import kotlin.reflect.KClass

/**
 * Built around the RoomDatabase passed in. All methods share that database and the converter
 * instances below, and no method keeps results or other state between calls.
 */
@Suppress("ktlint:standard:argument-list-wrapping", "ktlint:standard:max-line-length")
public class MissionsDao_Impl(
    __db: RoomDatabase,
) : MissionsDao {
    /**
     * The database handed to every performSuspending call. It is assigned once in init from the
     * constructor parameter of the same name.
     */
    private val __db: RoomDatabase

    /**
     * Holds the INSERT statement text and the bind logic for one MissionEntity. It is created in
     * init and used only by saveMissions, which passes it the whole list.
     */
    private val __insertAdapterOfMissionEntity: EntityInsertAdapter<MissionEntity>

    /**
     * Turns the route point list into the text held in the route column and back again. The same
     * instance serves the bind step and every full-entity read.
     */
    private val __missionRouteConverter: MissionRouteConverter = MissionRouteConverter()

    /**
     * Converts MissionTypeDTO to and from the missionType text. The IN filters also bind each
     * requested type through it, so the bound text is produced exactly as the stored text was,
     * which is what lets those filters match.
     */
    private val __missionTypeConverter: MissionTypeConverter = MissionTypeConverter()

    /**
     * Converts the positioning type to and from its text column, and is used only in the bind step
     * and in full-entity reads.
     */
    private val __missionPositioningTypeConverter: MissionPositioningTypeConverter =
        MissionPositioningTypeConverter()

    /**
     * Converts survey settings to and from a single text column. No query filters on this column,
     * so its stored format only has to round-trip through this converter.
     */
    private val __missionSurveySettingsConverter: MissionSurveySettingsConverter =
        MissionSurveySettingsConverter()

    /**
     * Converts the mission config to and from a single text column. Only the bind step and the
     * full-entity reads call it.
     */
    private val __missionConfigConverter: MissionConfigConverter = MissionConfigConverter()

    /**
     * Converts the folder list as one value. On write it takes List<MissionFolderDTO>?, but on
     * read the stringToDto result is assigned to List<MissionFolderDTO?>?, so elements may come
     * back null.
     */
    private val __missionFolderListConverter: MissionFolderListConverter = MissionFolderListConverter()

    /**
     * Converts the template folder to and from one text column, used by the bind step and the
     * full-entity reads.
     */
    private val __missionTemplateFolderConverter: MissionTemplateFolderConverter =
        MissionTemplateFolderConverter()
    /**
     * Stores the database first, then builds the insert adapter. The adapter's two overrides are
     * the only place where the write-side column order of MissionEntity is spelled out.
     */
    init {
        this.__db = __db
        this.__insertAdapterOfMissionEntity =
            object : EntityInsertAdapter<MissionEntity>() {
                // With OR REPLACE, a new row that clashes with an existing one on a PRIMARY KEY or
                // UNIQUE constraint makes SQLite delete the old row and insert the new one, so
                // re-saving a mission overwrites all its columns instead of failing. The 27 column
                // names and 27 placeholders must stay in the same order as the bind indexes 1 to
                // 27 below.
                protected override fun createQuery(): String =
                    "INSERT OR REPLACE INTO `MissionEntity` (`id`,`createdTimestamp`,`updatedTimestamp`,`missionName`,`owner`,`route`,`isSmartInspect`,`heightMode`,`teamId`,`overlay`,`description`,`startPoint`,`companyId`,`createdAtId`,`isImported`,`missionType`,`positioningType`,`surveySettings`,`missionConfig`,`waylineFolders`,`templateFolder`,`lenses`,`routeStartLat`,`routeStartLng`,`routeDurationSec`,`routeDistanceM`,`routeCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

                // Binds one entity to placeholders 1 to 27 in createQuery's column order. An
                // absent field binds SQL NULL, a boolean binds 1 or 0, and a DTO field is first
                // turned into text by its converter; a null result from the converter also binds
                // NULL.
                protected override fun bind(
                    statement: SQLiteStatement,
                    entity: MissionEntity,
                ) {
                    // id is bound with no null check, unlike every other column here, so an entity
                    // always carries a value for it.
                    statement.bindText(1, entity.id)
                    // Timestamps are stored as REAL doubles. deleteWaypointMissionsInRange
                    // compares createdTimestamp with BETWEEN, so its unit must match the startTime
                    // and endTime that callers pass.
                    val _tmpCreatedTimestamp: Double? = entity.createdTimestamp
                    if (_tmpCreatedTimestamp == null) {
                        statement.bindNull(2)
                    } else {
                        statement.bindDouble(2, _tmpCreatedTimestamp)
                    }
                    // updatedTimestamp sets the order in the paged query, in the latest-id lookup
                    // and in the oldest-time lookup, and the Lite queries return it as updatedAt.
                    val _tmpUpdatedTimestamp: Double? = entity.updatedTimestamp
                    if (_tmpUpdatedTimestamp == null) {
                        statement.bindNull(3)
                    } else {
                        statement.bindDouble(3, _tmpUpdatedTimestamp)
                    }
                    // Plain strings bind as TEXT with no converter. The Lite queries read
                    // missionName back as the alias name.
                    val _tmpMissionName: String? = entity.missionName
                    if (_tmpMissionName == null) {
                        statement.bindNull(4)
                    } else {
                        statement.bindText(4, _tmpMissionName)
                    }
                    val _tmpOwner: String? = entity.owner
                    if (_tmpOwner == null) {
                        statement.bindNull(5)
                    } else {
                        statement.bindText(5, _tmpOwner)
                    }
                    // The whole route is serialized to one text value, so no SQL here can look at
                    // individual points. A null list or a null converter result leaves column 6
                    // NULL.
                    val _tmpRoute: List<MissionPoint>? = entity.route
                    val _tmp: String? = __missionRouteConverter.missionRouteToString(_tmpRoute)
                    if (_tmp == null) {
                        statement.bindNull(6)
                    } else {
                        statement.bindText(6, _tmp)
                    }
                    // true is stored as 1 and false as 0. The filters below test isSmartInspect =
                    // 0 or = 1, and a NULL flag satisfies neither comparison.
                    val _tmpIsSmartInspect: Boolean? = entity.isSmartInspect
                    val _tmp_1: Int? = _tmpIsSmartInspect?.let { if (it) 1 else 0 }
                    if (_tmp_1 == null) {
                        statement.bindNull(7)
                    } else {
                        statement.bindLong(7, _tmp_1.toLong())
                    }
                    val _tmpHeightMode: String? = entity.heightMode
                    if (_tmpHeightMode == null) {
                        statement.bindNull(8)
                    } else {
                        statement.bindText(8, _tmpHeightMode)
                    }
                    // teamId is stored as given. No query in this class filters on it.
                    val _tmpTeamId: String? = entity.teamId
                    if (_tmpTeamId == null) {
                        statement.bindNull(9)
                    } else {
                        statement.bindText(9, _tmpTeamId)
                    }
                    // The Int is widened to a 64-bit long for binding, which loses nothing.
                    // Reading it back narrows it to Int again.
                    val _tmpOverlay: Int? = entity.overlay
                    if (_tmpOverlay == null) {
                        statement.bindNull(10)
                    } else {
                        statement.bindLong(10, _tmpOverlay.toLong())
                    }
                    val _tmpDescription: String? = entity.description
                    if (_tmpDescription == null) {
                        statement.bindNull(11)
                    } else {
                        statement.bindText(11, _tmpDescription)
                    }
                    // startPoint is plain text, kept apart from the serialized route and from the
                    // routeStartLat and routeStartLng number columns.
                    val _tmpStartPoint: String? = entity.startPoint
                    if (_tmpStartPoint == null) {
                        statement.bindNull(12)
                    } else {
                        statement.bindText(12, _tmpStartPoint)
                    }
                    val _tmpCompanyId: String? = entity.companyId
                    if (_tmpCompanyId == null) {
                        statement.bindNull(13)
                    } else {
                        statement.bindText(13, _tmpCompanyId)
                    }
                    val _tmpCreatedAtId: String? = entity.createdAtId
                    if (_tmpCreatedAtId == null) {
                        statement.bindNull(14)
                    } else {
                        statement.bindText(14, _tmpCreatedAtId)
                    }
                    // Stored as 1 or 0 like isSmartInspect. No query in this class filters on this
                    // column; deleteWaypointMissionsExceptImported spares rows by id prefix
                    // instead.
                    val _tmpIsImported: Boolean? = entity.isImported
                    val _tmp_2: Int? = _tmpIsImported?.let { if (it) 1 else 0 }
                    if (_tmp_2 == null) {
                        statement.bindNull(15)
                    } else {
                        statement.bindLong(15, _tmp_2.toLong())
                    }
                    // The text produced here is what the 'SMART_INSPECT' literals in the queries
                    // below are compared with, and what the IN filters bind. The converter's
                    // output for each type must stay unchanged, or those filters stop matching
                    // rows already stored.
                    val _tmpMissionType: MissionTypeDTO? = entity.missionType
                    val _tmp_3: String? = __missionTypeConverter.dtoToString(_tmpMissionType)
                    if (_tmp_3 == null) {
                        statement.bindNull(16)
                    } else {
                        statement.bindText(16, _tmp_3)
                    }
                    // The positioning type goes through its own converter; a null type or a null
                    // result binds NULL in column 17.
                    val _tmpPositioningType: MissionPositioningTypeDTO? = entity.positioningType
                    val _tmp_4: String? =
                        __missionPositioningTypeConverter.dtoToString(_tmpPositioningType)
                    if (_tmp_4 == null) {
                        statement.bindNull(17)
                    } else {
                        statement.bindText(17, _tmp_4)
                    }
                    // Survey settings go in as one text value, and a null result from the
                    // converter binds NULL in column 18.
                    val _tmpSurveySettings: MissionSurveySettingsDTO? = entity.surveySettings
                    val _tmp_5: String? =
                        __missionSurveySettingsConverter.dtoToString(_tmpSurveySettings)
                    if (_tmp_5 == null) {
                        statement.bindNull(18)
                    } else {
                        statement.bindText(18, _tmp_5)
                    }
                    // The mission config is stored as one converted text value in column 19.
                    val _tmpMissionConfig: MissionConfigDTO? = entity.missionConfig
                    val _tmp_6: String? = __missionConfigConverter.dtoToString(_tmpMissionConfig)
                    if (_tmp_6 == null) {
                        statement.bindNull(19)
                    } else {
                        statement.bindText(19, _tmp_6)
                    }
                    val _tmpWaylineFolders: List<MissionFolderDTO>? = entity.waylineFolders
                    // The whole list is written by one converter
                    // into a single text column. It cannot be filtered by element in SQL.
                    val _tmp_7: String? = __missionFolderListConverter.dtoToString(_tmpWaylineFolders)
                    if (_tmp_7 == null) {
                        statement.bindNull(20)
                    } else {
                        statement.bindText(20, _tmp_7)
                    }
                    // The template folder is converted on its own, separately from the wayline
                    // folder list above, into column 21.
                    val _tmpTemplateFolder: TemplateFolderDTO? = entity.templateFolder
                    val _tmp_8: String? =
                        __missionTemplateFolderConverter.dtoToString(_tmpTemplateFolder)
                    if (_tmp_8 == null) {
                        statement.bindNull(21)
                    } else {
                        statement.bindText(21, _tmp_8)
                    }
                    // lenses is already a string on the entity, so it is bound directly without a
                    // converter.
                    val _tmpLenses: String? = entity.lenses
                    if (_tmpLenses == null) {
                        statement.bindNull(22)
                    } else {
                        statement.bindText(22, _tmpLenses)
                    }
                    // The route start coordinates get their own REAL columns next to the
                    // serialized route, so the Lite queries can return them without decoding the
                    // route text.
                    val _tmpRouteStartLat: Double? = entity.routeStartLat
                    if (_tmpRouteStartLat == null) {
                        statement.bindNull(23)
                    } else {
                        statement.bindDouble(23, _tmpRouteStartLat)
                    }
                    val _tmpRouteStartLng: Double? = entity.routeStartLng
                    if (_tmpRouteStartLng == null) {
                        statement.bindNull(24)
                    } else {
                        statement.bindDouble(24, _tmpRouteStartLng)
                    }
                    // Duration is an Int widened to long. The Lite queries return it as duration.
                    val _tmpRouteDurationSec: Int? = entity.routeDurationSec
                    if (_tmpRouteDurationSec == null) {
                        statement.bindNull(25)
                    } else {
                        statement.bindLong(25, _tmpRouteDurationSec.toLong())
                    }
                    // Distance is a double in a REAL column. The Lite queries return it as
                    // distance.
                    val _tmpRouteDistanceM: Double? = entity.routeDistanceM
                    if (_tmpRouteDistanceM == null) {
                        statement.bindNull(26)
                    } else {
                        statement.bindDouble(26, _tmpRouteDistanceM)
                    }
                    // The last placeholder, 27. The Lite queries read this column back under the
                    // alias routeSize.
                    val _tmpRouteCount: Int? = entity.routeCount
                    if (_tmpRouteCount == null) {
                        statement.bindNull(27)
                    } else {
                        statement.bindLong(27, _tmpRouteCount.toLong())
                    }
                }
            }
    }

    /**
     * Runs the adapter over the whole list on one connection inside one write transaction
     * (read-only false, transaction true). If any bind or step throws, the transaction does not
     * commit. Because of OR REPLACE, when two entities in the list share a key, the row written
     * last is the one that remains.
     */
    public override suspend fun saveMissions(missions: List<MissionEntity>) {
        performSuspending(__db, false, true, { _connection ->
            __insertAdapterOfMissionEntity.insert(_connection, missions)
        })
    }

    /**
     * Returns the number of rows in MissionEntity through a read-only call with no transaction.
     */
    public override suspend fun getMissionsCount(): Int {
        // COUNT(*) without GROUP BY always yields exactly one row, so an empty table gives a row
        // holding 0.
        val _sql: String = "SELECT COUNT(*) FROM MissionEntity"
        return performSuspending(__db, true, false, { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _result: Int
                // The else branch, which returns 0 when no row is produced, is only a fallback,
                // given the single row that COUNT(*) yields.
                if (_stmt.step()) {
                    val _tmp: Int
                    // The count comes back as a 64-bit integer and is narrowed to Int.
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp
                } else {
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        })
    }

    /**
     * Returns one page of the missions with the given heightMode, most recently updated first.
     * Example: limit 20 and offset 40 return the 41st to the 60th matching rows in that order.
     */
    public override suspend fun getMissionsByHeightMode(
        heightMode: String,
        limit: Int,
        offset: Int,
    ): List<MissionEntity> {
        // The id DESC tiebreak gives rows with equal timestamps a fixed order, so consecutive
        // pages neither repeat nor skip them. SQLite sorts NULL below every value, so with DESC
        // the missions without updatedTimestamp come last. A NULL heightMode never equals the
        // argument, and a negative LIMIT means no limit in SQLite.
        val _sql: String =
            "SELECT * FROM MissionEntity WHERE heightMode = ? ORDER BY updatedTimestamp DESC, id DESC LIMIT ? OFFSET ?"
        return performSuspending(__db, true, false, { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Values bind in the order their placeholders appear in the SQL: heightMode at 1,
                // limit at 2, offset at 3.
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, heightMode)
                _argIndex = 2
                _stmt.bindLong(_argIndex, limit.toLong())
                _argIndex = 3
                _stmt.bindLong(_argIndex, offset.toLong())
                // SELECT * positions are looked up by name once, before stepping, so the mapping
                // survives a change in table column order. A renamed or dropped column makes
                // getColumnIndexOrThrow throw before any row is read.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfCreatedTimestamp: Int =
                    getColumnIndexOrThrow(_stmt, "createdTimestamp")
                val _columnIndexOfUpdatedTimestamp: Int =
                    getColumnIndexOrThrow(_stmt, "updatedTimestamp")
                val _columnIndexOfMissionName: Int = getColumnIndexOrThrow(_stmt, "missionName")
                val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
                val _columnIndexOfRoute: Int = getColumnIndexOrThrow(_stmt, "route")
                val _columnIndexOfIsSmartInspect: Int = getColumnIndexOrThrow(_stmt, "isSmartInspect")
                val _columnIndexOfHeightMode: Int = getColumnIndexOrThrow(_stmt, "heightMode")
                val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
                val _columnIndexOfOverlay: Int = getColumnIndexOrThrow(_stmt, "overlay")
                val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
                val _columnIndexOfStartPoint: Int = getColumnIndexOrThrow(_stmt, "startPoint")
                val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
                val _columnIndexOfCreatedAtId: Int = getColumnIndexOrThrow(_stmt, "createdAtId")
                val _columnIndexOfIsImported: Int = getColumnIndexOrThrow(_stmt, "isImported")
                val _columnIndexOfMissionType: Int = getColumnIndexOrThrow(_stmt, "missionType")
                val _columnIndexOfPositioningType: Int =
                    getColumnIndexOrThrow(_stmt, "positioningType")
                val _columnIndexOfSurveySettings: Int =
                    getColumnIndexOrThrow(_stmt, "surveySettings")
                val _columnIndexOfMissionConfig: Int = getColumnIndexOrThrow(_stmt, "missionConfig")
                val _columnIndexOfWaylineFolders: Int = getColumnIndexOrThrow(_stmt, "waylineFolders")
                val _columnIndexOfTemplateFolder: Int = getColumnIndexOrThrow(_stmt, "templateFolder")
                val _columnIndexOfLenses: Int = getColumnIndexOrThrow(_stmt, "lenses")
                val _columnIndexOfRouteStartLat: Int = getColumnIndexOrThrow(_stmt, "routeStartLat")
                val _columnIndexOfRouteStartLng: Int = getColumnIndexOrThrow(_stmt, "routeStartLng")
                val _columnIndexOfRouteDurationSec: Int =
                    getColumnIndexOrThrow(_stmt, "routeDurationSec")
                val _columnIndexOfRouteDistanceM: Int = getColumnIndexOrThrow(_stmt, "routeDistanceM")
                val _columnIndexOfRouteCount: Int = getColumnIndexOrThrow(_stmt, "routeCount")
                // Stays empty when no row matches, so the method returns an empty list, never
                // null.
                val _result: MutableList<MissionEntity> = mutableListOf()
                // Each step moves to the next result row; false ends the loop after the last row.
                while (_stmt.step()) {
                    val _item: MissionEntity
                    val _tmpId: String
                    // id is read without an isNull test, matching the non-null bind in the insert
                    // adapter.
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    // Each nullable column is tested with isNull before it is read. Reading a NULL
                    // with getDouble would give 0.0, which could not be told apart from a real
                    // zero.
                    val _tmpCreatedTimestamp: Double?
                    if (_stmt.isNull(_columnIndexOfCreatedTimestamp)) {
                        _tmpCreatedTimestamp = null
                    } else {
                        _tmpCreatedTimestamp = _stmt.getDouble(_columnIndexOfCreatedTimestamp)
                    }
                    val _tmpUpdatedTimestamp: Double?
                    if (_stmt.isNull(_columnIndexOfUpdatedTimestamp)) {
                        _tmpUpdatedTimestamp = null
                    } else {
                        _tmpUpdatedTimestamp = _stmt.getDouble(_columnIndexOfUpdatedTimestamp)
                    }
                    val _tmpMissionName: String?
                    if (_stmt.isNull(_columnIndexOfMissionName)) {
                        _tmpMissionName = null
                    } else {
                        _tmpMissionName = _stmt.getText(_columnIndexOfMissionName)
                    }
                    val _tmpOwner: String?
                    if (_stmt.isNull(_columnIndexOfOwner)) {
                        _tmpOwner = null
                    } else {
                        _tmpOwner = _stmt.getText(_columnIndexOfOwner)
                    }
                    // The raw route text, or null, is passed to stringToMissionRoute either way.
                    // What a NULL column becomes is therefore decided by the converter, not here.
                    val _tmpRoute: List<MissionPoint>?
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfRoute)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfRoute)
                    }
                    _tmpRoute = __missionRouteConverter.stringToMissionRoute(_tmp)
                    // Stored integers become booleans by a non-zero test: 1 gives true, 0 gives
                    // false, any other value such as 2 also gives true, and NULL stays null.
                    val _tmpIsSmartInspect: Boolean?
                    val _tmp_1: Int?
                    if (_stmt.isNull(_columnIndexOfIsSmartInspect)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getLong(_columnIndexOfIsSmartInspect).toInt()
                    }
                    _tmpIsSmartInspect = _tmp_1?.let { it != 0 }
                    val _tmpHeightMode: String?
                    if (_stmt.isNull(_columnIndexOfHeightMode)) {
                        _tmpHeightMode = null
                    } else {
                        _tmpHeightMode = _stmt.getText(_columnIndexOfHeightMode)
                    }
                    val _tmpTeamId: String?
                    if (_stmt.isNull(_columnIndexOfTeamId)) {
                        _tmpTeamId = null
                    } else {
                        _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
                    }
                    // getLong(...).toInt() keeps only the low 32 bits. A stored 4294967297 would
                    // read back as 1.
                    val _tmpOverlay: Int?
                    if (_stmt.isNull(_columnIndexOfOverlay)) {
                        _tmpOverlay = null
                    } else {
                        _tmpOverlay = _stmt.getLong(_columnIndexOfOverlay).toInt()
                    }
                    val _tmpDescription: String?
                    if (_stmt.isNull(_columnIndexOfDescription)) {
                        _tmpDescription = null
                    } else {
                        _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                    }
                    val _tmpStartPoint: String?
                    if (_stmt.isNull(_columnIndexOfStartPoint)) {
                        _tmpStartPoint = null
                    } else {
                        _tmpStartPoint = _stmt.getText(_columnIndexOfStartPoint)
                    }
                    val _tmpCompanyId: String?
                    if (_stmt.isNull(_columnIndexOfCompanyId)) {
                        _tmpCompanyId = null
                    } else {
                        _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
                    }
                    val _tmpCreatedAtId: String?
                    if (_stmt.isNull(_columnIndexOfCreatedAtId)) {
                        _tmpCreatedAtId = null
                    } else {
                        _tmpCreatedAtId = _stmt.getText(_columnIndexOfCreatedAtId)
                    }
                    val _tmpIsImported: Boolean?
                    val _tmp_2: Int?
                    if (_stmt.isNull(_columnIndexOfIsImported)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getLong(_columnIndexOfIsImported).toInt()
                    }
                    _tmpIsImported = _tmp_2?.let { it != 0 }
                    // The type text goes back through the same converter that wrote it, so a
                    // stored value that the converter cannot map becomes whatever stringToDto
                    // returns for it.
                    val _tmpMissionType: MissionTypeDTO?
                    val _tmp_3: String?
                    if (_stmt.isNull(_columnIndexOfMissionType)) {
                        _tmp_3 = null
                    } else {
                        _tmp_3 = _stmt.getText(_columnIndexOfMissionType)
                    }
                    _tmpMissionType = __missionTypeConverter.stringToDto(_tmp_3)
                    val _tmpPositioningType: MissionPositioningTypeDTO?
                    val _tmp_4: String?
                    if (_stmt.isNull(_columnIndexOfPositioningType)) {
                        _tmp_4 = null
                    } else {
                        _tmp_4 = _stmt.getText(_columnIndexOfPositioningType)
                    }
                    _tmpPositioningType = __missionPositioningTypeConverter.stringToDto(_tmp_4)
                    val _tmpSurveySettings: MissionSurveySettingsDTO?
                    val _tmp_5: String?
                    if (_stmt.isNull(_columnIndexOfSurveySettings)) {
                        _tmp_5 = null
                    } else {
                        _tmp_5 = _stmt.getText(_columnIndexOfSurveySettings)
                    }
                    _tmpSurveySettings = __missionSurveySettingsConverter.stringToDto(_tmp_5)
                    val _tmpMissionConfig: MissionConfigDTO?
                    val _tmp_6: String?
                    if (_stmt.isNull(_columnIndexOfMissionConfig)) {
                        _tmp_6 = null
                    } else {
                        _tmp_6 = _stmt.getText(_columnIndexOfMissionConfig)
                    }
                    _tmpMissionConfig = __missionConfigConverter.stringToDto(_tmp_6)
                    // The element type is nullable on read, unlike the write side, because the
                    // value comes straight from stringToDto.
                    val _tmpWaylineFolders: List<MissionFolderDTO?>?
                    val _tmp_7: String?
                    if (_stmt.isNull(_columnIndexOfWaylineFolders)) {
                        _tmp_7 = null
                    } else {
                        _tmp_7 = _stmt.getText(_columnIndexOfWaylineFolders)
                    }
                    _tmpWaylineFolders = __missionFolderListConverter.stringToDto(_tmp_7)
                    val _tmpTemplateFolder: TemplateFolderDTO?
                    val _tmp_8: String?
                    if (_stmt.isNull(_columnIndexOfTemplateFolder)) {
                        _tmp_8 = null
                    } else {
                        _tmp_8 = _stmt.getText(_columnIndexOfTemplateFolder)
                    }
                    _tmpTemplateFolder = __missionTemplateFolderConverter.stringToDto(_tmp_8)
                    val _tmpLenses: String?
                    if (_stmt.isNull(_columnIndexOfLenses)) {
                        _tmpLenses = null
                    } else {
                        _tmpLenses = _stmt.getText(_columnIndexOfLenses)
                    }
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
                    // The constructor arguments are positional and follow the column order of the
                    // insert, so reordering MissionEntity's parameters requires changing this call
                    // in every full-entity read.
                    _item =
                        MissionEntity(_tmpId,_tmpCreatedTimestamp,_tmpUpdatedTimestamp,_tmpMissionName,_tmpOwner,_tmpRoute,_tmpIsSmartInspect,_tmpHeightMode,_tmpTeamId,_tmpOverlay,_tmpDescription,_tmpStartPoint,_tmpCompanyId,_tmpCreatedAtId,_tmpIsImported,_tmpMissionType,_tmpPositioningType,_tmpSurveySettings,_tmpMissionConfig,_tmpWaylineFolders,_tmpTemplateFolder,_tmpLenses,_tmpRouteStartLat,_tmpRouteStartLng,_tmpRouteDurationSec,_tmpRouteDistanceM,_tmpRouteCount)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        })
    }

    /**
     * Looks up one mission by id and returns null when no row has it. LIMIT 1 stops SQLite after
     * the first match.
     */
    public override suspend fun getMission(id: String): MissionEntity? {
        val _sql: String = "SELECT * FROM MissionEntity WHERE id = ? LIMIT 1"
        return performSuspending(__db, true, false, { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The single placeholder takes the id as text, with no conversion.
                _stmt.bindText(_argIndex, id)
                // The same by-name column lookup as the paged query, done once even though at most
                // one row follows.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfCreatedTimestamp: Int =
                    getColumnIndexOrThrow(_stmt, "createdTimestamp")
                val _columnIndexOfUpdatedTimestamp: Int =
                    getColumnIndexOrThrow(_stmt, "updatedTimestamp")
                val _columnIndexOfMissionName: Int = getColumnIndexOrThrow(_stmt, "missionName")
                val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
                val _columnIndexOfRoute: Int = getColumnIndexOrThrow(_stmt, "route")
                val _columnIndexOfIsSmartInspect: Int = getColumnIndexOrThrow(_stmt, "isSmartInspect")
                val _columnIndexOfHeightMode: Int = getColumnIndexOrThrow(_stmt, "heightMode")
                val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
                val _columnIndexOfOverlay: Int = getColumnIndexOrThrow(_stmt, "overlay")
                val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
                val _columnIndexOfStartPoint: Int = getColumnIndexOrThrow(_stmt, "startPoint")
                val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
                val _columnIndexOfCreatedAtId: Int = getColumnIndexOrThrow(_stmt, "createdAtId")
                val _columnIndexOfIsImported: Int = getColumnIndexOrThrow(_stmt, "isImported")
                val _columnIndexOfMissionType: Int = getColumnIndexOrThrow(_stmt, "missionType")
                val _columnIndexOfPositioningType: Int =
                    getColumnIndexOrThrow(_stmt, "positioningType")
                val _columnIndexOfSurveySettings: Int =
                    getColumnIndexOrThrow(_stmt, "surveySettings")
                val _columnIndexOfMissionConfig: Int = getColumnIndexOrThrow(_stmt, "missionConfig")
                val _columnIndexOfWaylineFolders: Int = getColumnIndexOrThrow(_stmt, "waylineFolders")
                val _columnIndexOfTemplateFolder: Int = getColumnIndexOrThrow(_stmt, "templateFolder")
                val _columnIndexOfLenses: Int = getColumnIndexOrThrow(_stmt, "lenses")
                val _columnIndexOfRouteStartLat: Int = getColumnIndexOrThrow(_stmt, "routeStartLat")
                val _columnIndexOfRouteStartLng: Int = getColumnIndexOrThrow(_stmt, "routeStartLng")
                val _columnIndexOfRouteDurationSec: Int =
                    getColumnIndexOrThrow(_stmt, "routeDurationSec")
                val _columnIndexOfRouteDistanceM: Int = getColumnIndexOrThrow(_stmt, "routeDistanceM")
                val _columnIndexOfRouteCount: Int = getColumnIndexOrThrow(_stmt, "routeCount")
                val _result: MissionEntity?
                if (_stmt.step()) {
                    val _tmpId: String
                    // A found row always supplies id, read without a null check as in the other
                    // full-entity reads.
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpCreatedTimestamp: Double?
                    if (_stmt.isNull(_columnIndexOfCreatedTimestamp)) {
                        _tmpCreatedTimestamp = null
                    } else {
                        _tmpCreatedTimestamp = _stmt.getDouble(_columnIndexOfCreatedTimestamp)
                    }
                    val _tmpUpdatedTimestamp: Double?
                    if (_stmt.isNull(_columnIndexOfUpdatedTimestamp)) {
                        _tmpUpdatedTimestamp = null
                    } else {
                        _tmpUpdatedTimestamp = _stmt.getDouble(_columnIndexOfUpdatedTimestamp)
                    }
                    val _tmpMissionName: String?
                    if (_stmt.isNull(_columnIndexOfMissionName)) {
                        _tmpMissionName = null
                    } else {
                        _tmpMissionName = _stmt.getText(_columnIndexOfMissionName)
                    }
                    val _tmpOwner: String?
                    if (_stmt.isNull(_columnIndexOfOwner)) {
                        _tmpOwner = null
                    } else {
                        _tmpOwner = _stmt.getText(_columnIndexOfOwner)
                    }
                    val _tmpRoute: List<MissionPoint>?
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfRoute)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfRoute)
                    }
                    // The route is decoded only for the one matched row.
                    _tmpRoute = __missionRouteConverter.stringToMissionRoute(_tmp)
                    val _tmpIsSmartInspect: Boolean?
                    val _tmp_1: Int?
                    if (_stmt.isNull(_columnIndexOfIsSmartInspect)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getLong(_columnIndexOfIsSmartInspect).toInt()
                    }
                    // The same non-zero rule as in the list reads: 1 or any other non-zero value
                    // gives true.
                    _tmpIsSmartInspect = _tmp_1?.let { it != 0 }
                    val _tmpHeightMode: String?
                    if (_stmt.isNull(_columnIndexOfHeightMode)) {
                        _tmpHeightMode = null
                    } else {
                        _tmpHeightMode = _stmt.getText(_columnIndexOfHeightMode)
                    }
                    val _tmpTeamId: String?
                    if (_stmt.isNull(_columnIndexOfTeamId)) {
                        _tmpTeamId = null
                    } else {
                        _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
                    }
                    val _tmpOverlay: Int?
                    if (_stmt.isNull(_columnIndexOfOverlay)) {
                        _tmpOverlay = null
                    } else {
                        _tmpOverlay = _stmt.getLong(_columnIndexOfOverlay).toInt()
                    }
                    val _tmpDescription: String?
                    if (_stmt.isNull(_columnIndexOfDescription)) {
                        _tmpDescription = null
                    } else {
                        _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                    }
                    val _tmpStartPoint: String?
                    if (_stmt.isNull(_columnIndexOfStartPoint)) {
                        _tmpStartPoint = null
                    } else {
                        _tmpStartPoint = _stmt.getText(_columnIndexOfStartPoint)
                    }
                    val _tmpCompanyId: String?
                    if (_stmt.isNull(_columnIndexOfCompanyId)) {
                        _tmpCompanyId = null
                    } else {
                        _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
                    }
                    val _tmpCreatedAtId: String?
                    if (_stmt.isNull(_columnIndexOfCreatedAtId)) {
                        _tmpCreatedAtId = null
                    } else {
                        _tmpCreatedAtId = _stmt.getText(_columnIndexOfCreatedAtId)
                    }
                    val _tmpIsImported: Boolean?
                    val _tmp_2: Int?
                    if (_stmt.isNull(_columnIndexOfIsImported)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getLong(_columnIndexOfIsImported).toInt()
                    }
                    _tmpIsImported = _tmp_2?.let { it != 0 }
                    val _tmpMissionType: MissionTypeDTO?
                    val _tmp_3: String?
                    if (_stmt.isNull(_columnIndexOfMissionType)) {
                        _tmp_3 = null
                    } else {
                        _tmp_3 = _stmt.getText(_columnIndexOfMissionType)
                    }
                    // The mission type text is mapped back through the shared type converter.
                    _tmpMissionType = __missionTypeConverter.stringToDto(_tmp_3)
                    val _tmpPositioningType: MissionPositioningTypeDTO?
                    val _tmp_4: String?
                    if (_stmt.isNull(_columnIndexOfPositioningType)) {
                        _tmp_4 = null
                    } else {
                        _tmp_4 = _stmt.getText(_columnIndexOfPositioningType)
                    }
                    _tmpPositioningType = __missionPositioningTypeConverter.stringToDto(_tmp_4)
                    val _tmpSurveySettings: MissionSurveySettingsDTO?
                    val _tmp_5: String?
                    if (_stmt.isNull(_columnIndexOfSurveySettings)) {
                        _tmp_5 = null
                    } else {
                        _tmp_5 = _stmt.getText(_columnIndexOfSurveySettings)
                    }
                    _tmpSurveySettings = __missionSurveySettingsConverter.stringToDto(_tmp_5)
                    val _tmpMissionConfig: MissionConfigDTO?
                    val _tmp_6: String?
                    if (_stmt.isNull(_columnIndexOfMissionConfig)) {
                        _tmp_6 = null
                    } else {
                        _tmp_6 = _stmt.getText(_columnIndexOfMissionConfig)
                    }
                    _tmpMissionConfig = __missionConfigConverter.stringToDto(_tmp_6)
                    val _tmpWaylineFolders: List<MissionFolderDTO?>?
                    val _tmp_7: String?
                    if (_stmt.isNull(_columnIndexOfWaylineFolders)) {
                        _tmp_7 = null
                    } else {
                        _tmp_7 = _stmt.getText(_columnIndexOfWaylineFolders)
                    }
                    _tmpWaylineFolders = __missionFolderListConverter.stringToDto(_tmp_7)
                    val _tmpTemplateFolder: TemplateFolderDTO?
                    val _tmp_8: String?
                    if (_stmt.isNull(_columnIndexOfTemplateFolder)) {
                        _tmp_8 = null
                    } else {
                        _tmp_8 = _stmt.getText(_columnIndexOfTemplateFolder)
                    }
                    _tmpTemplateFolder = __missionTemplateFolderConverter.stringToDto(_tmp_8)
                    val _tmpLenses: String?
                    if (_stmt.isNull(_columnIndexOfLenses)) {
                        _tmpLenses = null
                    } else {
                        _tmpLenses = _stmt.getText(_columnIndexOfLenses)
                    }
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
                    // The entity is built with the same positional argument order as in the list
                    // reads.
                    _result =
                        MissionEntity(_tmpId,_tmpCreatedTimestamp,_tmpUpdatedTimestamp,_tmpMissionName,_tmpOwner,_tmpRoute,_tmpIsSmartInspect,_tmpHeightMode,_tmpTeamId,_tmpOverlay,_tmpDescription,_tmpStartPoint,_tmpCompanyId,_tmpCreatedAtId,_tmpIsImported,_tmpMissionType,_tmpPositioningType,_tmpSurveySettings,_tmpMissionConfig,_tmpWaylineFolders,_tmpTemplateFolder,_tmpLenses,_tmpRouteStartLat,_tmpRouteStartLng,_tmpRouteDurationSec,_tmpRouteDistanceM,_tmpRouteCount)
                } else {
                    // Reached when the id matches nothing; the method returns null and never
                    // throws for an unknown id.
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        })
    }

    /**
     * Returns every full mission whose stored type is one of the given types, in no guaranteed
     * order, because the SQL has no ORDER BY.
     */
    public override suspend fun getMissionsByType(types: List<MissionTypeDTO>): List<MissionEntity> {
        // The SQL is assembled at call time because the number of placeholders depends on the
        // list. Example: three types give "missionType IN (?,?,?)", bound at indexes 1 to 3.
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("SELECT * FROM MissionEntity WHERE missionType IN (")
        // Each element takes one SQLite host parameter, and SQLite caps how many one statement may
        // hold, so a very long list makes prepare fail.
        val _inputSize: Int = types.size
        // With an empty list, no placeholders are written and the SQL ends in IN (), which SQLite
        // accepts and which matches no row, so the result is empty.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(__db, true, false, { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Each type is converted by the same converter the insert adapter used, so the
                // bound text equals the stored text. A type whose conversion is null binds NULL,
                // and IN never matches NULL.
                for (_item: MissionTypeDTO? in types) {
                    val _tmp: String? = __missionTypeConverter.dtoToString(_item)
                    if (_tmp == null) {
                        _stmt.bindNull(_argIndex)
                    } else {
                        _stmt.bindText(_argIndex, _tmp)
                    }
                    _argIndex++
                }
                // Column lookups happen after all placeholders are bound, and still before the
                // first step.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfCreatedTimestamp: Int =
                    getColumnIndexOrThrow(_stmt, "createdTimestamp")
                val _columnIndexOfUpdatedTimestamp: Int =
                    getColumnIndexOrThrow(_stmt, "updatedTimestamp")
                val _columnIndexOfMissionName: Int = getColumnIndexOrThrow(_stmt, "missionName")
                val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
                val _columnIndexOfRoute: Int = getColumnIndexOrThrow(_stmt, "route")
                val _columnIndexOfIsSmartInspect: Int = getColumnIndexOrThrow(_stmt, "isSmartInspect")
                val _columnIndexOfHeightMode: Int = getColumnIndexOrThrow(_stmt, "heightMode")
                val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
                val _columnIndexOfOverlay: Int = getColumnIndexOrThrow(_stmt, "overlay")
                val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
                val _columnIndexOfStartPoint: Int = getColumnIndexOrThrow(_stmt, "startPoint")
                val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
                val _columnIndexOfCreatedAtId: Int = getColumnIndexOrThrow(_stmt, "createdAtId")
                val _columnIndexOfIsImported: Int = getColumnIndexOrThrow(_stmt, "isImported")
                val _columnIndexOfMissionType: Int = getColumnIndexOrThrow(_stmt, "missionType")
                val _columnIndexOfPositioningType: Int =
                    getColumnIndexOrThrow(_stmt, "positioningType")
                val _columnIndexOfSurveySettings: Int =
                    getColumnIndexOrThrow(_stmt, "surveySettings")
                val _columnIndexOfMissionConfig: Int = getColumnIndexOrThrow(_stmt, "missionConfig")
                val _columnIndexOfWaylineFolders: Int = getColumnIndexOrThrow(_stmt, "waylineFolders")
                val _columnIndexOfTemplateFolder: Int = getColumnIndexOrThrow(_stmt, "templateFolder")
                val _columnIndexOfLenses: Int = getColumnIndexOrThrow(_stmt, "lenses")
                val _columnIndexOfRouteStartLat: Int = getColumnIndexOrThrow(_stmt, "routeStartLat")
                val _columnIndexOfRouteStartLng: Int = getColumnIndexOrThrow(_stmt, "routeStartLng")
                val _columnIndexOfRouteDurationSec: Int =
                    getColumnIndexOrThrow(_stmt, "routeDurationSec")
                val _columnIndexOfRouteDistanceM: Int = getColumnIndexOrThrow(_stmt, "routeDistanceM")
                val _columnIndexOfRouteCount: Int = getColumnIndexOrThrow(_stmt, "routeCount")
                val _result: MutableList<MissionEntity> = mutableListOf()
                // Each row is mapped in full, including every converted field, so this costs more
                // than the Lite form below.
                while (_stmt.step()) {
                    val _item_1: MissionEntity
                    val _tmpId: String
                    // The mapping from here on follows the same column-by-column rules as
                    // getMissionsByHeightMode.
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpCreatedTimestamp: Double?
                    if (_stmt.isNull(_columnIndexOfCreatedTimestamp)) {
                        _tmpCreatedTimestamp = null
                    } else {
                        _tmpCreatedTimestamp = _stmt.getDouble(_columnIndexOfCreatedTimestamp)
                    }
                    val _tmpUpdatedTimestamp: Double?
                    if (_stmt.isNull(_columnIndexOfUpdatedTimestamp)) {
                        _tmpUpdatedTimestamp = null
                    } else {
                        _tmpUpdatedTimestamp = _stmt.getDouble(_columnIndexOfUpdatedTimestamp)
                    }
                    val _tmpMissionName: String?
                    if (_stmt.isNull(_columnIndexOfMissionName)) {
                        _tmpMissionName = null
                    } else {
                        _tmpMissionName = _stmt.getText(_columnIndexOfMissionName)
                    }
                    val _tmpOwner: String?
                    if (_stmt.isNull(_columnIndexOfOwner)) {
                        _tmpOwner = null
                    } else {
                        _tmpOwner = _stmt.getText(_columnIndexOfOwner)
                    }
                    val _tmpRoute: List<MissionPoint>?
                    val _tmp_1: String?
                    if (_stmt.isNull(_columnIndexOfRoute)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getText(_columnIndexOfRoute)
                    }
                    // The temporary names are numbered one higher than in the other reads, because
                    // _tmp was already used for the bound type text above.
                    _tmpRoute = __missionRouteConverter.stringToMissionRoute(_tmp_1)
                    val _tmpIsSmartInspect: Boolean?
                    val _tmp_2: Int?
                    if (_stmt.isNull(_columnIndexOfIsSmartInspect)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getLong(_columnIndexOfIsSmartInspect).toInt()
                    }
                    _tmpIsSmartInspect = _tmp_2?.let { it != 0 }
                    val _tmpHeightMode: String?
                    if (_stmt.isNull(_columnIndexOfHeightMode)) {
                        _tmpHeightMode = null
                    } else {
                        _tmpHeightMode = _stmt.getText(_columnIndexOfHeightMode)
                    }
                    val _tmpTeamId: String?
                    if (_stmt.isNull(_columnIndexOfTeamId)) {
                        _tmpTeamId = null
                    } else {
                        _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
                    }
                    val _tmpOverlay: Int?
                    if (_stmt.isNull(_columnIndexOfOverlay)) {
                        _tmpOverlay = null
                    } else {
                        _tmpOverlay = _stmt.getLong(_columnIndexOfOverlay).toInt()
                    }
                    val _tmpDescription: String?
                    if (_stmt.isNull(_columnIndexOfDescription)) {
                        _tmpDescription = null
                    } else {
                        _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                    }
                    val _tmpStartPoint: String?
                    if (_stmt.isNull(_columnIndexOfStartPoint)) {
                        _tmpStartPoint = null
                    } else {
                        _tmpStartPoint = _stmt.getText(_columnIndexOfStartPoint)
                    }
                    val _tmpCompanyId: String?
                    if (_stmt.isNull(_columnIndexOfCompanyId)) {
                        _tmpCompanyId = null
                    } else {
                        _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
                    }
                    val _tmpCreatedAtId: String?
                    if (_stmt.isNull(_columnIndexOfCreatedAtId)) {
                        _tmpCreatedAtId = null
                    } else {
                        _tmpCreatedAtId = _stmt.getText(_columnIndexOfCreatedAtId)
                    }
                    val _tmpIsImported: Boolean?
                    val _tmp_3: Int?
                    if (_stmt.isNull(_columnIndexOfIsImported)) {
                        _tmp_3 = null
                    } else {
                        _tmp_3 = _stmt.getLong(_columnIndexOfIsImported).toInt()
                    }
                    _tmpIsImported = _tmp_3?.let { it != 0 }
                    val _tmpMissionType: MissionTypeDTO?
                    val _tmp_4: String?
                    if (_stmt.isNull(_columnIndexOfMissionType)) {
                        _tmp_4 = null
                    } else {
                        _tmp_4 = _stmt.getText(_columnIndexOfMissionType)
                    }
                    // Rows are selected by this column, so the decoded type is one of the
                    // requested ones as long as the converter round-trips.
                    _tmpMissionType = __missionTypeConverter.stringToDto(_tmp_4)
                    val _tmpPositioningType: MissionPositioningTypeDTO?
                    val _tmp_5: String?
                    if (_stmt.isNull(_columnIndexOfPositioningType)) {
                        _tmp_5 = null
                    } else {
                        _tmp_5 = _stmt.getText(_columnIndexOfPositioningType)
                    }
                    _tmpPositioningType = __missionPositioningTypeConverter.stringToDto(_tmp_5)
                    val _tmpSurveySettings: MissionSurveySettingsDTO?
                    val _tmp_6: String?
                    if (_stmt.isNull(_columnIndexOfSurveySettings)) {
                        _tmp_6 = null
                    } else {
                        _tmp_6 = _stmt.getText(_columnIndexOfSurveySettings)
                    }
                    _tmpSurveySettings = __missionSurveySettingsConverter.stringToDto(_tmp_6)
                    val _tmpMissionConfig: MissionConfigDTO?
                    val _tmp_7: String?
                    if (_stmt.isNull(_columnIndexOfMissionConfig)) {
                        _tmp_7 = null
                    } else {
                        _tmp_7 = _stmt.getText(_columnIndexOfMissionConfig)
                    }
                    _tmpMissionConfig = __missionConfigConverter.stringToDto(_tmp_7)
                    val _tmpWaylineFolders: List<MissionFolderDTO?>?
                    val _tmp_8: String?
                    if (_stmt.isNull(_columnIndexOfWaylineFolders)) {
                        _tmp_8 = null
                    } else {
                        _tmp_8 = _stmt.getText(_columnIndexOfWaylineFolders)
                    }
                    _tmpWaylineFolders = __missionFolderListConverter.stringToDto(_tmp_8)
                    val _tmpTemplateFolder: TemplateFolderDTO?
                    val _tmp_9: String?
                    if (_stmt.isNull(_columnIndexOfTemplateFolder)) {
                        _tmp_9 = null
                    } else {
                        _tmp_9 = _stmt.getText(_columnIndexOfTemplateFolder)
                    }
                    _tmpTemplateFolder = __missionTemplateFolderConverter.stringToDto(_tmp_9)
                    val _tmpLenses: String?
                    if (_stmt.isNull(_columnIndexOfLenses)) {
                        _tmpLenses = null
                    } else {
                        _tmpLenses = _stmt.getText(_columnIndexOfLenses)
                    }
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
                    // Named _item_1 because _item is the loop variable of the binding loop above.
                    _item_1 =
                        MissionEntity(_tmpId,_tmpCreatedTimestamp,_tmpUpdatedTimestamp,_tmpMissionName,_tmpOwner,_tmpRoute,_tmpIsSmartInspect,_tmpHeightMode,_tmpTeamId,_tmpOverlay,_tmpDescription,_tmpStartPoint,_tmpCompanyId,_tmpCreatedAtId,_tmpIsImported,_tmpMissionType,_tmpPositioningType,_tmpSurveySettings,_tmpMissionConfig,_tmpWaylineFolders,_tmpTemplateFolder,_tmpLenses,_tmpRouteStartLat,_tmpRouteStartLng,_tmpRouteDurationSec,_tmpRouteDistanceM,_tmpRouteCount)
                    _result.add(_item_1)
                }
                _result
            } finally {
                _stmt.close()
            }
        })
    }

    /**
     * Uses the same type filter as getMissionsByType but selects only nine summary columns under
     * alias names and maps them into MissionLite, without decoding the route, settings, config or
     * folders.
     */
    public override suspend fun getMissionsByTypeLite(types: List<MissionTypeDTO>): List<MissionLite> {
        val _stringBuilder: StringBuilder = StringBuilder()
        // The leading newline and indentation only shape the SQL text; SQLite ignores them.
        _stringBuilder.append("\n")
        _stringBuilder.append("    SELECT \n")
        _stringBuilder.append("        id,\n")
        _stringBuilder.append("        missionName AS name,\n")
        _stringBuilder.append("        missionType AS type,\n")
        _stringBuilder.append("        updatedTimestamp AS updatedAt,\n")
        _stringBuilder.append("        routeStartLat,\n")
        _stringBuilder.append("        routeStartLng,\n")
        // routeCount becomes routeSize, routeDistanceM becomes distance and routeDurationSec
        // becomes duration. The mapping below reads by position, so these aliases do not steer it.
        _stringBuilder.append("        routeCount AS routeSize,\n")
        _stringBuilder.append("        routeDistanceM AS distance,\n")
        _stringBuilder.append("        routeDurationSec AS duration\n")
        _stringBuilder.append("    FROM MissionEntity\n")
        _stringBuilder.append("    WHERE missionType IN (")
        val _inputSize: Int = types.size
        // An empty types list gives IN () and an empty result, as in the full-entity version.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        _stringBuilder.append("\n")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(__db, true, false, { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Binding is identical to getMissionsByType, so both methods select the same
                // missions for the same list.
                for (_item: MissionTypeDTO? in types) {
                    val _tmp: String? = __missionTypeConverter.dtoToString(_item)
                    if (_tmp == null) {
                        _stmt.bindNull(_argIndex)
                    } else {
                        _stmt.bindText(_argIndex, _tmp)
                    }
                    _argIndex++
                }
                // No column-index lookup is done, because the SELECT lists its columns explicitly.
                val _result: MutableList<MissionLite> = mutableListOf()
                while (_stmt.step()) {
                    val _item_1: MissionLite
                    // Columns are read by fixed index in SELECT order: 0 id, 1 name, 2 type, 3
                    // updatedAt, 4 routeStartLat, 5 routeStartLng, 6 routeSize, 7 distance, 8
                    // duration. Adding or reordering a column in the SELECT shifts these indexes.
                    // Here id is treated as nullable.
                    val _tmpId: String?
                    if (_stmt.isNull(0)) {
                        _tmpId = null
                    } else {
                        _tmpId = _stmt.getText(0)
                    }
                    val _tmpName: String?
                    if (_stmt.isNull(1)) {
                        _tmpName = null
                    } else {
                        _tmpName = _stmt.getText(1)
                    }
                    val _tmpType: MissionTypeDTO?
                    val _tmp_1: String?
                    if (_stmt.isNull(2)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getText(2)
                    }
                    // Index 2 is missionType, converted back with the shared type converter.
                    _tmpType = __missionTypeConverter.stringToDto(_tmp_1)
                    val _tmpUpdatedAt: Double?
                    if (_stmt.isNull(3)) {
                        _tmpUpdatedAt = null
                    } else {
                        _tmpUpdatedAt = _stmt.getDouble(3)
                    }
                    val _tmpRouteStartLat: Double?
                    if (_stmt.isNull(4)) {
                        _tmpRouteStartLat = null
                    } else {
                        _tmpRouteStartLat = _stmt.getDouble(4)
                    }
                    val _tmpRouteStartLng: Double?
                    if (_stmt.isNull(5)) {
                        _tmpRouteStartLng = null
                    } else {
                        _tmpRouteStartLng = _stmt.getDouble(5)
                    }
                    val _tmpRouteSize: Int?
                    if (_stmt.isNull(6)) {
                        _tmpRouteSize = null
                    } else {
                        // routeSize comes from routeCount and is narrowed from long to Int.
                        _tmpRouteSize = _stmt.getLong(6).toInt()
                    }
                    val _tmpDistance: Double?
                    if (_stmt.isNull(7)) {
                        _tmpDistance = null
                    } else {
                        _tmpDistance = _stmt.getDouble(7)
                    }
                    val _tmpDuration: Int?
                    if (_stmt.isNull(8)) {
                        _tmpDuration = null
                    } else {
                        // duration comes from routeDurationSec and is narrowed the same way.
                        _tmpDuration = _stmt.getLong(8).toInt()
                    }
                    // The tenth MissionLite argument is always passed as null, because the query
                    // supplies no column for it.
                    _item_1 = MissionLite(_tmpId,_tmpName,_tmpType,_tmpUpdatedAt,_tmpRouteStartLat,_tmpRouteStartLng,_tmpRouteSize,_tmpDistance,_tmpDuration,null,)
                    _result.add(_item_1)
                }
                _result
            } finally {
                _stmt.close()
            }
        })
    }

    /**
     * Returns summaries for the given ids. Ids that match no row are simply absent, a repeated id
     * still yields its row once because IN tests each row once, and rows come back in SQLite's
     * order, not the order of ids.
     */
    public override suspend fun getMissionsByIdsLite(ids: List<String>): List<MissionLite> {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("\n")
        _stringBuilder.append("    SELECT \n")
        _stringBuilder.append("        id,\n")
        _stringBuilder.append("        missionName AS name,\n")
        _stringBuilder.append("        missionType AS type,\n")
        _stringBuilder.append("        updatedTimestamp AS updatedAt,\n")
        _stringBuilder.append("        routeStartLat,\n")
        _stringBuilder.append("        routeStartLng,\n")
        _stringBuilder.append("        routeCount AS routeSize,\n")
        _stringBuilder.append("        routeDistanceM AS distance,\n")
        _stringBuilder.append("        routeDurationSec AS duration\n")
        _stringBuilder.append("    FROM MissionEntity\n")
        _stringBuilder.append("    WHERE id IN (")
        val _inputSize: Int = ids.size
        // One placeholder per id. An empty list yields IN () and an empty result, and a very long
        // list can exceed SQLite's parameter limit.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        _stringBuilder.append("\n")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(__db, true, false, { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Ids bind as plain text with no converter, from index 1 upward.
                for (_item: String in ids) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                val _result: MutableList<MissionLite> = mutableListOf()
                while (_stmt.step()) {
                    val _item_1: MissionLite
                    // The nine-column positional read shared by the Lite queries follows; column 0
                    // is the id itself.
                    val _tmpId: String?
                    if (_stmt.isNull(0)) {
                        _tmpId = null
                    } else {
                        _tmpId = _stmt.getText(0)
                    }
                    val _tmpName: String?
                    if (_stmt.isNull(1)) {
                        _tmpName = null
                    } else {
                        _tmpName = _stmt.getText(1)
                    }
                    val _tmpType: MissionTypeDTO?
                    val _tmp: String?
                    if (_stmt.isNull(2)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(2)
                    }
                    // Index 2 carries the type text and needs the converter, unlike the number
                    // columns around it.
                    _tmpType = __missionTypeConverter.stringToDto(_tmp)
                    val _tmpUpdatedAt: Double?
                    if (_stmt.isNull(3)) {
                        _tmpUpdatedAt = null
                    } else {
                        _tmpUpdatedAt = _stmt.getDouble(3)
                    }
                    val _tmpRouteStartLat: Double?
                    if (_stmt.isNull(4)) {
                        _tmpRouteStartLat = null
                    } else {
                        _tmpRouteStartLat = _stmt.getDouble(4)
                    }
                    val _tmpRouteStartLng: Double?
                    if (_stmt.isNull(5)) {
                        _tmpRouteStartLng = null
                    } else {
                        _tmpRouteStartLng = _stmt.getDouble(5)
                    }
                    val _tmpRouteSize: Int?
                    if (_stmt.isNull(6)) {
                        _tmpRouteSize = null
                    } else {
                        _tmpRouteSize = _stmt.getLong(6).toInt()
                    }
                    val _tmpDistance: Double?
                    if (_stmt.isNull(7)) {
                        _tmpDistance = null
                    } else {
                        _tmpDistance = _stmt.getDouble(7)
                    }
                    val _tmpDuration: Int?
                    if (_stmt.isNull(8)) {
                        _tmpDuration = null
                    } else {
                        _tmpDuration = _stmt.getLong(8).toInt()
                    }
                    // The trailing null fills the tenth MissionLite argument, as in the other Lite
                    // reads.
                    _item_1 = MissionLite(_tmpId,_tmpName,_tmpType,_tmpUpdatedAt,_tmpRouteStartLat,_tmpRouteStartLng,_tmpRouteSize,_tmpDistance,_tmpDuration,null,)
                    _result.add(_item_1)
                }
                _result
            } finally {
                _stmt.close()
            }
        })
    }

    /**
     * Returns the summary for one id, or null when the id is absent. The SQL has no LIMIT, but
     * only the first step is read, so at most one summary comes back.
     */
    public override suspend fun getMissionByIdLite(id: String): MissionLite? {
        // The same column list and aliases as the other Lite queries, so the positional reads
        // below use the same indexes.
        val _sql: String =
            "\n    SELECT \n        id,\n        missionName AS name,\n        missionType AS type,\n        updatedTimestamp AS updatedAt,\n        routeStartLat,\n        routeStartLng,\n        routeCount AS routeSize,\n        routeDistanceM AS distance,\n        routeDurationSec AS duration\n    FROM MissionEntity\n    WHERE id = ?\n"
        return performSuspending(__db, true, false, { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The single placeholder takes the id as text.
                _stmt.bindText(_argIndex, id)
                val _result: MissionLite?
                if (_stmt.step()) {
                    val _tmpId: String?
                    if (_stmt.isNull(0)) {
                        _tmpId = null
                    } else {
                        _tmpId = _stmt.getText(0)
                    }
                    val _tmpName: String?
                    if (_stmt.isNull(1)) {
                        _tmpName = null
                    } else {
                        _tmpName = _stmt.getText(1)
                    }
                    val _tmpType: MissionTypeDTO?
                    val _tmp: String?
                    if (_stmt.isNull(2)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(2)
                    }
                    _tmpType = __missionTypeConverter.stringToDto(_tmp)
                    val _tmpUpdatedAt: Double?
                    if (_stmt.isNull(3)) {
                        _tmpUpdatedAt = null
                    } else {
                        _tmpUpdatedAt = _stmt.getDouble(3)
                    }
                    val _tmpRouteStartLat: Double?
                    if (_stmt.isNull(4)) {
                        _tmpRouteStartLat = null
                    } else {
                        _tmpRouteStartLat = _stmt.getDouble(4)
                    }
                    val _tmpRouteStartLng: Double?
                    if (_stmt.isNull(5)) {
                        _tmpRouteStartLng = null
                    } else {
                        _tmpRouteStartLng = _stmt.getDouble(5)
                    }
                    val _tmpRouteSize: Int?
                    if (_stmt.isNull(6)) {
                        _tmpRouteSize = null
                    } else {
                        _tmpRouteSize = _stmt.getLong(6).toInt()
                    }
                    val _tmpDistance: Double?
                    if (_stmt.isNull(7)) {
                        _tmpDistance = null
                    } else {
                        _tmpDistance = _stmt.getDouble(7)
                    }
                    val _tmpDuration: Int?
                    if (_stmt.isNull(8)) {
                        _tmpDuration = null
                    } else {
                        _tmpDuration = _stmt.getLong(8).toInt()
                    }
                    // Built only when a row was found, with the same trailing null as the list
                    // versions.
                    _result = MissionLite(_tmpId,_tmpName,_tmpType,_tmpUpdatedAt,_tmpRouteStartLat,_tmpRouteStartLng,_tmpRouteSize,_tmpDistance,_tmpDuration,null,)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        })
    }

    /**
     * Returns the id of the most recently updated mission that is neither flagged isSmartInspect
     * nor typed SMART_INSPECT, or null when none qualifies.
     */
    public override suspend fun getLatestNonSIMissionId(): String? {
        // Both conditions must hold: isSmartInspect = 0 drops rows whose flag is NULL, and
        // missionType != 'SMART_INSPECT' drops rows whose type is NULL, because a comparison with
        // NULL is never true in SQL. DESC order puts NULL timestamps last, so they are chosen only
        // if no timestamped row qualifies.
        val _sql: String =
            "SELECT id FROM MissionEntity WHERE isSmartInspect = 0 AND missionType != 'SMART_INSPECT' ORDER BY updatedTimestamp DESC LIMIT 1"
        return performSuspending(__db, true, false, { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: String?
                if (_stmt.step()) {
                    val _tmp: String?
                    if (_stmt.isNull(0)) { _tmp = null } else { _tmp = _stmt.getText(0) }
                    _result = _tmp
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        })
    }

    /**
     * Returns the smallest updatedTimestamp among missions of the given types.
     */
    public override suspend fun getOldestMissionUpdatedTimeByType(types: List<MissionTypeDTO>):
        Double? {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("SELECT updatedTimestamp FROM MissionEntity WHERE missionType IN (")
        val _inputSize: Int = types.size
        appendPlaceholders(_stringBuilder, _inputSize)
        // SQLite sorts NULL first in ASC order, so if any matching row lacks updatedTimestamp the
        // result is null. The method also returns null when no row matches, and when types is
        // empty, which gives IN ().
        _stringBuilder.append(") ORDER BY updatedTimestamp ASC LIMIT 1")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(__db, true, false, { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Types bind through the shared converter exactly as in getMissionsByType.
                for (_item: MissionTypeDTO? in types) {
                    val _tmp: String? = __missionTypeConverter.dtoToString(_item)
                    if (_tmp == null) {
                        _stmt.bindNull(_argIndex)
                    } else {
                        _stmt.bindText(_argIndex, _tmp)
                    }
                    _argIndex++
                }
                val _result: Double?
                if (_stmt.step()) {
                    val _tmp_1: Double?
                    if (_stmt.isNull(0)) { _tmp_1 = null } else { _tmp_1 = _stmt.getDouble(0) }
                    _result = _tmp_1
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        })
    }

    /**
     * Returns every mission passing the non-smart-inspect filter, unordered. The same WHERE text
     * is repeated in getLatestNonSIMissionId, deleteWaypointMissions,
     * deleteWaypointMissionsExceptImported and deleteWaypointMissionsInRange, so a change must be
     * copied to all of them to keep the sets equal.
     */
    public override suspend fun getWaypointMissions(): List<MissionEntity> {
        // A row whose isSmartInspect or missionType is NULL is not returned. If its flag is NULL
        // but its type is SMART_INSPECT, it still appears in getSmartInspects.
        val _sql: String =
            "SELECT * FROM MissionEntity WHERE isSmartInspect = 0 AND missionType != 'SMART_INSPECT'"
        return performSuspending(__db, true, false, { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // By-name column lookup, once per call, as in the other full-entity reads.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfCreatedTimestamp: Int =
                    getColumnIndexOrThrow(_stmt, "createdTimestamp")
                val _columnIndexOfUpdatedTimestamp: Int =
                    getColumnIndexOrThrow(_stmt, "updatedTimestamp")
                val _columnIndexOfMissionName: Int = getColumnIndexOrThrow(_stmt, "missionName")
                val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
                val _columnIndexOfRoute: Int = getColumnIndexOrThrow(_stmt, "route")
                val _columnIndexOfIsSmartInspect: Int = getColumnIndexOrThrow(_stmt, "isSmartInspect")
                val _columnIndexOfHeightMode: Int = getColumnIndexOrThrow(_stmt, "heightMode")
                val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
                val _columnIndexOfOverlay: Int = getColumnIndexOrThrow(_stmt, "overlay")
                val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
                val _columnIndexOfStartPoint: Int = getColumnIndexOrThrow(_stmt, "startPoint")
                val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
                val _columnIndexOfCreatedAtId: Int = getColumnIndexOrThrow(_stmt, "createdAtId")
                val _columnIndexOfIsImported: Int = getColumnIndexOrThrow(_stmt, "isImported")
                val _columnIndexOfMissionType: Int = getColumnIndexOrThrow(_stmt, "missionType")
                val _columnIndexOfPositioningType: Int =
                    getColumnIndexOrThrow(_stmt, "positioningType")
                val _columnIndexOfSurveySettings: Int =
                    getColumnIndexOrThrow(_stmt, "surveySettings")
                val _columnIndexOfMissionConfig: Int = getColumnIndexOrThrow(_stmt, "missionConfig")
                val _columnIndexOfWaylineFolders: Int = getColumnIndexOrThrow(_stmt, "waylineFolders")
                val _columnIndexOfTemplateFolder: Int = getColumnIndexOrThrow(_stmt, "templateFolder")
                val _columnIndexOfLenses: Int = getColumnIndexOrThrow(_stmt, "lenses")
                val _columnIndexOfRouteStartLat: Int = getColumnIndexOrThrow(_stmt, "routeStartLat")
                val _columnIndexOfRouteStartLng: Int = getColumnIndexOrThrow(_stmt, "routeStartLng")
                val _columnIndexOfRouteDurationSec: Int =
                    getColumnIndexOrThrow(_stmt, "routeDurationSec")
                val _columnIndexOfRouteDistanceM: Int = getColumnIndexOrThrow(_stmt, "routeDistanceM")
                val _columnIndexOfRouteCount: Int = getColumnIndexOrThrow(_stmt, "routeCount")
                val _result: MutableList<MissionEntity> = mutableListOf()
                // The filter has no parameters, so stepping starts right after the lookup.
                while (_stmt.step()) {
                    val _item: MissionEntity
                    val _tmpId: String
                    // id is read without a null check.
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpCreatedTimestamp: Double?
                    if (_stmt.isNull(_columnIndexOfCreatedTimestamp)) {
                        _tmpCreatedTimestamp = null
                    } else {
                        _tmpCreatedTimestamp = _stmt.getDouble(_columnIndexOfCreatedTimestamp)
                    }
                    val _tmpUpdatedTimestamp: Double?
                    if (_stmt.isNull(_columnIndexOfUpdatedTimestamp)) {
                        _tmpUpdatedTimestamp = null
                    } else {
                        _tmpUpdatedTimestamp = _stmt.getDouble(_columnIndexOfUpdatedTimestamp)
                    }
                    val _tmpMissionName: String?
                    if (_stmt.isNull(_columnIndexOfMissionName)) {
                        _tmpMissionName = null
                    } else {
                        _tmpMissionName = _stmt.getText(_columnIndexOfMissionName)
                    }
                    val _tmpOwner: String?
                    if (_stmt.isNull(_columnIndexOfOwner)) {
                        _tmpOwner = null
                    } else {
                        _tmpOwner = _stmt.getText(_columnIndexOfOwner)
                    }
                    val _tmpRoute: List<MissionPoint>?
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfRoute)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfRoute)
                    }
                    // The route is decoded for every returned row, which grows with both row count
                    // and route length.
                    _tmpRoute = __missionRouteConverter.stringToMissionRoute(_tmp)
                    val _tmpIsSmartInspect: Boolean?
                    val _tmp_1: Int?
                    if (_stmt.isNull(_columnIndexOfIsSmartInspect)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getLong(_columnIndexOfIsSmartInspect).toInt()
                    }
                    // A row reaching here had isSmartInspect = 0, so this flag always reads back
                    // as false.
                    _tmpIsSmartInspect = _tmp_1?.let { it != 0 }
                    val _tmpHeightMode: String?
                    if (_stmt.isNull(_columnIndexOfHeightMode)) {
                        _tmpHeightMode = null
                    } else {
                        _tmpHeightMode = _stmt.getText(_columnIndexOfHeightMode)
                    }
                    val _tmpTeamId: String?
                    if (_stmt.isNull(_columnIndexOfTeamId)) {
                        _tmpTeamId = null
                    } else {
                        _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
                    }
                    val _tmpOverlay: Int?
                    if (_stmt.isNull(_columnIndexOfOverlay)) {
                        _tmpOverlay = null
                    } else {
                        _tmpOverlay = _stmt.getLong(_columnIndexOfOverlay).toInt()
                    }
                    val _tmpDescription: String?
                    if (_stmt.isNull(_columnIndexOfDescription)) {
                        _tmpDescription = null
                    } else {
                        _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                    }
                    val _tmpStartPoint: String?
                    if (_stmt.isNull(_columnIndexOfStartPoint)) {
                        _tmpStartPoint = null
                    } else {
                        _tmpStartPoint = _stmt.getText(_columnIndexOfStartPoint)
                    }
                    val _tmpCompanyId: String?
                    if (_stmt.isNull(_columnIndexOfCompanyId)) {
                        _tmpCompanyId = null
                    } else {
                        _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
                    }
                    val _tmpCreatedAtId: String?
                    if (_stmt.isNull(_columnIndexOfCreatedAtId)) {
                        _tmpCreatedAtId = null
                    } else {
                        _tmpCreatedAtId = _stmt.getText(_columnIndexOfCreatedAtId)
                    }
                    val _tmpIsImported: Boolean?
                    val _tmp_2: Int?
                    if (_stmt.isNull(_columnIndexOfIsImported)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getLong(_columnIndexOfIsImported).toInt()
                    }
                    _tmpIsImported = _tmp_2?.let { it != 0 }
                    val _tmpMissionType: MissionTypeDTO?
                    val _tmp_3: String?
                    if (_stmt.isNull(_columnIndexOfMissionType)) {
                        _tmp_3 = null
                    } else {
                        _tmp_3 = _stmt.getText(_columnIndexOfMissionType)
                    }
                    // Rows reaching here have a missionType other than SMART_INSPECT, so this is
                    // never NULL in SQL terms, though the converter decides the DTO.
                    _tmpMissionType = __missionTypeConverter.stringToDto(_tmp_3)
                    val _tmpPositioningType: MissionPositioningTypeDTO?
                    val _tmp_4: String?
                    if (_stmt.isNull(_columnIndexOfPositioningType)) {
                        _tmp_4 = null
                    } else {
                        _tmp_4 = _stmt.getText(_columnIndexOfPositioningType)
                    }
                    _tmpPositioningType = __missionPositioningTypeConverter.stringToDto(_tmp_4)
                    val _tmpSurveySettings: MissionSurveySettingsDTO?
                    val _tmp_5: String?
                    if (_stmt.isNull(_columnIndexOfSurveySettings)) {
                        _tmp_5 = null
                    } else {
                        _tmp_5 = _stmt.getText(_columnIndexOfSurveySettings)
                    }
                    _tmpSurveySettings = __missionSurveySettingsConverter.stringToDto(_tmp_5)
                    val _tmpMissionConfig: MissionConfigDTO?
                    val _tmp_6: String?
                    if (_stmt.isNull(_columnIndexOfMissionConfig)) {
                        _tmp_6 = null
                    } else {
                        _tmp_6 = _stmt.getText(_columnIndexOfMissionConfig)
                    }
                    _tmpMissionConfig = __missionConfigConverter.stringToDto(_tmp_6)
                    val _tmpWaylineFolders: List<MissionFolderDTO?>?
                    val _tmp_7: String?
                    if (_stmt.isNull(_columnIndexOfWaylineFolders)) {
                        _tmp_7 = null
                    } else {
                        _tmp_7 = _stmt.getText(_columnIndexOfWaylineFolders)
                    }
                    _tmpWaylineFolders = __missionFolderListConverter.stringToDto(_tmp_7)
                    val _tmpTemplateFolder: TemplateFolderDTO?
                    val _tmp_8: String?
                    if (_stmt.isNull(_columnIndexOfTemplateFolder)) {
                        _tmp_8 = null
                    } else {
                        _tmp_8 = _stmt.getText(_columnIndexOfTemplateFolder)
                    }
                    _tmpTemplateFolder = __missionTemplateFolderConverter.stringToDto(_tmp_8)
                    val _tmpLenses: String?
                    if (_stmt.isNull(_columnIndexOfLenses)) {
                        _tmpLenses = null
                    } else {
                        _tmpLenses = _stmt.getText(_columnIndexOfLenses)
                    }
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
                    // Built with the same positional arguments as every full-entity read.
                    _item =
                        MissionEntity(_tmpId,_tmpCreatedTimestamp,_tmpUpdatedTimestamp,_tmpMissionName,_tmpOwner,_tmpRoute,_tmpIsSmartInspect,_tmpHeightMode,_tmpTeamId,_tmpOverlay,_tmpDescription,_tmpStartPoint,_tmpCompanyId,_tmpCreatedAtId,_tmpIsImported,_tmpMissionType,_tmpPositioningType,_tmpSurveySettings,_tmpMissionConfig,_tmpWaylineFolders,_tmpTemplateFolder,_tmpLenses,_tmpRouteStartLat,_tmpRouteStartLng,_tmpRouteDurationSec,_tmpRouteDistanceM,_tmpRouteCount)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        })
    }

    /**
     * A mission counts as smart inspect when its flag is 1 or its stored type is SMART_INSPECT.
     * Example: flag 0 with type SMART_INSPECT is returned here and left out of
     * getWaypointMissions, while flag NULL with another type appears in neither.
     */
    public override suspend fun getSmartInspects(): List<MissionEntity> {
        // OR lets either condition qualify the row. A NULL flag does not block a SMART_INSPECT
        // type, and a NULL type does not block a flag of 1.
        val _sql: String =
            "SELECT * FROM MissionEntity WHERE isSmartInspect = 1 OR missionType = 'SMART_INSPECT'"
        return performSuspending(__db, true, false, { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // The same by-name lookup as the other full-entity reads.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfCreatedTimestamp: Int =
                    getColumnIndexOrThrow(_stmt, "createdTimestamp")
                val _columnIndexOfUpdatedTimestamp: Int =
                    getColumnIndexOrThrow(_stmt, "updatedTimestamp")
                val _columnIndexOfMissionName: Int = getColumnIndexOrThrow(_stmt, "missionName")
                val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "owner")
                val _columnIndexOfRoute: Int = getColumnIndexOrThrow(_stmt, "route")
                val _columnIndexOfIsSmartInspect: Int = getColumnIndexOrThrow(_stmt, "isSmartInspect")
                val _columnIndexOfHeightMode: Int = getColumnIndexOrThrow(_stmt, "heightMode")
                val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
                val _columnIndexOfOverlay: Int = getColumnIndexOrThrow(_stmt, "overlay")
                val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
                val _columnIndexOfStartPoint: Int = getColumnIndexOrThrow(_stmt, "startPoint")
                val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
                val _columnIndexOfCreatedAtId: Int = getColumnIndexOrThrow(_stmt, "createdAtId")
                val _columnIndexOfIsImported: Int = getColumnIndexOrThrow(_stmt, "isImported")
                val _columnIndexOfMissionType: Int = getColumnIndexOrThrow(_stmt, "missionType")
                val _columnIndexOfPositioningType: Int =
                    getColumnIndexOrThrow(_stmt, "positioningType")
                val _columnIndexOfSurveySettings: Int =
                    getColumnIndexOrThrow(_stmt, "surveySettings")
                val _columnIndexOfMissionConfig: Int = getColumnIndexOrThrow(_stmt, "missionConfig")
                val _columnIndexOfWaylineFolders: Int = getColumnIndexOrThrow(_stmt, "waylineFolders")
                val _columnIndexOfTemplateFolder: Int = getColumnIndexOrThrow(_stmt, "templateFolder")
                val _columnIndexOfLenses: Int = getColumnIndexOrThrow(_stmt, "lenses")
                val _columnIndexOfRouteStartLat: Int = getColumnIndexOrThrow(_stmt, "routeStartLat")
                val _columnIndexOfRouteStartLng: Int = getColumnIndexOrThrow(_stmt, "routeStartLng")
                val _columnIndexOfRouteDurationSec: Int =
                    getColumnIndexOrThrow(_stmt, "routeDurationSec")
                val _columnIndexOfRouteDistanceM: Int = getColumnIndexOrThrow(_stmt, "routeDistanceM")
                val _columnIndexOfRouteCount: Int = getColumnIndexOrThrow(_stmt, "routeCount")
                val _result: MutableList<MissionEntity> = mutableListOf()
                // No ORDER BY, so rows come back in SQLite's order.
                while (_stmt.step()) {
                    val _item: MissionEntity
                    val _tmpId: String
                    // id is read without a null check here as well.
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpCreatedTimestamp: Double?
                    if (_stmt.isNull(_columnIndexOfCreatedTimestamp)) {
                        _tmpCreatedTimestamp = null
                    } else {
                        _tmpCreatedTimestamp = _stmt.getDouble(_columnIndexOfCreatedTimestamp)
                    }
                    val _tmpUpdatedTimestamp: Double?
                    if (_stmt.isNull(_columnIndexOfUpdatedTimestamp)) {
                        _tmpUpdatedTimestamp = null
                    } else {
                        _tmpUpdatedTimestamp = _stmt.getDouble(_columnIndexOfUpdatedTimestamp)
                    }
                    val _tmpMissionName: String?
                    if (_stmt.isNull(_columnIndexOfMissionName)) {
                        _tmpMissionName = null
                    } else {
                        _tmpMissionName = _stmt.getText(_columnIndexOfMissionName)
                    }
                    val _tmpOwner: String?
                    if (_stmt.isNull(_columnIndexOfOwner)) {
                        _tmpOwner = null
                    } else {
                        _tmpOwner = _stmt.getText(_columnIndexOfOwner)
                    }
                    val _tmpRoute: List<MissionPoint>?
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfRoute)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfRoute)
                    }
                    // The route is passed to the converter even when the column is NULL.
                    _tmpRoute = __missionRouteConverter.stringToMissionRoute(_tmp)
                    val _tmpIsSmartInspect: Boolean?
                    val _tmp_1: Int?
                    if (_stmt.isNull(_columnIndexOfIsSmartInspect)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getLong(_columnIndexOfIsSmartInspect).toInt()
                    }
                    // This flag can be false or null here when the row qualified through its
                    // SMART_INSPECT type alone.
                    _tmpIsSmartInspect = _tmp_1?.let { it != 0 }
                    val _tmpHeightMode: String?
                    if (_stmt.isNull(_columnIndexOfHeightMode)) {
                        _tmpHeightMode = null
                    } else {
                        _tmpHeightMode = _stmt.getText(_columnIndexOfHeightMode)
                    }
                    val _tmpTeamId: String?
                    if (_stmt.isNull(_columnIndexOfTeamId)) {
                        _tmpTeamId = null
                    } else {
                        _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
                    }
                    val _tmpOverlay: Int?
                    if (_stmt.isNull(_columnIndexOfOverlay)) {
                        _tmpOverlay = null
                    } else {
                        _tmpOverlay = _stmt.getLong(_columnIndexOfOverlay).toInt()
                    }
                    val _tmpDescription: String?
                    if (_stmt.isNull(_columnIndexOfDescription)) {
                        _tmpDescription = null
                    } else {
                        _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                    }
                    val _tmpStartPoint: String?
                    if (_stmt.isNull(_columnIndexOfStartPoint)) {
                        _tmpStartPoint = null
                    } else {
                        _tmpStartPoint = _stmt.getText(_columnIndexOfStartPoint)
                    }
                    val _tmpCompanyId: String?
                    if (_stmt.isNull(_columnIndexOfCompanyId)) {
                        _tmpCompanyId = null
                    } else {
                        _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
                    }
                    val _tmpCreatedAtId: String?
                    if (_stmt.isNull(_columnIndexOfCreatedAtId)) {
                        _tmpCreatedAtId = null
                    } else {
                        _tmpCreatedAtId = _stmt.getText(_columnIndexOfCreatedAtId)
                    }
                    val _tmpIsImported: Boolean?
                    val _tmp_2: Int?
                    if (_stmt.isNull(_columnIndexOfIsImported)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getLong(_columnIndexOfIsImported).toInt()
                    }
                    _tmpIsImported = _tmp_2?.let { it != 0 }
                    val _tmpMissionType: MissionTypeDTO?
                    val _tmp_3: String?
                    if (_stmt.isNull(_columnIndexOfMissionType)) {
                        _tmp_3 = null
                    } else {
                        _tmp_3 = _stmt.getText(_columnIndexOfMissionType)
                    }
                    // The decoded type is not necessarily SMART_INSPECT, since a row with the flag
                    // set to 1 qualifies whatever its type.
                    _tmpMissionType = __missionTypeConverter.stringToDto(_tmp_3)
                    val _tmpPositioningType: MissionPositioningTypeDTO?
                    val _tmp_4: String?
                    if (_stmt.isNull(_columnIndexOfPositioningType)) {
                        _tmp_4 = null
                    } else {
                        _tmp_4 = _stmt.getText(_columnIndexOfPositioningType)
                    }
                    _tmpPositioningType = __missionPositioningTypeConverter.stringToDto(_tmp_4)
                    val _tmpSurveySettings: MissionSurveySettingsDTO?
                    val _tmp_5: String?
                    if (_stmt.isNull(_columnIndexOfSurveySettings)) {
                        _tmp_5 = null
                    } else {
                        _tmp_5 = _stmt.getText(_columnIndexOfSurveySettings)
                    }
                    _tmpSurveySettings = __missionSurveySettingsConverter.stringToDto(_tmp_5)
                    val _tmpMissionConfig: MissionConfigDTO?
                    val _tmp_6: String?
                    if (_stmt.isNull(_columnIndexOfMissionConfig)) {
                        _tmp_6 = null
                    } else {
                        _tmp_6 = _stmt.getText(_columnIndexOfMissionConfig)
                    }
                    _tmpMissionConfig = __missionConfigConverter.stringToDto(_tmp_6)
                    val _tmpWaylineFolders: List<MissionFolderDTO?>?
                    val _tmp_7: String?
                    if (_stmt.isNull(_columnIndexOfWaylineFolders)) {
                        _tmp_7 = null
                    } else {
                        _tmp_7 = _stmt.getText(_columnIndexOfWaylineFolders)
                    }
                    _tmpWaylineFolders = __missionFolderListConverter.stringToDto(_tmp_7)
                    val _tmpTemplateFolder: TemplateFolderDTO?
                    val _tmp_8: String?
                    if (_stmt.isNull(_columnIndexOfTemplateFolder)) {
                        _tmp_8 = null
                    } else {
                        _tmp_8 = _stmt.getText(_columnIndexOfTemplateFolder)
                    }
                    _tmpTemplateFolder = __missionTemplateFolderConverter.stringToDto(_tmp_8)
                    val _tmpLenses: String?
                    if (_stmt.isNull(_columnIndexOfLenses)) {
                        _tmpLenses = null
                    } else {
                        _tmpLenses = _stmt.getText(_columnIndexOfLenses)
                    }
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
                    // The same positional construction as the other full-entity reads.
                    _item =
                        MissionEntity(_tmpId,_tmpCreatedTimestamp,_tmpUpdatedTimestamp,_tmpMissionName,_tmpOwner,_tmpRoute,_tmpIsSmartInspect,_tmpHeightMode,_tmpTeamId,_tmpOverlay,_tmpDescription,_tmpStartPoint,_tmpCompanyId,_tmpCreatedAtId,_tmpIsImported,_tmpMissionType,_tmpPositioningType,_tmpSurveySettings,_tmpMissionConfig,_tmpWaylineFolders,_tmpTemplateFolder,_tmpLenses,_tmpRouteStartLat,_tmpRouteStartLng,_tmpRouteDurationSec,_tmpRouteDistanceM,_tmpRouteCount)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        })
    }

    /**
     * Summary form of getSmartInspects with the same OR filter, mapped by position like the other
     * Lite queries.
     */
    public override suspend fun getSmartInspectsLite(): List<MissionLite> {
        // The WHERE clause must stay equal to the one in getSmartInspects for both to return the
        // same missions; the extra whitespace in the text is ignored by SQLite.
        val _sql: String =
            "\n    SELECT\n        id,\n        missionName AS name,\n        missionType AS type,\n        updatedTimestamp AS updatedAt,\n        routeStartLat,\n        routeStartLng,\n        routeCount AS routeSize,\n        routeDistanceM AS distance,\n        routeDurationSec AS duration\n    FROM MissionEntity\n    WHERE isSmartInspect = 1 \n       OR missionType = 'SMART_INSPECT'\n    "
        return performSuspending(__db, true, false, { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: MutableList<MissionLite> = mutableListOf()
                // With no parameters to bind, stepping starts at once.
                while (_stmt.step()) {
                    val _item: MissionLite
                    val _tmpId: String?
                    if (_stmt.isNull(0)) {
                        _tmpId = null
                    } else {
                        _tmpId = _stmt.getText(0)
                    }
                    val _tmpName: String?
                    if (_stmt.isNull(1)) {
                        _tmpName = null
                    } else {
                        _tmpName = _stmt.getText(1)
                    }
                    val _tmpType: MissionTypeDTO?
                    val _tmp: String?
                    if (_stmt.isNull(2)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(2)
                    }
                    // Index 2 holds missionType text, decoded with the shared converter.
                    _tmpType = __missionTypeConverter.stringToDto(_tmp)
                    val _tmpUpdatedAt: Double?
                    if (_stmt.isNull(3)) {
                        _tmpUpdatedAt = null
                    } else {
                        _tmpUpdatedAt = _stmt.getDouble(3)
                    }
                    val _tmpRouteStartLat: Double?
                    if (_stmt.isNull(4)) {
                        _tmpRouteStartLat = null
                    } else {
                        _tmpRouteStartLat = _stmt.getDouble(4)
                    }
                    val _tmpRouteStartLng: Double?
                    if (_stmt.isNull(5)) {
                        _tmpRouteStartLng = null
                    } else {
                        _tmpRouteStartLng = _stmt.getDouble(5)
                    }
                    val _tmpRouteSize: Int?
                    if (_stmt.isNull(6)) {
                        _tmpRouteSize = null
                    } else {
                        _tmpRouteSize = _stmt.getLong(6).toInt()
                    }
                    val _tmpDistance: Double?
                    if (_stmt.isNull(7)) {
                        _tmpDistance = null
                    } else {
                        _tmpDistance = _stmt.getDouble(7)
                    }
                    val _tmpDuration: Int?
                    if (_stmt.isNull(8)) {
                        _tmpDuration = null
                    } else {
                        _tmpDuration = _stmt.getLong(8).toInt()
                    }
                    // The positional read ends with the same trailing null argument.
                    _item = MissionLite(_tmpId,_tmpName,_tmpType,_tmpUpdatedAt,_tmpRouteStartLat,_tmpRouteStartLng,_tmpRouteSize,_tmpDistance,_tmpDuration,null,)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        })
    }

    /**
     * No WHERE clause, so every mission row is removed, inside a write transaction. The returned
     * value is the Unit that performSuspending passes back from the block.
     */
    public override suspend fun deleteMissions() {
        val _sql: String = "DELETE FROM MissionEntity"
        return performSuspending(__db, false, true, { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // A DELETE yields no result rows, so a single step executes it completely.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        })
    }

    /**
     * Removes exactly the set that getWaypointMissions returns, because the WHERE clause is the
     * same. Rows whose flag or type is NULL are kept.
     */
    public override suspend fun deleteWaypointMissions() {
        val _sql: String =
            "DELETE FROM MissionEntity WHERE isSmartInspect = 0 AND missionType != 'SMART_INSPECT'"
        return performSuspending(__db, false, true, { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // One step runs the whole DELETE, and the number of rows removed is not reported.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        })
    }

    /**
     * Like deleteWaypointMissions, but it keeps waypoint rows whose id starts with the imported
     * prefix. In LIKE, _ matches any one character and % any run, so 'imported_42' and 'importedA'
     * are kept while 'imported' alone is deleted. SQLite's LIKE ignores ASCII case by default, so
     * 'Imported_x' is kept too.
     */
    public override suspend fun deleteWaypointMissionsExceptImported() {
        val _sql: String =
            "DELETE FROM MissionEntity WHERE isSmartInspect = 0 AND missionType != 'SMART_INSPECT' AND id NOT LIKE 'imported_%'"
        return performSuspending(__db, false, true, { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // The isImported column plays no part here; only the id text decides which rows
                // survive.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        })
    }

    /**
     * Deletes the rows with the given ids. Unknown ids are ignored, and an empty list gives IN (),
     * which deletes nothing.
     */
    public override suspend fun deleteMissionsByIds(ids: List<String>) {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM MissionEntity WHERE id IN (")
        val _inputSize: Int = ids.size
        // One placeholder per id, subject to SQLite's cap on host parameters.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(__db, false, true, { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                for (_item: String in ids) {
                    // Ids bind as text from index 1 upward, in list order.
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        })
    }

    /**
     * Deletes waypoint missions whose createdTimestamp lies between startTime and endTime, both
     * ends included, except those in excludeIds, and returns how many rows were removed. Example:
     * with 100.0 and 200.0, rows created at 100.0, 150.5 and 200.0 are deleted, while a row at
     * 200.1 is kept.
     */
    public override suspend fun deleteWaypointMissionsInRange(
        startTime: Double,
        endTime: Double,
        excludeIds: List<String>,
    ): Int {
        val _stringBuilder: StringBuilder = StringBuilder()
        // A NULL createdTimestamp never satisfies BETWEEN, so such rows are kept. If startTime is
        // greater than endTime, the range is empty and nothing is deleted.
        _stringBuilder.append("DELETE FROM MissionEntity WHERE isSmartInspect = 0 AND missionType != 'SMART_INSPECT' AND createdTimestamp BETWEEN ? AND ? AND id NOT IN (")
        val _inputSize: Int = excludeIds.size
        // An empty excludeIds gives NOT IN (), which is true for every row, so nothing is spared
        // by id.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(__db, false, true, { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // startTime and endTime take placeholders 1 and 2 because they come before the IN
                // list in the SQL, and the excluded ids follow from index 3.
                var _argIndex: Int = 1
                _stmt.bindDouble(_argIndex, startTime)
                _argIndex = 2
                _stmt.bindDouble(_argIndex, endTime)
                _argIndex = 3
                for (_item: String in excludeIds) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // A single step executes the DELETE before the count is read.
                _stmt.step()
                // Read after step on the same connection, it returns the number of rows changed by
                // this DELETE, and that number is the block's result. It must stay right after the
                // step, before any other write on the connection.
                getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        })
    }

    /**
     * Removes exactly the set that getSmartInspects returns, because it uses the same OR filter.
     */
    public override suspend fun deleteSIMissions() {
        val _sql: String = "DELETE FROM MissionEntity WHERE isSmartInspect = 1 OR missionType = 'SMART_INSPECT'"
        return performSuspending(__db, false, true, { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // The DELETE takes no parameters and finishes in one step.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        })
    }

    /**
     * Deletes the row with this id. An unknown id changes nothing and raises no error.
     */
    public override suspend fun deleteMission(id: String) {
        val _sql: String = "DELETE FROM MissionEntity WHERE id = ?"
        return performSuspending(__db, false, true, { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The single placeholder takes the id as text.
                _stmt.bindText(_argIndex, id)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        })
    }

    /**
     * The converters this class uses are created as its own fields, and this list names none of
     * them.
     */
    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
