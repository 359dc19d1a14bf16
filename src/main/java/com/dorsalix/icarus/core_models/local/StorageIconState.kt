/*
 * Enumerates three storage icon states, from normal to storage not inserted.
 */
package com.dorsalix.icarus.core_models.local

enum class StorageIconState {
    NORMAL, WARNING, NOT_INSERTED
}
