/*
 * The password rules validate can fail, in the order it checks them.
 */
package com.dorsalix.icarus.login_flow.view_models

enum class PasswordValidationError {
    SHORT,
    NO_LOWERCASE,
    NO_UPPERCASE,
    NO_NUMBER,
    NO_SPECIAL_CHAR,
    NOT_MATCHING
}
