/*
 * Adapts the fragment's handleAppUpdatePositive into a no-argument function value.
 */
package com.dorsalix.icarus.ui_devices

private class HandleAppUpdatePositiveAction(private val receiver: DevicesFragment) : () -> Unit {
    override fun invoke() {
        receiver.handleAppUpdatePositive()
    }
}
