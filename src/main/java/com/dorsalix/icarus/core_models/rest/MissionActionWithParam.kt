package com.dorsalix.icarus.core_models.rest

import kotlin.jvm.JvmName

/**
 * The param strings are the ';'-separated forms that the waypoint action writers produce, one
 * field per position.
 */
data class MissionActionWithParam(
    val action: Action? = null,
    val param: Any? = null,
) {
    fun isStartIntervalAction(): Boolean {
        return isIntervalTimeAction() || isIntervalDistanceAction()
    }

    fun isIntervalTimeAction() = action == Action.START_TIME_INTERVAL_SHOT

    fun isIntervalDistanceAction() = action == Action.START_DISTANCE_INTERVAL_SHOT

    fun isStopIntervalAction(): Boolean {
        return action == Action.STOP_INTERVAL_SHOT
    }

    @get:JvmName("isStopIntervalActionValue")
    val isStopIntervalAction: Boolean get() = isStopIntervalAction()

    fun isAdjacentGimbalRotate(): Boolean {
        return action == Action.GIMBAL_PITCH_EVENLY
    }

    /**
     * This is true for a null action too; only exposure compensation is excluded.
     */
    fun isWpmlAction(): Boolean {
        return action != Action.EXPOSURE_COMPENSATION
    }

    @get:JvmName("isWpmlActionValue")
    val isWpmlAction: Boolean get() = isWpmlAction()

    /**
     * `yaw;path`. Fields are positional after splitting on ';'. A missing or non-numeric field
     * becomes null instead of failing, and any exception makes the whole result null.
     */
    val aircraftYawParam: AircraftYawParam?
        get() = runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                AircraftYawParam(
                    yaw = param1.getOrNull(0)?.toDoubleOrNull()?.toInt()?.let { heading ->
                        if (heading > 180) heading - 360 else heading
                    },
                    path = param1.getOrNull(1)
                )
            }
        }.getOrNull()

    /**
     * `yaw;payloadPositionIndex`
     */
    val gimbalYawOrPitchParam: GimbalYawOrPitchParam?
        get() = runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                GimbalYawOrPitchParam(
                    yaw = param1.getOrNull(0)?.toDoubleOrNull()?.toInt()?.let { heading ->
                        if (heading > 180) heading - 360 else heading
                    },
                    payloadPositionIndex = param1.getOrNull(1)?.toDoubleOrNull()?.toInt()
                )
            }
        }.getOrNull()

    /**
     * `pitch;payloadPositionIndex`
     */
    val gimbalPitchEvenlyParam: GimbalPitchEvenlyParam?
        get() = runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                GimbalPitchEvenlyParam(
                    pitch = param1.getOrNull(0)?.toDoubleOrNull()?.toInt(),
                    payloadPositionIndex = param1.getOrNull(1)?.toDoubleOrNull()?.toInt()
                )
            }
        }.getOrNull()

    /**
     * `focalLength;payloadPositionIndex`
     */
    val zoomParam: ZoomParam?
        get() = runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                ZoomParam(
                    focalLength = param1.getOrNull(0)?.toDoubleOrNull()?.toInt(),
                    payloadPositionIndex = param1.getOrNull(1)?.toDoubleOrNull()?.toInt()
                )
            }
        }.getOrNull()

    /**
     * `zoomLevel;payloadPositionIndex`
     */
    val zoomLevelParam: ZoomLevelParam?
        get() = runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                ZoomLevelParam(
                    zoomLevel = param1.getOrNull(0)?.toFloatOrNull(),
                    payloadPositionIndex = param1.getOrNull(1)?.toDoubleOrNull()?.toInt()
                )
            }
        }.getOrNull()

    /**
     * `ev;payloadPositionIndex`
     */
    val exposureCompensationParam: ExposureCompensationParam?
        get() = runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                ExposureCompensationParam(
                    ev = param1.getOrNull(0)?.trim()?.toFloatOrNull(),
                    payloadPositionIndex = param1.getOrNull(1)?.toDoubleOrNull()?.toInt()
                )
            }
        }.getOrNull()

    /**
     * `folderName;payloadPositionIndex`
     */
    val folderParam: FolderParam?
        get() = runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                // An empty param splits into one empty field, so folderName is "" rather than
                // null.
                FolderParam(
                    folderName = param1.getOrNull(0),
                    payloadPositionIndex = param1.getOrNull(1)?.toDoubleOrNull()?.toInt()
                )
            }
        }.getOrNull()

    /**
     * `cycleMode;payloadPositionIndex;runningTime;stayTime;pitch;roll;yaw`
     */
    val smartObliqueParam: SmartObliqueParam?
        get() = runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                SmartObliqueParam(
                    cycleMode = param1.getOrNull(0)?.takeIf { s -> s.isNotBlank() },
                    payloadPositionIndex = param1.getOrNull(1)?.toDoubleOrNull()?.toInt(),
                    smartObliqueRunningTime = param1.getOrNull(2)?.toDoubleOrNull(),
                    smartObliqueStayTime = param1.getOrNull(3)?.toDoubleOrNull(),
                    smartObliqueEulerPitch = param1.getOrNull(4)?.toDoubleOrNull()?.toInt(),
                    smartObliqueEulerRoll = param1.getOrNull(5)?.toDoubleOrNull()?.toInt(),
                    smartObliqueEulerYaw = param1.getOrNull(6)?.toDoubleOrNull()?.toInt()
                )
            }
        }.getOrNull()

    /**
     * Start continuous shooting: `payloadPositionIndex;useGlobalPayloadLensIndex;payloadLensIndex`
     */
    val startContinuousShootingParam: StartContinuousShootingParam?
        get() = runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                StartContinuousShootingParam(
                    payloadPositionIndex = param1.getOrNull(0)?.toDoubleOrNull()?.toInt(),
                    useGlobalPayloadLensIndex = param1.getOrNull(1)?.toDoubleOrNull()?.let { it.toInt() == 1 },
                    payloadLensIndex = param1.getOrNull(2)?.payloadLensIndexChecked(),
                )
            }
        }.getOrNull()

    /**
     * Start timelapse: `payloadPositionIndex;useGlobalPayloadLensIndex;minShootInterval;payloadLensIndex`
     */
    val startTimelapseParam: StartTimelapseParam?
        get() = runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                StartTimelapseParam(
                    payloadPositionIndex = param1.getOrNull(0)?.toDoubleOrNull()?.toInt(),
                    useGlobalPayloadLensIndex = param1.getOrNull(1)?.toDoubleOrNull()?.let { it.toInt() == 1 },
                    minShootInterval = param1.getOrNull(2)?.toDoubleOrNull(),
                    payloadLensIndex = param1.getOrNull(3)?.payloadLensIndexChecked(),
                )
            }
        }.getOrNull()

    /**
     * Stop timelapse or continuous shooting: `payloadPositionIndex;payloadLensIndex`
     */
    val stopTimelapseOrContinuousParam: StopTimelapseOrContinuousParam?
        get() = runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                StopTimelapseOrContinuousParam(
                    payloadPositionIndex = param1.getOrNull(0)?.toDoubleOrNull()?.toInt(),
                    payloadLensIndex = param1.getOrNull(1)?.payloadLensIndexChecked(),
                )
            }
        }.getOrNull()

    /**
     * Set focus type: `focusType;payloadPositionIndex`
     */
    val focusTypeParam: FocusTypeParam?
        get() = runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                FocusTypeParam(
                    focusType = param1.getOrNull(0)?.takeIf { s -> s.isNotBlank() },
                    payloadPositionIndex = param1.getOrNull(1)?.toDoubleOrNull()?.toInt(),
                )
            }
        }.getOrNull()

    /**
     * `isPointFocus;isInfiniteFocus;focusX;focusY;width;height;payloadPositionIndex;manualFocusRingValue`
     */
    val focusParams: FocusParam?
        get() = runCatching {
            // This local list shadows the param property for the rest of the block.
            val param = param?.toString()?.split(";")
            param?.let {
                FocusParam(
                    isPointFocus = param.getOrNull(0)?.toDoubleOrNull()?.let { value -> value.toInt() == 1 },
                    isInfiniteFocus = param.getOrNull(1)?.toDoubleOrNull()?.let { value -> value.toInt() == 1 },
                    focusX = param.getOrNull(2)?.toFloatOrNull(),
                    focusY = param.getOrNull(3)?.toFloatOrNull(),
                    focusAreaWidth = param.getOrNull(4)?.toFloatOrNull(),
                    focusAreaHeight = param.getOrNull(5)?.toFloatOrNull(),
                    payloadPositionIndex = param.getOrNull(6)?.toDoubleOrNull()?.toInt(),
                    manualFocusRingValue = param.getOrNull(7)?.toDoubleOrNull()?.toInt(),
                )
            }
        }.getOrNull()

    /**
     * `type;hasPitch;pitch;hasRoll;roll;hasYaw;yaw;rotateTime[;headingYawBase][;payloadPositionIndex]`.
     * An angle is read only when its flag is "1"; of the optional tail, the text field is the yaw
     * base and the number the position index.
     */
    val gimbalRotateParsedParam: GimbalRotateParam?
        get() = runCatching {
            val param1 = param?.toString()?.split(";")
            param1?.let {
                val tail = param1.drop(8)
                GimbalRotateParam(
                    type = param1.getOrNull(0),
                    pitch = if ((param1.size > 2) && param1[1] == "1") param1[2].toFloatOrNull() else null,
                    roll = if ((param1.size > 4) && param1[3] == "1") param1[4].toFloatOrNull() else null,
                    yaw = if ((param1.size > 6) && param1[5] == "1") param1[6].toFloatOrNull() else null,
                    rotateTime = param1.getOrNull(7)?.toDoubleOrNull()?.toInt(),
                    headingYawBase = tail.firstOrNull { it.isNotBlank() && it.toDoubleOrNull() == null },
                    payloadPositionIndex = tail.firstNotNullOfOrNull { it.toDoubleOrNull()?.toInt() },
                )
            }
        }.getOrNull()

    /**
     * The whole param string must be one number, so "2.5;1" gives null.
     */
    val parsedParamFloat: Float?
        get() = stringParam?.toFloatOrNull()

    val stringParam: String?
        // Guards against toString throwing on an arbitrary param object.
        get() = runCatching {
            param?.toString()
        }.getOrNull()

    /**
     * The actions that return true here are photo capture, both interval starts, record start and
     * hover.
     */
    val needToStop: Boolean
        get() = action == Action.TAKE_PHOTO || action == Action.TAKE_PHOTO_FIXED_ANGLE ||
                action == Action.START_TIME_INTERVAL_SHOT || action == Action.START_DISTANCE_INTERVAL_SHOT ||
                action == Action.START_RECORD || action == Action.HOVER

    /**
     * `payloadPositionIndex;fileSuffix;useGlobalPayloadLensIndex;payloadLensIndex`
     */
    val takePhotoParam: TakePhotoParam?
        get() = runCatching {
            val param1 = param ?: return@runCatching null
            val paramString = param1.toString()
            val lensesList = param1.siPhotoLensesOrNull()
            // When the param is a JSON object with lenses, the semicolon fields are not read.
            if (lensesList != null) {
                TakePhotoParam(payloadLensIndex = lensesList)
            } else {
            val param1 = paramString.split(";")
            param1.let {
                val parsed = TakePhotoParam(
                    payloadPositionIndex = param1.getOrNull(0)?.toDoubleOrNull()?.toInt(),
                    fileSuffix = param1.getOrNull(1)?.trim()?.takeIf { s -> s.isNotBlank() },
                    useGlobalPayloadLensIndex = param1.getOrNull(2)?.toDoubleOrNull()?.let { value -> value.toInt() == 1 },
                    payloadLensIndex = param1.getOrNull(3)?.payloadLensIndexChecked(),
                )
                // If no lens index was parsed, the lenses are sought by keyword in the whole raw
                // string.
                val idx = parsed.payloadLensIndex
                if (idx.isNullOrEmpty()) {
                    val fromKw = paramString.siLensesFromKeywordsOrNull()
                    if (fromKw != null) parsed.copy(payloadLensIndex = fromKw) else parsed
                } else {
                    parsed
                }
            }
            }
        }.getOrNull()

    /**
     * `interval;payloadPositionIndex;fileSuffix;useGlobalPayloadLensIndex;payloadLensIndex`
     */
    val takePhotoIntervalParam: TakePhotoIntervalParam?
        get() = runCatching {
            val param1 = param ?: return@runCatching null
            val paramString = param1.toString()
            val lensesList = param1.siPhotoLensesOrNull()
            // Same lens-list shortcut as takePhotoParam; the interval is then not read.
            if (lensesList != null) {
                TakePhotoIntervalParam(payloadLensIndex = lensesList)
            } else {
            val param1 = paramString.split(";")
            param1.let {
                TakePhotoIntervalParam(
                    interval = param1.getOrNull(0)?.toFloatOrNull(),
                    payloadPositionIndex = param1.getOrNull(1)?.toDoubleOrNull()?.toInt(),
                    fileSuffix = param1.getOrNull(2)?.trim()?.takeIf { s -> s.isNotBlank() },
                    useGlobalPayloadLensIndex = param1.getOrNull(3)?.toDoubleOrNull()?.let { value -> value.toInt() == 1 },
                    payloadLensIndex = param1.getOrNull(4)?.payloadLensIndexChecked(),
                )
            }
            }
        }.getOrNull()

    /**
     * Sixteen fields: `aircraftHeading;gimbalYaw;gimbalPitch;gimbalRoll;focusX;focusY;focusWidth;
     * focusHeight;focalLength;payloadPositionIndex;useGlobalPayloadLensIndex;gimbalPort;
     * orientedCameraType;orientedPhotoMode;afPosition;payloadLensIndex`
     */
    val takeOrientedPhotoParams: OrientedPhotoParam?
        get() = runCatching {
            val param1 = param ?: return@runCatching null
            val paramString = param1.toString()
            val lensesList = param1.siPhotoLensesOrNull()
            // With a lens list, only the lenses are set; every angle and position is left to its
            // default.
            if (lensesList != null) {
                OrientedPhotoParam(payloadLensIndex = lensesList)
            } else {
            val param1 = paramString.split(";")
            param1.let {
                // Only the gimbal yaw and pitch are folded; aircraftHeading is kept as given.
                // Example: pitch 350 becomes -10.
                OrientedPhotoParam(
                    aircraftHeading = param1.getOrNull(0)?.toFloatOrNull(),
                    // angles above 180 are converted to negative values
                    gimbalYawRotateAngle = param1.getOrNull(1)?.toFloatOrNull()?.let { it1 -> if (it1 > 180.0f) it1 - 360.0f else it1 },
                    gimbalPitchRotateAngle = param1.getOrNull(2)?.toFloatOrNull()?.let { it1 -> if (it1 > 180.0f) it1 - 360.0f else it1 },
                    gimbalRollRotateAngle = param1.getOrNull(3)?.toFloatOrNull(),
                    focusX = param1.getOrNull(4)?.toFloatOrNull(),
                    focusY = param1.getOrNull(5)?.toFloatOrNull(),
                    focusRegionWidth = param1.getOrNull(6)?.toFloatOrNull(),
                    focusRegionHeight = param1.getOrNull(7)?.toFloatOrNull(),
                    focalLength = param1.getOrNull(8)?.toFloatOrNull(),
                    payloadPositionIndex = param1.getOrNull(9)?.toDoubleOrNull()?.toInt(),
                    useGlobalPayloadLensIndex = param1.getOrNull(10)?.toDoubleOrNull()?.let { value -> value.toInt() == 1 },
                    gimbalPort = param1.getOrNull(11)?.toDoubleOrNull()?.toInt(),
                    orientedCameraType = param1.getOrNull(12)?.toDoubleOrNull()?.toInt(),
                    orientedPhotoMode = param1.getOrNull(13)?.takeIf { s -> s.isNotBlank() } ?: "normalPhoto",
                    afPosition = param1.getOrNull(14)?.toDoubleOrNull()?.toInt(),
                    payloadLensIndex = param1.getOrNull(15)?.payloadLensIndexChecked(),
                )
            }
            }
        }.getOrNull()
}
