/*
 * Gson matches these states by constant name, since none carries a SerializedName.
 */
package com.dorsalix.icarus.core_models.rest

enum class UserTaskStatus {
    DRAFT, PUBLISHED, IN_PROGRESS, COMPLETED, FAILED
}
