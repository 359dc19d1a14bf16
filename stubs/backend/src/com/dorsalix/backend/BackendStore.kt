/*
 * Stand-in for the app's REST backend (named in the project README): its store.
 * It holds what the data file gives and what the app sends, as JSON objects with the field names of
 * the models in core_models/rest, and answers every read from it. Nothing here is persisted: each
 * start begins again from the data file.
 */
package com.dorsalix.backend

import com.dorsalix.icarus.core_models.rest.ActiveTeamAndCompany
import com.dorsalix.icarus.core_models.rest.AuthResultType
import com.dorsalix.icarus.core_models.rest.CreateFolderBody
import com.dorsalix.icarus.core_models.rest.CreateFolderResponse
import com.dorsalix.icarus.core_models.rest.DeviceTagAssignment
import com.dorsalix.icarus.core_models.rest.DeviceTagByNameBody
import com.dorsalix.icarus.core_models.rest.FlightHistoryBody
import com.dorsalix.icarus.core_models.rest.FlightTaskAssignBody
import com.dorsalix.icarus.core_models.rest.FlightTaskCompleteBody
import com.dorsalix.icarus.core_models.rest.LibraryItemIdBody
import com.dorsalix.icarus.core_models.rest.ListPageResponse
import com.dorsalix.icarus.core_models.rest.LocationBody
import com.dorsalix.icarus.core_models.rest.LocationGpsBody
import com.dorsalix.icarus.core_models.rest.MissionLastFlightBody
import com.dorsalix.icarus.core_models.rest.SkychargeDeviceBody
import com.dorsalix.icarus.core_models.rest.SkychargeStatusDTO
import com.dorsalix.icarus.core_models.rest.SwitchTeamBody
import com.dorsalix.icarus.core_models.rest.map_api.google.GoogleElevationResponse
import com.dorsalix.icarus.core_models.rest.map_api.google.GoogleElevationResult
import com.dorsalix.icarus.core_models.rest.map_api.google.GoogleLocation
import com.dorsalix.icarus.core_models.rest.map_api.mapbox.MapboxFeature
import com.dorsalix.icarus.core_models.rest.map_api.mapbox.MapboxGeometry
import com.dorsalix.icarus.core_models.rest.map_api.mapbox.MapboxProperties
import com.dorsalix.icarus.core_models.rest.map_api.mapbox.MapboxTilequeryResponse
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.File
import java.time.Instant
import java.util.UUID
import kotlin.math.cos
import kotlin.math.sqrt

/** An answer that is not 200: the server sends it with the given code. */
class BackendError(val code: Int, message: String) : Exception(message)

class BackendStore(dataFile: File) {
    private val gson = Gson()
    private val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject

    private val users = list("users")
    private val companies = list("companies")
    private val teams = list("teams")
    private val devices = list("devices")
    private val missions = list("missions")
    private val templates = list("templates")
    private val jobs = list("jobs")
    private val tasks = list("tasks")
    private val flightLogs = list("flightLogs")
    private val folders = list("libraryFolders")
    private val metadata = list("mediaMetadata")
    private val atlasAssets = list("atlasAssets")
    private val elevation = list("elevation")
    private val atlasFiles = map("atlasFiles")
    private val flightFiles = map("flightFiles")
    private val docks = map("docks")
    private val streamTokens = map("streamTokens")

    /** The signed-in user: the data file's currentUserId, else its first user. */
    private val caller: JsonObject
        get() = data.str("currentUserId")?.let { id -> users.find { it.str("id") == id } }
            ?: users.firstOrNull() ?: throw BackendError(401, "Unauthorized: no user in the data file")

    private val callerId: String? get() = caller.str("id")

    private val activeTeam: ActiveTeamAndCompany?
        get() = caller.get("activeTeamAndCompany")?.takeIf { it.isJsonObject }
            ?.let { gson.fromJson(it, ActiveTeamAndCompany::class.java) }

    /** Team-scoped items show when they name no team or the caller's active team. */
    private fun inTeam(item: JsonObject) = item.str("teamId").let { it == null || it == activeTeam?.teamId }

