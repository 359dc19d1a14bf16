/*
 * Implements TeamsDao over a RoomDatabase with SQLite statements: saveTeams binds each
 * TeamUserEntity into an INSERT OR REPLACE, getTeams steps through SELECT * and rebuilds entities
 * column by column, and deleteTeams runs one DELETE. The config column passes through one
 * CloudConfigConverter in both directions, turning CloudConfig into JSON text on write and back on
 * read. Each method runs inside performSuspending, which chooses a read or write connection and
 * whether a transaction wraps the work.
 */
package com.dorsalix.icarus.core_database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.dorsalix.icarus.core_database.converters.CloudConfigConverter
import com.dorsalix.icarus.core_database.models.TeamUserEntity
import com.dorsalix.icarus.core_models.rest.CloudConfig
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class TeamsDao_Impl(
  __db: RoomDatabase,
) : TeamsDao {
  /**
   * Constructed here rather than supplied by the database, so bind and getTeams share this one
   * converter for the config column.
   */
  private val __cloudConfigConverter: CloudConfigConverter = CloudConfigConverter()

  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every saveTeams call; it holds the insert SQL and the
   * per-entity binding.
   */
  private val __insertAdapterOfTeamUserEntity: EntityInsertAdapter<TeamUserEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfTeamUserEntity = object : EntityInsertAdapter<TeamUserEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `TeamUserEntity` (`pk`,`sk`,`userId`,`ownerId`,`teamId`,`teamName`,`name`,`logo`,`companyId`,`companyName`,`config`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      // Binds fields to the 1-based placeholders in the order of the column list above, so moving
      // a column there means renumbering every bind. Nullable fields become SQL NULL when null.
      protected override fun bind(statement: SQLiteStatement, entity: TeamUserEntity) {
        val _tmpPk: String? = entity.pk
        if (_tmpPk == null) {
          statement.bindNull(1)
        } else {
          statement.bindText(1, _tmpPk)
        }
        val _tmpSk: String? = entity.sk
        if (_tmpSk == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpSk)
        }
        val _tmpUserId: String? = entity.userId
        if (_tmpUserId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpUserId)
        }
        val _tmpOwnerId: String? = entity.ownerId
        if (_tmpOwnerId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpOwnerId)
        }
        // teamId is non-null in the entity, so it is bound without a null check.
        statement.bindText(5, entity.teamId)
        val _tmpTeamName: String? = entity.teamName
        if (_tmpTeamName == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpTeamName)
        }
        val _tmpName: String? = entity.name
        if (_tmpName == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpName)
        }
        val _tmpLogo: String? = entity.logo
        if (_tmpLogo == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpLogo)
        }
        val _tmpCompanyId: String? = entity.companyId
        if (_tmpCompanyId == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpCompanyId)
        }
        val _tmpCompanyName: String? = entity.companyName
        if (_tmpCompanyName == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpCompanyName)
        }
        // The converter returns null both for a null config and when serialization throws, and
        // either case stores NULL.
        val _tmp: String? = __cloudConfigConverter.dtoToString(entity.config)
        if (_tmp == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmp)
        }
      }
    }
  }

  /**
   * Write mode inside a transaction, so a list of teams goes in as one unit; an empty list inserts
   * nothing.
   */
  public override suspend fun saveTeams(teams: List<TeamUserEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTeamUserEntity.insert(_connection, teams)
    Unit
  }

  public override suspend fun getTeams(): List<TeamUserEntity>? {
    val _sql: String = "SELECT * FROM TeamUserEntity"
    // Read-only connection with no transaction; the statement is closed in finally even if mapping
    // a row throws.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are resolved once by name before stepping; a missing column throws here instead
        // of reading wrong data.
        val _columnIndexOfPk: Int = getColumnIndexOrThrow(_stmt, "pk")
        val _columnIndexOfSk: Int = getColumnIndexOrThrow(_stmt, "sk")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _columnIndexOfTeamName: Int = getColumnIndexOrThrow(_stmt, "teamName")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfLogo: Int = getColumnIndexOrThrow(_stmt, "logo")
        val _columnIndexOfCompanyId: Int = getColumnIndexOrThrow(_stmt, "companyId")
        val _columnIndexOfCompanyName: Int = getColumnIndexOrThrow(_stmt, "companyName")
        val _columnIndexOfConfig: Int = getColumnIndexOrThrow(_stmt, "config")
        val _result: MutableList<TeamUserEntity> = mutableListOf()
        // step() advances one row per pass and returns false after the last, so an empty table
        // yields an empty list, never null.
        while (_stmt.step()) {
          val _item: TeamUserEntity
          val _tmpPk: String?
          if (_stmt.isNull(_columnIndexOfPk)) {
            _tmpPk = null
          } else {
            _tmpPk = _stmt.getText(_columnIndexOfPk)
          }
          val _tmpSk: String?
          if (_stmt.isNull(_columnIndexOfSk)) {
            _tmpSk = null
          } else {
            _tmpSk = _stmt.getText(_columnIndexOfSk)
          }
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpOwnerId: String?
          if (_stmt.isNull(_columnIndexOfOwnerId)) {
            _tmpOwnerId = null
          } else {
            _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          }
          val _tmpTeamId: String
          // Read without an isNull check, matching the non-null teamId field.
          _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          val _tmpTeamName: String?
          if (_stmt.isNull(_columnIndexOfTeamName)) {
            _tmpTeamName = null
          } else {
            _tmpTeamName = _stmt.getText(_columnIndexOfTeamName)
          }
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpLogo: String?
          if (_stmt.isNull(_columnIndexOfLogo)) {
            _tmpLogo = null
          } else {
            _tmpLogo = _stmt.getText(_columnIndexOfLogo)
          }
          val _tmpCompanyId: String?
          if (_stmt.isNull(_columnIndexOfCompanyId)) {
            _tmpCompanyId = null
          } else {
            _tmpCompanyId = _stmt.getText(_columnIndexOfCompanyId)
          }
          val _tmpCompanyName: String?
          if (_stmt.isNull(_columnIndexOfCompanyName)) {
            _tmpCompanyName = null
          } else {
            _tmpCompanyName = _stmt.getText(_columnIndexOfCompanyName)
          }
          val _tmpConfig: String?
          if (_stmt.isNull(_columnIndexOfConfig)) {
            _tmpConfig = null
          } else {
            _tmpConfig = _stmt.getText(_columnIndexOfConfig)
          }
          // A NULL or malformed config column becomes a null CloudConfig instead of failing the
          // whole read.
          val _tmp: CloudConfig? = __cloudConfigConverter.stringToDto(_tmpConfig)
          // Arguments are positional, so their order must match the TeamUserEntity constructor.
          _item = TeamUserEntity(_tmpPk,_tmpSk,_tmpUserId,_tmpOwnerId,_tmpTeamId,_tmpTeamName,_tmpName,_tmpLogo,_tmpCompanyId,_tmpCompanyName,_tmp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A single step() runs the DELETE, clearing every team row inside a write transaction.
   */
  public override suspend fun deleteTeams(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM TeamUserEntity"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Empty because the only converter used, __cloudConfigConverter, is constructed in this class.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
