/*
 * Adapts the fragment's handleSignOut into a no-argument function value, forwarding each call.
 */
package com.dorsalix.icarus.ui_devices

private class HandleSignOutAction(private val receiver: DevicesFragment) : () -> Unit {
    override fun invoke() {
        receiver.handleSignOut()
    }
}
