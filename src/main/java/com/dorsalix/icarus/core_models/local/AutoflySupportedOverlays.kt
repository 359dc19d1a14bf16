/*
 * Holds a fixed, ordered catalogue of overlay presets. Each preset is a list of shapes shown
 * together, and the same shape can appear in several presets.
 */
package com.dorsalix.icarus.core_models.local

/**
 * A singleton with no mutable state; its list is built once, the first time the object is used.
 */
object AutoflySupportedOverlays {
    /**
     * There are eleven presets, and this order fixes their positions, from 0 (DOT alone) to 10
     * (GRID); CIRCLE appears in six of them.
     */
    val overlays: List<List<AutoflyOverlayShape>> = listOf(
        listOf(
            AutoflyOverlayShape.DOT
        ),
        listOf(
            AutoflyOverlayShape.CIRCLE
        ),
        listOf(
            AutoflyOverlayShape.CIRCLE,
            AutoflyOverlayShape.DOT
        ),
        listOf(
            AutoflyOverlayShape.CIRCLE,
            AutoflyOverlayShape.DOT,
            AutoflyOverlayShape.CENTER_HORIZONTAL_LINE
        ),
        listOf(
            AutoflyOverlayShape.CIRCLE,
            AutoflyOverlayShape.DOT,
            AutoflyOverlayShape.CENTER_VERTICAL_LINE
        ),
        listOf(
            AutoflyOverlayShape.CIRCLE,
            AutoflyOverlayShape.DOT,
            AutoflyOverlayShape.CENTER_HORIZONTAL_LINE,
            AutoflyOverlayShape.CENTER_VERTICAL_LINE
        ),
        listOf(
            AutoflyOverlayShape.CIRCLE,
            AutoflyOverlayShape.CROSS
        ),
        listOf(
            AutoflyOverlayShape.CROSS
        ),
        listOf(
            AutoflyOverlayShape.CENTER_VERTICAL_LINE,
            AutoflyOverlayShape.CENTER_HORIZONTAL_LINE
        ),
        listOf(
            AutoflyOverlayShape.VERTICAL_LINES
        ),
        listOf(
            AutoflyOverlayShape.GRID
        )
    )
}
