/*
 * Holds the fallback flows that SdkDeviceCameraContract's optional getters return by default. Each
 * value is created once when the facade class initializes. Each is exposed through asStateFlow, so
 * callers only see the StateFlow type. The @file:JvmName annotation names the JVM facade class
 * SdkDeviceCameraContractKt instead of the name derived from the file,
 * SdkDeviceCameraContractKtKt.
 */
@file:JvmName("SdkDeviceCameraContractKt")

package com.dorsalix.icarus.core_sdk_contracts

import com.dorsalix.icarus.core_models.local.AutoflyCameraStorageInfo
import com.dorsalix.icarus.core_models.local.AutoflyExposureMode
import com.dorsalix.icarus.core_models.local.AutoflyFocusMode
import com.dorsalix.icarus.core_models.local.AutoflyManualFocusState
import com.dorsalix.icarus.core_models.local.AutoflyStorageLensSource
import com.dorsalix.icarus.core_models.local.AutoflyThermalPalette
import com.dorsalix.icarus.core_models.local.AutoflyThermalRegion
import com.dorsalix.icarus.core_models.local.AutoflyValueRange
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * UNKNOWN marks an unreported focus mode; NO_EXPOSURE_MODE below uses the same entry for exposure.
 */
internal val NO_FOCUS_MODE: StateFlow<AutoflyFocusMode> =
    MutableStateFlow(AutoflyFocusMode.UNKNOWN).asStateFlow()

/**
 * Nullable, but it starts at false rather than null, so a camera without AE lock support reads as
 * unlocked. NO_THERMAL_PIP and NO_ISOTHERM_ENABLED follow this pattern, while
 * NO_LED_OFF_WHEN_SHOOTING uses null.
 */
internal val NO_AE_LOCK: StateFlow<Boolean?> =
    MutableStateFlow<Boolean?>(false).asStateFlow()

internal val EMPTY_EV_LABELS: StateFlow<List<String>> =
    MutableStateFlow<List<String>>(emptyList()).asStateFlow()

/**
 * -1 pairs with EMPTY_EV_LABELS and is never a valid list index, so code that indexes the labels
 * with it must check bounds first.
 */
internal val NO_EV_INDEX: StateFlow<Int> =
    MutableStateFlow(-1).asStateFlow()

internal val NO_ZOOM_RANGE: StateFlow<ClosedFloatingPointRange<Float>?> =
    MutableStateFlow<ClosedFloatingPointRange<Float>?>(null).asStateFlow()

internal val NO_FOCAL_LENGTH: StateFlow<Float?> =
    MutableStateFlow<Float?>(null).asStateFlow()

internal val NO_FRAME_SIZE: StateFlow<Pair<Int, Int>?> =
    MutableStateFlow<Pair<Int, Int>?>(null).asStateFlow()

internal val NO_THERMAL_PIP: StateFlow<Boolean?> =
    MutableStateFlow<Boolean?>(false).asStateFlow()

internal val NO_THERMAL_SPOT: StateFlow<Double?> =
    MutableStateFlow<Double?>(null).asStateFlow()

internal val NO_THERMAL_REGION: StateFlow<AutoflyThermalRegion?> =
    MutableStateFlow<AutoflyThermalRegion?>(null).asStateFlow()

internal val EMPTY_THERMAL_PALETTES: StateFlow<List<AutoflyThermalPalette>> =
    MutableStateFlow<List<AutoflyThermalPalette>>(emptyList()).asStateFlow()

internal val NO_THERMAL_PALETTE: StateFlow<AutoflyThermalPalette?> =
    MutableStateFlow<AutoflyThermalPalette?>(null).asStateFlow()

internal val NO_ISOTHERM_ENABLED: StateFlow<Boolean?> =
    MutableStateFlow<Boolean?>(false).asStateFlow()

internal val NO_ISOTHERM_RANGE: StateFlow<Pair<Float, Float>?> =
    MutableStateFlow<Pair<Float, Float>?>(null).asStateFlow()

/**
 * A non-null false, so callers cannot tell an unsupported feature from an unknown one;
 * NO_USE_CURRENT_FEED_LENS behaves the same way.
 */
internal val NO_AFC_SUPPORTED: StateFlow<Boolean> =
    MutableStateFlow(false).asStateFlow()

internal val EMPTY_ZOOM_GEARS: StateFlow<List<Float>> =
    MutableStateFlow<List<Float>>(emptyList()).asStateFlow()

internal val NO_CAMERA_COLOR: StateFlow<String?> =
    MutableStateFlow<String?>(null).asStateFlow()

internal val NO_STORAGE_INFO: StateFlow<AutoflyCameraStorageInfo?> =
    MutableStateFlow<AutoflyCameraStorageInfo?>(null).asStateFlow()

/**
 * One instance serves both storage-lens getters. Null, rather than an empty list, means no lens
 * list is reported.
 */
internal val NO_STORAGE_LENSES: StateFlow<List<AutoflyStorageLensSource>?> =
    MutableStateFlow<List<AutoflyStorageLensSource>?>(null).asStateFlow()

internal val NO_USE_CURRENT_FEED_LENS: StateFlow<Boolean> =
    MutableStateFlow(false).asStateFlow()

/**
 * Holds whatever AutoflyManualFocusState's no-argument constructor produces.
 */
internal val NO_MANUAL_FOCUS: StateFlow<AutoflyManualFocusState> =
    MutableStateFlow<AutoflyManualFocusState>(AutoflyManualFocusState()).asStateFlow()

internal val NO_EXPOSURE_MODE: StateFlow<AutoflyExposureMode> =
    MutableStateFlow(AutoflyExposureMode.UNKNOWN).asStateFlow()

internal val EMPTY_EXPOSURE_MODE_RANGE: StateFlow<List<AutoflyExposureMode>> =
    MutableStateFlow<List<AutoflyExposureMode>>(emptyList()).asStateFlow()

/**
 * Shared by the ISO, aperture and shutter range getters, each seeing an AutoflyValueRange built
 * from its default arguments.
 */
internal val EMPTY_VALUE_RANGE: StateFlow<AutoflyValueRange> =
    MutableStateFlow(AutoflyValueRange()).asStateFlow()

internal val NO_LED_OFF_WHEN_SHOOTING: StateFlow<Boolean?> =
    MutableStateFlow<Boolean?>(null).asStateFlow()
