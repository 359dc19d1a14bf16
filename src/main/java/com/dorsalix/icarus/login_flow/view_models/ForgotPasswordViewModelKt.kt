/*
 * Maps each password rule failure to the string resource shown to the user. Because when is used
 * as a value over the enum, a new constant will not compile until it gets a branch here.
 */
@file:JvmName("ForgotPasswordViewModelKt")

package com.dorsalix.icarus.login_flow.view_models

import com.dorsalix.icarus.view_models.R

fun PasswordValidationError.strRes(): Int {
    return when(this) {
        PasswordValidationError.SHORT -> R.string.password_error_short
        PasswordValidationError.NO_LOWERCASE -> R.string.password_error_no_lowercase
        PasswordValidationError.NO_UPPERCASE -> R.string.password_error_no_uppercase
        PasswordValidationError.NO_NUMBER -> R.string.password_error_no_number
        PasswordValidationError.NO_SPECIAL_CHAR -> R.string.password_error_no_special_char
        PasswordValidationError.NOT_MATCHING -> R.string.password_error_not_matching
    }
}
