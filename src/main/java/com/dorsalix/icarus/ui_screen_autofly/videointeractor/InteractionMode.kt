/*
 * Closed set of two modes: default and drawing a rectangle.
 */
package com.dorsalix.icarus.ui_screen_autofly.videointeractor

sealed interface InteractionMode {

    data object Default : InteractionMode

    data object DrawRectangle : InteractionMode
}
