/*
 * Interprets a mission action together with its loosely typed parameter. The predicates compare
 * the action against fixed Action constants. Each record-returning property turns param into its
 * string form, splits it on ';' and reads fields by position into a typed record. Nothing is
 * cached: every property access splits the string again, and runCatching turns any exception into
 * a null result. The three photo parsers first pass the raw param to siPhotoLensesOrNull, and when
 * that returns a list they build a record that holds only the lenses.
 */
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
    /**
     * True for either start kind, time or distance. STOP_INTERVAL_SHOT is not counted here and has
     * its own check.
     */
    fun isStartIntervalAction(): Boolean {
        return isIntervalTimeAction() || isIntervalDistanceAction()
    }

    /**
     * A null action compares unequal to the constant, so this returns false and never throws.
     */
    fun isIntervalTimeAction() = action == Action.START_TIME_INTERVAL_SHOT

    fun isIntervalDistanceAction() = action == Action.START_DISTANCE_INTERVAL_SHOT

    fun isStopIntervalAction(): Boolean {
        return action == Action.STOP_INTERVAL_SHOT
    }

    /**
     * The JvmName is required because the property's default JVM getter would be
     * isStopIntervalAction(), the same signature as the function above, and the two would clash.
     */
    @get:JvmName("isStopIntervalActionValue")
    val isStopIntervalAction: Boolean get() = isStopIntervalAction()

    /**
     * Matches only GIMBAL_PITCH_EVENLY, whose parameters are read by gimbalPitchEvenlyParam.
     */
    fun isAdjacentGimbalRotate(): Boolean {
        return action == Action.GIMBAL_PITCH_EVENLY
    }

    /**
     * Negative test: every other action passes, and so does a null action, because null !=
     * EXPOSURE_COMPENSATION.
     */
    fun isWpmlAction(): Boolean {
        return action != Action.EXPOSURE_COMPENSATION
    }

    /**
     * Renamed for the same JVM signature clash as isStopIntervalActionValue.
     */
    @get:JvmName("isWpmlActionValue")
    val isWpmlAction: Boolean get() = isWpmlAction()

    /**
     * `yaw;path`. Fields are positional after splitting on ';'. A missing or non-numeric field
     * becomes null instead of failing, and any exception makes the whole result null.
     */
    val aircraftYawParam: AircraftYawParam?
        get() = runCatching {
            // A null param gives a null list, so the result is null. An empty string splits to
            // [""], which still builds a record with every field null.
            val fields = param?.toString()?.split(";")
            fields?.let {
                // The yaw is parsed as a Double and truncated by toInt, then folded once. For
                // example, "270.9;p" gives 270, and 270 - 360 = -90. 180 itself is kept, and
                // negative values pass through unchanged. The path is the raw second field, so
                // "30;" yields an empty path rather than null.
                AircraftYawParam(
                    yaw = fields.getOrNull(0)?.toDoubleOrNull()?.toInt()?.let { heading ->
                        if (heading > 180) heading - 360 else heading
                    },
                    path = fields.getOrNull(1)
                )
            }
        }.getOrNull()

    /**
     * `yaw;payloadPositionIndex`
     */
    val gimbalYawOrPitchParam: GimbalYawOrPitchParam?
        get() = runCatching {
            val fields = param?.toString()?.split(";")
            fields?.let {
                // Same single fold as aircraftYawParam, for example 200 becomes -160. The index is
                // parsed as a Double and then truncated, so "1.0" and "1.9" both become 1.
                GimbalYawOrPitchParam(
                    yaw = fields.getOrNull(0)?.toDoubleOrNull()?.toInt()?.let { heading ->
                        if (heading > 180) heading - 360 else heading
                    },
                    payloadPositionIndex = fields.getOrNull(1)?.toDoubleOrNull()?.toInt()
                )
            }
        }.getOrNull()

    /**
     * `pitch;payloadPositionIndex`
     */
    val gimbalPitchEvenlyParam: GimbalPitchEvenlyParam?
        get() = runCatching {
            val fields = param?.toString()?.split(";")
            fields?.let {
                // Unlike the yaw parsers, the pitch is not folded, so 350 stays 350. It is only
                // truncated to an Int.
                GimbalPitchEvenlyParam(
                    pitch = fields.getOrNull(0)?.toDoubleOrNull()?.toInt(),
                    payloadPositionIndex = fields.getOrNull(1)?.toDoubleOrNull()?.toInt()
                )
            }
        }.getOrNull()

    /**
     * `focalLength;payloadPositionIndex`
     */
    val zoomParam: ZoomParam?
        get() = runCatching {
            val fields = param?.toString()?.split(";")
            fields?.let {
                // The focal length is truncated to an Int, so "24.5;0" gives 24. zoomLevelParam
                // keeps its value as a Float.
                ZoomParam(
                    focalLength = fields.getOrNull(0)?.toDoubleOrNull()?.toInt(),
                    payloadPositionIndex = fields.getOrNull(1)?.toDoubleOrNull()?.toInt()
                )
            }
        }.getOrNull()

    /**
     * `zoomLevel;payloadPositionIndex`
     */
    val zoomLevelParam: ZoomLevelParam?
        get() = runCatching {
            val fields = param?.toString()?.split(";")
            fields?.let {
                // The zoom level stays fractional, so "2.5;1" gives 2.5f and position 1.
                ZoomLevelParam(
                    zoomLevel = fields.getOrNull(0)?.toFloatOrNull(),
                    payloadPositionIndex = fields.getOrNull(1)?.toDoubleOrNull()?.toInt()
                )
            }
        }.getOrNull()

    /**
     * `ev;payloadPositionIndex`
     */
    val exposureCompensationParam: ExposureCompensationParam?
        get() = runCatching {
            val fields = param?.toString()?.split(";")
            fields?.let {
                // Only ev is trimmed before parsing, so " -0.7;0" still yields -0.7f. The index
                // field is parsed without trimming.
                ExposureCompensationParam(
                    ev = fields.getOrNull(0)?.trim()?.toFloatOrNull(),
                    payloadPositionIndex = fields.getOrNull(1)?.toDoubleOrNull()?.toInt()
                )
            }
        }.getOrNull()

    /**
     * `folderName;payloadPositionIndex`
     */
    val folderParam: FolderParam?
        get() = runCatching {
            val fields = param?.toString()?.split(";")
            fields?.let {
                // The folder name is the raw first field and is not checked for blanks. A name
                // containing ';' is cut at that character, and its remainder shifts into the index
                // field.
                FolderParam(
                    folderName = fields.getOrNull(0),
                    payloadPositionIndex = fields.getOrNull(1)?.toDoubleOrNull()?.toInt()
                )
            }
        }.getOrNull()

    /**
     * `cycleMode;payloadPositionIndex;runningTime;stayTime;pitch;roll;yaw`
     */
    val smartObliqueParam: SmartObliqueParam?
        get() = runCatching {
            val fields = param?.toString()?.split(";")
            fields?.let {
                // A blank cycle mode becomes null. The running and stay times keep their fractions
                // as Doubles, while the three Euler angles are truncated to Ints.
                SmartObliqueParam(
                    cycleMode = fields.getOrNull(0)?.takeIf { s -> s.isNotBlank() },
                    payloadPositionIndex = fields.getOrNull(1)?.toDoubleOrNull()?.toInt(),
                    smartObliqueRunningTime = fields.getOrNull(2)?.toDoubleOrNull(),
                    smartObliqueStayTime = fields.getOrNull(3)?.toDoubleOrNull(),
                    smartObliqueEulerPitch = fields.getOrNull(4)?.toDoubleOrNull()?.toInt(),
                    smartObliqueEulerRoll = fields.getOrNull(5)?.toDoubleOrNull()?.toInt(),
                    smartObliqueEulerYaw = fields.getOrNull(6)?.toDoubleOrNull()?.toInt()
                )
            }
        }.getOrNull()

    /**
     * Start continuous shooting: `payloadPositionIndex;useGlobalPayloadLensIndex;payloadLensIndex`
     */
    val startContinuousShootingParam: StartContinuousShootingParam?
        get() = runCatching {
            val fields = param?.toString()?.split(";")
            fields?.let {
                // The global-lens flag is true only when the field's integer part is 1, so "1" and
                // "1.7" give true and "0" or "2" give false. A non-numeric field gives null. The
                // lens field is passed as text to payloadLensIndexChecked.
                StartContinuousShootingParam(
                    payloadPositionIndex = fields.getOrNull(0)?.toDoubleOrNull()?.toInt(),
                    useGlobalPayloadLensIndex = fields.getOrNull(1)?.toDoubleOrNull()?.let { it.toInt() == 1 },
                    payloadLensIndex = fields.getOrNull(2)?.payloadLensIndexChecked(),
                )
            }
        }.getOrNull()

    /**
     * Start timelapse: `payloadPositionIndex;useGlobalPayloadLensIndex;minShootInterval;payloadLensIndex`
     */
    val startTimelapseParam: StartTimelapseParam?
        get() = runCatching {
            val fields = param?.toString()?.split(";")
            fields?.let {
                // The position comes first here, and the lens index is the fourth field, after the
                // Double minShootInterval.
                StartTimelapseParam(
                    payloadPositionIndex = fields.getOrNull(0)?.toDoubleOrNull()?.toInt(),
                    useGlobalPayloadLensIndex = fields.getOrNull(1)?.toDoubleOrNull()?.let { it.toInt() == 1 },
                    minShootInterval = fields.getOrNull(2)?.toDoubleOrNull(),
                    payloadLensIndex = fields.getOrNull(3)?.payloadLensIndexChecked(),
                )
            }
        }.getOrNull()

    /**
     * Stop timelapse or continuous shooting: `payloadPositionIndex;payloadLensIndex`
     */
    val stopTimelapseOrContinuousParam: StopTimelapseOrContinuousParam?
        get() = runCatching {
            val fields = param?.toString()?.split(";")
            fields?.let {
                // Two fields only, with no global-lens flag between position and lens.
                StopTimelapseOrContinuousParam(
                    payloadPositionIndex = fields.getOrNull(0)?.toDoubleOrNull()?.toInt(),
                    payloadLensIndex = fields.getOrNull(1)?.payloadLensIndexChecked(),
                )
            }
        }.getOrNull()

    /**
     * Set focus type: `focusType;payloadPositionIndex`
     */
    val focusTypeParam: FocusTypeParam?
        get() = runCatching {
            val fields = param?.toString()?.split(";")
            fields?.let {
                // A blank focus type becomes null instead of an empty string.
                FocusTypeParam(
                    focusType = fields.getOrNull(0)?.takeIf { s -> s.isNotBlank() },
                    payloadPositionIndex = fields.getOrNull(1)?.toDoubleOrNull()?.toInt(),
                )
            }
        }.getOrNull()

    /**
     * `isPointFocus;isInfiniteFocus;focusX;focusY;width;height;payloadPositionIndex;manualFocusRingValue`
     */
    val focusParams: FocusParam?
        get() = runCatching {
            // The local name shadows the property, so every param below refers to the split list.
            // A missing trailing field simply leaves its value null.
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
            // The pitch, roll and yaw slots are read only when the preceding flag is exactly the
            // string "1", so "1.0" does not enable them. The size checks keep the direct indexing
            // in bounds.
            val fields = param?.toString()?.split(";")
            fields?.let {
                // Everything after rotateTime is the tail, and its order does not matter. For
                // example, "x;2" and "2;x" both give yaw base "x" and index 2. A tail of "3;5"
                // gives index 3 and no yaw base.
                val tail = fields.drop(8)
                GimbalRotateParam(
                    type = fields.getOrNull(0),
                    pitch = if ((fields.size > 2) && fields[1] == "1") fields[2].toFloatOrNull() else null,
                    roll = if ((fields.size > 4) && fields[3] == "1") fields[4].toFloatOrNull() else null,
                    yaw = if ((fields.size > 6) && fields[5] == "1") fields[6].toFloatOrNull() else null,
                    rotateTime = fields.getOrNull(7)?.toDoubleOrNull()?.toInt(),
                    headingYawBase = tail.firstOrNull { it.isNotBlank() && it.toDoubleOrNull() == null },
                    payloadPositionIndex = tail.firstNotNullOfOrNull { it.toDoubleOrNull()?.toInt() },
                )
            }
        }.getOrNull()

    /**
     * Parses the whole parameter text, so "2.5" gives 2.5f but "2.5;0" gives null.
     */
    val parsedParamFloat: Float?
        get() = stringParam?.toFloatOrNull()

    /**
     * Guards only the toString call. A null param yields null.
     */
    val stringParam: String?
        get() = runCatching {
            param?.toString()
        }.getOrNull()

    /**
     * True for exactly six actions: the two photo actions, both interval starts, START_RECORD and
     * HOVER. Any other action, or a null action, gives false.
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
            // The early return exits only the runCatching lambda, so a null param yields null.
            val rawParam = param ?: return@runCatching null
            val paramString = rawParam.toString()
            // The raw object is passed here, not its string form, so the lens check sees whatever
            // type param holds.
            val lensesList = rawParam.siPhotoLensesOrNull()
            // When the param is a JSON object with lenses, the semicolon fields are not read.
            if (lensesList != null) {
                TakePhotoParam(payloadLensIndex = lensesList)
            } else {
            val fields = paramString.split(";")
            fields.let {
                val parsed = TakePhotoParam(
                    payloadPositionIndex = fields.getOrNull(0)?.toDoubleOrNull()?.toInt(),
                    fileSuffix = fields.getOrNull(1)?.trim()?.takeIf { s -> s.isNotBlank() },
                    useGlobalPayloadLensIndex = fields.getOrNull(2)?.toDoubleOrNull()?.let { value -> value.toInt() == 1 },
                    payloadLensIndex = fields.getOrNull(3)?.payloadLensIndexChecked(),
                )
                // If no lens index was parsed, the lenses are sought by keyword in the whole raw
                // string.
                val idx = parsed.payloadLensIndex
                // Both a null and an empty lens list trigger the keyword search. If that search
                // also returns null, the record is kept as parsed.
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
            val rawParam = param ?: return@runCatching null
            val paramString = rawParam.toString()
            // Same lens-list check as takePhotoParam, applied to the raw object.
            val lensesList = rawParam.siPhotoLensesOrNull()
            // Same lens-list shortcut as takePhotoParam; the interval is then not read.
            if (lensesList != null) {
                TakePhotoIntervalParam(payloadLensIndex = lensesList)
            } else {
            // Unlike takePhotoParam, there is no keyword fallback when the lens field is missing.
            val fields = paramString.split(";")
            fields.let {
                TakePhotoIntervalParam(
                    interval = fields.getOrNull(0)?.toFloatOrNull(),
                    payloadPositionIndex = fields.getOrNull(1)?.toDoubleOrNull()?.toInt(),
                    fileSuffix = fields.getOrNull(2)?.trim()?.takeIf { s -> s.isNotBlank() },
                    useGlobalPayloadLensIndex = fields.getOrNull(3)?.toDoubleOrNull()?.let { value -> value.toInt() == 1 },
                    payloadLensIndex = fields.getOrNull(4)?.payloadLensIndexChecked(),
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
            // A null param returns null from the lambda, so no record is built.
            val rawParam = param ?: return@runCatching null
            val paramString = rawParam.toString()
            val lensesList = rawParam.siPhotoLensesOrNull()
            // With a lens list, only the lenses are set; every angle and position is left to its
            // default.
            if (lensesList != null) {
                OrientedPhotoParam(payloadLensIndex = lensesList)
            } else {
            // A string with fewer than sixteen fields leaves the trailing values null, except
            // orientedPhotoMode. A missing or blank mode field falls back to "normalPhoto".
            val fields = paramString.split(";")
            fields.let {
                // Only the gimbal yaw and pitch are folded; aircraftHeading is kept as given.
                // Example: pitch 350 becomes -10.
                OrientedPhotoParam(
                    aircraftHeading = fields.getOrNull(0)?.toFloatOrNull(),
                    // angles above 180 are converted to negative values
                    gimbalYawRotateAngle = fields.getOrNull(1)?.toFloatOrNull()?.let { angle -> if (angle > 180.0f) angle - 360.0f else angle },
                    gimbalPitchRotateAngle = fields.getOrNull(2)?.toFloatOrNull()?.let { angle -> if (angle > 180.0f) angle - 360.0f else angle },
                    gimbalRollRotateAngle = fields.getOrNull(3)?.toFloatOrNull(),
                    focusX = fields.getOrNull(4)?.toFloatOrNull(),
                    focusY = fields.getOrNull(5)?.toFloatOrNull(),
                    focusRegionWidth = fields.getOrNull(6)?.toFloatOrNull(),
                    focusRegionHeight = fields.getOrNull(7)?.toFloatOrNull(),
                    focalLength = fields.getOrNull(8)?.toFloatOrNull(),
                    payloadPositionIndex = fields.getOrNull(9)?.toDoubleOrNull()?.toInt(),
                    useGlobalPayloadLensIndex = fields.getOrNull(10)?.toDoubleOrNull()?.let { value -> value.toInt() == 1 },
                    gimbalPort = fields.getOrNull(11)?.toDoubleOrNull()?.toInt(),
                    orientedCameraType = fields.getOrNull(12)?.toDoubleOrNull()?.toInt(),
                    orientedPhotoMode = fields.getOrNull(13)?.takeIf { s -> s.isNotBlank() } ?: "normalPhoto",
                    afPosition = fields.getOrNull(14)?.toDoubleOrNull()?.toInt(),
                    payloadLensIndex = fields.getOrNull(15)?.payloadLensIndexChecked(),
                )
            }
            }
        }.getOrNull()
}
