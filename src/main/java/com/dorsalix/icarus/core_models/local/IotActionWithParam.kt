/*
 * Pairs a required action string with an optional parameter of any type.
 */
package com.dorsalix.icarus.core_models.local

data class IotActionWithParam(
    val action: String,
    val param: Any? = null,
)
