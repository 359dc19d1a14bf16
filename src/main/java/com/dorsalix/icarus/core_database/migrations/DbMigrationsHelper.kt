package com.dorsalix.icarus.core_database.migrations

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Changes a table's column constraints, which SQLite's ALTER TABLE cannot do: the table is built
 * again from column definitions and the existing rows are copied across.
 */
object DbMigrationsHelper {

    /**
     * A column definition whose values are copied from the existing column of the same name.
     */
    fun toExisting(columnDefinition: String): Pair<String, String?> =
        columnDefinition to columnName(columnDefinition)

    /**
     * A new column definition; existing rows get NULL (or the column's default).
     */
    fun toNothing(columnDefinition: String): Pair<String, String?> = columnDefinition to null

    /**
     * Rebuilds [tableName] with the definitions that are [columnMap]'s keys, in that order. Each
     * value names the old column whose data fills the new one, or is null for none.
     */
    fun alterTable(db: SupportSQLiteDatabase, tableName: String, columnMap: Map<String, String?>) {
        val newTable = "${tableName}_new"
        val copied = columnMap.filterValues { it != null }
        db.execSQL("DROP TABLE IF EXISTS `$newTable`")
        db.execSQL("CREATE TABLE `$newTable` (${columnMap.keys.joinToString(", ")})")
        if (copied.isNotEmpty()) {
            val targets = copied.keys.joinToString(", ") { "`${columnName(it)}`" }
            val sources = copied.values.joinToString(", ") { "`$it`" }
            db.execSQL("INSERT INTO `$newTable` ($targets) SELECT $sources FROM `$tableName`")
        }
        db.execSQL("DROP TABLE `$tableName`")
        db.execSQL("ALTER TABLE `$newTable` RENAME TO `$tableName`")
    }

    private fun columnName(columnDefinition: String): String =
        columnDefinition.trim().substringBefore(' ')
}
