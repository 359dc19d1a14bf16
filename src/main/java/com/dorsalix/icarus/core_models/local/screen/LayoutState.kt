/*
 * Three singleton layout modes; an exhaustive `when` must handle Normal, MapFullscreen and
 * Missions.
 */
package com.dorsalix.icarus.core_models.local.screen

sealed interface LayoutState {

    data object Normal : LayoutState

    data object MapFullscreen : LayoutState

    data object Missions : LayoutState
}
