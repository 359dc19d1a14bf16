/*
 * Drives PublishUserLocationUseCase from locationModule with a real DataStoreRepository and an
 * ApiInterface built on an OkHttp client whose interceptor answers every call locally. The device
 * id comes from the data store, and the fix comes from AutoflyUserLocationProvider once it listens
 * to Robolectric's shadow LocationManager. sendUserCurrentLocation returns true only when a
 * request went out and got a 200; no fix or a 500 gives false. The interceptor records each
 * request so the tests can check the PATCH method, path and JSON body.
 */
package com.dorsalix.icarus.core_location

import android.location.Location
import android.location.LocationManager
import com.dorsalix.icarus.core_common.CommonConfig
import com.dorsalix.icarus.core_datastore.DataStoreKeys
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_datastore.dataStoreModule
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_network.RetrofitClient
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode
import org.robolectric.Shadows.shadowOf

/**
 * Operator location publishing as locationModule wires it: the phone's fix and the cached device id
 * become a PATCH of device/{id}. The backend is an interceptor that records each request.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class PublishUserLocationUseCaseTest {
    /**
     * Method, encoded path and UTF-8 body of each request, in the order the requests arrive; only
     * the interceptor adds to it.
     */
    private val requests = mutableListOf<Triple<String, String, String>>()
    /**
     * Status code for the interceptor's answers; a test can change it between calls.
     */
    private var responseCode = 200

    private lateinit var provider: AutoflyUserLocationProvider
    private lateinit var useCase: PublishUserLocationUseCase
    private lateinit var dataStore: DataStoreRepository

    @Before
    fun setUp() {
        // The interceptor never calls chain.proceed, so no request reaches a network. Each answer
        // is an empty JSON object with the current responseCode.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            // The request body is written into an okio Buffer so it can be read as text; a request
            // without a body gives an empty string.
            val body = Buffer().also { request.body?.writeTo(it) }.readUtf8()
            requests += Triple(request.method, request.url.encodedPath, body)
            Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
                .code(responseCode).message("")
                .body("{}".toResponseBody("application/json".toMediaType()))
                .build()
        }.build()
        val app = RuntimeEnvironment.getApplication()
        startKoin {
            androidContext(app)
            modules(
                dataStoreModule,
                locationModule,
                module {
                    // Provides the ApiInterface that the use case calls, built on the recording
                    // client. The base URL is never contacted because the interceptor answers
                    // first.
                    single<ApiInterface> {
                        RetrofitClient.retrofit(client, Gson(), "http://backend.test/")
                            .create(ApiInterface::class.java)
                    }
                },
            )
        }
        provider = KoinJavaComponent.get(AutoflyUserLocationProvider::class.java)
        useCase = KoinJavaComponent.get(PublishUserLocationUseCase::class.java)
        dataStore = KoinJavaComponent.get(DataStoreRepository::class.java)
    }

    @After
    fun tearDown() {
        // Stops the location updates a test started, before the Koin context that provided the
        // provider is torn down.
        provider.stopListeningUserLocation()
        stopKoin()
    }

    /**
     * Sets the last known GPS location on the shadow LocationManager. Both tests call it before
     * startListeningUserLocation.
     */
    private fun giveGpsFix(latitude: Double, longitude: Double) {
        val locationManager = RuntimeEnvironment.getApplication()
            .getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply {
                this.latitude = latitude
                this.longitude = longitude
                accuracy = 5f
            },
        )
    }

    @Test
    fun currentFixIsPatchedOntoTheCachedDevice() = runBlocking {
        // The device id in the PATCH path, /device/dev-42, comes from this key.
        dataStore.setString(DataStoreKeys.SELECTED_DEVICE_ID, "dev-42")
        giveGpsFix(47.3769, 8.5417)
        provider.startListeningUserLocation()

        assertTrue(useCase.sendUserCurrentLocation())

        // single() also fails unless exactly one request was sent.
        val (method, path, body) = requests.single()
        assertEquals("PATCH", method)
        assertEquals("/device/dev-42", path)
        val json = JsonParser.parseString(body).asJsonObject
        assertTrue(json["gps"].asBoolean)
        assertEquals(47.3769, json["lat"].asDouble, 1e-9)
        assertEquals(8.5417, json["lng"].asDouble, 1e-9)
        // autoflyVersion carries CommonConfig.appCode as an integer.
        assertEquals(CommonConfig.appCode, json["autoflyVersion"].asInt)
    }

    @Test
    fun nothingUsableToSendOrARejectedRequestReportsFalse() = runBlocking {
        // No fix yet: nothing goes out.
        dataStore.setString(DataStoreKeys.SELECTED_DEVICE_ID, "dev-42")
        // With a device id set but no fix, the call returns false and records no request.
        assertFalse(useCase.sendUserCurrentLocation())
        assertTrue(requests.isEmpty())

        // A fix but a backend error: the request goes out and the result is false.
        giveGpsFix(47.3769, 8.5417)
        provider.startListeningUserLocation()
        // Set after listening starts, so the request does go out; the 500 answer makes the call
        // return false.
        responseCode = 500
        assertFalse(useCase.sendUserCurrentLocation())
        assertEquals(1, requests.size)
    }
}
