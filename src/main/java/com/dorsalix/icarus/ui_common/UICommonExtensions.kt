/*
 * Moves a label horizontally over a seek bar so it follows the thumb, taking progress either as a
 * fraction or as an Int out of 100.
 */
package com.dorsalix.icarus.ui_common

import android.widget.SeekBar
import android.widget.TextView

fun SeekBar.updateProgressLabel(
    progress: Float,
    label: TextView
) {
    label.text = progress.toString()
    updateProgressPosition(progress, label)
}

fun SeekBar.updateProgressPosition(
    progress: Float,
    label: TextView
) {
    with(this) {
        // At progress 0.5 the offset is 0, so the label sits at the bar's x plus half its width.
        val optimalOffset = (progress * 40 - 20) * 1.5F
        label.x = x + (width * progress) - optimalOffset
    }
}

fun SeekBar.updateProgressPosition(
    progress: Int,
    label: TextView?
) {
    with(this) {
        val optimalOffset = (progress * 40 / 100 - 20) * 1.5f
        label?.x = x + (width * progress) / 100.0f - optimalOffset
    }
}