    private fun list(name: String): MutableList<JsonObject> =
        (data.get(name) as? JsonArray)?.map { it.asJsonObject }?.toMutableList() ?: mutableListOf()

    private fun map(name: String): JsonObject = data.get(name) as? JsonObject ?: JsonObject().also { data.add(name, it) }

    // region API (core_network/ApiInterface)

    @Synchronized
    fun handleApi(method: String, segments: List<String>, query: Map<String, String>, body: String?): Any? {
        val s = segments
        return when {
            method == "GET" && s == listOf("device") -> devices(query["includeTags"] != "false")
            method == "PATCH" && s.size == 2 && s[0] == "device" -> patchDevice(s[1], json(body))
            method == "POST" && s.size == 4 && s[0] == "device" && s[2] == "tag" && s[3] == "by-name" ->
                tagDevice(s[1], parse(body, DeviceTagByNameBody::class.java))
            method == "GET" && s.size == 2 && s[0] == "user" -> find(users, s[1], "user")
            method == "PATCH" && s.size == 2 && s[0] == "user" -> patchUser(s[1], json(body))
            method == "GET" && s == listOf("organization", "company") -> company()
            method == "GET" && s == listOf("organization", "switch") -> teams.filter { it.str("userId").let { u -> u == null || u == callerId } }
            method == "POST" && s == listOf("organization", "switch") -> switchTeam(parse(body, SwitchTeamBody::class.java))
            method == "GET" && s.size == 5 && s[0] == "streams" && s[4] == "publisher" -> streamToken(s[3])
            method == "GET" && s == listOf("mission") -> missions(query)
            method == "GET" && s == listOf("mission", "template") -> templates(query)
            method == "GET" && s.size == 2 && s[0] == "mission" -> find(missions, s[1], "mission")
            method == "POST" && s == listOf("mission") -> createMission(json(body))
            method == "PATCH" && s.size == 2 && s[0] == "mission" ->
                merge(find(missions, s[1], "mission"), tree(parse(body, MissionLastFlightBody::class.java)))
            method == "GET" && s == listOf("job") -> jobs.filter { it.str("assignedId") == callerId }
            method == "GET" && s == listOf("job", "team") -> page(jobs.filter(::inTeam), query["nextToken"], query["limit"]).items
            method == "GET" && s.size == 2 && s[0] == "job" -> find(jobs, s[1], "job")
            method == "PATCH" && s.size == 2 && s[0] == "job" ->
                merge(find(jobs, s[1], "job"), tree(parse(body, LibraryItemIdBody::class.java)))
            method == "GET" && s == listOf("task") ->
                page(tasks.filter { it.str("assignedId") == callerId }, query["nextToken"], query["limit"])
            method == "GET" && s.size == 3 && s[0] == "task" && s[1] == "job" ->
                page(tasks.filter { it.str("jobId") == s[2] }, query["nextToken"], query["limit"])
            method == "GET" && s.size == 2 && s[0] == "task" -> find(tasks, s[1], "task")
            method == "PATCH" && s.size == 2 && s[0] == "task" -> patchTask(s[1], json(body))
            method == "GET" && s == listOf("flights", "team") ->
                page(inRange(flightLogs.filter(::inTeam), query["dateFrom"], query["dateTo"]), query["nextToken"], query["limit"])
            method == "GET" && s == listOf("library", "autofly", "cache", "metadata") ->
                page(inRange(metadata, query["from"], query["to"]), query["nextToken"], query["limit"])
            method == "POST" && s == listOf("library", "autofly", "cache", "metadata") -> syncMetadata(body)
            method == "POST" && s == listOf("library", "folder") -> createFolder(parse(body, CreateFolderBody::class.java))
            method == "GET" && s == listOf("atlas", "asset") -> atlasAssets.filter(::inTeam)
            method == "GET" && s.size == 3 && s[0] == "atlas" && s[1] == "asset" -> find(atlasAssets, s[2], "atlas asset")
            method == "POST" && s == listOf("skycharge", "box", "close") -> dockCommand(parse(body, SkychargeDeviceBody::class.java), "close", "closed")
            method == "POST" && s == listOf("skycharge", "flight", "land") -> dockCommand(parse(body, SkychargeDeviceBody::class.java), "land", "open")
            method == "GET" && s.size == 4 && s[0] == "skycharge" && s[2] == "land-status" -> landStatus(s[3])
            else -> throw BackendError(404, "No endpoint $method /${s.joinToString("/")}")
        }
    }

