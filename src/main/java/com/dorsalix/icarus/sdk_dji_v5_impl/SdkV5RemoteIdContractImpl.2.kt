package com.dorsalix.icarus.sdk_dji_v5_impl

import com.dorsalix.icarus.core_models.local.AutoflyCClass
import com.dorsalix.icarus.core_models.local.AutoflyRealNameRegistrationState
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdRegion
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdWorkingState
import dji.sdk.keyvalue.value.flightcontroller.RealNameRegistrationState
import dji.v5.manager.aircraft.uas.AreaStrategy
import dji.v5.manager.aircraft.uas.CClassStatus
import dji.v5.manager.aircraft.uas.RemoteIdWorkingState
import dji.v5.manager.areacode.AreaCode

/**
 * Explicit country branches are checked before the European set lookup, so a code in both lists
 * takes its own region. Null and any code not matched map to UNKNOWN.
 */
fun AreaCode?.toAutoflyRegion(): AutoflyRemoteIdRegion = when (this) {
    null -> AutoflyRemoteIdRegion.UNKNOWN
    AreaCode.UNITED_STATES_OF_AMERICA -> AutoflyRemoteIdRegion.US
    AreaCode.JAPAN -> AutoflyRemoteIdRegion.JAPAN
    AreaCode.FRANCE -> AutoflyRemoteIdRegion.FRANCE
    AreaCode.CHINA -> AutoflyRemoteIdRegion.CHINA
    AreaCode.SINGAPORE -> AutoflyRemoteIdRegion.SINGAPORE
    AreaCode.UNITED_ARAB_EMIRATES -> AutoflyRemoteIdRegion.UNITED_ARAB_EMIRATES
    AreaCode.GEORGIA -> AutoflyRemoteIdRegion.GEORGIA
    else -> if (this in SdkV5RemoteIdRegions.EUROPEAN_AREA_CODES) AutoflyRemoteIdRegion.EUROPEAN else AutoflyRemoteIdRegion.UNKNOWN
}

/**
 * UNKNOWN has no strategy and yields null, so callers must handle null. Having no else, adding a
 * region value stops compiling until it is mapped here.
 */
fun AutoflyRemoteIdRegion.toAreaStrategy(): AreaStrategy? = when (this) {
    AutoflyRemoteIdRegion.US -> AreaStrategy.US_STRATEGY
    AutoflyRemoteIdRegion.JAPAN -> AreaStrategy.JAPAN_STRATEGY
    AutoflyRemoteIdRegion.FRANCE -> AreaStrategy.FRANCE_STRATEGY
    AutoflyRemoteIdRegion.EUROPEAN -> AreaStrategy.EUROPEAN_STRATEGY
    AutoflyRemoteIdRegion.CHINA -> AreaStrategy.CHINA_STRATEGY
    AutoflyRemoteIdRegion.SINGAPORE -> AreaStrategy.SINGAPORE_STRATEGY
    AutoflyRemoteIdRegion.UNITED_ARAB_EMIRATES -> AreaStrategy.UNITED_ARAB_EMIRATES_STRATEGY
    AutoflyRemoteIdRegion.GEORGIA -> AreaStrategy.GEORGIA_STRATEGY
    AutoflyRemoteIdRegion.UNKNOWN -> null
}

/**
 * Null becomes UNKNOWN, which is distinct from UNKNOWN_ERROR reported by the aircraft. Having no
 * else, a new SDK state fails compilation rather than falling through silently.
 */
fun RemoteIdWorkingState?.toAutofly(): AutoflyRemoteIdWorkingState = when (this) {
    null -> AutoflyRemoteIdWorkingState.UNKNOWN
    RemoteIdWorkingState.IDLE -> AutoflyRemoteIdWorkingState.IDLE
    RemoteIdWorkingState.WORKING -> AutoflyRemoteIdWorkingState.WORKING
    RemoteIdWorkingState.OPERATOR_LOCATION_LOST_ERROR -> AutoflyRemoteIdWorkingState.OPERATOR_LOCATION_LOST_ERROR
    RemoteIdWorkingState.FIRMWARE_ERROR -> AutoflyRemoteIdWorkingState.FIRMWARE_ERROR
    RemoteIdWorkingState.NO_BROADCAST -> AutoflyRemoteIdWorkingState.NO_BROADCAST
    RemoteIdWorkingState.NOT_SUPPORTED -> AutoflyRemoteIdWorkingState.NOT_SUPPORTED
    RemoteIdWorkingState.UNKNOWN_ERROR -> AutoflyRemoteIdWorkingState.UNKNOWN_ERROR
}

/**
 * Null and any status other than C0 to C3 fall into else and become UNKNOWN.
 */
fun CClassStatus?.toAutofly(): AutoflyCClass = when (this) {
    CClassStatus.CCLASS_C0 -> AutoflyCClass.C0
    CClassStatus.CCLASS_C1 -> AutoflyCClass.C1
    CClassStatus.CCLASS_C2 -> AutoflyCClass.C2
    CClassStatus.CCLASS_C3 -> AutoflyCClass.C3
    else -> AutoflyCClass.UNKNOWN
}

/**
 * Null and any state not listed become UNKNOWN. Some SDK constant names are spelled differently
 * from their Autofly targets.
 */
fun RealNameRegistrationState?.toAutofly(): AutoflyRealNameRegistrationState = when (this) {
    RealNameRegistrationState.NOT_AUTH -> AutoflyRealNameRegistrationState.NOT_AUTH
    RealNameRegistrationState.VAILD_AUTH -> AutoflyRealNameRegistrationState.VALID_AUTH
    RealNameRegistrationState.CANCELLED -> AutoflyRealNameRegistrationState.CANCELLED
    RealNameRegistrationState.NETWORK_ERROR -> AutoflyRealNameRegistrationState.NETWORK_ERROR
    RealNameRegistrationState.VERIFIED_AND_CANCLLED -> AutoflyRealNameRegistrationState.VERIFIED_AND_CANCELLED
    RealNameRegistrationState.TMP_VALID_AUTH -> AutoflyRealNameRegistrationState.TMP_VALID_AUTH
    RealNameRegistrationState.UNSUPPORTED -> AutoflyRealNameRegistrationState.UNSUPPORTED
    RealNameRegistrationState.NOT_ACTIVE_YET -> AutoflyRealNameRegistrationState.NOT_ACTIVE_YET
    RealNameRegistrationState.DONT_NEED_CHECK_REALNAME -> AutoflyRealNameRegistrationState.DONT_NEED_CHECK_REALNAME
    RealNameRegistrationState.UNLOCKED -> AutoflyRealNameRegistrationState.UNLOCKED
    RealNameRegistrationState.DONT_IN_CHINA_MAINLAND -> AutoflyRealNameRegistrationState.DONT_IN_CHINA_MAINLAND
    else -> AutoflyRealNameRegistrationState.UNKNOWN
}
