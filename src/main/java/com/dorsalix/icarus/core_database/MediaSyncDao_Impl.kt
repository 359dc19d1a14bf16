/*
 * Stores and looks up records of uploaded files in the UploadedFileEntity table, and deletes them
 * by filename. Writes go through performSuspending with a writable connection inside a
 * transaction. Reads use a read-only connection and no transaction. The insert adapter turns an
 * entity into bound statement parameters. The query and the delete by name first build an IN list
 * with one placeholder per filename, then take a connection and bind the names in list order;
 * result rows are mapped back to entities by column name.
 */
package com.dorsalix.icarus.core_database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.dorsalix.icarus.core_database.models.UploadedFileEntity
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
public class MediaSyncDao_Impl(
  private val db: RoomDatabase,
) : MediaSyncDao {
  /**
   * Shared by every addUploadedFile call. bind fills parameters 1 to 6 in the same order as the
   * column list in createQuery, so the two must change together.
   */
  private val insertAdapterOfUploadedFileEntity: EntityInsertAdapter<UploadedFileEntity> =
      object : EntityInsertAdapter<UploadedFileEntity>() {
        // OR ABORT, the default conflict strategy of @Insert: a row clashing on a key or unique
        // constraint makes the insert throw, and the stored row is kept.
        protected override fun createQuery(): String =
            "INSERT OR ABORT INTO `UploadedFileEntity` (`filename`,`session`,`uploadedAt`,`createdAt`,`userId`,`id`) VALUES (?,?,?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: UploadedFileEntity) {
          statement.bindText(1, entity.filename)
          statement.bindLong(2, entity.session)
          statement.bindLong(3, entity.uploadedAt)
          // Nullable fields are tested first because a null must go through bindNull. filename,
          // session and uploadedAt are non-null and bound directly.
          val _tmpCreatedAt: Long? = entity.createdAt
          if (_tmpCreatedAt == null) {
            statement.bindNull(4)
          } else {
            statement.bindLong(4, _tmpCreatedAt)
          }
          val _tmpUserId: String? = entity.userId
          if (_tmpUserId == null) {
            statement.bindNull(5)
          } else {
            statement.bindText(5, _tmpUserId)
          }
          val _tmpId: Long? = entity.id
          if (_tmpId == null) {
            statement.bindNull(6)
          } else {
            statement.bindLong(6, _tmpId)
          }
        }
      }

  /**
   * The arguments (false, true) ask for a writable connection and a transaction. A constraint
   * clash throws out of this suspend call.
   */
  public override suspend fun addUploadedFile(uploadedFile: UploadedFileEntity): Unit = performSuspending(db, false, true) { _connection ->
    insertAdapterOfUploadedFileEntity.insert(_connection, uploadedFile)
  }

  /**
   * COUNT(*) yields one row, so the 0 branch only covers a statement that returns nothing. The
   * 64-bit count is narrowed to Int.
   */
  public override suspend fun getUploadedFilesCount(): Int = performSuspending(db, true, false) { _connection ->
    val _sql: String = "SELECT COUNT(*) FROM UploadedFileEntity"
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
   * Example: ["a.jpg", "b.jpg"] gives "... WHERE filename IN (?,?)", with a.jpg bound to index 1
   * and b.jpg to index 2. An empty list appends no placeholders and binds nothing. A duplicate
   * name adds a placeholder, but a matching row still comes back once.
   */
  public override suspend fun getUploadedFilesByNames(filenames: List<String>): List<UploadedFileEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM UploadedFileEntity WHERE filename IN (")
    val _inputSize: Int = filenames.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        for (_item: String in filenames) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Columns are found by name, so the mapping does not depend on the order SELECT * returns
        // them in. A missing column throws.
        val _columnIndexOfFilename: Int = getColumnIndexOrThrow(_stmt, "filename")
        val _columnIndexOfSession: Int = getColumnIndexOrThrow(_stmt, "session")
        val _columnIndexOfUploadedAt: Int = getColumnIndexOrThrow(_stmt, "uploadedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _result: MutableList<UploadedFileEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: UploadedFileEntity
          val _tmpFilename: String
          _tmpFilename = _stmt.getText(_columnIndexOfFilename)
          val _tmpSession: Long
          _tmpSession = _stmt.getLong(_columnIndexOfSession)
          val _tmpUploadedAt: Long
          _tmpUploadedAt = _stmt.getLong(_columnIndexOfUploadedAt)
          // isNull is checked before reading because reading a NULL integer gives 0, which would
          // lose the difference between null and 0.
          val _tmpCreatedAt: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null
          } else {
            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          val _tmpUserId: String?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          }
          val _tmpId: Long?
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null
          } else {
            _tmpId = _stmt.getLong(_columnIndexOfId)
          }
          _item_1 = UploadedFileEntity(_tmpFilename,_tmpSession,_tmpUploadedAt,_tmpCreatedAt,_tmpUserId,_tmpId)
          _result.add(_item_1)
        }
        _result
      }
    }
  }

  /**
   * Builds the same IN list as getUploadedFilesByNames, but runs it on a writable connection
   * inside a transaction.
   */
  public override suspend fun deleteUploadedFilesByNames(filenames: List<String>): Int {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM UploadedFileEntity WHERE filename IN (")
    val _inputSize: Int = filenames.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(db, false, true) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        var _argIndex: Int = 1
        for (_item: String in filenames) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
        // The changed-row count is read from the connection right after the single step, so it
        // reflects this DELETE. That count is what the method returns.
        getTotalChangedRows(_connection)
      }
    }
  }

  public companion object {
    /**
     * No type converters are listed, since every column maps straight to a String or a Long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
