/*
 * Adapts the fragment's handleStartScreenShare into a no-argument function value.
 */
package com.dorsalix.icarus.ui_devices

private class HandleStartScreenShareAction(private val receiver: DevicesFragment) : () -> Unit {
    override fun invoke() {
        receiver.handleStartScreenShare()
    }
}
