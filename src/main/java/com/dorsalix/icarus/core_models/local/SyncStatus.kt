/*
 * A sync progress snapshot whose phase has no default, so every construction must supply one.
 */
package com.dorsalix.icarus.core_models.local

data class SyncStatus(
    val isSyncing: Boolean = false,
    val session: Long? = null,
    val syncStatusPhase: SyncStatusPhase
)
