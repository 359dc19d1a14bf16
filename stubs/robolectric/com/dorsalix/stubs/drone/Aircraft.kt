/*
 * Stand-in for the aircraft (a device, which is not rebuilt here) behind the drone maker's SDK v5.
 * It is a plain state: the key values the SDK would report (connection, location, altitude,
 * attitude, battery, camera and gimbal settings, storage, payloads...), the media files on its card,
 * the waypoint files pushed to it and its mission's state, and a megaphone where it carries one. A
 * test sets it with its own calls; a user gives it as a JSON file named by the system property
 * drone.aircraft (see loadFile). The shadows beside this file read and change it. One camera, one
 * gimbal: a key is told apart by its component type, component index (a battery's slot, a payload's
 * port) and name; a camera's lenses share their camera's values.
 */
package com.dorsalix.stubs.drone

import dji.sdk.keyvalue.key.ComponentType
import dji.sdk.keyvalue.key.DJIKey
import dji.sdk.keyvalue.key.DJIKeyInfo
import dji.sdk.keyvalue.value.base.DJIValue
import dji.sdk.keyvalue.value.camera.DateTime
import dji.sdk.keyvalue.value.camera.MediaFileType
import dji.sdk.keyvalue.value.common.Attitude
import dji.sdk.keyvalue.value.common.DoubleMinMax
import dji.sdk.keyvalue.value.common.LocationCoordinate2D
import dji.sdk.keyvalue.value.common.LocationCoordinate3D
import dji.sdk.keyvalue.value.flightcontroller.GoHomeState
import dji.sdk.keyvalue.value.gimbal.GimbalAngleRotation
import dji.sdk.keyvalue.value.gimbal.GimbalAngleRotationMode
import dji.sdk.keyvalue.value.gimbal.GimbalSpeedRotation
import dji.v5.common.callback.CommonCallbacks
import dji.v5.manager.aircraft.waypoint3.WaypointMissionExecuteStateListener
import dji.v5.manager.aircraft.waypoint3.model.WaypointMissionExecuteState
import dji.v5.manager.datacenter.media.MediaFile
import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.ParameterizedType
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

object Aircraft {
    private const val CONNECTION = "Connection"
    /** Payloads and onboard computers are devices the aircraft may carry: their connection is a value of its own. */
    private val carried = setOf(ComponentType.PAYLOAD.value(), ComponentType.ONBOARD.value())
    // the code listens from its own coroutines too: the state is kept safe for other threads
    private val values = Collections.synchronizedMap(HashMap<String, Any?>())
    private val listeners = CopyOnWriteArrayList<Listening>()
    private val mediaFiles = Collections.synchronizedMap(LinkedHashMap<Int, Pair<MediaFile, File>>())

    /** The megaphone, when the aircraft carries one (see ShadowMegaphoneManager). */
    var megaphone = Megaphone()

    /** Remote ID settings held by the aircraft (area strategy, registration numbers...). */
    val remoteId: MutableMap<String, Any?> = Collections.synchronizedMap(HashMap<String, Any?>())

    /** Paths of the waypoint (KMZ) files pushed to the aircraft, in order. */
    val uploadedMissions = CopyOnWriteArrayList<String>()

    internal val missionStateListeners = CopyOnWriteArrayList<WaypointMissionExecuteStateListener>()

    /** The waypoint mission's execute state (IDLE with nothing uploaded); the SDK's listeners hear each change. */
    var missionState = WaypointMissionExecuteState.IDLE
        set(value) {
            val changed = field != value
            field = value
            if (changed && connected) missionStateListeners.forEach { it.onMissionStateUpdate(value) }
        }

    /**
     * What the main camera sees, a grey image, or null: no video. The camera stream hands it to the
     * code's frame listeners while the aircraft is connected.
     */
    @Volatile
    var cameraImage: CameraImage? = null

