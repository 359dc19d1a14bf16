/*
 * Pairs each payload return mode with its fixed string value.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

enum class PayloadParamReturnMode(val value: String) {
    SINGLE_RETURN_FIRST("singleReturnFirst"), DUAL_RETURN("dualReturn"), TRIPLE_RETURN("tripleReturn");
}
