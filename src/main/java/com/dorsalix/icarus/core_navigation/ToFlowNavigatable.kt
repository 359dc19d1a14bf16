package com.dorsalix.icarus.core_navigation

import android.os.Bundle

/**
 * Capability to navigate to a [NavigationFlow].
 */
interface ToFlowNavigatable {

    /**
     * params defaults to null, so flows without arguments need only the target.
     */
    fun navigateToFlow(flow: NavigationFlow, params: Bundle? = null)
}