    /**
     * Whether the SDK is registered, which links it to the aircraft. Registration is the maker's
     * licence check and the SDK stand-in always refuses it, so this is false unless a test's or run's
     * own call sets it (the tests begin behind registration that way); no setting, file or start sets it. An
     * unregistered SDK links to no aircraft: nothing is connected or reported. A change of it links or
     * unlinks the SDK (see link); the SDK's own registration attempt leaves it as it is.
     */
    var registered = false
        set(value) {
            if (field == value) return
            val was = connected
            field = value
            link(was)
        }

    /**
     * Links the SDK to the aircraft, or unlinks it, as [registered] says: the connection's listeners hear
     * the change from [was], and the aircraft's values are reported to their listeners, as when it is
     * switched on, or taken back. An SDK that starts while registered links so (ShadowSDKManager.init).
     */
    internal fun link(was: Boolean) {
        connectionChanged(was)
        listeners.forEach { l -> values[l.id]?.let { if (registered) l.listener.onValueChange(null, it) else l.listener.onValueChange(it, null) } }
    }

    private class Listening(val id: String, val holder: Any, val listener: CommonCallbacks.KeyListener<Any?>)

    /** The aircraft is on and linked to the remote controller (a test or the file sets it). */
    private var powered = false

    /** Connected as the SDK reports it: only when the SDK is registered. */
    var connected: Boolean
        get() = powered && registered
        set(value) {
            val was = connected
            powered = value
            connectionChanged(was)
        }

    private fun connectionChanged(was: Boolean) {
        if (was != connected) listeners.filter { it.id.endsWith("/$CONNECTION") && it.id.substringBefore('/').toInt() !in carried }.forEach { it.listener.onValueChange(was, connected) }
    }

    init {
        System.getProperty("drone.aircraft")?.takeIf { it.isNotBlank() }?.let { loadFile(File(it)) }
    }

    private fun id(info: DJIKeyInfo<*>, index: Int) = "${info.componentType}/$index/${info.identifier}"

    private fun isConnection(info: DJIKeyInfo<*>) = info.identifier == CONNECTION && info.componentType !in carried

    fun <T> get(info: DJIKeyInfo<T>, index: Int = 0): T? {
        @Suppress("UNCHECKED_CAST")
        return if (isConnection(info)) connected as T else if (!registered) null else values[id(info, index)] as T?
    }

    fun has(info: DJIKeyInfo<*>, index: Int = 0) =
        isConnection(info) || registered && values.containsKey(id(info, index))

    /** Sets a value as the aircraft reports it: the code's listeners of that key hear the change. */
    fun <T> set(info: DJIKeyInfo<T>, value: T?, index: Int = 0) {
        if (isConnection(info)) {
            connected = value == true
            return
        }
        val old = values.put(id(info, index), value)
        if (old != value && registered) listeners.filter { it.id == id(info, index) }.forEach { it.listener.onValueChange(old, value) }
    }

    fun <T> listen(key: DJIKey<T>, holder: Any, listener: CommonCallbacks.KeyListener<T>) {
        @Suppress("UNCHECKED_CAST")
        listeners += Listening(id(key.keyInfo, key.componentIndex), holder, listener as CommonCallbacks.KeyListener<Any?>)
    }

    fun cancelListen(key: DJIKey<*>?, holder: Any?) {
        // the list's own removal, in one step: Kotlin's removeAll goes by index, which another thread's change breaks
        listeners.removeIf { (key == null || it.id == id(key.keyInfo, key.componentIndex)) && (holder == null || it.holder === holder) }
    }

