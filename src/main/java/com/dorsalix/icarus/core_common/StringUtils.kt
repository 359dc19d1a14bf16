/*
 * Checks an email by requiring a full match of Android's Patterns.EMAIL_ADDRESS; null or empty
 * input gives false.
 */
package com.dorsalix.icarus.core_common

import android.util.Patterns

object StringUtils {

    fun isValidEmail(target: CharSequence?): Boolean {
        return if (target.isNullOrEmpty()) {
            false
        } else {
            Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }
}
