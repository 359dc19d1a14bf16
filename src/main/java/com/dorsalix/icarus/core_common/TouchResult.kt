/*
 * Lists the three outcomes that handling a touch can report.
 */
package com.dorsalix.icarus.core_common

enum class TouchResult {
    PERFORM_CLICK, CALL_SUPER, CONSUMED
}
