package com.dorsalix.icarus.ui_common

/**
 * Receives the user's LTE switch changes from [RcLteSignalDetailsView].
 */
interface RcLteSignalPopupViewCallback {
    fun setLteEnable(enable: Boolean)
}
