/*
 * Describes list rows as immutable data: a sealed hierarchy with three data-class variants, each
 * keyed by a String id, so a `when` over ItemModel can cover every case without an else branch.
 */
package com.dorsalix.icarus.ui_common.camera_settings

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.dorsalix.icarus.ui_common.R

sealed class ItemModel {

    /**
     * Optional texts and icons are null when absent. Colour fields default to white, except the
     * start icon, which defaults to white_60. isActive is a nullable Boolean, so it has three
     * states.
     */
    data class SimpleItemModel(
        val id: String,
        val title: String,
        val description: String? = null,
        @ColorRes val titleColorRes: Int = R.color.white,
        val labelEnd: String? = null,
        @ColorRes val labelEndColorRes: Int = R.color.white,
        @DrawableRes val iconStartRes: Int? = null,
        @ColorRes val iconStartColorRes: Int = R.color.white_60,
        val iconStartGoneWhenNotPresent: Boolean = false,
        @DrawableRes val iconEndRes: Int? = null,
        @ColorRes val iconEndColorRes: Int = R.color.white,
        val isActive: Boolean? = null
    ) : ItemModel()

    /**
     * Holds an integer value with min and max bounds. changeSmallStep is required, while
     * changeBigStep may be null.
     */
    data class SelectorIntItemModel(
        val id: String,
        val title: String? = null,
        @DrawableRes val iconStartRes: Int? = null,
        @ColorRes val iconStartColorRes: Int = R.color.white_60,
        val value: Int,
        val changeSmallStep: Int,
        val changeBigStep: Int? = null,
        val min: Int,
        val max: Int,
    ) : ItemModel()

    data class CheckItemModel(
        val id: String,
        val title: String? = null,
        val description: String? = null,
        val isSelected: Boolean
    ) : ItemModel()

}
