/*
 * Tracks the three stages of a data fetch: in progress, succeeded, failed.
 */
package com.dorsalix.icarus.core_models.local

enum class DataFetchStatus{
    LOADING,
    SUCCESS,
    ERROR
}
