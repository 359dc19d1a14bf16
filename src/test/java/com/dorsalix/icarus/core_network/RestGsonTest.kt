/*
 * Reads and writes REST models with a Gson that registers BoundsAdapter and MissionActionsAdapter
 * and uses lenient strictness. It also checks the timeout-header handling of a client from
 * RetrofitClient.httpClient, whose last interceptor answers without a network. The cases cover
 * unknown action names, numeric and null params, bounds given as corner pairs in either order, and
 * the JSON form of an action.
 */
package com.dorsalix.icarus.core_network

import android.app.Application
import com.dorsalix.icarus.core_models.rest.Action
import com.dorsalix.icarus.core_models.rest.AtlasAssetDTO
import com.dorsalix.icarus.core_models.rest.Bounds
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionActionWithParam
import com.dorsalix.icarus.core_models.rest.SkychargeDeviceBody
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.Strictness
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * REST models read with the adapters registered the way the app's Gson registers them.
 */
class RestGsonTest {
    /**
     * Only Bounds and MissionActionWithParam get custom adapters; every other type goes through
     * Gson's reflective reading.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(Bounds::class.java, BoundsAdapter())
        .registerTypeAdapter(MissionActionWithParam::class.java, MissionActionsAdapter())
        .setStrictness(Strictness.LENIENT)
        .create()

    @Test
    fun missionRouteActionsAreReadAndUnknownActionsBecomeNull() {
        val json = """
            {"id":"m1","createdAt":1,"updatedAt":2,"name":"Roof","isSmartInspect":false,
             "route":[{"lat":47.5,"lng":8.5,"altitude":40,"speed":5,
               "actions":[{"action":"TAKE_PHOTO","param":"0;roof;0;"},{"action":"NO_SUCH_ACTION","param":"1"},
                          {"action":"HOVER","param":3}]}]}
        """.trimIndent()
        val mission = gson.fromJson(json, Mission::class.java)
        val point = mission.missionRoute!!.single()
        assertEquals(47.5, point.latitude, 0.0)
        assertEquals(5f, point.speedChecked)
        assertEquals(MissionActionWithParam(Action.TAKE_PHOTO, "0;roof;0;"), point.actions!![0])
        // An unknown action name becomes a null entry instead of an error, and the list keeps all
        // three entries.
        assertNull(point.actions!![1])
        // The numeric param 3 is read back as the string "3".
        assertEquals("3", point.actions!![2]!!.param)
        // needToStopAtWaypoint is true for this point, whose actions include HOVER.
        assertTrue(point.needToStopAtWaypoint)
    }

    @Test
    fun anActionWithANullParamIsReadWithoutOne() {
        val json = """
            {"id":"m2","name":"Hover","route":[{"lat":47.5,"lng":8.5,"altitude":40,
               "actions":[{"action":"HOVER","param":null},{"action":"TAKE_PHOTO","param":"1"}]}]}
        """.trimIndent()
        val point = gson.fromJson(json, Mission::class.java).missionRoute!!.single()
        // A JSON null param gives an action without a param, and the action after it is still
        // read.
        assertEquals(MissionActionWithParam(Action.HOVER, null), point.actions!![0])
        assertEquals(MissionActionWithParam(Action.TAKE_PHOTO, "1"), point.actions!![1])
    }

    @Test
    fun boundsAreReadFromCornerPairsInEitherOrder() {
        // Each pair is [latitude, longitude]. The larger latitude becomes north and the larger
        // longitude east, whichever pair holds it: north -33, south -34, east 151, west 150.
        val json = """{"id":"a1","bounds":[[-34.0,151.0],[-33.0,150.0]]}"""
        val asset = gson.fromJson(json, AtlasAssetDTO::class.java)
        assertEquals(Bounds(latitudeNorth = -33.0, longitudeEast = 151.0, latitudeSouth = -34.0, longitudeWest = 150.0), asset.bounds)
        // A null bounds value is consumed whole, so the name field after it is still read.
        val noBounds = gson.fromJson("""{"id":"a2","bounds":null,"name":"after"}""", AtlasAssetDTO::class.java)
        assertNull(noBounds.bounds)
        assertEquals("after", noBounds.name)
    }

    @Test
    fun actionsAreWrittenAsNameAndTextParam() {
        // The Int param 3 is written as the text "3" next to the action name.
        assertEquals("""{"action":"HOVER","param":"3"}""", gson.toJson(MissionActionWithParam(Action.HOVER, 3)))
    }

    @Test
    fun aCallsTimeoutHeadersSetItsTimeoutsAndAreNotSent() {
        var sent: Pair<String?, Int>? = null
        // The interceptor records the READ_TIMEOUT header as it sees it and the chain's read
        // timeout, then answers with an empty JSON object.
        val client = RetrofitClient.httpClient(Application()).addInterceptor { chain ->
            sent = chain.request().header(RetrofitClient.READ_TIMEOUT) to chain.readTimeoutMillis()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("")
                .body("{}".toResponseBody("application/json".toMediaType())).build()
        }.build()
        val api = RetrofitClient.retrofit(client, gson, "http://backend.test/").create(ApiInterface::class.java)
        runBlocking { api.skychargeLand(SkychargeDeviceBody("dock-1")) }
        // The header is already gone from the request that reaches this interceptor, yet the read
        // timeout for skychargeLand is 30,000 ms.
        assertEquals(null to 30_000, sent)
    }
}
