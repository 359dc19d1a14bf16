package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import dji.v5.manager.intelligent.spotlight.SportLightState

/**
 * Selection, confirmation and active tracking all count as being in spotlight mode.
 */
private fun SportLightState.isInMode(): Boolean = when (this) {
    SportLightState.WAIT_TO_SELECT,
    SportLightState.WAIT_TO_CONFIRM,
        -> true

    SportLightState.SPOTLIGHT,
    -> true

    else -> false

}
