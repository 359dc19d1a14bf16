/*
 * Reads and writes mission templates in MissionTemplateEntity. saveTemplates binds each entity
 * through the insert adapter, which turns tags and waypoints into text with the two converter
 * fields. getTemplates and getTemplate rebuild entities column by column and use the same
 * converters in reverse. Reads run on a read-only connection without a transaction; saves and
 * deletes run writable inside one. The converter fields are shared by all calls, so text written
 * by one side must be readable by the other.
 */
package com.dorsalix.icarus.core_database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.dorsalix.icarus.core_database.converters.StringListConverter
import com.dorsalix.icarus.core_database.converters.TemplateWaypointsConverter
import com.dorsalix.icarus.core_database.models.MissionTemplateEntity
import com.dorsalix.icarus.core_models.local.mission.TemplateWaypoint
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
public class MissionTemplatesDao_Impl(
  private val db: RoomDatabase,
) : MissionTemplatesDao {
  /**
   * Turns the tags list into text for column 9, and that text back into a list when reading.
   */
  private val __stringListConverter: StringListConverter = StringListConverter()

  /**
   * Turns the waypoints list into text for column 12, and back when reading.
   */
  private val __templateWaypointsConverter: TemplateWaypointsConverter = TemplateWaypointsConverter()

  /**
   * Parameters 1 to 12 follow the column list in createQuery. With OR REPLACE, a row that clashes
   * on a key or unique constraint is deleted and the new one inserted, so saving a template whose
   * id already exists overwrites it.
   */
  private val insertAdapterOfMissionTemplateEntity: EntityInsertAdapter<MissionTemplateEntity> =
      object : EntityInsertAdapter<MissionTemplateEntity>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `MissionTemplateEntity` (`id`,`name`,`description`,`assetType`,`thumbnailUrl`,`assetModelPath`,`assetHeight`,`assetWidth`,`tags`,`createdTimestamp`,`updatedTimestamp`,`waypoints`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

        // id is bound as non-null text. Each nullable field is tested first, so that a null
        // becomes bindNull.
        protected override fun bind(statement: SQLiteStatement, entity: MissionTemplateEntity) {
          statement.bindText(1, entity.id)
          val _tmpName: String? = entity.name
          if (_tmpName == null) {
            statement.bindNull(2)
          } else {
            statement.bindText(2, _tmpName)
          }
          val _tmpDescription: String? = entity.description
          if (_tmpDescription == null) {
            statement.bindNull(3)
          } else {
            statement.bindText(3, _tmpDescription)
          }
          val _tmpAssetType: String? = entity.assetType
          if (_tmpAssetType == null) {
            statement.bindNull(4)
          } else {
            statement.bindText(4, _tmpAssetType)
          }
          val _tmpThumbnailUrl: String? = entity.thumbnailUrl
          if (_tmpThumbnailUrl == null) {
            statement.bindNull(5)
          } else {
            statement.bindText(5, _tmpThumbnailUrl)
          }
          val _tmpAssetModelPath: String? = entity.assetModelPath
          if (_tmpAssetModelPath == null) {
            statement.bindNull(6)
          } else {
            statement.bindText(6, _tmpAssetModelPath)
          }
          // The Float is widened to Double for binding; reading narrows it back with toFloat.
          val _tmpAssetHeight: Float? = entity.assetHeight
          if (_tmpAssetHeight == null) {
            statement.bindNull(7)
          } else {
            statement.bindDouble(7, _tmpAssetHeight.toDouble())
          }
          val _tmpAssetWidth: Float? = entity.assetWidth
          if (_tmpAssetWidth == null) {
            statement.bindNull(8)
          } else {
            statement.bindDouble(8, _tmpAssetWidth.toDouble())
          }
          // tags go through the converter, and if it returns null the column gets NULL.
          val _tmp: List<String>? = entity.tags
          val _tmp_1: String? = __stringListConverter.missionRouteToString(_tmp)
          if (_tmp_1 == null) {
            statement.bindNull(9)
          } else {
            statement.bindText(9, _tmp_1)
          }
          // Both timestamps are non-null Long values and are bound directly.
          statement.bindLong(10, entity.createdTimestamp)
          statement.bindLong(11, entity.updatedTimestamp)
          // waypoints may be null on the entity, and the converter's result is nullable, so NULL
          // is handled.
          val _tmp_2: List<TemplateWaypoint>? = entity.waypoints
          val _tmp_3: String? = __templateWaypointsConverter.templateWaypointsToString(_tmp_2)
          if (_tmp_3 == null) {
            statement.bindNull(12)
          } else {
            statement.bindText(12, _tmp_3)
          }
        }
      }

  /**
   * The whole list is inserted in one transaction, so an exception from any row leaves none of the
   * batch stored. An empty list writes nothing.
   */
  public override suspend fun saveTemplates(templates: List<MissionTemplateEntity>): Unit = performSuspending(db, false, true) { _connection ->
    insertAdapterOfMissionTemplateEntity.insert(_connection, templates)
  }

  /**
   * Templates come back with the newest updatedTimestamp first, and ties have no set order. An
   * empty table gives an empty list.
   */
  public override suspend fun getTemplates(): List<MissionTemplateEntity> {
    val _sql: String = "SELECT * FROM MissionTemplateEntity ORDER BY updatedTimestamp DESC"
    return performSuspending(db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfAssetType: Int = getColumnIndexOrThrow(_stmt, "assetType")
        val _columnIndexOfThumbnailUrl: Int = getColumnIndexOrThrow(_stmt, "thumbnailUrl")
        val _columnIndexOfAssetModelPath: Int = getColumnIndexOrThrow(_stmt, "assetModelPath")
        val _columnIndexOfAssetHeight: Int = getColumnIndexOrThrow(_stmt, "assetHeight")
        val _columnIndexOfAssetWidth: Int = getColumnIndexOrThrow(_stmt, "assetWidth")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfCreatedTimestamp: Int = getColumnIndexOrThrow(_stmt, "createdTimestamp")
        val _columnIndexOfUpdatedTimestamp: Int = getColumnIndexOrThrow(_stmt, "updatedTimestamp")
        val _columnIndexOfWaypoints: Int = getColumnIndexOrThrow(_stmt, "waypoints")
        val _result: MutableList<MissionTemplateEntity> = mutableListOf()
        // One entity is built per row and added in the order the query returns the rows.
        while (_stmt.step()) {
          val _item: MissionTemplateEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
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
          val _tmpAssetType: String?
          if (_stmt.isNull(_columnIndexOfAssetType)) {
            _tmpAssetType = null
          } else {
            _tmpAssetType = _stmt.getText(_columnIndexOfAssetType)
          }
          val _tmpThumbnailUrl: String?
          if (_stmt.isNull(_columnIndexOfThumbnailUrl)) {
            _tmpThumbnailUrl = null
          } else {
            _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl)
          }
          val _tmpAssetModelPath: String?
          if (_stmt.isNull(_columnIndexOfAssetModelPath)) {
            _tmpAssetModelPath = null
          } else {
            _tmpAssetModelPath = _stmt.getText(_columnIndexOfAssetModelPath)
          }
          // The value is stored as a double and narrowed to Float, so digits beyond Float
          // precision are dropped.
          val _tmpAssetHeight: Float?
          if (_stmt.isNull(_columnIndexOfAssetHeight)) {
            _tmpAssetHeight = null
          } else {
            _tmpAssetHeight = _stmt.getDouble(_columnIndexOfAssetHeight).toFloat()
          }
          val _tmpAssetWidth: Float?
          if (_stmt.isNull(_columnIndexOfAssetWidth)) {
            _tmpAssetWidth = null
          } else {
            _tmpAssetWidth = _stmt.getDouble(_columnIndexOfAssetWidth).toFloat()
          }
          // The raw text, or null for a NULL column, is handed to the converter, which decides
          // what list it returns.
          val _tmpTags: String?
          if (_stmt.isNull(_columnIndexOfTags)) {
            _tmpTags = null
          } else {
            _tmpTags = _stmt.getText(_columnIndexOfTags)
          }
          val _tmp: List<String>? = __stringListConverter.stringToMissionRoute(_tmpTags)
          // The timestamps are read without a null check, since the entity takes them as non-null
          // Long values.
          val _tmpCreatedTimestamp: Long
          _tmpCreatedTimestamp = _stmt.getLong(_columnIndexOfCreatedTimestamp)
          val _tmpUpdatedTimestamp: Long
          _tmpUpdatedTimestamp = _stmt.getLong(_columnIndexOfUpdatedTimestamp)
          val _tmpWaypoints: String?
          if (_stmt.isNull(_columnIndexOfWaypoints)) {
            _tmpWaypoints = null
          } else {
            _tmpWaypoints = _stmt.getText(_columnIndexOfWaypoints)
          }
          // A NULL column gives a null list.
          val _tmp_1: List<TemplateWaypoint>? = __templateWaypointsConverter.stringToTemplateWaypoints(_tmpWaypoints)
          // Arguments are positional in the constructor's order. Changing the entity's parameter
          // order means changing this call and the matching one in getTemplate.
          _item = MissionTemplateEntity(_tmpId,_tmpName,_tmpDescription,_tmpAssetType,_tmpThumbnailUrl,_tmpAssetModelPath,_tmpAssetHeight,_tmpAssetWidth,_tmp,_tmpCreatedTimestamp,_tmpUpdatedTimestamp,_tmp_1)
          _result.add(_item)
        }
        _result
      }
    }
  }

  /**
   * The id is the only parameter and is bound at index 1. Only the first matching row is read.
   */
  public override suspend fun getTemplate(id: String): MissionTemplateEntity? {
    val _sql: String = "SELECT * FROM MissionTemplateEntity WHERE id = ?"
    // Read-only and without a transaction, like getTemplates.
    return performSuspending(db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfAssetType: Int = getColumnIndexOrThrow(_stmt, "assetType")
        val _columnIndexOfThumbnailUrl: Int = getColumnIndexOrThrow(_stmt, "thumbnailUrl")
        val _columnIndexOfAssetModelPath: Int = getColumnIndexOrThrow(_stmt, "assetModelPath")
        val _columnIndexOfAssetHeight: Int = getColumnIndexOrThrow(_stmt, "assetHeight")
        val _columnIndexOfAssetWidth: Int = getColumnIndexOrThrow(_stmt, "assetWidth")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfCreatedTimestamp: Int = getColumnIndexOrThrow(_stmt, "createdTimestamp")
        val _columnIndexOfUpdatedTimestamp: Int = getColumnIndexOrThrow(_stmt, "updatedTimestamp")
        val _columnIndexOfWaypoints: Int = getColumnIndexOrThrow(_stmt, "waypoints")
        val _result: MissionTemplateEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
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
          val _tmpAssetType: String?
          if (_stmt.isNull(_columnIndexOfAssetType)) {
            _tmpAssetType = null
          } else {
            _tmpAssetType = _stmt.getText(_columnIndexOfAssetType)
          }
          val _tmpThumbnailUrl: String?
          if (_stmt.isNull(_columnIndexOfThumbnailUrl)) {
            _tmpThumbnailUrl = null
          } else {
            _tmpThumbnailUrl = _stmt.getText(_columnIndexOfThumbnailUrl)
          }
          val _tmpAssetModelPath: String?
          if (_stmt.isNull(_columnIndexOfAssetModelPath)) {
            _tmpAssetModelPath = null
          } else {
            _tmpAssetModelPath = _stmt.getText(_columnIndexOfAssetModelPath)
          }
          val _tmpAssetHeight: Float?
          if (_stmt.isNull(_columnIndexOfAssetHeight)) {
            _tmpAssetHeight = null
          } else {
            _tmpAssetHeight = _stmt.getDouble(_columnIndexOfAssetHeight).toFloat()
          }
          val _tmpAssetWidth: Float?
          if (_stmt.isNull(_columnIndexOfAssetWidth)) {
            _tmpAssetWidth = null
          } else {
            _tmpAssetWidth = _stmt.getDouble(_columnIndexOfAssetWidth).toFloat()
          }
          val _tmpTags: String?
          if (_stmt.isNull(_columnIndexOfTags)) {
            _tmpTags = null
          } else {
            _tmpTags = _stmt.getText(_columnIndexOfTags)
          }
          val _tmp: List<String>? = __stringListConverter.stringToMissionRoute(_tmpTags)
          val _tmpCreatedTimestamp: Long
          _tmpCreatedTimestamp = _stmt.getLong(_columnIndexOfCreatedTimestamp)
          val _tmpUpdatedTimestamp: Long
          _tmpUpdatedTimestamp = _stmt.getLong(_columnIndexOfUpdatedTimestamp)
          val _tmpWaypoints: String?
          if (_stmt.isNull(_columnIndexOfWaypoints)) {
            _tmpWaypoints = null
          } else {
            _tmpWaypoints = _stmt.getText(_columnIndexOfWaypoints)
          }
          val _tmp_1: List<TemplateWaypoint>? = __templateWaypointsConverter.stringToTemplateWaypoints(_tmpWaypoints)
          // Same mapping as in getTemplates; both must be updated together when a column is added.
          _result = MissionTemplateEntity(_tmpId,_tmpName,_tmpDescription,_tmpAssetType,_tmpThumbnailUrl,_tmpAssetModelPath,_tmpAssetHeight,_tmpAssetWidth,_tmp,_tmpCreatedTimestamp,_tmpUpdatedTimestamp,_tmp_1)
        } else {
          _result = null
        }
        _result
      }
    }
  }

  /**
   * COUNT(*) yields one row, and the count is narrowed from Long to Int.
   */
  public override suspend fun getTemplatesCount(): Int = performSuspending(db, true, false) { _connection ->
    val _sql: String = "SELECT COUNT(*) FROM MissionTemplateEntity"
    _connection.prepare(_sql).use { _stmt ->
      if (_stmt.step()) {
        val _result: Int
        _result = _stmt.getLong(0).toInt()
        _result
      } else  {
        val _result: Int = 0
        _result
      }
    }
  }

  /**
   * Removes every template in one writable transaction and returns nothing, so callers get no
   * count of deleted rows.
   */
  public override suspend fun deleteTemplates(): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "DELETE FROM MissionTemplateEntity"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    /**
     * No converters are listed here; the two this class uses are built in its own fields.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
