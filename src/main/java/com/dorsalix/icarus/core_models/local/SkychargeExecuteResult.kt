/*
 * Enumerates four outcomes of a Skycharge execution, including success and failure.
 */
package com.dorsalix.icarus.core_models.local

enum class SkychargeExecuteResult {
    SUCCESS,

    FAILED,

    NO_DEVICE,

    NO_NEED_TO_SEND

}
