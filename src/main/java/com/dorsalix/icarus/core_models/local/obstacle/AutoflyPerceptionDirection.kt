/*
 * Names the three sensing directions that AutoflyPerceptionDirectionInfo is tagged with.
 */
package com.dorsalix.icarus.core_models.local.obstacle

enum class AutoflyPerceptionDirection {
    UPWARDS,
    DOWNWARDS,
    HORIZONTAL
}
