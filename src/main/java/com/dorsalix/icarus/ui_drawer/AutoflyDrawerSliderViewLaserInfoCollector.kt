/*
 * Supplies the catch handler for laser info collection and a collector that redraws the drawer on
 * each update while the LRF section is current.
 */
package com.dorsalix.icarus.ui_drawer

import com.dorsalix.icarus.core_models.local.AutoflyLaserInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Called from catch, so the upstream flow has already ended when this runs.
 */
suspend fun FlowCollector<AutoflyLaserInfo>.laserInfoCatch(err: Throwable) {
    // Errors are swallowed; nothing is emitted.
}

class AutoflyDrawerSliderViewLaserInfoCollector(
  private val scope: CoroutineScope,
  private val view: AutoflyDrawerSliderView
) : FlowCollector<AutoflyLaserInfo> {

    override suspend fun emit(laserInfo: AutoflyLaserInfo) {
        if (view.viewModel.currentSection == DrawerIds.DRAWER_SECTION_LRF) {
            view.switchDrawerContent()
        }
    }
}
