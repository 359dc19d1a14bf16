/*
 * Seven overlay shapes, including single center lines, paired vertical lines and a grid.
 */
package com.dorsalix.icarus.core_models.local

enum class AutoflyOverlayShape {
    CIRCLE,
    CROSS,
    CENTER_VERTICAL_LINE,
    CENTER_HORIZONTAL_LINE,
    VERTICAL_LINES,
    DOT,
    GRID
}