    private fun devices(includeTags: Boolean) =
        devices.filter { it.str("userId") == callerId || it.str("owner") == callerId }
            .map { if (includeTags) it else it.deepCopy().apply { remove("tags") } }

    private fun patchDevice(id: String, body: JsonObject): JsonObject {
        // LocationBody carries coordinates; LocationGpsBody only the gps flag.
        val typed = if (body.has("lat")) parse(body.toString(), LocationBody::class.java)
        else parse(body.toString(), LocationGpsBody::class.java)
        return merge(find(devices, id, "device"), tree(typed))
    }

    private fun tagDevice(id: String, body: DeviceTagByNameBody): JsonObject {
        val device = find(devices, id, "device")
        val tags = device.get("tags") as? JsonArray ?: JsonArray().also { device.add("tags", it) }
        val old = tags.map { it.asJsonObject }.find { it.str("name") == body.name }
        val tag = DeviceTagAssignment(id, old?.str("tagId") ?: UUID.randomUUID().toString(), body.name,
            body.retained, Instant.now().toString(), callerId)
        old?.let { tags.remove(it) }
        tags.add(tree(tag))
        device.addProperty("updatedAt", System.currentTimeMillis())
        return device
    }

    /** Only the config is taken from the body; plan and trial fields stay as the data file gives them. */
    private fun patchUser(id: String, body: JsonObject): JsonObject {
        val user = find(users, id, "user")
        body.get("autoflyConfig")?.let { user.add("autoflyConfig", it) }
        user.addProperty("updatedAt", System.currentTimeMillis())
        return user
    }

    private fun company(): JsonObject {
        val companyId = activeTeam?.companyId ?: throw BackendError(404, "User has no active company")
        return find(companies, companyId, "company")
    }

    private fun switchTeam(body: SwitchTeamBody): JsonObject {
        val team = teams.find { it.str("teamId") == body.teamId && it.str("userId").let { u -> u == null || u == callerId } }
            ?: throw BackendError(403, "User is not in team ${body.teamId}")
        val user = caller
        user.add("activeTeamAndCompany", tree(ActiveTeamAndCompany(team.str("companyId"), body.teamId)))
        user.addProperty("updatedAt", System.currentTimeMillis())
        // The sign-in stand-in issues the tokens; the switch hands back the ones it was sent.
        val credentials = AuthResultType(AccessToken = body.accessToken, TokenType = "Bearer", RefreshToken = body.refreshToken)
        return JsonObject().apply {
            add("updatedUser", user)
            add("credentials", tree(credentials))
        }
    }

    private fun streamToken(channel: String): String =
        streamTokens.str(channel) ?: UUID.randomUUID().toString().replace("-", "").also { streamTokens.addProperty(channel, it) }

    private fun missions(query: Map<String, String>): ListPageResponse<JsonObject> {
        val type = query["type"] ?: query["filter"]
        val sorted = inRange(missions.filter(::inTeam), query["dateFrom"], query["dateTo"])
            .filter { type == null || (it.str("type") ?: "waypoint") == type }
            .sortedBy { it.long("createdAt") ?: 0L }
        return page(if (query["sort"] == "asc") sorted else sorted.reversed(), query["nextToken"], query["limit"])
    }

    private fun templates(query: Map<String, String>): ListPageResponse<JsonObject> {
        val items = templates.filter { query["assetType"].let { type -> type == null || it.str("assetType") == type } }
            .map { if (query["includeWaypoints"] == "true") it else it.deepCopy().apply { remove("waypoints") } }
        return page(items, query["nextToken"], query["limit"])
    }

