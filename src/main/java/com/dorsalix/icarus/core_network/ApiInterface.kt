/*
 * Declares the Retrofit calls the app makes to its main REST backend, for devices, users, the
 * company, missions and templates, jobs and tasks, flight logs, media metadata, teams, library
 * folders, atlas assets and a charging box. Every method suspends, so it must be called from a
 * coroutine. Retrofit resolves each relative path against the base URL of the instance that
 * creates this interface. Paged listings take a nextToken and a limit and return ListPageResponse,
 * and Retrofit leaves out any query parameter whose value is null. Several PATCH methods share a
 * path, so only the body type decides which fields the server receives.
 */
package com.dorsalix.icarus.core_network

import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata
import com.dorsalix.icarus.core_models.rest.AtlasAssetDTO
import com.dorsalix.icarus.core_models.rest.Company
import com.dorsalix.icarus.core_models.rest.CreateFolderBody
import com.dorsalix.icarus.core_models.rest.CreateFolderResponse
import com.dorsalix.icarus.core_models.rest.Device
import com.dorsalix.icarus.core_models.rest.DeviceTagByNameBody
import com.dorsalix.icarus.core_models.rest.FlightHistoryBody
import com.dorsalix.icarus.core_models.rest.FlightJobDTO
import com.dorsalix.icarus.core_models.rest.FlightLogDTO
import com.dorsalix.icarus.core_models.rest.FlightTask
import com.dorsalix.icarus.core_models.rest.FlightTaskAssignBody
import com.dorsalix.icarus.core_models.rest.FlightTaskCompleteBody
import com.dorsalix.icarus.core_models.rest.LibraryItemIdBody
import com.dorsalix.icarus.core_models.rest.ListPageResponse
import com.dorsalix.icarus.core_models.rest.LocationBody
import com.dorsalix.icarus.core_models.rest.LocationGpsBody
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.MissionBody
import com.dorsalix.icarus.core_models.rest.MissionLastFlightBody
import com.dorsalix.icarus.core_models.rest.MissionTemplateDTO
import com.dorsalix.icarus.core_models.rest.SkychargeDeviceBody
import com.dorsalix.icarus.core_models.rest.SkychargeStatusDTO
import com.dorsalix.icarus.core_models.rest.SwitchTeamBody
import com.dorsalix.icarus.core_models.rest.SwitchTeamResponse
import com.dorsalix.icarus.core_models.rest.TeamUser
import com.dorsalix.icarus.core_models.rest.User
import com.dorsalix.icarus.core_models.rest.UserBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiInterface {

    /**
     * The Kotlin name differs from the query key: the call sends includeTags, which defaults to
     * true, so a bare call requests device?includeTags=true and gets a plain list with no paging.
     */
    @GET("device")
    suspend fun getListOfDevicesForUser(@Query("includeTags") includeStreamTags: Boolean = true): List<Device>

    @PATCH("user/{id}")
    suspend fun patchUser(@Path("id") identityId: String, @Body request: UserBody)

    /**
     * Shares PATCH device/{id} with sendDeviceGpsFlag; the two differ only in the body type that
     * is serialized.
     */
    @PATCH("device/{id}")
    suspend fun sendLocation(@Path("id") deviceId: String, @Body request: LocationBody)

    @PATCH("device/{id}")
    suspend fun sendDeviceGpsFlag(@Path("id") deviceId: String, @Body request: LocationGpsBody)

    @GET("streams/webrtc/pwa/{channel}/publisher")
    suspend fun getAgoraTokenForPublication(@Path("channel") channel: String): String

    @GET("user/{id}")
    suspend fun getUserById(@Path("id") identityId: String): User

    @GET("organization/company")
    suspend fun getCompany(): Company

    companion object {
        /**
         * Because it is a String, it serves as the default for includeWaypoints in
         * getMissionTemplates, and a caller who passes null instead removes that parameter from
         * the request.
         */
        const val INCLUDE_WAYPOINTS = "true"
    }

    /**
     * With no arguments this sends mission?limit=20&sort=desc. The date bounds, filter and token
     * are added only when non-null, and passing null for sort drops that parameter too.
     */
    @GET("mission")
    suspend fun getMissions(
        @Query("nextToken") token: String? = null,
        @Query("limit") limit: Int = 20,
        @Query("sort") sortType: String? = "desc",
        @Query("dateFrom") timeFrom: Long? = null,
        @Query("dateTo") timeTo: Long? = null,
        @Query("filter") filter: String? = null,
    ): ListPageResponse<Mission>

    /**
     * A default call sends mission/template?limit=50&includeWaypoints=true; assetType is added
     * only when given.
     */
    @GET("mission/template")
    suspend fun getMissionTemplates(
        @Query("nextToken") token: String? = null,
        @Query("limit") limit: Int = 50,
        @Query("assetType") assetType: String? = null,
        @Query("includeWaypoints") includeWaypoints: String? = INCLUDE_WAYPOINTS
    ): ListPageResponse<MissionTemplateDTO>

    @GET("mission/{id}")
    suspend fun getMissionById(@Path("id") id: String? = null): Mission

    @POST("mission")
    suspend fun createMission(@Body missionBody: MissionBody): Mission

    @PATCH("mission/{id}")
    suspend fun sendMissionLastFlight(@Path("id") missionId: String, @Body request: MissionLastFlightBody)

    /**
     * Takes paging parameters like the paged calls but returns a plain List, with a default limit
     * of 100.
     */
    @GET("job/team")
    suspend fun getTeamJobs(
        @Query("nextToken") token: String? = null,
        @Query("limit") limit: Int = 100
    ): List<FlightJobDTO>

    @GET("job/{jobId}")
    suspend fun getFlightJobById(@Path("jobId") jobId: String): FlightJobDTO

    @GET("task/job/{jobId}")
    suspend fun getFlightJobTasks(
        @Path("jobId") jobId: String,
        @Query("nextToken") token: String? = null,
        @Query("limit") limit: Int = 20
    ): ListPageResponse<FlightTask>

    @GET("task")
    suspend fun getFlightTasks(
        @Query("nextToken") token: String? = null,
        @Query("limit") limit: Int = 50
    ): ListPageResponse<FlightTask>

    @GET("task/{taskId}")
    suspend fun getFlightTaskById(@Path("taskId") taskId: String): FlightTask

    /**
     * Unlike the other listings, every parameter here defaults to null, limit included, so a bare
     * call sends flights/team with no query string.
     */
    @GET("flights/team")
    suspend fun getFlightLogs(
        @Query("dateFrom") timeFrom: Long? = null,
        @Query("dateTo") timeTo: Long? = null,
        @Query("nextToken") nextToken: String? = null,
        @Query("limit") limit: Int? = null,
        @Query("version") version: String? = null
    ): ListPageResponse<FlightLogDTO>

    /**
     * Uses from and to as query keys instead of dateFrom and dateTo, and asks for 500 records per
     * page by default.
     */
    @GET("library/autofly/cache/metadata")
    suspend fun getImagesMetadata(
        @Query("from") timeFrom: Long? = null,
        @Query("to") timeTo: Long? = null,
        @Query("nextToken") nextToken: String? = null,
        @Query("limit") limit: Int = 500
    ): ListPageResponse<AutoflyMediaMetadata>

    /**
     * GET and POST share organization/switch: this one lists TeamUser entries, and switchTeam
     * posts the chosen team.
     */
    @GET("organization/switch")
    suspend fun getTeams(): List<TeamUser>

    @POST("organization/switch")
    suspend fun switchTeam(@Body switchTeamBody: SwitchTeamBody): SwitchTeamResponse

    @POST("library/folder")
    suspend fun createUploadFolder(@Body request: CreateFolderBody): CreateFolderResponse

    @PATCH("job/{id}")
    suspend fun jobLibraryItemId(@Path("id") jobId: String, @Body body: LibraryItemIdBody)

    @PATCH("task/{id}")
    suspend fun taskLibraryItemId(@Path("id") taskId: String, @Body body: LibraryItemIdBody)

    @POST("device/{deviceId}/tag/by-name")
    suspend fun assignDeviceTagByName(
        @Path("deviceId") deviceId: String,
        @Body body: DeviceTagByNameBody
    )

    /**
     * This method, the next two and taskLibraryItemId all PATCH task/{id} and differ only in body
     * type.
     */
    @PATCH("task/{id}")
    suspend fun addTaskFlightHistory(@Path("id") taskId: String, @Body body: FlightHistoryBody)

    @PATCH("task/{id}")
    suspend fun assignTaskToUser(@Path("id") taskId: String, @Body body: FlightTaskAssignBody)

    @PATCH("task/{id}")
    suspend fun changeTaskStatus(@Path("id") taskId: String, @Body body: FlightTaskCompleteBody)

    @GET("job")
    suspend fun getAssignedJobs(): List<FlightJobDTO>

    @GET("atlas/asset")
    suspend fun getAtlasAssets(): List<AtlasAssetDTO>

    /**
     * Declared as Any, so the shape of the result is left to whatever converter the Retrofit
     * instance uses.
     */
    @GET("atlas/asset/{id}")
    suspend fun getAtlasAssetById(@Path("id") id: String): Any

    /**
     * Retrofit adds these as literal request headers named CONNECT_TIMEOUT and READ_TIMEOUT with
     * value 30. Nothing in this interface reads them, so any effect depends on the HTTP client
     * handling them.
     */
    @Headers("CONNECT_TIMEOUT: 30", "READ_TIMEOUT: 30")
    @POST("skycharge/box/close")
    suspend fun skychargeCloseBox(@Body request: SkychargeDeviceBody): Any

    @Headers("CONNECT_TIMEOUT: 30", "READ_TIMEOUT: 30")
    @POST("skycharge/flight/land")
    suspend fun skychargeLand(@Body request: SkychargeDeviceBody): Any

    @GET("skycharge/flight/land-status/{deviceId}")
    @Headers("CONNECT_TIMEOUT: 30", "READ_TIMEOUT: 30")
    suspend fun skychargeGetStatus(@Path("deviceId") deviceId: String): SkychargeStatusDTO

    /**
     * Posts to the same path that getImagesMetadata reads from, and sends the whole list as one
     * JSON array body.
     */
    @POST("library/autofly/cache/metadata")
    suspend fun syncImagesMetadata(@Body body: List<AutoflyMediaMetadata>)
}
