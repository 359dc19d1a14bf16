/*
 * Adapts the fragment's handleUpload into a no-argument function value, forwarding each call.
 */
package com.dorsalix.icarus.ui_devices

private class HandleUploadAction(private val receiver: DevicesFragment) : () -> Unit {
    override fun invoke() {
        receiver.handleUpload()
    }
}
