/*
 * Fixed set of three flight log types; declaration order sets each ordinal.
 */
package com.dorsalix.icarus.core_models.local

enum class AutoflyFlightLogType { DJI_V4, DJI_V5, AUTOFLY }
