/*
 * Declares an empty class with no members or behaviour.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

class CompassCalibrationManagerKt {
}
