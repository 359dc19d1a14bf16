/*
 * Tests how the stream manager chooses a client, and how the Agora client sets up its engine. In
 * each test, Koin is started with the data-store module and an ApiInterface whose OkHttp client
 * answers every call itself. The manager tests give it two recording clients and read back which
 * one was started, and with what arguments. The Agora tests build a real AgoraClient and inspect
 * the settings its Robolectric engine shadow recorded. Each manager is built only after
 * UserConfigManager reports the company flag that was written, so the manager's choice rests on
 * that flag.
 */
package com.dorsalix.icarus.core_streaming

import android.content.Intent
import com.dorsalix.icarus.agora.AgoraClient
import com.dorsalix.icarus.analytics.mixpanel.MixpanelAnalyticsTracker
import com.dorsalix.icarus.core_common.StreamClient
import com.dorsalix.icarus.core_common.StreamsCountManager
import com.dorsalix.icarus.core_common.YuvData
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_database.TeamsDao
import com.dorsalix.icarus.core_database.models.TeamUserEntity
import com.dorsalix.icarus.core_database.use_case.TeamsDBUseCase
import com.dorsalix.icarus.core_datastore.DataStoreKeys
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_datastore.dataStoreModule
import com.dorsalix.icarus.core_models.local.AudioProfile
import com.dorsalix.icarus.core_models.local.AutoflyVideoConfig
import com.dorsalix.icarus.core_models.local.StreamStats
import com.dorsalix.icarus.core_models.local.StreamType
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_network.RetrofitClient
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import com.dorsalix.stubs.agora.ShadowRtcEngineImpl
import com.google.gson.Gson
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.ScreenCaptureParameters
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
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