    /** What the aircraft does for an action key; its result, when the action has one, is null. */
    fun perform(info: DJIKeyInfo<*>, param: Any?) {
        // one aircraft: the actions' keys and the values they change are those of component 0
        when (info.identifier) {
            "StartTakeoff" -> {
                set(FlightKeys.landingMode, false)
                set(FlightKeys.motorsOn, true)
                set(FlightKeys.flying, true)
            }
            // it lands in landing mode, coming down to the ground where it is, before its motors stop
            "StartAutoLanding", "ConfirmLanding" -> {
                set(FlightKeys.landingMode, true)
                get(FlightKeys.location)?.let { set(FlightKeys.location, LocationCoordinate3D(it.latitude, it.longitude, 0.0)) }
                set(FlightKeys.flying, false)
                set(FlightKeys.motorsOn, false)
            }
            "StartGoHome" -> set(FlightKeys.goHome, GoHomeState.RETURNING_TO_HOME)
            "StopGoHome" -> set(FlightKeys.goHome, GoHomeState.IDLE)
            "HomeLocationUsingCurrentAircraftLocation" -> get(FlightKeys.location)?.let {
                set(FlightKeys.home, LocationCoordinate2D(it.latitude, it.longitude))
            }
            "RotateByAngle" -> (param as? GimbalAngleRotation)?.let { rotation ->
                val now = get(FlightKeys.gimbal) ?: Attitude(0.0, 0.0, 0.0)
                val relative = rotation.mode == GimbalAngleRotationMode.RELATIVE_ANGLE
                fun angle(current: Double?, by: Double?) = if (relative) (current ?: 0.0) + (by ?: 0.0) else by ?: current
                set(FlightKeys.gimbal, Attitude(angle(now.pitch, rotation.pitch), angle(now.roll, rotation.roll), angle(now.yaw, rotation.yaw)))
            }
            // a speed (degrees a second) held for a second, within the gimbal's range where the aircraft reports one
            "RotateBySpeed" -> (param as? GimbalSpeedRotation)?.let { speed ->
                val now = get(FlightKeys.gimbal) ?: Attitude(0.0, 0.0, 0.0)
                val range = get(FlightKeys.gimbalRange)
                fun turn(current: Double?, by: Double?, limits: DoubleMinMax?) =
                    ((current ?: 0.0) + (by ?: 0.0)).coerceIn(limits?.min ?: Double.NEGATIVE_INFINITY, limits?.max ?: Double.POSITIVE_INFINITY)
                set(FlightKeys.gimbal, Attitude(turn(now.pitch, speed.pitch, range?.pitch), turn(now.roll, speed.roll, range?.roll), turn(now.yaw, speed.yaw, range?.yaw)))
            }
            "GimbalReset" -> set(FlightKeys.gimbal, Attitude(0.0, 0.0, 0.0))
            "StartRecord" -> set(FlightKeys.recording, true)
            "StopRecord" -> set(FlightKeys.recording, false)
            "FormatStorage" -> mediaFiles.clear()
        }
    }

    /** Puts a file on the aircraft's card; it is listed under [name] and downloads as [file]'s bytes. */
    @Synchronized
    fun addMedia(name: String, file: File, date: DateTime = DateTime(2026, 1, 1, 12, 0, 0)): MediaFile {
        val index = (mediaFiles.keys.maxOrNull() ?: 0) + 1
        val media = MediaFile().apply {
            fileIndex = index
            fileName = name
            fileSize = file.length()
            this.date = date
            fileType = when (name.substringAfterLast('.').uppercase()) {
                "JPG", "JPEG" -> MediaFileType.JPEG
                "DNG" -> MediaFileType.DNG
                "MP4" -> MediaFileType.MP4
                "MOV" -> MediaFileType.MOV
                else -> MediaFileType.UNKNOWN
            }
        }
        mediaFiles[index] = media to file
        return media
    }

    @Synchronized
    fun media(): List<MediaFile> = synchronized(mediaFiles) { mediaFiles.values.map { it.first } }

    fun mediaFile(media: MediaFile): File? = mediaFiles[media.fileIndex]?.second

    fun deleteMedia(files: List<MediaFile>) = files.forEach { mediaFiles.remove(it.fileIndex) }

