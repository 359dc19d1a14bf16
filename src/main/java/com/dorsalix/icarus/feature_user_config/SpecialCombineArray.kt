/*
 * Supplies the combine step with a fresh null-filled array sized to the number of flows.
 */
package com.dorsalix.icarus.feature_user_config

import kotlinx.coroutines.flow.Flow

internal class SpecialCombineArray(private val flows: Array<out Flow<*>>) :
    () -> Array<Any?> {
    override fun invoke(): Array<Any?> = arrayOfNulls(flows.size)
}