/**
 * The stream manager picks its client from the company's stream types: with the company's WebRTC
 * switched on a forced screen share publishes over WHIP, without it over Agora with a publish token
 * from the backend.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AutoflyBaseStreamManagerTest {

    /** Records what the manager asks a client to start. */
    private class RecordingClient : StreamClient {
        /**
         * A data class, so assertEquals can compare whole lists of starts field by field. The uid
         * and the screen-share service intent are left out, so no test checks them.
         */
        data class Start(val type: StreamType, val channel: String?, val token: String?, val screenShare: Boolean, val whipUrl: String?)

        val starts = mutableListOf<Start>()
        /**
         * Reports streaming as soon as any start has been recorded; no stop call ever clears the
         * list.
         */
        override val isStreaming: Boolean get() = starts.isNotEmpty()
        override var videoConfig = AutoflyVideoConfig()
        override val streamStats: StreamStats? = null
        override val streamStatsFlow: Flow<StreamStats?> = emptyFlow()
        override val audioProfiles: List<AudioProfile> = emptyList()
        override val audioProfilesFlow: Flow<List<AudioProfile>> = emptyFlow()
        override val onScreenShareDenied: Flow<Unit> = emptyFlow()
        override var isLocalAudioEnable = false
        override var isRemoteAudioEnable = false
        override var proxyEnable = false

        override suspend fun startStreaming(
            streamType: StreamType, channel: String?, uid: Int?, token: String?,
            usingScreenShare: Boolean, whipUrl: String?, screenShareServiceData: Intent?,
        ): Boolean {
            // Every call is recorded and always reports success, so the manager's start path goes
            // on as if the stream came up.
            starts += Start(streamType, channel, token, usingScreenShare, whipUrl)
            return true
        }

        /**
         * The remaining controls do nothing; the tests only look at what startStreaming received.
         */
        override suspend fun stopStreaming() = Unit
        override fun pushFrame(yuvData: YuvData) = Unit
        override fun enableRemoveAudio(enabled: Boolean) = Unit
        override fun enableLocalAudio(enabled: Boolean) = Unit
        override suspend fun enableIncomingPushToTalk(enabled: Boolean, url: String?) = Unit
    }

    /**
     * The encoded path of every backend request, in order. It stays empty when the chosen path
     * never asks the backend for a token.
     */
    private val tokenRequests = mutableListOf<String>()
    private val agora = RecordingClient()
    private val whip = RecordingClient()
    private lateinit var dataStore: DataStoreRepository

    @Before
    fun setUp() {
        // An application interceptor that never calls proceed, so no connection is made. Every
        // request gets a 200 whose JSON body is a string literal, which reaches the Agora start as
        // the token agora-token.
        val backend = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            tokenRequests += request.url.encodedPath
            Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("")
                .body("\"agora-token\"".toResponseBody("application/json".toMediaType()))
                .build()
        }.build()
        // Koin is started for each test and stopped in tearDown, so the next startKoin finds no
        // running context.
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(
                dataStoreModule,
                module {
                    single<ApiInterface> {
                        // The base URL only shapes the request paths; the interceptor answers
                        // before any host is contacted.
                        RetrofitClient.retrofit(backend, Gson(), "http://backend.test/")
                            .create(ApiInterface::class.java)
                    }
                },
            )
        }
        // The same repository the manager is given later, so the values written in manager() are
        // the ones it reads.
        dataStore = KoinJavaComponent.get(DataStoreRepository::class.java)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Writes the selected device, the user and the company before building the manager. dev-7
     * becomes the Agora channel and part of the WHIP URL, and key-1 becomes the WHIP token.
     */
    private fun manager(unleashWebRTC: Boolean): AutoflyBaseStreamManager = runBlocking {
        dataStore.setString(DataStoreKeys.SELECTED_DEVICE_ID, "dev-7")
        dataStore.setString(DataStoreKeys.CURRENT_USER, """{"id":"u1","streamKey":"key-1"}""")
        dataStore.setString(DataStoreKeys.CURRENT_COMPANY, """{"id":"c1","unleashWebRTC":$unleashWebRTC}""")
        val app = RuntimeEnvironment.getApplication()
        val teamsDao = object : TeamsDao {
            override suspend fun saveTeams(teams: List<TeamUserEntity>) = Unit
            override suspend fun getTeams(): List<TeamUserEntity> = emptyList()
            override suspend fun deleteTeams() = Unit
        }
        val eventsManager = AutoflyEventsManager(MixpanelAnalyticsTracker(app))
        val userConfigManager = UserConfigManager(dataStore, TeamsDBUseCase(teamsDao), eventsManager)
        withTimeout(5_000) {
            // The flag can lag behind the write, so this polls every 20 ms. If it still differs
            // after 5 s, withTimeout throws and the test fails before any manager exists.
            while (userConfigManager.isUnleashWebRTCEnabled != unleashWebRTC) delay(20)
        }
        AutoflyBaseStreamManager(
            agoraClient = agora,
            whipClient = whip,
            whipStreamingUrl = "http://stream.test",
            streamDataSource = object : AutoflyStreamDataSource {
                // The drone is always reported connected, and its flow never emits.
                override fun isDroneConnected() = true
                override fun isDroneConnectedFlow(): Flow<Boolean> = emptyFlow()
            },
            streamsCountManager = StreamsCountManager(),
            streamingRepository = StreamingRepository(userConfigManager),
            dataStoreRepository = dataStore,
            userConfigManager = userConfigManager,
            eventsManager = eventsManager,
        )
    }

    /**
     * Forces screen share, then waits up to 5 s for usingScreenShare to turn true before starting,
     * because the switch may not be visible at once. Returns whatever startStream returns.
     */
    private fun forceScreenShareAndStart(manager: AutoflyBaseStreamManager): Boolean = runBlocking {
        manager.forceScreenShareMode()
        withTimeout(5_000) { while (!manager.usingScreenShare) delay(20) }
        manager.startStream()
    }

    @Test
    fun companyWithWebRtcPublishesTheScreenOverWhip() {
        val manager = manager(unleashWebRTC = true)

        assertTrue(forceScreenShareAndStart(manager))

        assertEquals(StreamType.RTC_STREAM_WHIP, manager.currentStreamType)
        assertEquals(
            listOf(RecordingClient.Start(StreamType.RTC_STREAM_WHIP, null, null, true, "http://stream.test/dev-7/whip?token=key-1")),
            whip.starts,
        )
        assertTrue(agora.starts.isEmpty())
        // The WHIP path asks the backend for nothing; the stream key from the stored user serves
        // as its token.
        assertTrue(tokenRequests.isEmpty())
        assertTrue(manager.isStreamOn)
    }

    @Test
    fun companyWithoutWebRtcPublishesOverAgoraWithABackendToken() {
        val manager = manager(unleashWebRTC = false)

        assertTrue(forceScreenShareAndStart(manager))

        assertEquals(StreamType.RTC_STREAM, manager.currentStreamType)
        // Exactly one backend call, to the publisher path for device dev-7, made before the Agora
        // client is started.
        assertEquals(listOf("/streams/webrtc/pwa/dev-7/publisher"), tokenRequests)
        assertEquals(
            listOf(RecordingClient.Start(StreamType.RTC_STREAM, "dev-7", "agora-token", true, null)),
            agora.starts,
        )
        assertTrue(whip.starts.isEmpty())
    }

    @Test
    fun agoraWithoutScreenSharePublishesTheFramesThePilotsDronePushes() = withAgora { client ->
        assertTrue(client.startStreaming(StreamType.RTC_STREAM, "dev-7", 7, "agora-token", false, null, null))
        // The engine shadow stores what the client passed under named keys. With screen share off,
        // the join options must publish the custom video track that pushed frames feed.
        val options = ShadowRtcEngineImpl.engine!!.settings["joinOptions"] as ChannelMediaOptions
        assertEquals(true, options.publishCustomVideoTrack)
    }

    @Test
    fun agoraWithTheProxyOnSetsTheCloudProxyForTheStream() = withAgora { client ->
        client.proxyEnable = true
        assertTrue(client.startStreaming(StreamType.RTC_STREAM, "dev-7", 7, "agora-token", false, null, null))
        // With proxyEnable set before the start, the client records this exact value under
        // cloudProxy.
        assertEquals(2, ShadowRtcEngineImpl.engine!!.settings["cloudProxy"])
    }

    @Test
    fun agoraScreenShareScalesItsCaptureWithoutResizingTheAppsScreen() = withAgora { client ->
        val metrics = RuntimeEnvironment.getApplication().resources.displayMetrics
        // The display size is taken before the start, so the last assertion can show the
        // screen-share setup left it unchanged.
        val screen = metrics.widthPixels to metrics.heightPixels
        assertTrue(client.startStreaming(StreamType.RTC_STREAM, "dev-7", 7, "agora-token", true, null, null))
        val capture = ShadowRtcEngineImpl.engine!!.settings["screenCapture"] as ScreenCaptureParameters
        // The capture is set to a width of 1080 on its own, without changing the app's display
        // metrics.
        assertEquals(1080, capture.videoCaptureParameters.width)
        assertEquals(screen, metrics.widthPixels to metrics.heightPixels)
    }

    /** Runs [block] on a new Agora client, then stops its stream and destroys its engine. */
    private fun withAgora(block: suspend (AgoraClient) -> Unit) = runBlocking {
        // Each test gets a new client. The finally block stops its stream and destroys it even
        // when an assertion inside the block throws.
        val client = AgoraClient(RuntimeEnvironment.getApplication(), "app-id", "rtmp://stream.test/live", dataStore)
        try {
            block(client)
        } finally {
            client.stopStreaming()
            client.destroy()
        }
    }
}