    private fun createMission(body: JsonObject): JsonObject {
        val now = System.currentTimeMillis()
        val mission = body.deepCopy()
        if (mission.str("id") == null) mission.addProperty("id", UUID.randomUUID().toString())
        if (mission.str("owner") == null) mission.addProperty("owner", callerId)
        if (mission.str("teamId") == null) mission.addProperty("teamId", activeTeam?.teamId)
        if (mission.str("companyId") == null) mission.addProperty("companyId", activeTeam?.companyId)
        if ((mission.long("createdAt") ?: 0L) == 0L) mission.addProperty("createdAt", now)
        mission.addProperty("updatedAt", now)
        missions.removeIf { it.str("id") == mission.str("id") }
        missions.add(mission)
        return mission
    }

    /** A task PATCH carries one of four bodies, told apart by their fields. */
    private fun patchTask(id: String, body: JsonObject): JsonObject {
        val task = find(tasks, id, "task")
        val text = body.toString()
        val typed = when {
            body.has("flightHistory") -> tree(parse(text, FlightHistoryBody::class.java))
            body.has("assignedId") -> tree(parse(text, FlightTaskAssignBody::class.java)).apply {
                addProperty("assignedAt", System.currentTimeMillis())
            }
            body.has("status") -> tree(parse(text, FlightTaskCompleteBody::class.java))
            body.has("libraryItemId") -> tree(parse(text, LibraryItemIdBody::class.java))
            else -> throw BackendError(400, "Unknown task change: $text")
        }
        return merge(task, typed)
    }

    private fun syncMetadata(body: String?): List<JsonObject> {
        val items = (JsonParser.parseString(body ?: "[]") as? JsonArray ?: throw BackendError(400, "Expected a list"))
            .map { it.asJsonObject }
        items.forEach { item ->
            metadata.removeIf { it.str("libraryItemId") != null && it.str("libraryItemId") == item.str("libraryItemId") &&
                it.str("djiFileName") == item.str("djiFileName") }
            metadata.add(item)
        }
        return items
    }

    private fun createFolder(body: CreateFolderBody): JsonObject {
        folders.find { it.str("name") == body.name && it.str("teamId") == body.teamId && it.str("parentId") == (body.parentId ?: "") }
            ?.let { return it }
        val folder = tree(CreateFolderResponse(UUID.randomUUID().toString(), body.parentId ?: "", body.location ?: "",
            callerId ?: "", body.teamId, "folder", System.currentTimeMillis(), null, "folder", null, null, body.name,
            null, null))
        folders.add(folder)
        return folder
    }

    private fun dockCommand(body: SkychargeDeviceBody, command: String, box: String): JsonObject {
        val device = find(devices, body.deviceId, "device")
        if (device.str("skyChargeDeviceUUID").isNullOrEmpty()) throw BackendError(400, "Device ${body.deviceId} has no dock")
        val dock = docks.get(body.deviceId) as? JsonObject ?: JsonObject().also { docks.add(body.deviceId, it) }
        val commands = dock.get("commands") as? JsonArray ?: JsonArray().also { dock.add("commands", it) }
        commands.add(JsonObject().apply {
            addProperty("command", command)
            addProperty("at", System.currentTimeMillis())
        })
        dock.addProperty("box", box)
        return dock
    }

    private fun landStatus(deviceId: String): SkychargeStatusDTO {
        find(devices, deviceId, "device")
        return SkychargeStatusDTO((docks.get(deviceId) as? JsonObject)?.long("status")?.toInt())
    }

    // endregion

    // region Files: atlas downloads and flight logs

    /** Atlas file contents by key: JSON values go out as JSON, strings as they are. */
    @Synchronized
    fun atlasFile(key: String): String {
        val value = atlasFiles.get(key) ?: throw BackendError(404, "No atlas file $key")
        return if (value.isJsonPrimitive) value.asString else value.toString()
    }

    @Synchronized
    fun flightFile(path: String): JsonElement = flightFiles.get(path) ?: throw BackendError(404, "No flight file $path")

    // endregion

    // region Elevation: nearest point of the data file's "elevation" list

    private fun nearest(lat: Double, lng: Double): Pair<JsonObject, Double>? = elevation.map { point ->
        // Equirectangular distance in metres, plenty for nearby points.
        val dy = ((point.double("lat") ?: 0.0) - lat) * 111_320.0
        val dx = ((point.double("lng") ?: 0.0) - lng) * 111_320.0 * cos(Math.toRadians(lat))
        point to sqrt(dx * dx + dy * dy)
    }.minByOrNull { it.second }

