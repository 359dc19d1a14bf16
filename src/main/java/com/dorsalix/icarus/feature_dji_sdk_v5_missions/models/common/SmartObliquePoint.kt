package com.dorsalix.icarus.feature_dji_sdk_v5_missions.models.common

/* region DATA CLASSES */
data class SmartObliquePoint(
    val smartObliqueRunningTime: Double? = null,
    val smartObliqueStayTime: Double? = null,
    val smartObliqueEulerPitch: Int? = null,
    val smartObliqueEulerRoll: Int? = null,
    val smartObliqueEulerYaw: Int? = null,
)
/* endregion */
