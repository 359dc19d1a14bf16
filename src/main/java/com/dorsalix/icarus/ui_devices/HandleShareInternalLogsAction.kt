/*
 * Adapts the fragment's handleShareInternalLogs into a no-argument function value.
 */
package com.dorsalix.icarus.ui_devices

private class HandleShareInternalLogsAction(private val receiver: DevicesFragment) : () -> Unit {
    override fun invoke() {
        receiver.handleShareInternalLogs()
    }
}