    @Synchronized
    fun googleElevation(locations: String?): GoogleElevationResponse {
        // Only "lat,lng" pairs split by "|" parse here. An encoded polyline ("enc:…"), which
        // Google's Elevation API accepts, fails this parse and gets INVALID_REQUEST.
        val points = locations?.split("|")?.map { it.split(",").map(String::trim).map(String::toDoubleOrNull) }
        if (points.isNullOrEmpty() || points.any { it.size != 2 || it.contains(null) }) {
            return GoogleElevationResponse(null, "INVALID_REQUEST", "Bad locations: $locations")
        }
        if (elevation.isEmpty()) return GoogleElevationResponse(listOf(), "DATA_NOT_AVAILABLE", "No elevation points")
        // Each location takes the elevation of the single nearest point in the data file's list,
        // however far away that point is. Google's API interpolates instead. The third field holds
        // the distance in metres to that point, not the spacing of the source data.
        val results = points.map { (lat, lng) ->
            val (point, distance) = nearest(lat!!, lng!!)!!
            GoogleElevationResult(point.double("elevation"), GoogleLocation(lat, lng), distance)
        }
        return GoogleElevationResponse(results, "OK")
    }

    @Synchronized
    fun mapboxElevation(lng: Double, lat: Double, limit: Int): MapboxTilequeryResponse {
        // At most one feature comes back: the nearest point, at any distance. A limit above one
        // still gives one feature here, whereas Mapbox's Tilequery API can return up to limit
        // features.
        val features = listOfNotNull(nearest(lat, lng)).take(limit).map { (point, _) ->
            MapboxFeature("Feature", MapboxProperties(point.double("elevation"), null, null),
                MapboxGeometry("Point", listOf(point.double("lng") ?: 0.0, point.double("lat") ?: 0.0)))
        }
        return MapboxTilequeryResponse("FeatureCollection", features)
    }

    // endregion

    // region Helpers

    private fun find(items: List<JsonObject>, id: String, what: String): JsonObject =
        items.find { it.str("id") == id } ?: throw BackendError(404, "No $what $id")

    private fun merge(target: JsonObject, changes: JsonObject): JsonObject {
        changes.entrySet().forEach { (name, value) -> target.add(name, value) }
        target.addProperty("updatedAt", System.currentTimeMillis())
        return target
    }

    private fun inRange(items: List<JsonObject>, from: String?, to: String?): List<JsonObject> {
        val start = from?.toLongOrNull()
        val end = to?.toLongOrNull()
        return items.filter { item ->
            val at = item.long("createdAt") ?: 0L
            (start == null || at >= start) && (end == null || at <= end)
        }
    }

    /** nextToken is the index of the page's first item; it is null after the last page. */
    private fun page(items: List<JsonObject>, token: String?, limit: String?): ListPageResponse<JsonObject> {
        val start = (token?.toIntOrNull() ?: 0).coerceIn(0, items.size)
        val end = (start + (limit?.toIntOrNull() ?: items.size)).coerceIn(start, items.size)
        return ListPageResponse(if (end < items.size) end.toString() else null, items.subList(start, end).toList())
    }

    private fun json(body: String?): JsonObject =
        JsonParser.parseString(body ?: "") as? JsonObject ?: throw BackendError(400, "Expected a JSON object")

    private fun <T> parse(body: String?, type: Class<T>): T =
        runCatching { gson.fromJson(body, type) }.getOrNull() ?: throw BackendError(400, "Expected a ${type.simpleName}")

    private fun tree(value: Any): JsonObject = gson.toJsonTree(value).asJsonObject

    private fun JsonObject.str(name: String): String? = get(name)?.takeIf { it is JsonPrimitive }?.asString

    private fun JsonObject.long(name: String): Long? = (get(name) as? JsonPrimitive)?.takeIf { it.isNumber }?.asLong

    private fun JsonObject.double(name: String): Double? = (get(name) as? JsonPrimitive)?.takeIf { it.isNumber }?.asDouble

    // endregion
}
