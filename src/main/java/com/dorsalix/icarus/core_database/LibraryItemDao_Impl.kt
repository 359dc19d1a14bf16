/*
 * Maps rows of the `LibraryItemEntity` table to and from `LibraryItemEntity` objects through
 * Room's connection API. Each method passes a block to `performSuspending`, which obtains a
 * connection and runs the block. Writes use a writable connection inside a transaction, and reads
 * use a read-only connection without one. Every read prepares a statement, binds its arguments by
 * 1-based position, resolves column indexes once, steps through the rows and closes the statement
 * in `finally`. The single-row lookups return the first row produced, or null when none matches.
 */
package com.dorsalix.icarus.core_database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.dorsalix.icarus.core_database.models.LibraryItemEntity
import kotlin.reflect.KClass

/**
 * Implements `LibraryItemDao` by holding the database and one reusable insert adapter. Every query
 * is written out by hand against the column names `id`, `parentId`, `location`, `name`, `level`,
 * `userId` and `teamId`. Renaming or adding a column therefore means changing the SQL, the binds
 * and the column lookups together.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class LibraryItemDao_Impl(
  __db: RoomDatabase,
) : LibraryItemDao {
  /**
   * Database passed to every `performSuspending` call. It is assigned once in `init` and never
   * changed.
   */
  private val __db: RoomDatabase

  /**
   * Built once in `init` and shared by all `addItem` calls, so the SQL text and bind logic are not
   * rebuilt per insert.
   */
  private val __insertAdapterOfLibraryItemEntity: EntityInsertAdapter<LibraryItemEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfLibraryItemEntity = object : EntityInsertAdapter<LibraryItemEntity>() {
      // With OR REPLACE, a row that violates a uniqueness constraint is deleted and the new row is
      // written, so re-adding an item overwrites it instead of failing. Placeholder positions 1 to
      // 7 follow the column list order, which `bind` must match.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `LibraryItemEntity` (`id`,`parentId`,`location`,`name`,`level`,`userId`,`teamId`) VALUES (?,?,?,?,?,?,?)"

      // `id`, `parentId` and `location` are non-null and always bound as text. `name`, `userId`
      // and `teamId` may be null and are bound as SQL NULL in that case.
      protected override fun bind(statement: SQLiteStatement, entity: LibraryItemEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.parentId)
        statement.bindText(3, entity.location)
        val _tmpName: String? = entity.name
        if (_tmpName == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpName)
        }
        // SQLite stores integers as 64-bit, so the Int level is widened here and narrowed back
        // with `toInt()` on every read.
        statement.bindLong(5, entity.level.toLong())
        val _tmpUserId: String? = entity.userId
        if (_tmpUserId == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpUserId)
        }
        val _tmpTeamId: String? = entity.teamId
        if (_tmpTeamId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpTeamId)
        }
      }
    }
  }

  /**
   * Passing false and true asks for a writable connection inside a transaction. If `insert`
   * throws, nothing from this call is kept.
   */
  public override suspend fun addItem(itemEntity: LibraryItemEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLibraryItemEntity.insert(_connection, itemEntity)
  }

  /**
   * Returns every row in the order SQLite produces them, since there is no ORDER BY. An empty
   * table yields an empty list.
   */
  public override suspend fun getItems(): List<LibraryItemEntity> {
    val _sql: String = "SELECT * FROM LibraryItemEntity"
    // Passing true and false asks for a read-only connection with no transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Each lookup throws if the named column is absent from the result, so a schema mismatch
        // fails here before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parentId")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfLevel: Int = getColumnIndexOrThrow(_stmt, "level")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _result: MutableList<LibraryItemEntity> = mutableListOf()
        // `step()` returns false once the rows run out, so a result with no rows skips the loop
        // entirely.
        while (_stmt.step()) {
          val _item: LibraryItemEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpParentId: String
          _tmpParentId = _stmt.getText(_columnIndexOfParentId)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpLevel: Int
          // Reverses the Long binding done in `bind`, so a stored level of 3 comes back as the Int
          // 3.
          _tmpLevel = _stmt.getLong(_columnIndexOfLevel).toInt()
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpTeamId: String?
          if (_stmt.isNull(_columnIndexOfTeamId)) {
            _tmpTeamId = null
          } else {
            _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          }
          _item = LibraryItemEntity(_tmpId,_tmpParentId,_tmpLocation,_tmpName,_tmpLevel,_tmpUserId,_tmpTeamId)
          _result.add(_item)
        }
        // The last expression of the `try` is the block's value, and `performSuspending` returns
        // it.
        _result
      } finally {
        // Closes the prepared statement even when a getter or a column lookup throws.
        _stmt.close()
      }
    }
  }

  /**
   * Binding null makes the comparison `id = NULL`, which is never true in SQL. So a null id
   * matches no row, and the method returns null.
   */
  public override suspend fun getItem(id: String?): LibraryItemEntity? {
    val _sql: String = "SELECT * FROM LibraryItemEntity WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (id == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, id)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parentId")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfLevel: Int = getColumnIndexOrThrow(_stmt, "level")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        // Only the first row is read. If several rows matched, the rest are ignored and SQL does
        // not fix which one comes first.
        val _result: LibraryItemEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpParentId: String
          _tmpParentId = _stmt.getText(_columnIndexOfParentId)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpLevel: Int
          _tmpLevel = _stmt.getLong(_columnIndexOfLevel).toInt()
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpTeamId: String?
          if (_stmt.isNull(_columnIndexOfTeamId)) {
            _tmpTeamId = null
          } else {
            _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          }
          _result = LibraryItemEntity(_tmpId,_tmpParentId,_tmpLocation,_tmpName,_tmpLevel,_tmpUserId,_tmpTeamId)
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
   * All four conditions must hold, and each compares with `=`. A null argument therefore matches
   * nothing, even where the stored value is NULL. For example, passing teamId = null never finds
   * an item whose `teamId` column is NULL.
   */
  public override suspend fun getItem(
    name: String?,
    userId: String?,
    teamId: String?,
    parentId: String?,
  ): LibraryItemEntity? {
    val _sql: String =
        "SELECT * FROM LibraryItemEntity WHERE name = ? AND userId = ? AND teamId = ? AND parentId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Argument positions 1 to 4 follow the order of the `?` marks in `_sql`, so reordering the
        // WHERE clause means reordering these binds too.
        var _argIndex: Int = 1
        if (name == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, name)
        }
        _argIndex = 2
        if (userId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, userId)
        }
        _argIndex = 3
        if (teamId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, teamId)
        }
        _argIndex = 4
        if (parentId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, parentId)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parentId")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfLevel: Int = getColumnIndexOrThrow(_stmt, "level")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _result: LibraryItemEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpParentId: String
          _tmpParentId = _stmt.getText(_columnIndexOfParentId)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpLevel: Int
          _tmpLevel = _stmt.getLong(_columnIndexOfLevel).toInt()
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpTeamId: String?
          if (_stmt.isNull(_columnIndexOfTeamId)) {
            _tmpTeamId = null
          } else {
            _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          }
          _result = LibraryItemEntity(_tmpId,_tmpParentId,_tmpLocation,_tmpName,_tmpLevel,_tmpUserId,_tmpTeamId)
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
   * Same lookup as the four-argument overload but without the `parentId` condition, so it can
   * return an item under any parent. A null argument again matches no row.
   */
  public override suspend fun getItem(
    name: String?,
    userId: String?,
    teamId: String?,
  ): LibraryItemEntity? {
    val _sql: String = "SELECT * FROM LibraryItemEntity WHERE name = ? AND userId = ? AND teamId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions 1 to 3 follow `name`, `userId` and `teamId` in the WHERE clause.
        var _argIndex: Int = 1
        if (name == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, name)
        }
        _argIndex = 2
        if (userId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, userId)
        }
        _argIndex = 3
        if (teamId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, teamId)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parentId")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfLevel: Int = getColumnIndexOrThrow(_stmt, "level")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _result: LibraryItemEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpParentId: String
          _tmpParentId = _stmt.getText(_columnIndexOfParentId)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpLevel: Int
          _tmpLevel = _stmt.getLong(_columnIndexOfLevel).toInt()
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpTeamId: String?
          if (_stmt.isNull(_columnIndexOfTeamId)) {
            _tmpTeamId = null
          } else {
            _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          }
          _result = LibraryItemEntity(_tmpId,_tmpParentId,_tmpLocation,_tmpName,_tmpLevel,_tmpUserId,_tmpTeamId)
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
   * Matches on `name` and `parentId` alone, ignoring `userId` and `teamId`. A null argument yields
   * null.
   */
  public override suspend fun getItem(name: String?, parentId: String?): LibraryItemEntity? {
    val _sql: String = "SELECT * FROM LibraryItemEntity WHERE name = ? AND parentId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Position 1 is `name` and position 2 is `parentId`, matching the WHERE clause.
        var _argIndex: Int = 1
        if (name == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, name)
        }
        _argIndex = 2
        if (parentId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, parentId)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfParentId: Int = getColumnIndexOrThrow(_stmt, "parentId")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfLevel: Int = getColumnIndexOrThrow(_stmt, "level")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfTeamId: Int = getColumnIndexOrThrow(_stmt, "teamId")
        val _result: LibraryItemEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpParentId: String
          _tmpParentId = _stmt.getText(_columnIndexOfParentId)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpLevel: Int
          _tmpLevel = _stmt.getLong(_columnIndexOfLevel).toInt()
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpTeamId: String?
          if (_stmt.isNull(_columnIndexOfTeamId)) {
            _tmpTeamId = null
          } else {
            _tmpTeamId = _stmt.getText(_columnIndexOfTeamId)
          }
          _result = LibraryItemEntity(_tmpId,_tmpParentId,_tmpLocation,_tmpName,_tmpLevel,_tmpUserId,_tmpTeamId)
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
   * Runs on a writable connection inside a transaction. A null id or an id with no row deletes
   * nothing and raises no error.
   */
  public override suspend fun deleteItem(id: String?): Unit {
    val _sql: String = "DELETE FROM LibraryItemEntity WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (id == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, id)
        }
        // One `step()` executes the DELETE. Its Boolean result is discarded, because a DELETE
        // produces no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports to Room which type converters this DAO depends on.
   */
  public companion object {
    /**
     * Empty because every column maps directly to a SQLite text or integer value.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
