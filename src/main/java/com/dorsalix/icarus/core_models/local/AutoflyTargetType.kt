/*
 * Names three kinds of target: INDEX, LOCATION and RECT.
 */
package com.dorsalix.icarus.core_models.local

enum class AutoflyTargetType {
    INDEX,
    LOCATION,
    RECT,
}
