/*
 * Refreshes every matching list row in the media fragment each time the collected flow emits a
 * session.
 */
package com.dorsalix.icarus.ui_media

import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflySession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class SessionCollector<T>(
    private val scope: CoroutineScope,
    private val fragment: MediaFragment
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val session = (value as AutoflySession?) ?: return
        // A null emission or a null lookup result ends the call without updating anything.
        val sessions = fragment.listIndexOfSession(session.session) ?: return
        sessions.forEach { fragment.updateItem(session, it) }

    }
}
