/*
 * Implements DevicesDao over a RoomDatabase by running SQL directly against the device table. The
 * init block builds one insert adapter and one DeviceTagsConverter, which saveDevices and
 * getDevices share. The tags column is written with dtoToString and read back with stringToDto.
 * Every method runs its work through performSuspending, whose second and third arguments mark the
 * call as read-only and as transactional. saveDevices and deleteDevices are writable and
 * transactional, while getDevices is read-only and not transactional. Prepared statements are
 * closed in finally blocks, so each one is released even when a step throws.
 */
package com.dorsalix.icarus.core_database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.dorsalix.icarus.core_database.converters.DeviceTagsConverter
import com.dorsalix.icarus.core_database.models.DeviceEntity
import com.dorsalix.icarus.core_models.rest.DeviceTagAssignment

import kotlin.reflect.KClass

@Suppress("ktlint", "ktlint:standard:no-wildcard-imports", "ktlint:standard:max-line-length")
class DevicesDao_Impl(
    __db: RoomDatabase,
) : DevicesDao {
    /**
     * Database whose connections every method borrows through performSuspending.
     */
    private val __db: RoomDatabase

    /**
     * A single converter instance is reused for every row that is bound or read, turning the tags
     * list to and from the text stored at position 15.
     */
    private val __deviceTagsConverter: DeviceTagsConverter

    /**
     * Built once in init and reused by every saveDevices call; it prepares the INSERT OR REPLACE
     * statement and binds each entity to it.
     */
    private val __insertAdapterOfDeviceEntity: EntityInsertAdapter<DeviceEntity>

    init {
        this.__db = __db
        this.__deviceTagsConverter = DeviceTagsConverter()
        this.__insertAdapterOfDeviceEntity =
            object : EntityInsertAdapter<DeviceEntity>() {
                // INSERT OR REPLACE deletes any row that conflicts on a unique or primary key and
                // writes the new one in its place. Saving an existing device therefore overwrites
                // all fifteen columns, writing NULL wherever the new entity holds null.
                // Placeholder positions follow the column list: createdAt is 1 and tags is 15.
                protected override fun createQuery(): String =
                    "INSERT OR REPLACE INTO `DeviceEntity` (`createdAt`,`updatedAt`,`deviceId`,`userId`,`owner`,`id`,`logo`,`name`,`description`,`usage`,`sourceUrlSet`,`destUrlSet`,`destUrl`,`skyChargeDeviceUUID`,`tags`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

                // Binds one entity's fields to positions 1 to 15 in the same order as the column
                // list in createQuery; changing either side alone would shift values into the
                // wrong columns.
                protected override fun bind(
                    statement: SQLiteStatement,
                    entity: DeviceEntity,
                ) {
                    // Each nullable field is tested first and bound with bindNull when absent,
                    // because the typed bind calls only take non-null values.
                    if (entity.createdAt == null) {
                        statement.bindNull(1)
                    } else {
                        statement.bindLong(1, entity.createdAt!!)
                    }
                    if (entity.updatedAt == null) {
                        statement.bindNull(2)
                    } else {
                        statement.bindLong(2, entity.updatedAt!!)
                    }
                    if (entity.deviceId == null) {
                        statement.bindNull(3)
                    } else {
                        statement.bindText(3, entity.deviceId!!)
                    }
                    if (entity.userId == null) {
                        statement.bindNull(4)
                    } else {
                        statement.bindText(4, entity.userId!!)
                    }
                    if (entity.owner == null) {
                        statement.bindNull(5)
                    } else {
                        statement.bindText(5, entity.owner!!)
                    }
                    // id is bound without a null check, matching its non-null type on the entity.
                    statement.bindText(6, entity.id)
                    if (entity.logo == null) {
                        statement.bindNull(7)
                    } else {
                        statement.bindText(7, entity.logo)
                    }
                    if (entity.name == null) {
                        statement.bindNull(8)
                    } else {
                        statement.bindText(8, entity.name)
                    }
                    if (entity.description == null) {
                        statement.bindNull(9)
                    } else {
                        statement.bindText(9, entity.description)
                    }
                    if (entity.usage == null) {
                        statement.bindNull(10)
                    } else {
                        statement.bindText(10, entity.usage!!)
                    }
                    // Booleans are stored as integers: true becomes 1, false becomes 0, and null
                    // stays NULL rather than defaulting to false. For example, sourceUrlSet =
                    // false binds 0 at position 11.
                    val _tmp: Int? = entity.sourceUrlSet?.let { if (it) 1 else 0 }
                    if (_tmp == null) {
                        statement.bindNull(11)
                    } else {
                        statement.bindLong(11, _tmp.toLong())
                    }
                    val _tmp_1: Int? = entity.destUrlSet?.let { if (it) 1 else 0 }
                    if (_tmp_1 == null) {
                        statement.bindNull(12)
                    } else {
                        statement.bindLong(12, _tmp_1.toLong())
                    }
                    if (entity.destUrl == null) {
                        statement.bindNull(13)
                    } else {
                        statement.bindText(13, entity.destUrl!!)
                    }
                    if (entity.skyChargeDeviceUUID == null) {
                        statement.bindNull(14)
                    } else {
                        statement.bindText(14, entity.skyChargeDeviceUUID!!)
                    }
                    // Tags are turned into text by the shared converter; whatever it returns,
                    // including null, decides whether position 15 gets text or NULL.
                    val _tmp_2: String? = __deviceTagsConverter.dtoToString(entity.tags)
                    if (_tmp_2 == null) {
                        statement.bindNull(15)
                    } else {
                        statement.bindText(15, _tmp_2)
                    }
                }
            }
    }

    /**
     * Inserts the whole list through the shared adapter inside one write transaction, so the rows
     * are committed together; an empty list inserts nothing.
     */
    override suspend fun saveDevices(devices: List<DeviceEntity>) =
        performSuspending(
            __db,
            false,
            true,
        ) { _connection ->
            __insertAdapterOfDeviceEntity.insert(_connection, devices)
        }

    /**
     * Reads every device row. The query has no ORDER BY, so callers should not rely on the order
     * of the returned list. Here the table is written deviceEntity and in the insert DeviceEntity;
     * both name the same table because SQLite matches table names regardless of case.
     */
    override suspend fun getDevices(): List<DeviceEntity> {
        val _sql: String = "SELECT * FROM deviceEntity"
        return performSuspending(
            __db,
            true,
            false,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            // Column positions are looked up by name once, before the row loop, and reused for
            // every row. getColumnIndexOrThrow throws if a column is missing from the result,
            // which ends the call before any row is read.
            try {
                val _columnIndexOfCreatedAt: Int =
                    getColumnIndexOrThrow(
                        _stmt,
                        "createdAt",
                    )
                val _columnIndexOfUpdatedAt: Int =
                    getColumnIndexOrThrow(
                        _stmt,
                        "updatedAt",
                    )
                val _columnIndexOfDeviceId: Int =
                    getColumnIndexOrThrow(
                        _stmt,
                        "deviceId",
                    )
                val _columnIndexOfUserId: Int =
                    getColumnIndexOrThrow(
                        _stmt,
                        "userId",
                    )
                val _columnIndexOfOwner: Int =
                    getColumnIndexOrThrow(
                        _stmt,
                        "owner",
                    )
                val _columnIndexOfId: Int =
                    getColumnIndexOrThrow(
                        _stmt,
                        "id",
                    )
                val _columnIndexOfLogo: Int =
                    getColumnIndexOrThrow(
                        _stmt,
                        "logo",
                    )
                val _columnIndexOfName: Int =
                    getColumnIndexOrThrow(
                        _stmt,
                        "name",
                    )
                val _columnIndexOfDescription: Int =
                    getColumnIndexOrThrow(
                        _stmt,
                        "description",
                    )
                val _columnIndexOfUsage: Int =
                    getColumnIndexOrThrow(
                        _stmt,
                        "usage",
                    )
                val _columnIndexOfSourceUrlSet: Int =
                    getColumnIndexOrThrow(
                        _stmt,
                        "sourceUrlSet",
                    )
                val _columnIndexOfDestUrlSet: Int =
                    getColumnIndexOrThrow(
                        _stmt,
                        "destUrlSet",
                    )
                val _columnIndexOfDestUrl: Int =
                    getColumnIndexOrThrow(
                        _stmt,
                        "destUrl",
                    )
                val _columnIndexOfSkyChargeDeviceUUID: Int =
                    getColumnIndexOrThrow(
                        _stmt,
                        "skyChargeDeviceUUID",
                    )
                val _columnIndexOfTags: Int =
                    getColumnIndexOrThrow(
                        _stmt,
                        "tags",
                    )
                // Starts empty, so a table with no rows yields an empty list rather than null.
                val _result: MutableList<DeviceEntity> = mutableListOf()
                // step moves to the next row and returns false once the rows are exhausted, which
                // ends the loop.
                while (_stmt.step()) {
                    val _item: DeviceEntity
                    // Each nullable column is checked with isNull before reading, so a NULL value
                    // becomes null on the entity instead of a typed default such as 0.
                    val _tmpCreatedAt: Long?
                    if (_stmt.isNull(_columnIndexOfCreatedAt)) {
                        _tmpCreatedAt = null
                    } else {
                        _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    }
                    val _tmpUpdatedAt: Long?
                    if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
                        _tmpUpdatedAt = null
                    } else {
                        _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
                    }
                    val _tmpDeviceId: String?
                    if (_stmt.isNull(_columnIndexOfDeviceId)) {
                        _tmpDeviceId = null
                    } else {
                        _tmpDeviceId = _stmt.getText(_columnIndexOfDeviceId)
                    }
                    val _tmpUserId: String?
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null
                    } else {
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId)
                    }
                    val _tmpOwner: String?
                    if (_stmt.isNull(_columnIndexOfOwner)) {
                        _tmpOwner = null
                    } else {
                        _tmpOwner = _stmt.getText(_columnIndexOfOwner)
                    }
                    val _tmpId: String
                    // id is read without a null check, as the insert side always binds text at
                    // this position.
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpLogo: String?
                    if (_stmt.isNull(_columnIndexOfLogo)) {
                        _tmpLogo = null
                    } else {
                        _tmpLogo = _stmt.getText(_columnIndexOfLogo)
                    }
                    val _tmpName: String?
                    if (_stmt.isNull(_columnIndexOfName)) {
                        _tmpName = null
                    } else {
                        _tmpName = _stmt.getText(_columnIndexOfName)
                    }
                    val _tmpDescription: String?
                    if (_stmt.isNull(_columnIndexOfDescription)) {
                        _tmpDescription = null
                    } else {
                        _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                    }
                    val _tmpUsage: String?
                    if (_stmt.isNull(_columnIndexOfUsage)) {
                        _tmpUsage = null
                    } else {
                        _tmpUsage = _stmt.getText(_columnIndexOfUsage)
                    }
                    val _tmp: Int?
                    if (_stmt.isNull(_columnIndexOfSourceUrlSet)) {
                        _tmp = null
                    } else {
                        // Booleans come back as integers and any nonzero value maps to true: a
                        // stored 1 gives true, 0 gives false, and NULL gives null.
                        _tmp = _stmt.getLong(_columnIndexOfSourceUrlSet).toInt()
                    }
                    val _tmpSourceUrlSet: Boolean? = _tmp?.let { it != 0 }
                    val _tmp_1: Int?
                    if (_stmt.isNull(_columnIndexOfDestUrlSet)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getLong(_columnIndexOfDestUrlSet).toInt()
                    }
                    val _tmpDestUrlSet: Boolean? = _tmp_1?.let { it != 0 }
                    val _tmpDestUrl: String?
                    if (_stmt.isNull(_columnIndexOfDestUrl)) {
                        _tmpDestUrl = null
                    } else {
                        _tmpDestUrl = _stmt.getText(_columnIndexOfDestUrl)
                    }
                    val _tmpSkyChargeDeviceUUID: String?
                    if (_stmt.isNull(_columnIndexOfSkyChargeDeviceUUID)) {
                        _tmpSkyChargeDeviceUUID = null
                    } else {
                        _tmpSkyChargeDeviceUUID = _stmt.getText(_columnIndexOfSkyChargeDeviceUUID)
                    }
                    val _tmpTags: List<DeviceTagAssignment>?
                    val _tmp_2: String?
                    if (_stmt.isNull(_columnIndexOfTags)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getText(_columnIndexOfTags)
                    }
                    // stringToDto is called even when the column is NULL, so the converter alone
                    // decides what a missing tags value becomes.
                    _tmpTags = __deviceTagsConverter.stringToDto(_tmp_2)
                    // The entity is rebuilt from the temporaries with named arguments, so the
                    // order of the constructor parameters does not matter here.
                    _item =
                        DeviceEntity(
                            createdAt = _tmpCreatedAt,
                            updatedAt = _tmpUpdatedAt,
                            deviceId = _tmpDeviceId,
                            userId = _tmpUserId,
                            owner = _tmpOwner,
                            id = _tmpId,
                            logo = _tmpLogo,
                            name = _tmpName,
                            description = _tmpDescription,
                            usage = _tmpUsage,
                            sourceUrlSet = _tmpSourceUrlSet,
                            destUrlSet = _tmpDestUrlSet,
                            destUrl = _tmpDestUrl,
                            skyChargeDeviceUUID = _tmpSkyChargeDeviceUUID,
                            tags = _tmpTags,
                        )
                    _result.add(_item)
                }
                _result
            } finally {
                // Closing in finally releases the statement whether the loop finishes or a column
                // lookup throws.
                _stmt.close()
            }
        }
    }

    /**
     * Removes every device row in one write transaction; deleting from an empty table succeeds and
     * changes nothing.
     */
    override suspend fun deleteDevices() {
        val _sql: String = "DELETE FROM deviceEntity"
        return performSuspending(
            __db,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // A single step runs the DELETE, which returns no rows, so the result of step is
                // ignored.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * Reports no converter classes as needed from outside; the tags converter is created
         * directly in init.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
