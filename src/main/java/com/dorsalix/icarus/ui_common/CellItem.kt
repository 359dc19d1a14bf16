/*
 * Names three cell kinds: LABEL, VALUE and METRIC.
 */
package com.dorsalix.icarus.ui_common

enum class CellItem {
    LABEL,
    VALUE,
    METRIC
}
