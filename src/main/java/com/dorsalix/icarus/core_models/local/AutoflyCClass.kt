/*
 * Enumerates the C classes C0 through C3, plus an UNKNOWN entry.
 */
package com.dorsalix.icarus.core_models.local

/**
 * C class.
 */
public enum class AutoflyCClass {
    C0,
    C1,
    C2,
    C3,
    UNKNOWN,
}
