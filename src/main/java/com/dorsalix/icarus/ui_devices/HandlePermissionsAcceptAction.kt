/*
 * Adapts the fragment's handlePermissionsAccept into a no-argument function value.
 */
package com.dorsalix.icarus.ui_devices

private class HandlePermissionsAcceptAction(private val receiver: DevicesFragment) : () -> Unit {
    override fun invoke() {
        receiver.handlePermissionsAccept()
    }
}
