/*
 * Rows of a popup list: headers and items, each with an id and item string, plus separators.
 */
package com.dorsalix.icarus.ui_common

sealed class PopupItemModel {
    data class Header(val id: String, val item: String) : PopupItemModel()
    data class Item(val id: String, val item: String) : PopupItemModel()
    object Separator : PopupItemModel()
}
