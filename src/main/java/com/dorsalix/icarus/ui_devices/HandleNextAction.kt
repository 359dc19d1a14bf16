/*
 * Adapts the fragment's handleNext into a no-argument function value, forwarding each call.
 */
package com.dorsalix.icarus.ui_devices

private class HandleNextAction(private val receiver: DevicesFragment) : () -> Unit {
    override fun invoke() {
        receiver.handleNext()
    }
}
