/*
 * Maps Remote ID model enums to string resource IDs or display text for the screen. Each mapping
 * is a when expression with no else branch, so a new enum constant makes compilation fail until it
 * gets an entry here. The isError property decides which working states the screen treats as
 * errors.
 */
package com.dorsalix.icarus.ui_remote_id.compose

import androidx.annotation.StringRes
import com.dorsalix.icarus.core_models.local.AutoflyCClass
import com.dorsalix.icarus.core_models.local.AutoflyRealNameRegistrationState
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdRegion
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdWorkingState
import com.dorsalix.icarus.ui_remote_id.R

/**
 * Returns a resource ID, not text, so the caller must resolve it, for example with stringResource.
 * UNKNOWN gets its own string rather than an empty label.
 */
@StringRes
internal fun AutoflyRemoteIdRegion.labelRes(): Int = when (this) {
	AutoflyRemoteIdRegion.US -> R.string.remote_id_region_us
	AutoflyRemoteIdRegion.JAPAN -> R.string.remote_id_region_japan
	AutoflyRemoteIdRegion.FRANCE -> R.string.remote_id_region_france
	AutoflyRemoteIdRegion.EUROPEAN -> R.string.remote_id_region_european
	AutoflyRemoteIdRegion.CHINA -> R.string.remote_id_region_china
	AutoflyRemoteIdRegion.SINGAPORE -> R.string.remote_id_region_singapore
	AutoflyRemoteIdRegion.UNITED_ARAB_EMIRATES -> R.string.remote_id_region_uae
	AutoflyRemoteIdRegion.GEORGIA -> R.string.remote_id_region_georgia
	AutoflyRemoteIdRegion.UNKNOWN -> R.string.remote_id_region_unknown
}

/**
 * Gives each of the eight working states its own description string; whether a state is shown as
 * an error is decided separately by isError.
 */
@StringRes
internal fun AutoflyRemoteIdWorkingState.descriptionRes(): Int = when (this) {
	AutoflyRemoteIdWorkingState.IDLE -> R.string.remote_id_state_idle
	AutoflyRemoteIdWorkingState.WORKING -> R.string.remote_id_state_working
	AutoflyRemoteIdWorkingState.OPERATOR_LOCATION_LOST_ERROR -> R.string.remote_id_state_operator_location_lost
	AutoflyRemoteIdWorkingState.FIRMWARE_ERROR -> R.string.remote_id_state_firmware_error
	AutoflyRemoteIdWorkingState.NO_BROADCAST -> R.string.remote_id_state_no_broadcast
	AutoflyRemoteIdWorkingState.NOT_SUPPORTED -> R.string.remote_id_state_not_supported
	AutoflyRemoteIdWorkingState.UNKNOWN_ERROR -> R.string.remote_id_state_unknown_error
	AutoflyRemoteIdWorkingState.UNKNOWN -> R.string.remote_id_state_unknown
}

/**
 * Only four states count as errors. NOT_SUPPORTED is one of them even though its name lacks
 * "ERROR", while NO_BROADCAST, IDLE, WORKING and UNKNOWN are not. For example, NO_BROADCAST gives
 * false and NOT_SUPPORTED gives true.
 */
internal val AutoflyRemoteIdWorkingState.isError: Boolean
	get() = this == AutoflyRemoteIdWorkingState.OPERATOR_LOCATION_LOST_ERROR ||
		this == AutoflyRemoteIdWorkingState.FIRMWARE_ERROR ||
		this == AutoflyRemoteIdWorkingState.NOT_SUPPORTED ||
		this == AutoflyRemoteIdWorkingState.UNKNOWN_ERROR

/**
 * Maps each of the twelve real-name registration states, including UNKNOWN, to its own string
 * resource.
 */
@StringRes
internal fun AutoflyRealNameRegistrationState.labelRes(): Int = when (this) {
	AutoflyRealNameRegistrationState.NOT_AUTH -> R.string.remote_id_real_name_not_auth
	AutoflyRealNameRegistrationState.VALID_AUTH -> R.string.remote_id_real_name_valid
	AutoflyRealNameRegistrationState.CANCELLED -> R.string.remote_id_real_name_cancelled
	AutoflyRealNameRegistrationState.NETWORK_ERROR -> R.string.remote_id_real_name_network_error
	AutoflyRealNameRegistrationState.VERIFIED_AND_CANCELLED -> R.string.remote_id_real_name_verified_and_cancelled
	AutoflyRealNameRegistrationState.TMP_VALID_AUTH -> R.string.remote_id_real_name_tmp_valid
	AutoflyRealNameRegistrationState.UNSUPPORTED -> R.string.remote_id_real_name_unsupported
	AutoflyRealNameRegistrationState.NOT_ACTIVE_YET -> R.string.remote_id_real_name_not_active
	AutoflyRealNameRegistrationState.DONT_NEED_CHECK_REALNAME -> R.string.remote_id_real_name_not_needed
	AutoflyRealNameRegistrationState.UNLOCKED -> R.string.remote_id_real_name_unlocked
	AutoflyRealNameRegistrationState.DONT_IN_CHINA_MAINLAND -> R.string.remote_id_real_name_outside_china
	AutoflyRealNameRegistrationState.UNKNOWN -> R.string.remote_id_real_name_unknown
}

/**
 * Returns literal text with no resource lookup, so these labels are the same in every locale.
 */
internal val AutoflyCClass.label: String?
	get() = when (this) {
		AutoflyCClass.C0 -> "C0"
		AutoflyCClass.C1 -> "C1"
		AutoflyCClass.C2 -> "C2"
		AutoflyCClass.C3 -> "C3"
		// A null result lets callers leave out the class label when it is unknown, rather than
		// show a placeholder.
		AutoflyCClass.UNKNOWN -> null
	}
