/*
 * Status values that ApiResource derives from which of its fields is set.
 */
package com.dorsalix.icarus.core_common

enum class ApiResourceStatus {
    LOADING, SUCCESS, ERROR
}
