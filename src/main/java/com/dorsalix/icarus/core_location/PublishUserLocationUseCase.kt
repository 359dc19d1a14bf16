package com.dorsalix.icarus.core_location

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.CommonConfig
import com.dorsalix.icarus.core_common.extensions.cachedDeviceId
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.rest.LocationBody
import com.dorsalix.icarus.core_models.rest.LocationGpsBody
import com.dorsalix.icarus.core_network.ApiInterface
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

/**
 * Sends the user's location or GPS flag to the server; each method returns false instead of
 * throwing when data is missing or the request fails.
 */
class PublishUserLocationUseCase(
    private val autoflyUserLocationProvider: AutoflyUserLocationProvider,
    private val apiInterface: ApiInterface,
    private val dataStoreRepository: DataStoreRepository
) : BaseManager() {

    suspend fun sendUserCurrentLocation(): Boolean {
        var result: Boolean = false
        // supervisorScope keeps a failing child from failing this scope, so the handler below
        // absorbs the error and the function still returns.
        supervisorScope {
            // 전송 중에 발생한 예외를 처리하는 핸들러로, 모든 예외를 그냥 무시합니다. 이 경우 결과는 false 로 남습니다.
            val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
            // join waits for the child, so result is final before it is read on return.
            launch (exceptionHandler) {
                // 유저가 갖고 있는 현재의 위치를 가져옵니다.
                val latLng = autoflyUserLocationProvider.currentLocation
                if (latLng == null) {
                    result = false
                    return@launch
                }
                // 데이터 스토어에 저장된 유저의 device 의 id를 가져 옵니다.
                val deviceId = dataStoreRepository.cachedDeviceId()
                result = if (deviceId == null) {
                    false
                } else {
                    apiInterface.sendLocation(deviceId, LocationBody(
                        true,
                        latLng.latitude,
                        latLng.longitude,
                        CommonConfig.appCode
                    ))
                    // True only means sendLocation returned without throwing; its response is not
                    // inspected.
                    true
                }
            }.join()
        }

        return result
    }

    /**
     * Same pattern as above, but no location is needed, only the cached device id.
     */
    suspend fun sendDeviceGpsFlag(): Boolean {
        var result: Boolean = false
        supervisorScope {
            // 전송 중에 발생한 예외를 처리하는 핸들러로, 모든 예외를 그냥 무시합니다. 이 경우 결과는 false 로 남습니다.
            val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
            launch (exceptionHandler) {
                // 데이터 스토어에 저장된 유저의 device 의 id를 가져 옵니다.
                val deviceId = dataStoreRepository.cachedDeviceId()
                result = if (deviceId == null) {
                    false
                } else {
                    apiInterface.sendDeviceGpsFlag(deviceId, LocationGpsBody(
                        true,
                        CommonConfig.appCode
                    ))
                    true
                }
            }.join()
        }

        return result
    }
}