    /** Back to a fresh, unconnected aircraft with nothing reported (a test's @Before calls it). */
    fun reset() {
        values.clear()
        listeners.clear()
        mediaFiles.clear()
        uploadedMissions.clear()
        missionStateListeners.clear()
        missionState = WaypointMissionExecuteState.IDLE
        remoteId.clear()
        cameraImage = null
        megaphone = Megaphone()
        virtualSticks = VirtualSticks()
        registered = false
        connected = false
    }

    /**
     * Reads an aircraft from a JSON file: {"connected": true, "keys": {"FlightControllerKey.
     * KeyAircraftLocation3D": {"latitude": 47.1, "longitude": 8.5, "altitude": 120}, "BatteryKey.
     * KeyChargeRemainingInPercent": 80, "FlightControllerKey.KeyFlightMode": "GPS_NORMAL"},
     * "media": [{"name": "DJI_0001.JPG", "path": "/some/photo.jpg"}]}. A key is the SDK's key class
     * and field, with "@1" after it for component 1 (a second battery); a value is what the key's
     * type reads from JSON (an enum by its name).
     */
    fun loadFile(file: File) {
        val json = JSONObject(file.readText())
        json.optJSONObject("keys")?.let { keys ->
            keys.keys().forEach { name ->
                val field = Class.forName("dji.sdk.keyvalue.key." + name.substringBefore('.'))
                    .getField(name.substringAfter('.').substringBefore('@'))
                @Suppress("UNCHECKED_CAST")
                set(field.get(null) as DJIKeyInfo<Any?>, valueOf(field, keys.get(name)), name.substringAfter('@', "0").toInt())
            }
        }
        (json.optJSONArray("media") ?: JSONArray()).let { media ->
            for (i in 0 until media.length()) media.getJSONObject(i).let { addMedia(it.getString("name"), File(it.getString("path"))) }
        }
        connected = json.optBoolean("connected", connected)
    }

    /** The JSON value as the key's value type (the type argument of its DJIKeyInfo field). */
    private fun valueOf(field: Field, value: Any): Any? {
        val type = (field.genericType as ParameterizedType).actualTypeArguments[0] as Class<*>
        @Suppress("UNCHECKED_CAST")
        return when {
            type.isEnum -> java.lang.Enum.valueOf(type as Class<out Enum<*>>, value.toString())
            DJIValue::class.java.isAssignableFrom(type) -> type.getMethod("fromJson", String::class.java).invoke(null, value.toString())
            type == java.lang.Integer::class.java -> (value as Number).toInt()
            type == java.lang.Double::class.java -> (value as Number).toDouble()
            type == java.lang.Float::class.java -> (value as Number).toFloat()
            type == java.lang.Long::class.java -> (value as Number).toLong()
            else -> value
        }
    }

    /** The virtual sticks the app flies it with (see ShadowVirtualStickManager). */
    var virtualSticks = VirtualSticks()
}

/** A grey image: [luma] holds its [width] x [height] brightness bytes, row by row. */
class CameraImage(val width: Int, val height: Int, val luma: ByteArray)

/** The flight controller, gimbal and camera keys that the aircraft's actions change. */
internal object FlightKeys {
    val flying = dji.sdk.keyvalue.key.FlightControllerKey.KeyIsFlying
    val motorsOn = dji.sdk.keyvalue.key.FlightControllerKey.KeyAreMotorsOn
    val landingMode = dji.sdk.keyvalue.key.FlightControllerKey.KeyIsInLandingMode
    val goHome = dji.sdk.keyvalue.key.FlightControllerKey.KeyGoHomeStatus
    val home = dji.sdk.keyvalue.key.FlightControllerKey.KeyHomeLocation
    val location: DJIKeyInfo<LocationCoordinate3D> = dji.sdk.keyvalue.key.FlightControllerKey.KeyAircraftLocation3D
    val gimbal = dji.sdk.keyvalue.key.GimbalKey.KeyGimbalAttitude
    val gimbalRange = dji.sdk.keyvalue.key.GimbalKey.KeyGimbalAttitudeRange
    val recording = dji.sdk.keyvalue.key.CameraKey.KeyIsRecording
}
