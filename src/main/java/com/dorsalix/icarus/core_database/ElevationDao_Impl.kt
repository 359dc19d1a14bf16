/*
 * Stores and reads elevation samples in SQLite through Room's connection API: one batch insert,
 * two full-row reads and a row count. Each public method does its work inside performSuspending on
 * the shared database. Writes run in a transaction and reads run without one. A read prepares a
 * statement, binds any bounds, passes it to readElevations for the row mapping, and closes it in
 * finally even when the mapping throws.
 */
package com.dorsalix.icarus.core_database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.dorsalix.icarus.core_database.models.ElevationEntity

import kotlin.reflect.KClass

/**
 * The queries read the table the schema creates, ElevationEntity (the DAO's annotations name it
 * "elevation").
 */
@Suppress("UNCHECKED_CAST", "NAME_SHADOWING", "LocalVariableName")
class ElevationDao_Impl(
  __db: RoomDatabase,
) : ElevationDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every saveElevations call; it binds the entity's four fields
   * to the four placeholders in column order.
   */
  private val __insertAdapterOfElevationEntity: EntityInsertAdapter<ElevationEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfElevationEntity = object : EntityInsertAdapter<ElevationEntity>() {
      // OR REPLACE overwrites any row that clashes on the table's primary or unique key, so saving
      // the same sample twice leaves one row.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `ElevationEntity` (`key`,`latitude`,`longitude`,`elevation`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ElevationEntity) {
        statement.bindText(1, entity.key)
        statement.bindDouble(2, entity.latitude)
        statement.bindDouble(3, entity.longitude)
        statement.bindDouble(4, entity.elevation)
      }
    }
  }

  /**
   * Writable and in a transaction, so the whole list goes in together; an empty list changes
   * nothing.
   */
  public override suspend fun saveElevations(elevations: List<ElevationEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfElevationEntity.insert(_connection, elevations)
  }

  public override suspend fun getElevations(): List<ElevationEntity> {
    val _sql: String = "SELECT * FROM ElevationEntity"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readElevations(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getElevationsInBounds(
    minLatitude: Double,
    maxLatitude: Double,
    minLongitude: Double,
    maxLongitude: Double,
  ): List<ElevationEntity> {
    // BETWEEN includes both ends: with latitudes 10 and 20, a row at exactly 20 matches. A minimum
    // above its maximum matches no rows.
    val _sql: String = "SELECT * FROM ElevationEntity WHERE latitude BETWEEN ? AND ? AND longitude BETWEEN ? AND ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindDouble(_argIndex, minLatitude)
        _argIndex = 2
        _stmt.bindDouble(_argIndex, maxLatitude)
        _argIndex = 3
        _stmt.bindDouble(_argIndex, minLongitude)
        _argIndex = 4
        _stmt.bindDouble(_argIndex, maxLongitude)
        readElevations(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM ElevationEntity"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) yields one row, so the 0 branch covers only a statement that returns no row.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  // The row mapping shared by the two SELECT * reads.
  private fun readElevations(_stmt: SQLiteStatement): List<ElevationEntity> {
    // Columns are looked up by name, so the mapping does not depend on the table's column order; a
    // missing column throws.
    val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
    val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
    val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
    val _columnIndexOfElevation: Int = getColumnIndexOrThrow(_stmt, "elevation")
    val _result: MutableList<ElevationEntity> = mutableListOf()
    // Each step moves to the next row, and no rows give an empty list.
    while (_stmt.step()) {
      val _item: ElevationEntity
      val _tmpKey: String
      _tmpKey = _stmt.getText(_columnIndexOfKey)
      val _tmpLatitude: Double
      _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
      val _tmpLongitude: Double
      _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
      val _tmpElevation: Double
      _tmpElevation = _stmt.getDouble(_columnIndexOfElevation)
      _item = ElevationEntity(_tmpKey,_tmpLatitude,_tmpLongitude,_tmpElevation)
      _result.add(_item)
    }
    return _result
  }

  public companion object {
    /**
     * No type converters are needed, because every column binds directly as text or double.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
