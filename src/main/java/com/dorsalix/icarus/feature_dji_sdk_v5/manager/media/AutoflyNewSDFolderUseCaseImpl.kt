/*
 * Creates a folder on the camera's storage by setting the custom directory-name settings through
 * the key manager, then suspends until the set call answers. The given name is placed at the end
 * of the directory name, encoded as UTF-8, and folder creation is forced.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager.media

import com.dorsalix.icarus.core_sdk_architecture.media.folder_creation.AutoflyNewSDFolderUseCase
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.DJIKeyManager

import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.value.camera.CustomExpandNameSettings
import dji.sdk.keyvalue.value.common.EnCodingType
import dji.sdk.keyvalue.value.common.RelativePosition

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

class AutoflyNewSDFolderUseCaseImpl(
    private val keyManager: DJIKeyManager,
) : AutoflyNewSDFolderUseCase {

    override suspend fun createFolder(name: String): Boolean {
        return suspendCancellableCoroutine { continuation ->
            keyManager.set(
                djiKeyInfo = CameraKey.KeyCustomExpandDirectoryNameSettings,
                param = CustomExpandNameSettings().apply {
                    customContent = name
                    forceCreateFolder = true
                    relativePosition = RelativePosition.POSITION_END
                    encodingType = EnCodingType.UTF8
                },
                callback = {
                    if (continuation.isActive) {
                        // Any call of the set callback resumes with true, whatever it reports. The
                        // isActive check avoids resuming a continuation that was already cancelled
                        // or resumed, since a second resume throws.
                        continuation.resume(true)
                    }
                }
            )
        }
    }
}
