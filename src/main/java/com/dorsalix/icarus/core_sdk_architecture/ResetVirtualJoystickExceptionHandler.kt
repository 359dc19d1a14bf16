package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.CoroutineExceptionHandler

// Failures while resetting the virtual joystick are ignored.
internal val resetVirtualJoystickExceptionHandler = CoroutineExceptionHandler { _, _ -> }
