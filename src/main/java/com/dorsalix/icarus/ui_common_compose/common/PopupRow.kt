/*
 * Models popup rows: titled headers and items with ids, or one shared separator.
 */
package com.dorsalix.icarus.ui_common_compose.common

sealed class PopupRow {
    data class Header(val id: String, val title: String) : PopupRow()
    data class Item(val id: String, val title: String) : PopupRow()
    object Separator : PopupRow()
}
