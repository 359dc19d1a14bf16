/*
 * Calls startPlay on contract if contract is non-null, otherwise does nothing.
 */
package com.dorsalix.icarus.core_sdk_architecture.megaphone

internal suspend fun AutoflyMegaphoneManager.startRecentFileUploadBody() {
    contract?.startPlay()
}
