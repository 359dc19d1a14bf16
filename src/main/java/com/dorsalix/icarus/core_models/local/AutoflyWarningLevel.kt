/*
 * Three-step severity scale running from GOOD through WARNING to ERROR.
 */
package com.dorsalix.icarus.core_models.local

enum class AutoflyWarningLevel{
    GOOD,
    WARNING,
    ERROR
}
