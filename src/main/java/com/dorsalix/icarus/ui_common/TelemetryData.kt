/*
 * Holds the value, label and metric texts and the visibility of one telemetry cell.
 */
package com.dorsalix.icarus.ui_common

data class TelemetryData(
  val value: String = "",
  val label: String = "",
  val metric: String = "",
  val visible: Boolean = true,
)
