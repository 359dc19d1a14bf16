/*
 * Stores and reads atlas asset rows in the SQLite table atlasAssets for the AtlasAssetsDao
 * interface, running each statement through the RoomDatabase passed to the constructor. Writes go
 * through one shared insert adapter built in init, which flattens an AtlasAssetEntity and its
 * optional BoundsEntity into fifteen bound columns. The two reads reverse that mapping column by
 * column. Every method prepares its statement inside performSuspending, which suspends the caller
 * and supplies a connection, and closes the statement in a finally block so an exception does not
 * leave it open. Inserts and deletes ask for a writable connection inside a transaction, while
 * reads ask for a read-only one without a transaction.
 */
package com.dorsalix.icarus.core_database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.dorsalix.icarus.core_database.models.AtlasAssetEntity
import com.dorsalix.icarus.core_database.models.BoundsEntity

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "REDUNDANT_PROJECTION")
public class AtlasAssetsDao_Impl(
    __db: RoomDatabase,
) : AtlasAssetsDao {
    /**
     * Database handed to performSuspending by every method; each statement in this class gets its
     * connection through it.
     */
    private val __db: RoomDatabase

    /**
     * Built once in init and shared by saveAssets and insertAsset, so both write the same fifteen
     * columns in the same order.
     */
    private val __insertAdapterOfAtlasAssetEntity: EntityInsertAdapter<AtlasAssetEntity>
    init {
        this.__db = __db
        this.__insertAdapterOfAtlasAssetEntity = object : EntityInsertAdapter<AtlasAssetEntity>() {
            // With INSERT OR REPLACE, a row that clashes with an existing one on a uniqueness
            // constraint replaces it instead of failing. Saving an asset that is already stored
            // therefore overwrites all fifteen columns. The column order here fixes the parameter
            // numbers used by bind below.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `atlasAssets` (`atlasAssetId`,`createdTimestamp`,`updatedTimestamp`,`assetName`,`atlasAssetOwner`,`atlasAssetTeam`,`key`,`type`,`atlasAssetIsTemporary`,`groupName`,`atlasAssetColor`,`boundsLatitudeNorth`,`boundsLongitudeEast`,`boundsLatitudeSouth`,`boundsLongitudeWest`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            // Parameters are 1-based and must follow the column list in createQuery: 1 is the id,
            // 2 to 11 the scalar fields, 12 to 15 the bounds. Each nullable field binds NULL when
            // absent rather than a default, so the reads can tell a missing value from zero or an
            // empty string.
            protected override fun bind(statement: SQLiteStatement, entity: AtlasAssetEntity) {
                // The id is non-nullable and bound without a null check. It is the value that
                // getAtlasAsset, deleteAtlasAssets and deleteAssetById later match on.
                statement.bindText(1, entity.id)
                val _tmpCreatedTimestamp: Long? = entity.createdTimestamp
                if (_tmpCreatedTimestamp == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindLong(2, _tmpCreatedTimestamp)
                }
                val _tmpUpdatedTimestamp: Long? = entity.updatedTimestamp
                if (_tmpUpdatedTimestamp == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindLong(3, _tmpUpdatedTimestamp)
                }
                val _tmpAssetName: String? = entity.assetName
                if (_tmpAssetName == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpAssetName)
                }
                val _tmpOwner: String? = entity.owner
                if (_tmpOwner == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindText(5, _tmpOwner)
                }
                val _tmpTeamId: String? = entity.teamId
                if (_tmpTeamId == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindText(6, _tmpTeamId)
                }
                val _tmpKey: String? = entity.key
                if (_tmpKey == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, _tmpKey)
                }
                val _tmpType: String? = entity.type
                if (_tmpType == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindText(8, _tmpType)
                }
                // SQLite has no boolean type, so the flag is stored as 1 or 0.
                // deleteTemporaryAtlasAssets matches exactly the value 1 written here.
                val _tmp: Int = if (entity.isTemporary) 1 else 0
                statement.bindLong(9, _tmp.toLong())
                val _tmpGroupName: String? = entity.groupName
                if (_tmpGroupName == null) {
                    statement.bindNull(10)
                } else {
                    statement.bindText(10, _tmpGroupName)
                }
                val _tmpColor: String? = entity.color
                if (_tmpColor == null) {
                    statement.bindNull(11)
                } else {
                    statement.bindText(11, _tmpColor)
                }
                // The bounds object is spread over four columns. Present bounds write all four
                // doubles, and absent bounds write four NULLs, which is the all-NULL pattern the
                // reads turn back into a null BoundsEntity.
                val _tmpBounds: BoundsEntity? = entity.bounds
                if (_tmpBounds != null) {
                    statement.bindDouble(12, _tmpBounds.latitudeNorth)
                    statement.bindDouble(13, _tmpBounds.longitudeEast)
                    statement.bindDouble(14, _tmpBounds.latitudeSouth)
                    statement.bindDouble(15, _tmpBounds.longitudeWest)
                } else {
                    statement.bindNull(12)
                    statement.bindNull(13)
                    statement.bindNull(14)
                    statement.bindNull(15)
                }
            }
        }
    }

    /**
     * Inserts the whole list in one transaction, so if one row fails, the rows already written by
     * this call are rolled back too. An empty list writes nothing.
     */
    public override suspend fun saveAssets(assets: List<AtlasAssetEntity>) {
        performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfAtlasAssetEntity.insert(_connection, assets)
        }
    }

    /**
     * Uses the same adapter and transaction settings as saveAssets, for a single entity.
     */
    public override suspend fun insertAsset(asset: AtlasAssetEntity) {
        performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfAtlasAssetEntity.insert(_connection, asset)
        }
    }

    /**
     * Returns every row in whatever order SQLite yields it, since there is no ORDER BY, so callers
     * should not rely on any order. An empty table gives an empty list.
     */
    public override suspend fun getAllAtlasAssets(): List<AtlasAssetEntity> {
        val _sql: String = "SELECT * FROM atlasAssets"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Indices are looked up by name once, before stepping, because SELECT * leaves
                // column positions to the table definition. getColumnIndexOrThrow throws if a
                // column is missing, so a schema mismatch fails loudly instead of reading the
                // wrong field.
                val _columnIndexOfAtlasAssetId: Int = getColumnIndexOrThrow(_stmt, "atlasAssetId")
                val _columnIndexOfCreatedTimestamp: Int = getColumnIndexOrThrow(_stmt,
                        "createdTimestamp")
                val _columnIndexOfUpdatedTimestamp: Int = getColumnIndexOrThrow(_stmt,
                        "updatedTimestamp")
                val _columnIndexOfAssetName: Int = getColumnIndexOrThrow(_stmt, "assetName")
                val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "atlasAssetOwner")
                val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "atlasAssetTeam")
                val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfIsTemporary: Int = getColumnIndexOrThrow(_stmt,
                        "atlasAssetIsTemporary")
                val _columnIndexOfGroupName: Int = getColumnIndexOrThrow(_stmt, "groupName")
                val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "atlasAssetColor")
                val _columnIndexOfBoundsLatitudeNorth: Int = getColumnIndexOrThrow(_stmt,
                        "boundsLatitudeNorth")
                val _columnIndexOfBoundsLongitudeEast: Int = getColumnIndexOrThrow(_stmt,
                        "boundsLongitudeEast")
                val _columnIndexOfBoundsLatitudeSouth: Int = getColumnIndexOrThrow(_stmt,
                        "boundsLatitudeSouth")
                val _columnIndexOfBoundsLongitudeWest: Int = getColumnIndexOrThrow(_stmt,
                        "boundsLongitudeWest")
                val _result: MutableList<AtlasAssetEntity> = mutableListOf()
                // Each step() advances to the next row and returns false after the last one, which
                // ends the loop.
                while (_stmt.step()) {
                    val _item: AtlasAssetEntity
                    val _tmpId: String
                    // Read without a null check because the entity's id is non-nullable.
                    _tmpId = _stmt.getText(_columnIndexOfAtlasAssetId)
                    val _tmpCreatedTimestamp: Long?
                    if (_stmt.isNull(_columnIndexOfCreatedTimestamp)) {
                        _tmpCreatedTimestamp = null
                    } else {
                        _tmpCreatedTimestamp = _stmt.getLong(_columnIndexOfCreatedTimestamp)
                    }
                    val _tmpUpdatedTimestamp: Long?
                    if (_stmt.isNull(_columnIndexOfUpdatedTimestamp)) {
                        _tmpUpdatedTimestamp = null
                    } else {
                        _tmpUpdatedTimestamp = _stmt.getLong(_columnIndexOfUpdatedTimestamp)
                    }
                    val _tmpAssetName: String?
                    if (_stmt.isNull(_columnIndexOfAssetName)) {
                        _tmpAssetName = null
                    } else {
                        _tmpAssetName = _stmt.getText(_columnIndexOfAssetName)
                    }
                    val _tmpOwner: String?
                    if (_stmt.isNull(_columnIndexOfOwner)) {
                        _tmpOwner = null
                    } else {
                        _tmpOwner = _stmt.getText(_columnIndexOfOwner)
                    }
                    val _tmpTeamId: String?
                    if (_stmt.isNull(_columnIndexOfTeamId)) {
                        _tmpTeamId = null
                    } else {
                        _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
                    }
                    val _tmpKey: String?
                    if (_stmt.isNull(_columnIndexOfKey)) {
                        _tmpKey = null
                    } else {
                        _tmpKey = _stmt.getText(_columnIndexOfKey)
                    }
                    val _tmpType: String?
                    if (_stmt.isNull(_columnIndexOfType)) {
                        _tmpType = null
                    } else {
                        _tmpType = _stmt.getText(_columnIndexOfType)
                    }
                    val _tmpIsTemporary: Boolean
                    val _tmp: Int
                    // Any non-zero stored value becomes true: for example, 1 gives true and 0
                    // gives false. A NULL read through getLong comes back as 0 and so gives false.
                    _tmp = _stmt.getLong(_columnIndexOfIsTemporary).toInt()
                    _tmpIsTemporary = _tmp != 0
                    val _tmpGroupName: String?
                    if (_stmt.isNull(_columnIndexOfGroupName)) {
                        _tmpGroupName = null
                    } else {
                        _tmpGroupName = _stmt.getText(_columnIndexOfGroupName)
                    }
                    val _tmpColor: String?
                    if (_stmt.isNull(_columnIndexOfColor)) {
                        _tmpColor = null
                    } else {
                        _tmpColor = _stmt.getText(_columnIndexOfColor)
                    }
                    // Bounds are null only when all four columns are NULL, which matches what bind
                    // writes for a missing BoundsEntity. If even one is non-NULL, all four are
                    // read with getDouble, and under SQLite's conversion rules any NULL among them
                    // comes back as 0.0.
                    val _tmpBounds: BoundsEntity?
                    if (_stmt.isNull(_columnIndexOfBoundsLatitudeNorth) &&
                            _stmt.isNull(_columnIndexOfBoundsLongitudeEast) &&
                            _stmt.isNull(_columnIndexOfBoundsLatitudeSouth) &&
                            _stmt.isNull(_columnIndexOfBoundsLongitudeWest)) {
                        _tmpBounds = null
                    } else {
                        val _tmpLatitudeNorth: Double
                        _tmpLatitudeNorth = _stmt.getDouble(_columnIndexOfBoundsLatitudeNorth)
                        val _tmpLongitudeEast: Double
                        _tmpLongitudeEast = _stmt.getDouble(_columnIndexOfBoundsLongitudeEast)
                        val _tmpLatitudeSouth: Double
                        _tmpLatitudeSouth = _stmt.getDouble(_columnIndexOfBoundsLatitudeSouth)
                        val _tmpLongitudeWest: Double
                        _tmpLongitudeWest = _stmt.getDouble(_columnIndexOfBoundsLongitudeWest)
                        _tmpBounds = BoundsEntity(_tmpLatitudeNorth, _tmpLongitudeEast,
                            _tmpLatitudeSouth, _tmpLongitudeWest)
                    }
                    // The constructor order differs from the column order: bounds is passed ninth,
                    // before isTemporary, groupName and color. Edits here must follow the
                    // AtlasAssetEntity parameter list, not the SELECT.
                    _item = AtlasAssetEntity(_tmpId, _tmpCreatedTimestamp, _tmpUpdatedTimestamp,
                        _tmpAssetName, _tmpOwner, _tmpTeamId, _tmpKey, _tmpType, _tmpBounds,
                        _tmpIsTemporary, _tmpGroupName, _tmpColor)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the row whose atlasAssetId equals id, or null when none matches. Only the first row
     * is read, so if several rows match, the rest are ignored.
     */
    public override suspend fun getAtlasAsset(id: String): AtlasAssetEntity? {
        val _sql: String = "SELECT * FROM atlasAssets WHERE atlasAssetId = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Bound before stepping; the single ? in the query is parameter 1.
                _stmt.bindText(_argIndex, id)
                val _columnIndexOfAtlasAssetId: Int = getColumnIndexOrThrow(_stmt, "atlasAssetId")
                val _columnIndexOfCreatedTimestamp: Int = getColumnIndexOrThrow(_stmt,
                        "createdTimestamp")
                val _columnIndexOfUpdatedTimestamp: Int = getColumnIndexOrThrow(_stmt,
                        "updatedTimestamp")
                val _columnIndexOfAssetName: Int = getColumnIndexOrThrow(_stmt, "assetName")
                val _columnIndexOfOwner: Int = getColumnIndexOrThrow(_stmt, "atlasAssetOwner")
                val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "atlasAssetTeam")
                val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfIsTemporary: Int = getColumnIndexOrThrow(_stmt,
                        "atlasAssetIsTemporary")
                val _columnIndexOfGroupName: Int = getColumnIndexOrThrow(_stmt, "groupName")
                val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "atlasAssetColor")
                val _columnIndexOfBoundsLatitudeNorth: Int = getColumnIndexOrThrow(_stmt,
                        "boundsLatitudeNorth")
                val _columnIndexOfBoundsLongitudeEast: Int = getColumnIndexOrThrow(_stmt,
                        "boundsLongitudeEast")
                val _columnIndexOfBoundsLatitudeSouth: Int = getColumnIndexOrThrow(_stmt,
                        "boundsLatitudeSouth")
                val _columnIndexOfBoundsLongitudeWest: Int = getColumnIndexOrThrow(_stmt,
                        "boundsLongitudeWest")
                val _result: AtlasAssetEntity?
                if (_stmt.step()) {
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfAtlasAssetId)
                    val _tmpCreatedTimestamp: Long?
                    if (_stmt.isNull(_columnIndexOfCreatedTimestamp)) {
                        _tmpCreatedTimestamp = null
                    } else {
                        _tmpCreatedTimestamp = _stmt.getLong(_columnIndexOfCreatedTimestamp)
                    }
                    val _tmpUpdatedTimestamp: Long?
                    if (_stmt.isNull(_columnIndexOfUpdatedTimestamp)) {
                        _tmpUpdatedTimestamp = null
                    } else {
                        _tmpUpdatedTimestamp = _stmt.getLong(_columnIndexOfUpdatedTimestamp)
                    }
                    val _tmpAssetName: String?
                    if (_stmt.isNull(_columnIndexOfAssetName)) {
                        _tmpAssetName = null
                    } else {
                        _tmpAssetName = _stmt.getText(_columnIndexOfAssetName)
                    }
                    val _tmpOwner: String?
                    if (_stmt.isNull(_columnIndexOfOwner)) {
                        _tmpOwner = null
                    } else {
                        _tmpOwner = _stmt.getText(_columnIndexOfOwner)
                    }
                    val _tmpTeamId: String?
                    if (_stmt.isNull(_columnIndexOfTeamId)) {
                        _tmpTeamId = null
                    } else {
                        _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
                    }
                    val _tmpKey: String?
                    if (_stmt.isNull(_columnIndexOfKey)) {
                        _tmpKey = null
                    } else {
                        _tmpKey = _stmt.getText(_columnIndexOfKey)
                    }
                    val _tmpType: String?
                    if (_stmt.isNull(_columnIndexOfType)) {
                        _tmpType = null
                    } else {
                        _tmpType = _stmt.getText(_columnIndexOfType)
                    }
                    val _tmpIsTemporary: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsTemporary).toInt()
                    _tmpIsTemporary = _tmp != 0
                    val _tmpGroupName: String?
                    if (_stmt.isNull(_columnIndexOfGroupName)) {
                        _tmpGroupName = null
                    } else {
                        _tmpGroupName = _stmt.getText(_columnIndexOfGroupName)
                    }
                    val _tmpColor: String?
                    if (_stmt.isNull(_columnIndexOfColor)) {
                        _tmpColor = null
                    } else {
                        _tmpColor = _stmt.getText(_columnIndexOfColor)
                    }
                    val _tmpBounds: BoundsEntity?
                    if (_stmt.isNull(_columnIndexOfBoundsLatitudeNorth) &&
                            _stmt.isNull(_columnIndexOfBoundsLongitudeEast) &&
                            _stmt.isNull(_columnIndexOfBoundsLatitudeSouth) &&
                            _stmt.isNull(_columnIndexOfBoundsLongitudeWest)) {
                        _tmpBounds = null
                    } else {
                        val _tmpLatitudeNorth: Double
                        _tmpLatitudeNorth = _stmt.getDouble(_columnIndexOfBoundsLatitudeNorth)
                        val _tmpLongitudeEast: Double
                        _tmpLongitudeEast = _stmt.getDouble(_columnIndexOfBoundsLongitudeEast)
                        val _tmpLatitudeSouth: Double
                        _tmpLatitudeSouth = _stmt.getDouble(_columnIndexOfBoundsLatitudeSouth)
                        val _tmpLongitudeWest: Double
                        _tmpLongitudeWest = _stmt.getDouble(_columnIndexOfBoundsLongitudeWest)
                        _tmpBounds = BoundsEntity(_tmpLatitudeNorth, _tmpLongitudeEast,
                            _tmpLatitudeSouth, _tmpLongitudeWest)
                    }
                    _result = AtlasAssetEntity(_tmpId, _tmpCreatedTimestamp, _tmpUpdatedTimestamp,
                        _tmpAssetName, _tmpOwner, _tmpTeamId, _tmpKey, _tmpType, _tmpBounds,
                        _tmpIsTemporary, _tmpGroupName, _tmpColor)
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
     * Clears the whole table with one statement inside a write transaction.
     */
    public override suspend fun deleteAllAtlasAssets() {
        val _sql: String = "DELETE FROM atlasAssets"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // A DELETE returns no rows, so a single step() runs it to completion, and its
                // return value is not needed.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes every row whose id appears in ids. Ids with no stored row match nothing and raise no
     * error.
     */
    public override suspend fun deleteAtlasAssets(ids: List<String>) {
        // The SQL is built on each call because the number of placeholders depends on the list
        // size.
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM atlasAssets WHERE atlasAssetId IN (")
        val _inputSize: Int = ids.size
        // Appends one comma-separated ? per id: for three ids, the statement becomes DELETE FROM
        // atlasAssets WHERE atlasAssetId IN (?,?,?). An empty list yields IN (), which SQLite
        // accepts and which matches no row. A list longer than SQLite's host-parameter limit makes
        // prepare fail.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Binding walks ids in order from parameter 1, so the nth id fills the nth
                // placeholder. A duplicate id simply binds the same value twice.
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
     * Removes rows whose flag bind stored as 1. Rows saved with isTemporary false hold 0 and stay.
     */
    public override suspend fun deleteTemporaryAtlasAssets() {
        val _sql: String = "DELETE FROM atlasAssets WHERE atlasAssetIsTemporary = 1"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Keeps only rows owned by userId, plus rows whose atlasAssetOwner is NULL, because NULL != ?
     * evaluates to NULL in SQL rather than true. For example, with userId u1, a row owned by u2 is
     * deleted, while a row with no owner is kept.
     */
    public override suspend fun deleteOtherUserAtlasAssets(userId: String) {
        val _sql: String = "DELETE FROM atlasAssets WHERE atlasAssetOwner != ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, userId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes the row or rows whose atlasAssetId equals assetId. An unknown id changes nothing and
     * raises no error.
     */
    public override suspend fun deleteAssetById(assetId: String) {
        val _sql: String = "DELETE FROM atlasAssets WHERE atlasAssetId = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, assetId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reports that this DAO needs no type converters, since every column maps directly to text, an
     * integer or a double.
     */
    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
