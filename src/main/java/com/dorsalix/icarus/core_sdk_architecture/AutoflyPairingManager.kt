package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_models.local.AutoflyPairingState

/** Base contract for pairing managers that track the pairing state. */
abstract class AutoflyPairingManager : BaseManager() {
    /**
     * state starts as UNKNOWN; only subclasses can change it or isPairing.
     */
    var state: AutoflyPairingState = AutoflyPairingState.UNKNOWN
        protected set
    var isPairing = false
        protected set

    abstract fun startPairing()
    abstract fun stopPairing()
}
