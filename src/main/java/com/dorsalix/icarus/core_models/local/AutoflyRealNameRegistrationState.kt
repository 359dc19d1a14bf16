/*
 * Enumerates twelve real-name registration states as plain constants, covering authorisation
 * results as well as region, network and support outcomes.
 */
package com.dorsalix.icarus.core_models.local

/**
 * Vendor-neutral real-name registration state.
 */
enum class AutoflyRealNameRegistrationState {
    NOT_AUTH,
    VALID_AUTH,
    CANCELLED,
    NETWORK_ERROR,
    VERIFIED_AND_CANCELLED,
    TMP_VALID_AUTH,
    UNSUPPORTED,
    NOT_ACTIVE_YET,
    DONT_NEED_CHECK_REALNAME,
    UNLOCKED,
    DONT_IN_CHINA_MAINLAND,
    UNKNOWN,
}
