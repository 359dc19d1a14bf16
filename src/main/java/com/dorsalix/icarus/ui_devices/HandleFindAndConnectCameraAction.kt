/*
 * Adapts the fragment's handleFindAndConnectCamera into a no-argument function value.
 */
package com.dorsalix.icarus.ui_devices

private class HandleFindAndConnectCameraAction(private val receiver: DevicesFragment) : () -> Unit {
    override fun invoke() {
        receiver.handleFindAndConnectCamera()
    }
}
