package com.dorsalix.icarus.core_sdk_architecture.media

/**
 * Invokes [onResult] with [isDeleted].
 */
private fun notifyDeleteResult(onResult: (Boolean) -> Unit, isDeleted: Boolean) {
    // No thread switch: onResult runs on the caller's thread.
    onResult(isDeleted)
}
