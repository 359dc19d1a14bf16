/*
 * Stores flight telemetry frames in one SQLite table and reads them back through Room's connection
 * API. Writes go through one insert adapter: its SQL names 54 columns in a fixed order, and its
 * bind step turns each entity field into a long, a double, text or NULL, using the converter
 * fields for structured values. The read methods prepare a statement, find each column by name and
 * rebuild entities field by field, calling the same converters in the opposite direction. Every
 * method suspends inside performSuspending, which supplies the connection: the two save methods
 * and the two deletes ask for a read-write transaction, and every query asks for a read-only
 * connection without one.
 */
package com.dorsalix.icarus.core_database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.dorsalix.icarus.core_database.converters.AutoflyLaserInfoConverter
import com.dorsalix.icarus.core_database.converters.AutoflyStickStateConverter
import com.dorsalix.icarus.core_database.converters.AutoflyWindInfoConverter
import com.dorsalix.icarus.core_database.converters.ConductorFlightLogConverter
import com.dorsalix.icarus.core_database.converters.FlightLogActionConverter
import com.dorsalix.icarus.core_database.converters.FlightLogGeofenceStateConverter
import com.dorsalix.icarus.core_database.converters.FlightRecordObstacleInfoConverter
import com.dorsalix.icarus.core_database.converters.FlightRecordRtkStatusConverter
import com.dorsalix.icarus.core_database.converters.FloatListConverter
import com.dorsalix.icarus.core_database.converters.IntListConverter
import com.dorsalix.icarus.core_database.converters.LocationConverter
import com.dorsalix.icarus.core_database.converters.TaskTypeConverter
import com.dorsalix.icarus.core_database.models.FlightRecordFrameEntity
import com.dorsalix.icarus.core_models.local.AutoflyLaserInfo
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate2D
import com.dorsalix.icarus.core_models.local.AutoflyStickState
import com.dorsalix.icarus.core_models.local.AutoflyWindInfo
import com.dorsalix.icarus.core_models.local.FlightLogGeofenceState
import com.dorsalix.icarus.core_models.local.flight_record.Action
import com.dorsalix.icarus.core_models.local.flight_record.ConductorFlightLog
import com.dorsalix.icarus.core_models.local.flight_record.FlightRecordObstacleInfo
import com.dorsalix.icarus.core_models.local.flight_record.FlightRecordRtkStatus
import com.dorsalix.icarus.core_models.rest.TaskType

import kotlin.reflect.KClass

/**
 * Implements FlightRecordFrameDao over the RoomDatabase passed to the constructor. The database is
 * reached only through performSuspending, which hands each block the connection it should use, so
 * the class holds no connection of its own. One insert adapter and one set of converter objects
 * are created per instance and reused by every call. That includes the query loops, which call the
 * converters once per row for each structured column.
 */
@Suppress("UNCHECKED_CAST")
public class FlightRecordFrameDao_Impl(
  private val __db: RoomDatabase,
) : FlightRecordFrameDao {
  /**
   * Single write path shared by saveFlightRecord and saveFlightRecords. It is assigned in init and
   * not at its declaration because the anonymous subclass reads converter fields from this
   * instance when it binds. Its column list and placeholder indices define the column order that
   * every insert relies on.
   */
  private val __insertAdapterOfFlightRecordFrameEntity: EntityInsertAdapter<FlightRecordFrameEntity>

  /**
   * Serves two columns, gcsLocation and homeLocation. It is called through actionToString when
   * writing and stringToAction when reading, so a location written by one should come back from
   * the other with the same value.
   */
  private val locationConverter: LocationConverter = LocationConverter()

  /**
   * Serves only the rtkStatus column: dtoToString on write, stringToDto on read. A null string
   * from either direction becomes a SQL NULL or a null entity field.
   */
  private val flightRecordRtkStatusConverter: FlightRecordRtkStatusConverter =
      FlightRecordRtkStatusConverter()

  /**
   * Shared by batteriesCapacity and batteriesVoltage. Its read side returns a non-null List<Int>
   * even though it is handed a String? when the column is NULL, so the entity never sees a null
   * list for these fields.
   */
  private val intListConverter: IntListConverter = IntListConverter()

  /**
   * Handles only batteriesTemperature. Like the int-list converter, its read side returns a
   * non-null List<Float> for a nullable input string.
   */
  private val floatListConverter: FloatListConverter = FloatListConverter()

  /**
   * Converts the lrfInfo column both ways. A null from dtoToString is stored as NULL, and a NULL
   * column is passed to stringToDto as null.
   */
  private val autoflyLaserInfoConverter: AutoflyLaserInfoConverter = AutoflyLaserInfoConverter()

  private val autoflyWindInfoConverter: AutoflyWindInfoConverter = AutoflyWindInfoConverter()

  /**
   * Converts the obstacles column both ways. The read side yields a nullable
   * FlightRecordObstacleInfo, so an absent value stays absent on the entity.
   */
  private val flightRecordObstacleInfoConverter: FlightRecordObstacleInfoConverter =
      FlightRecordObstacleInfoConverter()

  /**
   * One instance serves both leftStick and rightStick, on writes and on reads, so any change to
   * its string format affects both stick columns at once.
   */
  private val autoflyStickStateConverter: AutoflyStickStateConverter = AutoflyStickStateConverter()

  private val taskTypeConverter: TaskTypeConverter = TaskTypeConverter()

  /**
   * Uses the method pair fromActionToString and fromStringToAction instead of the dtoToString
   * naming of the others. The action column it writes is the column that
   * getFlightRecordsWithActions filters on with IS NOT NULL.
   */
  private val flightLogActionConverter: FlightLogActionConverter = FlightLogActionConverter()

  /**
   * Converts geofenceState both ways, from a nullable FlightLogGeofenceState to nullable text and
   * back.
   */
  private val flightLogGeofenceStateConverter: FlightLogGeofenceStateConverter =
      FlightLogGeofenceStateConverter()

  /**
   * Converts the conductor column, the last column in the insert list, both ways.
   */
  private val conductorFlightLogConverter: ConductorFlightLogConverter = ConductorFlightLogConverter()

  /**
   * Kotlin runs property initializers and init blocks in source order, so all the converter fields
   * above already exist when this block runs. bind reads them only later, when an insert actually
   * executes.
   */
  init {
    this.__insertAdapterOfFlightRecordFrameEntity = object :
        EntityInsertAdapter<FlightRecordFrameEntity>() {
      // OR REPLACE means a new row that collides with an existing key or unique constraint
      // replaces the old row instead of failing the insert. nullif(?, 0) sends an id of 0 to the
      // table as NULL, so an entity built with id 0 gets its key from the database. Any nonzero id
      // is written as given and overwrites a row that already has that key. The VALUES list has 54
      // placeholders, one for each named column in the same order.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `FlightRecordFrameEntity` (`id`,`time`,`flyTime`,`longitude`,`latitude`,`gcsLocation`,`homeLocation`,`homeMaxDistance`,`gcsDistance`,`homeDistance`,`height`,`heightAsl`,`heightRtk`,`heightRtkWgs`,`isRTKConnected`,`isRTKHealthy`,`rtkStatus`,`airLinkQuality`,`speedX`,`speedY`,`speedZ`,`pitch`,`roll`,`yaw`,`gimYaw`,`gimRoll`,`gimPitch`,`satellitesCount`,`gpsSignalQuality`,`batteriesCapacity`,`batteriesVoltage`,`batteriesTemperature`,`flightMode`,`lrfInfo`,`windInfo`,`obstacles`,`leftStick`,`rightStick`,`missionId`,`missionName`,`missionType`,`taskId`,`taskName`,`taskType`,`jobId`,`jobName`,`blade`,`bladeSerial`,`bladeSide`,`action`,`userComment`,`mediaInfoId`,`geofenceState`,`conductor`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder indices are 1-based and must follow the column list in createQuery exactly:
      // index 1 is id and index 54 is conductor. Adding, removing or reordering a column means
      // updating the query, every index from that point on, and the positional constructor call in
      // each full-row reader.
      protected override fun bind(statement: SQLiteStatement, entity: FlightRecordFrameEntity) {
        // The id is bound even when it is 0; the nullif in the SQL, not this line, turns 0 into
        // NULL.
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.time)
        statement.bindLong(3, entity.flyTime)
        // Coordinates are non-null Doubles on the entity and are bound directly with no
        // conversion. getFlightRoutePoints later reads them back by position.
        statement.bindDouble(4, entity.longitude)
        statement.bindDouble(5, entity.latitude)
        // Structured values become text through a converter. When the converter returns null the
        // column is bound as NULL instead, and every converted column below follows the same
        // null-or-text branch.
        val tmpGcsLocation: String? = locationConverter.actionToString(entity.gcsLocation)
        if (tmpGcsLocation == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, tmpGcsLocation)
        }
        val tmpHomeLocation: String? = locationConverter.actionToString(entity.homeLocation)
        if (tmpHomeLocation == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, tmpHomeLocation)
        }
        // Nullable Float fields are copied into a local so the smart cast holds across the null
        // check. Non-null values are widened to Double for bindDouble; 12.3f, for example, is
        // stored as 12.300000190734863 and narrows back to exactly 12.3f on read.
        val _tmpHomeMaxDistance: Float? = entity.homeMaxDistance
        if (_tmpHomeMaxDistance == null) {
          statement.bindNull(8)
        } else {
          statement.bindDouble(8, _tmpHomeMaxDistance.toDouble())
        }
        val _tmpGcsDistance: Float? = entity.gcsDistance
        if (_tmpGcsDistance == null) {
          statement.bindNull(9)
        } else {
          statement.bindDouble(9, _tmpGcsDistance.toDouble())
        }
        val _tmpHomeDistance: Float? = entity.homeDistance
        if (_tmpHomeDistance == null) {
          statement.bindNull(10)
        } else {
          statement.bindDouble(10, _tmpHomeDistance.toDouble())
        }
        // height is a non-null Float, so it is widened and bound with no NULL branch. The readers
        // also read it without an isNull check.
        statement.bindDouble(11, entity.height.toDouble())
        val _tmpHeightAsl: Float? = entity.heightAsl
        if (_tmpHeightAsl == null) {
          statement.bindNull(12)
        } else {
          statement.bindDouble(12, _tmpHeightAsl.toDouble())
        }
        val _tmpHeightRtk: Float? = entity.heightRtk
        if (_tmpHeightRtk == null) {
          statement.bindNull(13)
        } else {
          statement.bindDouble(13, _tmpHeightRtk.toDouble())
        }
        val _tmpHeightRtkWgs: Float? = entity.heightRtkWgs
        if (_tmpHeightRtkWgs == null) {
          statement.bindNull(14)
        } else {
          statement.bindDouble(14, _tmpHeightRtkWgs.toDouble())
        }
        // SQLite has no boolean type here, so true is stored as 1 and false as 0. On the way back
        // any nonzero value reads as true.
        val _tmp: Int = if (entity.isRTKConnected) 1 else 0
        statement.bindLong(15, _tmp.toLong())
        val _tmp_1: Int = if (entity.isRTKHealthy) 1 else 0
        statement.bindLong(16, _tmp_1.toLong())
        // rtkStatus goes through its own converter. The read side has to accept whatever text this
        // writes, including the NULL produced when the converter returns null.
        val tmpRtkStatus: String? = flightRecordRtkStatusConverter.dtoToString(entity.rtkStatus)
        if (tmpRtkStatus == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, tmpRtkStatus)
        }
        // airLinkQuality is a nullable Int, widened to Long for bindLong. The readers narrow it
        // back with toInt, which round-trips any value that started as an Int.
        val _tmpAirLinkQuality: Int? = entity.airLinkQuality
        if (_tmpAirLinkQuality == null) {
          statement.bindNull(18)
        } else {
          statement.bindLong(18, _tmpAirLinkQuality.toLong())
        }
        statement.bindDouble(19, entity.speedX.toDouble())
        statement.bindDouble(20, entity.speedY.toDouble())
        statement.bindDouble(21, entity.speedZ.toDouble())
        // Attitude angles are non-null Ints stored as integers, so a pitch of -15 is written as
        // -15L and read back as -15.
        statement.bindLong(22, entity.pitch.toLong())
        statement.bindLong(23, entity.roll.toLong())
        statement.bindLong(24, entity.yaw.toLong())
        // The three gimbal angles are nullable, unlike the body angles above. Each keeps its own
        // NULL branch so a missing gimbal reading stays null and does not become 0.
        val _tmpGimYaw: Int? = entity.gimYaw
        if (_tmpGimYaw == null) {
          statement.bindNull(25)
        } else {
          statement.bindLong(25, _tmpGimYaw.toLong())
        }
        val _tmpGimRoll: Int? = entity.gimRoll
        if (_tmpGimRoll == null) {
          statement.bindNull(26)
        } else {
          statement.bindLong(26, _tmpGimRoll.toLong())
        }
        val _tmpGimPitch: Int? = entity.gimPitch
        if (_tmpGimPitch == null) {
          statement.bindNull(27)
        } else {
          statement.bindLong(27, _tmpGimPitch.toLong())
        }
        // satellitesCount and gpsSignalQuality are non-null and are bound without a null check.
        statement.bindLong(28, entity.satellitesCount.toLong())
        statement.bindLong(29, entity.gpsSignalQuality.toLong())
        // Capacity and voltage lists both go through intListConverter. A null from dtoToString
        // stores NULL, which the read side still turns into a non-null list.
        val tmpBatteriesCapacity: String? =
            intListConverter.dtoToString(entity.batteriesCapacity)
        if (tmpBatteriesCapacity == null) {
          statement.bindNull(30)
        } else {
          statement.bindText(30, tmpBatteriesCapacity)
        }
        val tmpBatteriesVoltage: String? =
            intListConverter.dtoToString(entity.batteriesVoltage)
        if (tmpBatteriesVoltage == null) {
          statement.bindNull(31)
        } else {
          statement.bindText(31, tmpBatteriesVoltage)
        }
        // Temperatures use the float-list converter, so this column's text format is independent
        // of the two int-list columns.
        val tmpBatteriesTemperature: String? =
            floatListConverter.dtoToString(entity.batteriesTemperature)
        if (tmpBatteriesTemperature == null) {
          statement.bindNull(32)
        } else {
          statement.bindText(32, tmpBatteriesTemperature)
        }
        // flightMode is a non-null String bound as text directly; it is the only required text
        // column in the table.
        statement.bindText(33, entity.flightMode)
        // Laser, wind and obstacle data each go through their own converter, and each allows NULL.
        val tmpLrfInfo: String? = autoflyLaserInfoConverter.dtoToString(entity.lrfInfo)
        if (tmpLrfInfo == null) {
          statement.bindNull(34)
        } else {
          statement.bindText(34, tmpLrfInfo)
        }
        val tmpWindInfo: String? = autoflyWindInfoConverter.dtoToString(entity.windInfo)
        if (tmpWindInfo == null) {
          statement.bindNull(35)
        } else {
          statement.bindText(35, tmpWindInfo)
        }
        val tmpObstacles: String? =
            flightRecordObstacleInfoConverter.dtoToString(entity.obstacles)
        if (tmpObstacles == null) {
          statement.bindNull(36)
        } else {
          statement.bindText(36, tmpObstacles)
        }
        // Left and right stick states are converted by the same converter instance into two
        // separate columns, 37 and 38.
        val tmpLeftStick: String? = autoflyStickStateConverter.dtoToString(entity.leftStick)
        if (tmpLeftStick == null) {
          statement.bindNull(37)
        } else {
          statement.bindText(37, tmpLeftStick)
        }
        val tmpRightStick: String? = autoflyStickStateConverter.dtoToString(entity.rightStick)
        if (tmpRightStick == null) {
          statement.bindNull(38)
        } else {
          statement.bindText(38, tmpRightStick)
        }
        // Plain nullable strings need no converter, only the null check. The mission, task, job
        // and blade fields all follow this pattern.
        val _tmpMissionId: String? = entity.missionId
        if (_tmpMissionId == null) {
          statement.bindNull(39)
        } else {
          statement.bindText(39, _tmpMissionId)
        }
        val _tmpMissionName: String? = entity.missionName
        if (_tmpMissionName == null) {
          statement.bindNull(40)
        } else {
          statement.bindText(40, _tmpMissionName)
        }
        val _tmpMissionType: String? = entity.missionType
        if (_tmpMissionType == null) {
          statement.bindNull(41)
        } else {
          statement.bindText(41, _tmpMissionType)
        }
        // taskId matters beyond storage: getFlightRecordsByTaskId matches on it, and
        // deleteFlightRecordsWithoutTask removes only frames where it is NULL. A frame saved
        // without a taskId can therefore be swept by that delete.
        val _tmpTaskId: String? = entity.taskId
        if (_tmpTaskId == null) {
          statement.bindNull(42)
        } else {
          statement.bindText(42, _tmpTaskId)
        }
        val _tmpTaskName: String? = entity.taskName
        if (_tmpTaskName == null) {
          statement.bindNull(43)
        } else {
          statement.bindText(43, _tmpTaskName)
        }
        // taskType is converted text, unlike taskId and taskName, which are stored as given.
        val tmpTaskType: String? = taskTypeConverter.dtoToString(entity.taskType)
        if (tmpTaskType == null) {
          statement.bindNull(44)
        } else {
          statement.bindText(44, tmpTaskType)
        }
        val _tmpJobId: String? = entity.jobId
        if (_tmpJobId == null) {
          statement.bindNull(45)
        } else {
          statement.bindText(45, _tmpJobId)
        }
        val _tmpJobName: String? = entity.jobName
        if (_tmpJobName == null) {
          statement.bindNull(46)
        } else {
          statement.bindText(46, _tmpJobName)
        }
        val _tmpBlade: String? = entity.blade
        if (_tmpBlade == null) {
          statement.bindNull(47)
        } else {
          statement.bindText(47, _tmpBlade)
        }
        val _tmpBladeSerial: String? = entity.bladeSerial
        if (_tmpBladeSerial == null) {
          statement.bindNull(48)
        } else {
          statement.bindText(48, _tmpBladeSerial)
        }
        val _tmpBladeSide: String? = entity.bladeSide
        if (_tmpBladeSide == null) {
          statement.bindNull(49)
        } else {
          statement.bindText(49, _tmpBladeSide)
        }
        // Frames whose action converts to null are stored with a NULL action and are therefore
        // left out of getFlightRecordsWithActions.
        val tmpAction: String? =
            flightLogActionConverter.fromActionToString(entity.action)
        if (tmpAction == null) {
          statement.bindNull(50)
        } else {
          statement.bindText(50, tmpAction)
        }
        val _tmpUserComment: String? = entity.userComment
        if (_tmpUserComment == null) {
          statement.bindNull(51)
        } else {
          statement.bindText(51, _tmpUserComment)
        }
        // mediaInfoId is already a Long, so it is bound without widening.
        val _tmpMediaInfoId: Long? = entity.mediaInfoId
        if (_tmpMediaInfoId == null) {
          statement.bindNull(52)
        } else {
          statement.bindLong(52, _tmpMediaInfoId)
        }
        val tmpGeofenceState: String? =
            flightLogGeofenceStateConverter.dtoToString(entity.geofenceState)
        if (tmpGeofenceState == null) {
          statement.bindNull(53)
        } else {
          statement.bindText(53, tmpGeofenceState)
        }
        // conductor fills placeholder 54, the last one. If a column is appended to the entity,
        // both this sequence and the VALUES list must grow by one.
        val tmpConductor: String? = conductorFlightLogConverter.dtoToString(entity.conductor)
        if (tmpConductor == null) {
          statement.bindNull(54)
        } else {
          statement.bindText(54, tmpConductor)
        }
      }
    }
  }

  /**
   * Runs as a read-write transaction, the false and true arguments to performSuspending, and
   * inserts one frame. A frame with a nonzero id that already exists replaces the stored row, as
   * set by OR REPLACE in the adapter's SQL.
   */
  public override suspend fun saveFlightRecord(record: FlightRecordFrameEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFlightRecordFrameEntity.insert(_connection, record)
  }

  /**
   * All frames in the list are inserted inside one transaction, so a failure on any of them leaves
   * none of the batch stored. Two entries with the same nonzero id are both written in list order,
   * and the later one replaces the earlier.
   */
  public override suspend fun saveFlightRecords(record: List<FlightRecordFrameEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFlightRecordFrameEntity.insert(_connection, record)
  }

  /**
   * Runs read-only and outside a transaction, the true and false arguments. It returns how many
   * frames the table currently holds.
   */
  public override suspend fun getFlightRecordsCount(): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COUNT(*) FROM flightrecordframeentity"
    // use closes the prepared statement when the block ends, whether it returns or throws.
    _connection.prepare(_sql).use { _stmt ->
      if (_stmt.step()) {
        val _result: Int
        // SQLite returns the count as a Long, and toInt narrows it. Counts up to Int.MAX_VALUE
        // come through unchanged; larger ones would wrap.
        val _tmp: Long = _stmt.getLong(0)
        _result = _tmp.toInt()
        _result
      } else  {
        0
      }
    }
  }

  /**
   * Returns every frame in the table. The SQL has no ORDER BY, so SQLite may return the rows in
   * any order and callers must not depend on it.
   */
  public override suspend fun getFlightRecords(): List<FlightRecordFrameEntity> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM flightrecordframeentity"
    _connection.prepare(_sql).use { _stmt ->
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
      val _columnIndexOfFlyTime: Int = getColumnIndexOrThrow(_stmt, "flyTime")
      val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
      val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
      val _columnIndexOfGcsLocation: Int = getColumnIndexOrThrow(_stmt, "gcsLocation")
      val _columnIndexOfHomeLocation: Int = getColumnIndexOrThrow(_stmt, "homeLocation")
      val _columnIndexOfHomeMaxDistance: Int = getColumnIndexOrThrow(_stmt, "homeMaxDistance")
      val _columnIndexOfGcsDistance: Int = getColumnIndexOrThrow(_stmt, "gcsDistance")
      val _columnIndexOfHomeDistance: Int = getColumnIndexOrThrow(_stmt, "homeDistance")
      val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
      val _columnIndexOfHeightAsl: Int = getColumnIndexOrThrow(_stmt, "heightAsl")
      val _columnIndexOfHeightRtk: Int = getColumnIndexOrThrow(_stmt, "heightRtk")
      val _columnIndexOfHeightRtkWgs: Int = getColumnIndexOrThrow(_stmt, "heightRtkWgs")
      val _columnIndexOfIsRTKConnected: Int = getColumnIndexOrThrow(_stmt, "isRTKConnected")
      val _columnIndexOfIsRTKHealthy: Int = getColumnIndexOrThrow(_stmt, "isRTKHealthy")
      val _columnIndexOfRtkStatus: Int = getColumnIndexOrThrow(_stmt, "rtkStatus")
      val _columnIndexOfAirLinkQuality: Int = getColumnIndexOrThrow(_stmt, "airLinkQuality")
      val _columnIndexOfSpeedX: Int = getColumnIndexOrThrow(_stmt, "speedX")
      val _columnIndexOfSpeedY: Int = getColumnIndexOrThrow(_stmt, "speedY")
      val _columnIndexOfSpeedZ: Int = getColumnIndexOrThrow(_stmt, "speedZ")
      val _columnIndexOfPitch: Int = getColumnIndexOrThrow(_stmt, "pitch")
      val _columnIndexOfRoll: Int = getColumnIndexOrThrow(_stmt, "roll")
      val _columnIndexOfYaw: Int = getColumnIndexOrThrow(_stmt, "yaw")
      val _columnIndexOfGimYaw: Int = getColumnIndexOrThrow(_stmt, "gimYaw")
      val _columnIndexOfGimRoll: Int = getColumnIndexOrThrow(_stmt, "gimRoll")
      val _columnIndexOfGimPitch: Int = getColumnIndexOrThrow(_stmt, "gimPitch")
      val _columnIndexOfSatellitesCount: Int = getColumnIndexOrThrow(_stmt, "satellitesCount")
      val _columnIndexOfGpsSignalQuality: Int = getColumnIndexOrThrow(_stmt, "gpsSignalQuality")
      val _columnIndexOfBatteriesCapacity: Int = getColumnIndexOrThrow(_stmt, "batteriesCapacity")
      val _columnIndexOfBatteriesVoltage: Int = getColumnIndexOrThrow(_stmt, "batteriesVoltage")
      val _columnIndexOfBatteriesTemperature: Int = getColumnIndexOrThrow(_stmt, "batteriesTemperature")
      val _columnIndexOfFlightMode: Int = getColumnIndexOrThrow(_stmt, "flightMode")
      val _columnIndexOfLrfInfo: Int = getColumnIndexOrThrow(_stmt, "lrfInfo")
      val _columnIndexOfWindInfo: Int = getColumnIndexOrThrow(_stmt, "windInfo")
      val _columnIndexOfObstacles: Int = getColumnIndexOrThrow(_stmt, "obstacles")
      val _columnIndexOfLeftStick: Int = getColumnIndexOrThrow(_stmt, "leftStick")
      val _columnIndexOfRightStick: Int = getColumnIndexOrThrow(_stmt, "rightStick")
      val _columnIndexOfMissionId: Int = getColumnIndexOrThrow(_stmt, "missionId")
      val _columnIndexOfMissionName: Int = getColumnIndexOrThrow(_stmt, "missionName")
      val _columnIndexOfMissionType: Int = getColumnIndexOrThrow(_stmt, "missionType")
      val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
      val _columnIndexOfTaskName: Int = getColumnIndexOrThrow(_stmt, "taskName")
      val _columnIndexOfTaskType: Int = getColumnIndexOrThrow(_stmt, "taskType")
      val _columnIndexOfJobId: Int = getColumnIndexOrThrow(_stmt, "jobId")
      val _columnIndexOfJobName: Int = getColumnIndexOrThrow(_stmt, "jobName")
      val _columnIndexOfBlade: Int = getColumnIndexOrThrow(_stmt, "blade")
      val _columnIndexOfBladeSerial: Int = getColumnIndexOrThrow(_stmt, "bladeSerial")
      val _columnIndexOfBladeSide: Int = getColumnIndexOrThrow(_stmt, "bladeSide")
      val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
      val _columnIndexOfUserComment: Int = getColumnIndexOrThrow(_stmt, "userComment")
      val _columnIndexOfMediaInfoId: Int = getColumnIndexOrThrow(_stmt, "mediaInfoId")
      val _columnIndexOfGeofenceState: Int = getColumnIndexOrThrow(_stmt, "geofenceState")
      val _columnIndexOfConductor: Int = getColumnIndexOrThrow(_stmt, "conductor")
      // An empty table skips the loop and returns this empty mutable list.
      val _result: MutableList<FlightRecordFrameEntity> = mutableListOf()
      // step advances to the next row and returns false once the rows run out, ending the loop.
      while (_stmt.step()) {
        val _item: FlightRecordFrameEntity
        val _tmpId: Long
        // Non-null entity fields are read with no isNull check. They rely on the insert always
        // binding a value for them.
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpTime: Long
        _tmpTime = _stmt.getLong(_columnIndexOfTime)
        val _tmpFlyTime: Long
        _tmpFlyTime = _stmt.getLong(_columnIndexOfFlyTime)
        val _tmpLongitude: Double
        _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
        val _tmpLatitude: Double
        _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
        // Nullable text columns are tested with isNull before getText, so the converter below
        // receives null for a NULL column and no text is read.
        val _tmpGcsLocation: String?
        if (_stmt.isNull(_columnIndexOfGcsLocation)) {
          _tmpGcsLocation = null
        } else {
          _tmpGcsLocation = _stmt.getText(_columnIndexOfGcsLocation)
        }
        // The location converter turns the stored text back into a coordinate. A NULL column
        // reaches it as null, and its nullable return type keeps the field optional.
        val _tmpGcsLocation_1: AutoflyLocationCoordinate2D? = locationConverter.stringToAction(_tmpGcsLocation)
        val _tmpHomeLocation: String?
        if (_stmt.isNull(_columnIndexOfHomeLocation)) {
          _tmpHomeLocation = null
        } else {
          _tmpHomeLocation = _stmt.getText(_columnIndexOfHomeLocation)
        }
        val _tmpHomeLocation_1: AutoflyLocationCoordinate2D? = locationConverter.stringToAction(_tmpHomeLocation)
        // Floats were stored as doubles, so each one is read with getDouble and narrowed by
        // toFloat. That round-trips any value that started as a Float.
        val _tmpHomeMaxDistance: Float?
        if (_stmt.isNull(_columnIndexOfHomeMaxDistance)) {
          _tmpHomeMaxDistance = null
        } else {
          _tmpHomeMaxDistance = _stmt.getDouble(_columnIndexOfHomeMaxDistance).toFloat()
        }
        val _tmpGcsDistance: Float?
        if (_stmt.isNull(_columnIndexOfGcsDistance)) {
          _tmpGcsDistance = null
        } else {
          _tmpGcsDistance = _stmt.getDouble(_columnIndexOfGcsDistance).toFloat()
        }
        val _tmpHomeDistance: Float?
        if (_stmt.isNull(_columnIndexOfHomeDistance)) {
          _tmpHomeDistance = null
        } else {
          _tmpHomeDistance = _stmt.getDouble(_columnIndexOfHomeDistance).toFloat()
        }
        // height has no null branch because its entity field is non-null; the insert never binds
        // NULL for it.
        val _tmpHeight: Float
        _tmpHeight = _stmt.getDouble(_columnIndexOfHeight).toFloat()
        val _tmpHeightAsl: Float?
        if (_stmt.isNull(_columnIndexOfHeightAsl)) {
          _tmpHeightAsl = null
        } else {
          _tmpHeightAsl = _stmt.getDouble(_columnIndexOfHeightAsl).toFloat()
        }
        val _tmpHeightRtk: Float?
        if (_stmt.isNull(_columnIndexOfHeightRtk)) {
          _tmpHeightRtk = null
        } else {
          _tmpHeightRtk = _stmt.getDouble(_columnIndexOfHeightRtk).toFloat()
        }
        val _tmpHeightRtkWgs: Float?
        if (_stmt.isNull(_columnIndexOfHeightRtkWgs)) {
          _tmpHeightRtkWgs = null
        } else {
          _tmpHeightRtkWgs = _stmt.getDouble(_columnIndexOfHeightRtkWgs).toFloat()
        }
        // The flag is read as a Long, narrowed to Int and compared with 0. The stored 1 becomes
        // true, and any other nonzero value would also read as true.
        val _tmpIsRTKConnected: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfIsRTKConnected).toInt()
        _tmpIsRTKConnected = _tmp != 0
        val _tmpIsRTKHealthy: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfIsRTKHealthy).toInt()
        _tmpIsRTKHealthy = _tmp_1 != 0
        val _tmpRtkStatus: String?
        if (_stmt.isNull(_columnIndexOfRtkStatus)) {
          _tmpRtkStatus = null
        } else {
          _tmpRtkStatus = _stmt.getText(_columnIndexOfRtkStatus)
        }
        val _tmpRtkStatus_1: FlightRecordRtkStatus? =
            flightRecordRtkStatusConverter.stringToDto(_tmpRtkStatus)
        // Nullable integer columns go through isNull first, then getLong with toInt, mirroring the
        // widening done in bind.
        val _tmpAirLinkQuality: Int?
        if (_stmt.isNull(_columnIndexOfAirLinkQuality)) {
          _tmpAirLinkQuality = null
        } else {
          _tmpAirLinkQuality = _stmt.getLong(_columnIndexOfAirLinkQuality).toInt()
        }
        val _tmpSpeedX: Float
        _tmpSpeedX = _stmt.getDouble(_columnIndexOfSpeedX).toFloat()
        val _tmpSpeedY: Float
        _tmpSpeedY = _stmt.getDouble(_columnIndexOfSpeedY).toFloat()
        val _tmpSpeedZ: Float
        _tmpSpeedZ = _stmt.getDouble(_columnIndexOfSpeedZ).toFloat()
        val _tmpPitch: Int
        _tmpPitch = _stmt.getLong(_columnIndexOfPitch).toInt()
        val _tmpRoll: Int
        _tmpRoll = _stmt.getLong(_columnIndexOfRoll).toInt()
        val _tmpYaw: Int
        _tmpYaw = _stmt.getLong(_columnIndexOfYaw).toInt()
        val _tmpGimYaw: Int?
        if (_stmt.isNull(_columnIndexOfGimYaw)) {
          _tmpGimYaw = null
        } else {
          _tmpGimYaw = _stmt.getLong(_columnIndexOfGimYaw).toInt()
        }
        val _tmpGimRoll: Int?
        if (_stmt.isNull(_columnIndexOfGimRoll)) {
          _tmpGimRoll = null
        } else {
          _tmpGimRoll = _stmt.getLong(_columnIndexOfGimRoll).toInt()
        }
        val _tmpGimPitch: Int?
        if (_stmt.isNull(_columnIndexOfGimPitch)) {
          _tmpGimPitch = null
        } else {
          _tmpGimPitch = _stmt.getLong(_columnIndexOfGimPitch).toInt()
        }
        val _tmpSatellitesCount: Int
        _tmpSatellitesCount = _stmt.getLong(_columnIndexOfSatellitesCount).toInt()
        val _tmpGpsSignalQuality: Int
        _tmpGpsSignalQuality = _stmt.getLong(_columnIndexOfGpsSignalQuality).toInt()
        val _tmpBatteriesCapacity: String?
        if (_stmt.isNull(_columnIndexOfBatteriesCapacity)) {
          _tmpBatteriesCapacity = null
        } else {
          _tmpBatteriesCapacity = _stmt.getText(_columnIndexOfBatteriesCapacity)
        }
        // intListConverter returns a non-null List<Int> even when given null, so capacity and
        // voltage are never null on the rebuilt entity.
        val _tmpBatteriesCapacity_1: List<Int> =
            intListConverter.stringToDto(_tmpBatteriesCapacity)
        val _tmpBatteriesVoltage: String?
        if (_stmt.isNull(_columnIndexOfBatteriesVoltage)) {
          _tmpBatteriesVoltage = null
        } else {
          _tmpBatteriesVoltage = _stmt.getText(_columnIndexOfBatteriesVoltage)
        }
        val _tmpBatteriesVoltage_1: List<Int> =
            intListConverter.stringToDto(_tmpBatteriesVoltage)
        val _tmpBatteriesTemperature: String?
        if (_stmt.isNull(_columnIndexOfBatteriesTemperature)) {
          _tmpBatteriesTemperature = null
        } else {
          _tmpBatteriesTemperature = _stmt.getText(_columnIndexOfBatteriesTemperature)
        }
        val _tmpBatteriesTemperature_1: List<Float> =
            floatListConverter.stringToDto(_tmpBatteriesTemperature)
        // flightMode is read with getText and no isNull check, matching its non-null binding in
        // the insert.
        val _tmpFlightMode: String
        _tmpFlightMode = _stmt.getText(_columnIndexOfFlightMode)
        val _tmpLrfInfo: String?
        if (_stmt.isNull(_columnIndexOfLrfInfo)) {
          _tmpLrfInfo = null
        } else {
          _tmpLrfInfo = _stmt.getText(_columnIndexOfLrfInfo)
        }
        val _tmpLrfInfo_1: AutoflyLaserInfo? = autoflyLaserInfoConverter.stringToDto(_tmpLrfInfo)
        val _tmpWindInfo: String?
        if (_stmt.isNull(_columnIndexOfWindInfo)) {
          _tmpWindInfo = null
        } else {
          _tmpWindInfo = _stmt.getText(_columnIndexOfWindInfo)
        }
        val _tmpWindInfo_1: AutoflyWindInfo? = autoflyWindInfoConverter.stringToDto(_tmpWindInfo)
        val _tmpObstacles: String?
        if (_stmt.isNull(_columnIndexOfObstacles)) {
          _tmpObstacles = null
        } else {
          _tmpObstacles = _stmt.getText(_columnIndexOfObstacles)
        }
        val _tmpObstacles_1: FlightRecordObstacleInfo? =
            flightRecordObstacleInfoConverter.stringToDto(_tmpObstacles)
        val _tmpLeftStick: String?
        if (_stmt.isNull(_columnIndexOfLeftStick)) {
          _tmpLeftStick = null
        } else {
          _tmpLeftStick = _stmt.getText(_columnIndexOfLeftStick)
        }
        val _tmpLeftStick_1: AutoflyStickState? = autoflyStickStateConverter.stringToDto(_tmpLeftStick)
        val _tmpRightStick: String?
        if (_stmt.isNull(_columnIndexOfRightStick)) {
          _tmpRightStick = null
        } else {
          _tmpRightStick = _stmt.getText(_columnIndexOfRightStick)
        }
        val _tmpRightStick_1: AutoflyStickState? = autoflyStickStateConverter.stringToDto(_tmpRightStick)
        // Plain text columns are copied straight into the entity; only their null state is
        // checked.
        val _tmpMissionId: String?
        if (_stmt.isNull(_columnIndexOfMissionId)) {
          _tmpMissionId = null
        } else {
          _tmpMissionId = _stmt.getText(_columnIndexOfMissionId)
        }
        val _tmpMissionName: String?
        if (_stmt.isNull(_columnIndexOfMissionName)) {
          _tmpMissionName = null
        } else {
          _tmpMissionName = _stmt.getText(_columnIndexOfMissionName)
        }
        val _tmpMissionType: String?
        if (_stmt.isNull(_columnIndexOfMissionType)) {
          _tmpMissionType = null
        } else {
          _tmpMissionType = _stmt.getText(_columnIndexOfMissionType)
        }
        val _tmpTaskId: String?
        if (_stmt.isNull(_columnIndexOfTaskId)) {
          _tmpTaskId = null
        } else {
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
        }
        val _tmpTaskName: String?
        if (_stmt.isNull(_columnIndexOfTaskName)) {
          _tmpTaskName = null
        } else {
          _tmpTaskName = _stmt.getText(_columnIndexOfTaskName)
        }
        val _tmpTaskType: String?
        if (_stmt.isNull(_columnIndexOfTaskType)) {
          _tmpTaskType = null
        } else {
          _tmpTaskType = _stmt.getText(_columnIndexOfTaskType)
        }
        val _tmpTaskType_1: TaskType? = taskTypeConverter.stringToDto(_tmpTaskType)
        val _tmpJobId: String?
        if (_stmt.isNull(_columnIndexOfJobId)) {
          _tmpJobId = null
        } else {
          _tmpJobId = _stmt.getText(_columnIndexOfJobId)
        }
        val _tmpJobName: String?
        if (_stmt.isNull(_columnIndexOfJobName)) {
          _tmpJobName = null
        } else {
          _tmpJobName = _stmt.getText(_columnIndexOfJobName)
        }
        val _tmpBlade: String?
        if (_stmt.isNull(_columnIndexOfBlade)) {
          _tmpBlade = null
        } else {
          _tmpBlade = _stmt.getText(_columnIndexOfBlade)
        }
        val _tmpBladeSerial: String?
        if (_stmt.isNull(_columnIndexOfBladeSerial)) {
          _tmpBladeSerial = null
        } else {
          _tmpBladeSerial = _stmt.getText(_columnIndexOfBladeSerial)
        }
        val _tmpBladeSide: String?
        if (_stmt.isNull(_columnIndexOfBladeSide)) {
          _tmpBladeSide = null
        } else {
          _tmpBladeSide = _stmt.getText(_columnIndexOfBladeSide)
        }
        val _tmpAction: String?
        if (_stmt.isNull(_columnIndexOfAction)) {
          _tmpAction = null
        } else {
          _tmpAction = _stmt.getText(_columnIndexOfAction)
        }
        // The action text is turned back into an Action. In this query it can be null, unlike in
        // getFlightRecordsWithActions.
        val _tmpAction_1: Action? = flightLogActionConverter.fromStringToAction(_tmpAction)
        val _tmpUserComment: String?
        if (_stmt.isNull(_columnIndexOfUserComment)) {
          _tmpUserComment = null
        } else {
          _tmpUserComment = _stmt.getText(_columnIndexOfUserComment)
        }
        // mediaInfoId needs no narrowing because both the column value and the field are Long.
        val _tmpMediaInfoId: Long?
        if (_stmt.isNull(_columnIndexOfMediaInfoId)) {
          _tmpMediaInfoId = null
        } else {
          _tmpMediaInfoId = _stmt.getLong(_columnIndexOfMediaInfoId)
        }
        val _tmpGeofenceState: String?
        if (_stmt.isNull(_columnIndexOfGeofenceState)) {
          _tmpGeofenceState = null
        } else {
          _tmpGeofenceState = _stmt.getText(_columnIndexOfGeofenceState)
        }
        val _tmpGeofenceState_1: FlightLogGeofenceState? =
            flightLogGeofenceStateConverter.stringToDto(_tmpGeofenceState)
        val _tmpConductor: String?
        if (_stmt.isNull(_columnIndexOfConductor)) {
          _tmpConductor = null
        } else {
          _tmpConductor = _stmt.getText(_columnIndexOfConductor)
        }
        val _tmpConductor_1: ConductorFlightLog? =
            conductorFlightLogConverter.stringToDto(_tmpConductor)
        // The constructor takes all 54 values by position in column order. Placing two fields of
        // the same type in the wrong order would compile but silently swap their values, for
        // example speedX and speedY.
        _item = FlightRecordFrameEntity(_tmpId,_tmpTime,_tmpFlyTime,_tmpLongitude,_tmpLatitude,_tmpGcsLocation_1,_tmpHomeLocation_1,_tmpHomeMaxDistance,_tmpGcsDistance,_tmpHomeDistance,_tmpHeight,_tmpHeightAsl,_tmpHeightRtk,_tmpHeightRtkWgs,_tmpIsRTKConnected,_tmpIsRTKHealthy,_tmpRtkStatus_1,_tmpAirLinkQuality,_tmpSpeedX,_tmpSpeedY,_tmpSpeedZ,_tmpPitch,_tmpRoll,_tmpYaw,_tmpGimYaw,_tmpGimRoll,_tmpGimPitch,_tmpSatellitesCount,_tmpGpsSignalQuality,_tmpBatteriesCapacity_1,_tmpBatteriesVoltage_1,_tmpBatteriesTemperature_1,_tmpFlightMode,_tmpLrfInfo_1,_tmpWindInfo_1,_tmpObstacles_1,_tmpLeftStick_1,_tmpRightStick_1,_tmpMissionId,_tmpMissionName,_tmpMissionType,_tmpTaskId,_tmpTaskName,_tmpTaskType_1,_tmpJobId,_tmpJobName,_tmpBlade,_tmpBladeSerial,_tmpBladeSide,_tmpAction_1,_tmpUserComment,_tmpMediaInfoId,_tmpGeofenceState_1,_tmpConductor_1)
        _result.add(_item)
      }
      // The finished list becomes the block's value, which performSuspending returns to the
      // caller.
      _result
    }
  }

  /**
   * Returns frames whose time lies in the closed range from..to, both ends included: with from =
   * 1000 and to = 2000, frames at 1000 and 2000 are returned. If from is greater than to, no row
   * matches and the list is empty. Row order is not defined because there is no ORDER BY.
   */
  public override suspend fun getFlightRecords(from: Long, to: Long): List<FlightRecordFrameEntity> =
      performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM flightrecordframeentity WHERE time BETWEEN ? AND ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // from fills the first placeholder and to the second, matching BETWEEN ? AND ?. Swapping
      // them returns nothing for any range wider than a single instant.
      _stmt.bindLong(_argIndex, from)
      _argIndex = 2
      _stmt.bindLong(_argIndex, to)
      // The row mapping below matches the one in getFlightRecords(). A change to columns or
      // conversions must be made in all five full-row readers: the unfiltered list, this range
      // query, the action filter, the paged query and the task query.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
      val _columnIndexOfFlyTime: Int = getColumnIndexOrThrow(_stmt, "flyTime")
      val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
      val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
      val _columnIndexOfGcsLocation: Int = getColumnIndexOrThrow(_stmt, "gcsLocation")
      val _columnIndexOfHomeLocation: Int = getColumnIndexOrThrow(_stmt, "homeLocation")
      val _columnIndexOfHomeMaxDistance: Int = getColumnIndexOrThrow(_stmt, "homeMaxDistance")
      val _columnIndexOfGcsDistance: Int = getColumnIndexOrThrow(_stmt, "gcsDistance")
      val _columnIndexOfHomeDistance: Int = getColumnIndexOrThrow(_stmt, "homeDistance")
      val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
      val _columnIndexOfHeightAsl: Int = getColumnIndexOrThrow(_stmt, "heightAsl")
      val _columnIndexOfHeightRtk: Int = getColumnIndexOrThrow(_stmt, "heightRtk")
      val _columnIndexOfHeightRtkWgs: Int = getColumnIndexOrThrow(_stmt, "heightRtkWgs")
      val _columnIndexOfIsRTKConnected: Int = getColumnIndexOrThrow(_stmt, "isRTKConnected")
      val _columnIndexOfIsRTKHealthy: Int = getColumnIndexOrThrow(_stmt, "isRTKHealthy")
      val _columnIndexOfRtkStatus: Int = getColumnIndexOrThrow(_stmt, "rtkStatus")
      val _columnIndexOfAirLinkQuality: Int = getColumnIndexOrThrow(_stmt, "airLinkQuality")
      val _columnIndexOfSpeedX: Int = getColumnIndexOrThrow(_stmt, "speedX")
      val _columnIndexOfSpeedY: Int = getColumnIndexOrThrow(_stmt, "speedY")
      val _columnIndexOfSpeedZ: Int = getColumnIndexOrThrow(_stmt, "speedZ")
      val _columnIndexOfPitch: Int = getColumnIndexOrThrow(_stmt, "pitch")
      val _columnIndexOfRoll: Int = getColumnIndexOrThrow(_stmt, "roll")
      val _columnIndexOfYaw: Int = getColumnIndexOrThrow(_stmt, "yaw")
      val _columnIndexOfGimYaw: Int = getColumnIndexOrThrow(_stmt, "gimYaw")
      val _columnIndexOfGimRoll: Int = getColumnIndexOrThrow(_stmt, "gimRoll")
      val _columnIndexOfGimPitch: Int = getColumnIndexOrThrow(_stmt, "gimPitch")
      val _columnIndexOfSatellitesCount: Int = getColumnIndexOrThrow(_stmt, "satellitesCount")
      val _columnIndexOfGpsSignalQuality: Int = getColumnIndexOrThrow(_stmt, "gpsSignalQuality")
      val _columnIndexOfBatteriesCapacity: Int = getColumnIndexOrThrow(_stmt, "batteriesCapacity")
      val _columnIndexOfBatteriesVoltage: Int = getColumnIndexOrThrow(_stmt, "batteriesVoltage")
      val _columnIndexOfBatteriesTemperature: Int = getColumnIndexOrThrow(_stmt, "batteriesTemperature")
      val _columnIndexOfFlightMode: Int = getColumnIndexOrThrow(_stmt, "flightMode")
      val _columnIndexOfLrfInfo: Int = getColumnIndexOrThrow(_stmt, "lrfInfo")
      val _columnIndexOfWindInfo: Int = getColumnIndexOrThrow(_stmt, "windInfo")
      val _columnIndexOfObstacles: Int = getColumnIndexOrThrow(_stmt, "obstacles")
      val _columnIndexOfLeftStick: Int = getColumnIndexOrThrow(_stmt, "leftStick")
      val _columnIndexOfRightStick: Int = getColumnIndexOrThrow(_stmt, "rightStick")
      val _columnIndexOfMissionId: Int = getColumnIndexOrThrow(_stmt, "missionId")
      val _columnIndexOfMissionName: Int = getColumnIndexOrThrow(_stmt, "missionName")
      val _columnIndexOfMissionType: Int = getColumnIndexOrThrow(_stmt, "missionType")
      val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
      val _columnIndexOfTaskName: Int = getColumnIndexOrThrow(_stmt, "taskName")
      val _columnIndexOfTaskType: Int = getColumnIndexOrThrow(_stmt, "taskType")
      val _columnIndexOfJobId: Int = getColumnIndexOrThrow(_stmt, "jobId")
      val _columnIndexOfJobName: Int = getColumnIndexOrThrow(_stmt, "jobName")
      val _columnIndexOfBlade: Int = getColumnIndexOrThrow(_stmt, "blade")
      val _columnIndexOfBladeSerial: Int = getColumnIndexOrThrow(_stmt, "bladeSerial")
      val _columnIndexOfBladeSide: Int = getColumnIndexOrThrow(_stmt, "bladeSide")
      val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
      val _columnIndexOfUserComment: Int = getColumnIndexOrThrow(_stmt, "userComment")
      val _columnIndexOfMediaInfoId: Int = getColumnIndexOrThrow(_stmt, "mediaInfoId")
      val _columnIndexOfGeofenceState: Int = getColumnIndexOrThrow(_stmt, "geofenceState")
      val _columnIndexOfConductor: Int = getColumnIndexOrThrow(_stmt, "conductor")
      val _result: MutableList<FlightRecordFrameEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: FlightRecordFrameEntity
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpTime: Long
        _tmpTime = _stmt.getLong(_columnIndexOfTime)
        val _tmpFlyTime: Long
        _tmpFlyTime = _stmt.getLong(_columnIndexOfFlyTime)
        val _tmpLongitude: Double
        _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
        val _tmpLatitude: Double
        _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
        // Each location column is read as text and then converted. A NULL column gives a null
        // location rather than an error.
        val _tmpGcsLocation: String?
        if (_stmt.isNull(_columnIndexOfGcsLocation)) {
          _tmpGcsLocation = null
        } else {
          _tmpGcsLocation = _stmt.getText(_columnIndexOfGcsLocation)
        }
        val _tmpGcsLocation_1: AutoflyLocationCoordinate2D? = locationConverter.stringToAction(_tmpGcsLocation)
        val _tmpHomeLocation: String?
        if (_stmt.isNull(_columnIndexOfHomeLocation)) {
          _tmpHomeLocation = null
        } else {
          _tmpHomeLocation = _stmt.getText(_columnIndexOfHomeLocation)
        }
        val _tmpHomeLocation_1: AutoflyLocationCoordinate2D? = locationConverter.stringToAction(_tmpHomeLocation)
        val _tmpHomeMaxDistance: Float?
        if (_stmt.isNull(_columnIndexOfHomeMaxDistance)) {
          _tmpHomeMaxDistance = null
        } else {
          _tmpHomeMaxDistance = _stmt.getDouble(_columnIndexOfHomeMaxDistance).toFloat()
        }
        val _tmpGcsDistance: Float?
        if (_stmt.isNull(_columnIndexOfGcsDistance)) {
          _tmpGcsDistance = null
        } else {
          _tmpGcsDistance = _stmt.getDouble(_columnIndexOfGcsDistance).toFloat()
        }
        val _tmpHomeDistance: Float?
        if (_stmt.isNull(_columnIndexOfHomeDistance)) {
          _tmpHomeDistance = null
        } else {
          _tmpHomeDistance = _stmt.getDouble(_columnIndexOfHomeDistance).toFloat()
        }
        val _tmpHeight: Float
        _tmpHeight = _stmt.getDouble(_columnIndexOfHeight).toFloat()
        val _tmpHeightAsl: Float?
        if (_stmt.isNull(_columnIndexOfHeightAsl)) {
          _tmpHeightAsl = null
        } else {
          _tmpHeightAsl = _stmt.getDouble(_columnIndexOfHeightAsl).toFloat()
        }
        val _tmpHeightRtk: Float?
        if (_stmt.isNull(_columnIndexOfHeightRtk)) {
          _tmpHeightRtk = null
        } else {
          _tmpHeightRtk = _stmt.getDouble(_columnIndexOfHeightRtk).toFloat()
        }
        val _tmpHeightRtkWgs: Float?
        if (_stmt.isNull(_columnIndexOfHeightRtkWgs)) {
          _tmpHeightRtkWgs = null
        } else {
          _tmpHeightRtkWgs = _stmt.getDouble(_columnIndexOfHeightRtkWgs).toFloat()
        }
        // RTK flags are rebuilt from their 1/0 storage in the same way as in the unfiltered read.
        val _tmpIsRTKConnected: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfIsRTKConnected).toInt()
        _tmpIsRTKConnected = _tmp != 0
        val _tmpIsRTKHealthy: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfIsRTKHealthy).toInt()
        _tmpIsRTKHealthy = _tmp_1 != 0
        val _tmpRtkStatus: String?
        if (_stmt.isNull(_columnIndexOfRtkStatus)) {
          _tmpRtkStatus = null
        } else {
          _tmpRtkStatus = _stmt.getText(_columnIndexOfRtkStatus)
        }
        val _tmpRtkStatus_1: FlightRecordRtkStatus? =
            flightRecordRtkStatusConverter.stringToDto(_tmpRtkStatus)
        val _tmpAirLinkQuality: Int?
        if (_stmt.isNull(_columnIndexOfAirLinkQuality)) {
          _tmpAirLinkQuality = null
        } else {
          _tmpAirLinkQuality = _stmt.getLong(_columnIndexOfAirLinkQuality).toInt()
        }
        val _tmpSpeedX: Float
        _tmpSpeedX = _stmt.getDouble(_columnIndexOfSpeedX).toFloat()
        val _tmpSpeedY: Float
        _tmpSpeedY = _stmt.getDouble(_columnIndexOfSpeedY).toFloat()
        val _tmpSpeedZ: Float
        _tmpSpeedZ = _stmt.getDouble(_columnIndexOfSpeedZ).toFloat()
        val _tmpPitch: Int
        _tmpPitch = _stmt.getLong(_columnIndexOfPitch).toInt()
        val _tmpRoll: Int
        _tmpRoll = _stmt.getLong(_columnIndexOfRoll).toInt()
        val _tmpYaw: Int
        _tmpYaw = _stmt.getLong(_columnIndexOfYaw).toInt()
        val _tmpGimYaw: Int?
        if (_stmt.isNull(_columnIndexOfGimYaw)) {
          _tmpGimYaw = null
        } else {
          _tmpGimYaw = _stmt.getLong(_columnIndexOfGimYaw).toInt()
        }
        val _tmpGimRoll: Int?
        if (_stmt.isNull(_columnIndexOfGimRoll)) {
          _tmpGimRoll = null
        } else {
          _tmpGimRoll = _stmt.getLong(_columnIndexOfGimRoll).toInt()
        }
        val _tmpGimPitch: Int?
        if (_stmt.isNull(_columnIndexOfGimPitch)) {
          _tmpGimPitch = null
        } else {
          _tmpGimPitch = _stmt.getLong(_columnIndexOfGimPitch).toInt()
        }
        val _tmpSatellitesCount: Int
        _tmpSatellitesCount = _stmt.getLong(_columnIndexOfSatellitesCount).toInt()
        val _tmpGpsSignalQuality: Int
        _tmpGpsSignalQuality = _stmt.getLong(_columnIndexOfGpsSignalQuality).toInt()
        val _tmpBatteriesCapacity: String?
        if (_stmt.isNull(_columnIndexOfBatteriesCapacity)) {
          _tmpBatteriesCapacity = null
        } else {
          _tmpBatteriesCapacity = _stmt.getText(_columnIndexOfBatteriesCapacity)
        }
        // As elsewhere, list columns come back as non-null lists even when the stored value is
        // NULL.
        val _tmpBatteriesCapacity_1: List<Int> =
            intListConverter.stringToDto(_tmpBatteriesCapacity)
        val _tmpBatteriesVoltage: String?
        if (_stmt.isNull(_columnIndexOfBatteriesVoltage)) {
          _tmpBatteriesVoltage = null
        } else {
          _tmpBatteriesVoltage = _stmt.getText(_columnIndexOfBatteriesVoltage)
        }
        val _tmpBatteriesVoltage_1: List<Int> =
            intListConverter.stringToDto(_tmpBatteriesVoltage)
        val _tmpBatteriesTemperature: String?
        if (_stmt.isNull(_columnIndexOfBatteriesTemperature)) {
          _tmpBatteriesTemperature = null
        } else {
          _tmpBatteriesTemperature = _stmt.getText(_columnIndexOfBatteriesTemperature)
        }
        val _tmpBatteriesTemperature_1: List<Float> =
            floatListConverter.stringToDto(_tmpBatteriesTemperature)
        val _tmpFlightMode: String
        _tmpFlightMode = _stmt.getText(_columnIndexOfFlightMode)
        val _tmpLrfInfo: String?
        if (_stmt.isNull(_columnIndexOfLrfInfo)) {
          _tmpLrfInfo = null
        } else {
          _tmpLrfInfo = _stmt.getText(_columnIndexOfLrfInfo)
        }
        val _tmpLrfInfo_1: AutoflyLaserInfo? = autoflyLaserInfoConverter.stringToDto(_tmpLrfInfo)
        val _tmpWindInfo: String?
        if (_stmt.isNull(_columnIndexOfWindInfo)) {
          _tmpWindInfo = null
        } else {
          _tmpWindInfo = _stmt.getText(_columnIndexOfWindInfo)
        }
        val _tmpWindInfo_1: AutoflyWindInfo? = autoflyWindInfoConverter.stringToDto(_tmpWindInfo)
        val _tmpObstacles: String?
        if (_stmt.isNull(_columnIndexOfObstacles)) {
          _tmpObstacles = null
        } else {
          _tmpObstacles = _stmt.getText(_columnIndexOfObstacles)
        }
        val _tmpObstacles_1: FlightRecordObstacleInfo? =
            flightRecordObstacleInfoConverter.stringToDto(_tmpObstacles)
        val _tmpLeftStick: String?
        if (_stmt.isNull(_columnIndexOfLeftStick)) {
          _tmpLeftStick = null
        } else {
          _tmpLeftStick = _stmt.getText(_columnIndexOfLeftStick)
        }
        val _tmpLeftStick_1: AutoflyStickState? = autoflyStickStateConverter.stringToDto(_tmpLeftStick)
        val _tmpRightStick: String?
        if (_stmt.isNull(_columnIndexOfRightStick)) {
          _tmpRightStick = null
        } else {
          _tmpRightStick = _stmt.getText(_columnIndexOfRightStick)
        }
        val _tmpRightStick_1: AutoflyStickState? = autoflyStickStateConverter.stringToDto(_tmpRightStick)
        val _tmpMissionId: String?
        if (_stmt.isNull(_columnIndexOfMissionId)) {
          _tmpMissionId = null
        } else {
          _tmpMissionId = _stmt.getText(_columnIndexOfMissionId)
        }
        val _tmpMissionName: String?
        if (_stmt.isNull(_columnIndexOfMissionName)) {
          _tmpMissionName = null
        } else {
          _tmpMissionName = _stmt.getText(_columnIndexOfMissionName)
        }
        val _tmpMissionType: String?
        if (_stmt.isNull(_columnIndexOfMissionType)) {
          _tmpMissionType = null
        } else {
          _tmpMissionType = _stmt.getText(_columnIndexOfMissionType)
        }
        val _tmpTaskId: String?
        if (_stmt.isNull(_columnIndexOfTaskId)) {
          _tmpTaskId = null
        } else {
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
        }
        val _tmpTaskName: String?
        if (_stmt.isNull(_columnIndexOfTaskName)) {
          _tmpTaskName = null
        } else {
          _tmpTaskName = _stmt.getText(_columnIndexOfTaskName)
        }
        val _tmpTaskType: String?
        if (_stmt.isNull(_columnIndexOfTaskType)) {
          _tmpTaskType = null
        } else {
          _tmpTaskType = _stmt.getText(_columnIndexOfTaskType)
        }
        val _tmpTaskType_1: TaskType? = taskTypeConverter.stringToDto(_tmpTaskType)
        val _tmpJobId: String?
        if (_stmt.isNull(_columnIndexOfJobId)) {
          _tmpJobId = null
        } else {
          _tmpJobId = _stmt.getText(_columnIndexOfJobId)
        }
        val _tmpJobName: String?
        if (_stmt.isNull(_columnIndexOfJobName)) {
          _tmpJobName = null
        } else {
          _tmpJobName = _stmt.getText(_columnIndexOfJobName)
        }
        val _tmpBlade: String?
        if (_stmt.isNull(_columnIndexOfBlade)) {
          _tmpBlade = null
        } else {
          _tmpBlade = _stmt.getText(_columnIndexOfBlade)
        }
        val _tmpBladeSerial: String?
        if (_stmt.isNull(_columnIndexOfBladeSerial)) {
          _tmpBladeSerial = null
        } else {
          _tmpBladeSerial = _stmt.getText(_columnIndexOfBladeSerial)
        }
        val _tmpBladeSide: String?
        if (_stmt.isNull(_columnIndexOfBladeSide)) {
          _tmpBladeSide = null
        } else {
          _tmpBladeSide = _stmt.getText(_columnIndexOfBladeSide)
        }
        val _tmpAction: String?
        if (_stmt.isNull(_columnIndexOfAction)) {
          _tmpAction = null
        } else {
          _tmpAction = _stmt.getText(_columnIndexOfAction)
        }
        val _tmpAction_1: Action? = flightLogActionConverter.fromStringToAction(_tmpAction)
        val _tmpUserComment: String?
        if (_stmt.isNull(_columnIndexOfUserComment)) {
          _tmpUserComment = null
        } else {
          _tmpUserComment = _stmt.getText(_columnIndexOfUserComment)
        }
        val _tmpMediaInfoId: Long?
        if (_stmt.isNull(_columnIndexOfMediaInfoId)) {
          _tmpMediaInfoId = null
        } else {
          _tmpMediaInfoId = _stmt.getLong(_columnIndexOfMediaInfoId)
        }
        val _tmpGeofenceState: String?
        if (_stmt.isNull(_columnIndexOfGeofenceState)) {
          _tmpGeofenceState = null
        } else {
          _tmpGeofenceState = _stmt.getText(_columnIndexOfGeofenceState)
        }
        val _tmpGeofenceState_1: FlightLogGeofenceState? =
            flightLogGeofenceStateConverter.stringToDto(_tmpGeofenceState)
        val _tmpConductor: String?
        if (_stmt.isNull(_columnIndexOfConductor)) {
          _tmpConductor = null
        } else {
          _tmpConductor = _stmt.getText(_columnIndexOfConductor)
        }
        val _tmpConductor_1: ConductorFlightLog? =
            conductorFlightLogConverter.stringToDto(_tmpConductor)
        // Positional construction again; the argument order here must match the column order used
        // by bind.
        _item = FlightRecordFrameEntity(_tmpId,_tmpTime,_tmpFlyTime,_tmpLongitude,_tmpLatitude,_tmpGcsLocation_1,_tmpHomeLocation_1,_tmpHomeMaxDistance,_tmpGcsDistance,_tmpHomeDistance,_tmpHeight,_tmpHeightAsl,_tmpHeightRtk,_tmpHeightRtkWgs,_tmpIsRTKConnected,_tmpIsRTKHealthy,_tmpRtkStatus_1,_tmpAirLinkQuality,_tmpSpeedX,_tmpSpeedY,_tmpSpeedZ,_tmpPitch,_tmpRoll,_tmpYaw,_tmpGimYaw,_tmpGimRoll,_tmpGimPitch,_tmpSatellitesCount,_tmpGpsSignalQuality,_tmpBatteriesCapacity_1,_tmpBatteriesVoltage_1,_tmpBatteriesTemperature_1,_tmpFlightMode,_tmpLrfInfo_1,_tmpWindInfo_1,_tmpObstacles_1,_tmpLeftStick_1,_tmpRightStick_1,_tmpMissionId,_tmpMissionName,_tmpMissionType,_tmpTaskId,_tmpTaskName,_tmpTaskType_1,_tmpJobId,_tmpJobName,_tmpBlade,_tmpBladeSerial,_tmpBladeSide,_tmpAction_1,_tmpUserComment,_tmpMediaInfoId,_tmpGeofenceState_1,_tmpConductor_1)
        _result.add(_item)
      }
      // A range with no matching frames yields an empty list, not null.
      _result
    }
  }

  /**
   * Only latitude and longitude are selected, ordered by time ascending, so the points trace the
   * route in flight order. Both ends of the range are included. Each row builds one coordinate.
   */
  public override suspend fun getFlightRoutePoints(from: Long, to: Long): List<AutoflyLocationCoordinate2D> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT latitude, longitude FROM flightrecordframeentity WHERE time BETWEEN ? AND ? ORDER BY time ASC"
    // This statement selects only two columns, so values are read by position, not by name lookup,
    // and getColumnIndexOrThrow is never called.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Both range bounds are inclusive and bound in the order from, then to.
      _stmt.bindLong(_argIndex, from)
      _argIndex = 2
      _stmt.bindLong(_argIndex, to)
      val _result: MutableList<AutoflyLocationCoordinate2D> = mutableListOf()
      while (_stmt.step()) {
        val _item: AutoflyLocationCoordinate2D
        val _tmpLatitude: Double
        // Index 0 is latitude and index 1 is longitude because the SELECT names them in that
        // order, the reverse of their order in the insert column list. Reordering the SELECT
        // without changing these indices would swap the axes.
        _tmpLatitude = _stmt.getDouble(0)
        val _tmpLongitude: Double
        _tmpLongitude = _stmt.getDouble(1)
        // AutoflyLocationCoordinate2D takes latitude first, then longitude, matching the two reads
        // above.
        _item = AutoflyLocationCoordinate2D(_tmpLatitude,_tmpLongitude)
        _result.add(_item)
      }
      // If no frame falls within the range, the route is an empty list.
      _result
    }
  }

  /**
   * Returns the in-range frames that have an action, where both range bounds are inclusive. Frames
   * whose action was stored as NULL, because the converter returned null on insert, are excluded.
   * Row order is not defined.
   */
  public override suspend fun getFlightRecordsWithActions(from: Long, to: Long): List<FlightRecordFrameEntity> =
      performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM flightrecordframeentity WHERE time BETWEEN ? AND ? AND `action` IS NOT NULL"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Only the two time bounds are bound. The action filter has no parameter, so the statement
      // uses just two placeholders.
      _stmt.bindLong(_argIndex, from)
      _argIndex = 2
      _stmt.bindLong(_argIndex, to)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
      val _columnIndexOfFlyTime: Int = getColumnIndexOrThrow(_stmt, "flyTime")
      val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
      val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
      val _columnIndexOfGcsLocation: Int = getColumnIndexOrThrow(_stmt, "gcsLocation")
      val _columnIndexOfHomeLocation: Int = getColumnIndexOrThrow(_stmt, "homeLocation")
      val _columnIndexOfHomeMaxDistance: Int = getColumnIndexOrThrow(_stmt, "homeMaxDistance")
      val _columnIndexOfGcsDistance: Int = getColumnIndexOrThrow(_stmt, "gcsDistance")
      val _columnIndexOfHomeDistance: Int = getColumnIndexOrThrow(_stmt, "homeDistance")
      val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
      val _columnIndexOfHeightAsl: Int = getColumnIndexOrThrow(_stmt, "heightAsl")
      val _columnIndexOfHeightRtk: Int = getColumnIndexOrThrow(_stmt, "heightRtk")
      val _columnIndexOfHeightRtkWgs: Int = getColumnIndexOrThrow(_stmt, "heightRtkWgs")
      val _columnIndexOfIsRTKConnected: Int = getColumnIndexOrThrow(_stmt, "isRTKConnected")
      val _columnIndexOfIsRTKHealthy: Int = getColumnIndexOrThrow(_stmt, "isRTKHealthy")
      val _columnIndexOfRtkStatus: Int = getColumnIndexOrThrow(_stmt, "rtkStatus")
      val _columnIndexOfAirLinkQuality: Int = getColumnIndexOrThrow(_stmt, "airLinkQuality")
      val _columnIndexOfSpeedX: Int = getColumnIndexOrThrow(_stmt, "speedX")
      val _columnIndexOfSpeedY: Int = getColumnIndexOrThrow(_stmt, "speedY")
      val _columnIndexOfSpeedZ: Int = getColumnIndexOrThrow(_stmt, "speedZ")
      val _columnIndexOfPitch: Int = getColumnIndexOrThrow(_stmt, "pitch")
      val _columnIndexOfRoll: Int = getColumnIndexOrThrow(_stmt, "roll")
      val _columnIndexOfYaw: Int = getColumnIndexOrThrow(_stmt, "yaw")
      val _columnIndexOfGimYaw: Int = getColumnIndexOrThrow(_stmt, "gimYaw")
      val _columnIndexOfGimRoll: Int = getColumnIndexOrThrow(_stmt, "gimRoll")
      val _columnIndexOfGimPitch: Int = getColumnIndexOrThrow(_stmt, "gimPitch")
      val _columnIndexOfSatellitesCount: Int = getColumnIndexOrThrow(_stmt, "satellitesCount")
      val _columnIndexOfGpsSignalQuality: Int = getColumnIndexOrThrow(_stmt, "gpsSignalQuality")
      val _columnIndexOfBatteriesCapacity: Int = getColumnIndexOrThrow(_stmt, "batteriesCapacity")
      val _columnIndexOfBatteriesVoltage: Int = getColumnIndexOrThrow(_stmt, "batteriesVoltage")
      val _columnIndexOfBatteriesTemperature: Int = getColumnIndexOrThrow(_stmt, "batteriesTemperature")
      val _columnIndexOfFlightMode: Int = getColumnIndexOrThrow(_stmt, "flightMode")
      val _columnIndexOfLrfInfo: Int = getColumnIndexOrThrow(_stmt, "lrfInfo")
      val _columnIndexOfWindInfo: Int = getColumnIndexOrThrow(_stmt, "windInfo")
      val _columnIndexOfObstacles: Int = getColumnIndexOrThrow(_stmt, "obstacles")
      val _columnIndexOfLeftStick: Int = getColumnIndexOrThrow(_stmt, "leftStick")
      val _columnIndexOfRightStick: Int = getColumnIndexOrThrow(_stmt, "rightStick")
      val _columnIndexOfMissionId: Int = getColumnIndexOrThrow(_stmt, "missionId")
      val _columnIndexOfMissionName: Int = getColumnIndexOrThrow(_stmt, "missionName")
      val _columnIndexOfMissionType: Int = getColumnIndexOrThrow(_stmt, "missionType")
      val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
      val _columnIndexOfTaskName: Int = getColumnIndexOrThrow(_stmt, "taskName")
      val _columnIndexOfTaskType: Int = getColumnIndexOrThrow(_stmt, "taskType")
      val _columnIndexOfJobId: Int = getColumnIndexOrThrow(_stmt, "jobId")
      val _columnIndexOfJobName: Int = getColumnIndexOrThrow(_stmt, "jobName")
      val _columnIndexOfBlade: Int = getColumnIndexOrThrow(_stmt, "blade")
      val _columnIndexOfBladeSerial: Int = getColumnIndexOrThrow(_stmt, "bladeSerial")
      val _columnIndexOfBladeSide: Int = getColumnIndexOrThrow(_stmt, "bladeSide")
      // The action column is still resolved and converted for every row even though the SQL
      // guarantees it is not NULL, so the isNull branch for it below is never taken here.
      val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
      val _columnIndexOfUserComment: Int = getColumnIndexOrThrow(_stmt, "userComment")
      val _columnIndexOfMediaInfoId: Int = getColumnIndexOrThrow(_stmt, "mediaInfoId")
      val _columnIndexOfGeofenceState: Int = getColumnIndexOrThrow(_stmt, "geofenceState")
      val _columnIndexOfConductor: Int = getColumnIndexOrThrow(_stmt, "conductor")
      val _result: MutableList<FlightRecordFrameEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: FlightRecordFrameEntity
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpTime: Long
        _tmpTime = _stmt.getLong(_columnIndexOfTime)
        val _tmpFlyTime: Long
        _tmpFlyTime = _stmt.getLong(_columnIndexOfFlyTime)
        val _tmpLongitude: Double
        _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
        val _tmpLatitude: Double
        _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
        val _tmpGcsLocation: String?
        if (_stmt.isNull(_columnIndexOfGcsLocation)) {
          _tmpGcsLocation = null
        } else {
          _tmpGcsLocation = _stmt.getText(_columnIndexOfGcsLocation)
        }
        val _tmpGcsLocation_1: AutoflyLocationCoordinate2D? = locationConverter.stringToAction(_tmpGcsLocation)
        val _tmpHomeLocation: String?
        if (_stmt.isNull(_columnIndexOfHomeLocation)) {
          _tmpHomeLocation = null
        } else {
          _tmpHomeLocation = _stmt.getText(_columnIndexOfHomeLocation)
        }
        val _tmpHomeLocation_1: AutoflyLocationCoordinate2D? = locationConverter.stringToAction(_tmpHomeLocation)
        val _tmpHomeMaxDistance: Float?
        if (_stmt.isNull(_columnIndexOfHomeMaxDistance)) {
          _tmpHomeMaxDistance = null
        } else {
          _tmpHomeMaxDistance = _stmt.getDouble(_columnIndexOfHomeMaxDistance).toFloat()
        }
        val _tmpGcsDistance: Float?
        if (_stmt.isNull(_columnIndexOfGcsDistance)) {
          _tmpGcsDistance = null
        } else {
          _tmpGcsDistance = _stmt.getDouble(_columnIndexOfGcsDistance).toFloat()
        }
        val _tmpHomeDistance: Float?
        if (_stmt.isNull(_columnIndexOfHomeDistance)) {
          _tmpHomeDistance = null
        } else {
          _tmpHomeDistance = _stmt.getDouble(_columnIndexOfHomeDistance).toFloat()
        }
        val _tmpHeight: Float
        _tmpHeight = _stmt.getDouble(_columnIndexOfHeight).toFloat()
        val _tmpHeightAsl: Float?
        if (_stmt.isNull(_columnIndexOfHeightAsl)) {
          _tmpHeightAsl = null
        } else {
          _tmpHeightAsl = _stmt.getDouble(_columnIndexOfHeightAsl).toFloat()
        }
        val _tmpHeightRtk: Float?
        if (_stmt.isNull(_columnIndexOfHeightRtk)) {
          _tmpHeightRtk = null
        } else {
          _tmpHeightRtk = _stmt.getDouble(_columnIndexOfHeightRtk).toFloat()
        }
        val _tmpHeightRtkWgs: Float?
        if (_stmt.isNull(_columnIndexOfHeightRtkWgs)) {
          _tmpHeightRtkWgs = null
        } else {
          _tmpHeightRtkWgs = _stmt.getDouble(_columnIndexOfHeightRtkWgs).toFloat()
        }
        val _tmpIsRTKConnected: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfIsRTKConnected).toInt()
        _tmpIsRTKConnected = _tmp != 0
        val _tmpIsRTKHealthy: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfIsRTKHealthy).toInt()
        _tmpIsRTKHealthy = _tmp_1 != 0
        val _tmpRtkStatus: String?
        if (_stmt.isNull(_columnIndexOfRtkStatus)) {
          _tmpRtkStatus = null
        } else {
          _tmpRtkStatus = _stmt.getText(_columnIndexOfRtkStatus)
        }
        val _tmpRtkStatus_1: FlightRecordRtkStatus? =
            flightRecordRtkStatusConverter.stringToDto(_tmpRtkStatus)
        val _tmpAirLinkQuality: Int?
        if (_stmt.isNull(_columnIndexOfAirLinkQuality)) {
          _tmpAirLinkQuality = null
        } else {
          _tmpAirLinkQuality = _stmt.getLong(_columnIndexOfAirLinkQuality).toInt()
        }
        val _tmpSpeedX: Float
        _tmpSpeedX = _stmt.getDouble(_columnIndexOfSpeedX).toFloat()
        val _tmpSpeedY: Float
        _tmpSpeedY = _stmt.getDouble(_columnIndexOfSpeedY).toFloat()
        val _tmpSpeedZ: Float
        _tmpSpeedZ = _stmt.getDouble(_columnIndexOfSpeedZ).toFloat()
        val _tmpPitch: Int
        _tmpPitch = _stmt.getLong(_columnIndexOfPitch).toInt()
        val _tmpRoll: Int
        _tmpRoll = _stmt.getLong(_columnIndexOfRoll).toInt()
        val _tmpYaw: Int
        _tmpYaw = _stmt.getLong(_columnIndexOfYaw).toInt()
        val _tmpGimYaw: Int?
        if (_stmt.isNull(_columnIndexOfGimYaw)) {
          _tmpGimYaw = null
        } else {
          _tmpGimYaw = _stmt.getLong(_columnIndexOfGimYaw).toInt()
        }
        val _tmpGimRoll: Int?
        if (_stmt.isNull(_columnIndexOfGimRoll)) {
          _tmpGimRoll = null
        } else {
          _tmpGimRoll = _stmt.getLong(_columnIndexOfGimRoll).toInt()
        }
        val _tmpGimPitch: Int?
        if (_stmt.isNull(_columnIndexOfGimPitch)) {
          _tmpGimPitch = null
        } else {
          _tmpGimPitch = _stmt.getLong(_columnIndexOfGimPitch).toInt()
        }
        val _tmpSatellitesCount: Int
        _tmpSatellitesCount = _stmt.getLong(_columnIndexOfSatellitesCount).toInt()
        val _tmpGpsSignalQuality: Int
        _tmpGpsSignalQuality = _stmt.getLong(_columnIndexOfGpsSignalQuality).toInt()
        val _tmpBatteriesCapacity: String?
        if (_stmt.isNull(_columnIndexOfBatteriesCapacity)) {
          _tmpBatteriesCapacity = null
        } else {
          _tmpBatteriesCapacity = _stmt.getText(_columnIndexOfBatteriesCapacity)
        }
        val _tmpBatteriesCapacity_1: List<Int> =
            intListConverter.stringToDto(_tmpBatteriesCapacity)
        val _tmpBatteriesVoltage: String?
        if (_stmt.isNull(_columnIndexOfBatteriesVoltage)) {
          _tmpBatteriesVoltage = null
        } else {
          _tmpBatteriesVoltage = _stmt.getText(_columnIndexOfBatteriesVoltage)
        }
        val _tmpBatteriesVoltage_1: List<Int> =
            intListConverter.stringToDto(_tmpBatteriesVoltage)
        val _tmpBatteriesTemperature: String?
        if (_stmt.isNull(_columnIndexOfBatteriesTemperature)) {
          _tmpBatteriesTemperature = null
        } else {
          _tmpBatteriesTemperature = _stmt.getText(_columnIndexOfBatteriesTemperature)
        }
        val _tmpBatteriesTemperature_1: List<Float> =
            floatListConverter.stringToDto(_tmpBatteriesTemperature)
        val _tmpFlightMode: String
        _tmpFlightMode = _stmt.getText(_columnIndexOfFlightMode)
        val _tmpLrfInfo: String?
        if (_stmt.isNull(_columnIndexOfLrfInfo)) {
          _tmpLrfInfo = null
        } else {
          _tmpLrfInfo = _stmt.getText(_columnIndexOfLrfInfo)
        }
        val _tmpLrfInfo_1: AutoflyLaserInfo? = autoflyLaserInfoConverter.stringToDto(_tmpLrfInfo)
        val _tmpWindInfo: String?
        if (_stmt.isNull(_columnIndexOfWindInfo)) {
          _tmpWindInfo = null
        } else {
          _tmpWindInfo = _stmt.getText(_columnIndexOfWindInfo)
        }
        val _tmpWindInfo_1: AutoflyWindInfo? = autoflyWindInfoConverter.stringToDto(_tmpWindInfo)
        val _tmpObstacles: String?
        if (_stmt.isNull(_columnIndexOfObstacles)) {
          _tmpObstacles = null
        } else {
          _tmpObstacles = _stmt.getText(_columnIndexOfObstacles)
        }
        val _tmpObstacles_1: FlightRecordObstacleInfo? =
            flightRecordObstacleInfoConverter.stringToDto(_tmpObstacles)
        val _tmpLeftStick: String?
        if (_stmt.isNull(_columnIndexOfLeftStick)) {
          _tmpLeftStick = null
        } else {
          _tmpLeftStick = _stmt.getText(_columnIndexOfLeftStick)
        }
        val _tmpLeftStick_1: AutoflyStickState? = autoflyStickStateConverter.stringToDto(_tmpLeftStick)
        val _tmpRightStick: String?
        if (_stmt.isNull(_columnIndexOfRightStick)) {
          _tmpRightStick = null
        } else {
          _tmpRightStick = _stmt.getText(_columnIndexOfRightStick)
        }
        val _tmpRightStick_1: AutoflyStickState? = autoflyStickStateConverter.stringToDto(_tmpRightStick)
        val _tmpMissionId: String?
        if (_stmt.isNull(_columnIndexOfMissionId)) {
          _tmpMissionId = null
        } else {
          _tmpMissionId = _stmt.getText(_columnIndexOfMissionId)
        }
        val _tmpMissionName: String?
        if (_stmt.isNull(_columnIndexOfMissionName)) {
          _tmpMissionName = null
        } else {
          _tmpMissionName = _stmt.getText(_columnIndexOfMissionName)
        }
        val _tmpMissionType: String?
        if (_stmt.isNull(_columnIndexOfMissionType)) {
          _tmpMissionType = null
        } else {
          _tmpMissionType = _stmt.getText(_columnIndexOfMissionType)
        }
        val _tmpTaskId: String?
        if (_stmt.isNull(_columnIndexOfTaskId)) {
          _tmpTaskId = null
        } else {
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
        }
        val _tmpTaskName: String?
        if (_stmt.isNull(_columnIndexOfTaskName)) {
          _tmpTaskName = null
        } else {
          _tmpTaskName = _stmt.getText(_columnIndexOfTaskName)
        }
        val _tmpTaskType: String?
        if (_stmt.isNull(_columnIndexOfTaskType)) {
          _tmpTaskType = null
        } else {
          _tmpTaskType = _stmt.getText(_columnIndexOfTaskType)
        }
        val _tmpTaskType_1: TaskType? = taskTypeConverter.stringToDto(_tmpTaskType)
        val _tmpJobId: String?
        if (_stmt.isNull(_columnIndexOfJobId)) {
          _tmpJobId = null
        } else {
          _tmpJobId = _stmt.getText(_columnIndexOfJobId)
        }
        val _tmpJobName: String?
        if (_stmt.isNull(_columnIndexOfJobName)) {
          _tmpJobName = null
        } else {
          _tmpJobName = _stmt.getText(_columnIndexOfJobName)
        }
        val _tmpBlade: String?
        if (_stmt.isNull(_columnIndexOfBlade)) {
          _tmpBlade = null
        } else {
          _tmpBlade = _stmt.getText(_columnIndexOfBlade)
        }
        val _tmpBladeSerial: String?
        if (_stmt.isNull(_columnIndexOfBladeSerial)) {
          _tmpBladeSerial = null
        } else {
          _tmpBladeSerial = _stmt.getText(_columnIndexOfBladeSerial)
        }
        val _tmpBladeSide: String?
        if (_stmt.isNull(_columnIndexOfBladeSide)) {
          _tmpBladeSide = null
        } else {
          _tmpBladeSide = _stmt.getText(_columnIndexOfBladeSide)
        }
        val _tmpAction: String?
        if (_stmt.isNull(_columnIndexOfAction)) {
          _tmpAction = null
        } else {
          _tmpAction = _stmt.getText(_columnIndexOfAction)
        }
        // Every row reaching this point has non-null action text, but the converter's result is
        // still typed Action?, so the entity field may be null if the converter cannot map the
        // text.
        val _tmpAction_1: Action? = flightLogActionConverter.fromStringToAction(_tmpAction)
        val _tmpUserComment: String?
        if (_stmt.isNull(_columnIndexOfUserComment)) {
          _tmpUserComment = null
        } else {
          _tmpUserComment = _stmt.getText(_columnIndexOfUserComment)
        }
        val _tmpMediaInfoId: Long?
        if (_stmt.isNull(_columnIndexOfMediaInfoId)) {
          _tmpMediaInfoId = null
        } else {
          _tmpMediaInfoId = _stmt.getLong(_columnIndexOfMediaInfoId)
        }
        val _tmpGeofenceState: String?
        if (_stmt.isNull(_columnIndexOfGeofenceState)) {
          _tmpGeofenceState = null
        } else {
          _tmpGeofenceState = _stmt.getText(_columnIndexOfGeofenceState)
        }
        val _tmpGeofenceState_1: FlightLogGeofenceState? =
            flightLogGeofenceStateConverter.stringToDto(_tmpGeofenceState)
        val _tmpConductor: String?
        if (_stmt.isNull(_columnIndexOfConductor)) {
          _tmpConductor = null
        } else {
          _tmpConductor = _stmt.getText(_columnIndexOfConductor)
        }
        val _tmpConductor_1: ConductorFlightLog? =
            conductorFlightLogConverter.stringToDto(_tmpConductor)
        // The same 54-value positional construction as the other full-row readers.
        _item = FlightRecordFrameEntity(_tmpId,_tmpTime,_tmpFlyTime,_tmpLongitude,_tmpLatitude,_tmpGcsLocation_1,_tmpHomeLocation_1,_tmpHomeMaxDistance,_tmpGcsDistance,_tmpHomeDistance,_tmpHeight,_tmpHeightAsl,_tmpHeightRtk,_tmpHeightRtkWgs,_tmpIsRTKConnected,_tmpIsRTKHealthy,_tmpRtkStatus_1,_tmpAirLinkQuality,_tmpSpeedX,_tmpSpeedY,_tmpSpeedZ,_tmpPitch,_tmpRoll,_tmpYaw,_tmpGimYaw,_tmpGimRoll,_tmpGimPitch,_tmpSatellitesCount,_tmpGpsSignalQuality,_tmpBatteriesCapacity_1,_tmpBatteriesVoltage_1,_tmpBatteriesTemperature_1,_tmpFlightMode,_tmpLrfInfo_1,_tmpWindInfo_1,_tmpObstacles_1,_tmpLeftStick_1,_tmpRightStick_1,_tmpMissionId,_tmpMissionName,_tmpMissionType,_tmpTaskId,_tmpTaskName,_tmpTaskType_1,_tmpJobId,_tmpJobName,_tmpBlade,_tmpBladeSerial,_tmpBladeSide,_tmpAction_1,_tmpUserComment,_tmpMediaInfoId,_tmpGeofenceState_1,_tmpConductor_1)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * Pages through the frames between startTime and endTime, both included, newest first. id DESC
   * breaks ties between frames with the same time, so their order stays the same from one page to
   * the next and a page boundary neither repeats nor skips frames. With limit 50 and offset 100,
   * rows 101 to 150 of that newest-first ordering are returned.
   */
  public override suspend fun getFlightRecordsPaged(
    startTime: Long,
    endTime: Long,
    limit: Int,
    offset: Int,
  ): List<FlightRecordFrameEntity> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM flightrecordframeentity WHERE time BETWEEN ? AND ? ORDER BY time DESC, id DESC LIMIT ? OFFSET ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // startTime and endTime take the first two placeholders, matching the BETWEEN clause.
      _stmt.bindLong(_argIndex, startTime)
      _argIndex = 2
      _stmt.bindLong(_argIndex, endTime)
      _argIndex = 3
      // limit and offset are widened to Long to bind. SQLite treats a negative LIMIT as no upper
      // bound and a negative OFFSET as 0, so such values return more rows instead of failing.
      _stmt.bindLong(_argIndex, limit.toLong())
      _argIndex = 4
      _stmt.bindLong(_argIndex, offset.toLong())
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
      val _columnIndexOfFlyTime: Int = getColumnIndexOrThrow(_stmt, "flyTime")
      val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
      val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
      val _columnIndexOfGcsLocation: Int = getColumnIndexOrThrow(_stmt, "gcsLocation")
      val _columnIndexOfHomeLocation: Int = getColumnIndexOrThrow(_stmt, "homeLocation")
      val _columnIndexOfHomeMaxDistance: Int = getColumnIndexOrThrow(_stmt, "homeMaxDistance")
      val _columnIndexOfGcsDistance: Int = getColumnIndexOrThrow(_stmt, "gcsDistance")
      val _columnIndexOfHomeDistance: Int = getColumnIndexOrThrow(_stmt, "homeDistance")
      val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
      val _columnIndexOfHeightAsl: Int = getColumnIndexOrThrow(_stmt, "heightAsl")
      val _columnIndexOfHeightRtk: Int = getColumnIndexOrThrow(_stmt, "heightRtk")
      val _columnIndexOfHeightRtkWgs: Int = getColumnIndexOrThrow(_stmt, "heightRtkWgs")
      val _columnIndexOfIsRTKConnected: Int = getColumnIndexOrThrow(_stmt, "isRTKConnected")
      val _columnIndexOfIsRTKHealthy: Int = getColumnIndexOrThrow(_stmt, "isRTKHealthy")
      val _columnIndexOfRtkStatus: Int = getColumnIndexOrThrow(_stmt, "rtkStatus")
      val _columnIndexOfAirLinkQuality: Int = getColumnIndexOrThrow(_stmt, "airLinkQuality")
      val _columnIndexOfSpeedX: Int = getColumnIndexOrThrow(_stmt, "speedX")
      val _columnIndexOfSpeedY: Int = getColumnIndexOrThrow(_stmt, "speedY")
      val _columnIndexOfSpeedZ: Int = getColumnIndexOrThrow(_stmt, "speedZ")
      val _columnIndexOfPitch: Int = getColumnIndexOrThrow(_stmt, "pitch")
      val _columnIndexOfRoll: Int = getColumnIndexOrThrow(_stmt, "roll")
      val _columnIndexOfYaw: Int = getColumnIndexOrThrow(_stmt, "yaw")
      val _columnIndexOfGimYaw: Int = getColumnIndexOrThrow(_stmt, "gimYaw")
      val _columnIndexOfGimRoll: Int = getColumnIndexOrThrow(_stmt, "gimRoll")
      val _columnIndexOfGimPitch: Int = getColumnIndexOrThrow(_stmt, "gimPitch")
      val _columnIndexOfSatellitesCount: Int = getColumnIndexOrThrow(_stmt, "satellitesCount")
      val _columnIndexOfGpsSignalQuality: Int = getColumnIndexOrThrow(_stmt, "gpsSignalQuality")
      val _columnIndexOfBatteriesCapacity: Int = getColumnIndexOrThrow(_stmt, "batteriesCapacity")
      val _columnIndexOfBatteriesVoltage: Int = getColumnIndexOrThrow(_stmt, "batteriesVoltage")
      val _columnIndexOfBatteriesTemperature: Int = getColumnIndexOrThrow(_stmt, "batteriesTemperature")
      val _columnIndexOfFlightMode: Int = getColumnIndexOrThrow(_stmt, "flightMode")
      val _columnIndexOfLrfInfo: Int = getColumnIndexOrThrow(_stmt, "lrfInfo")
      val _columnIndexOfWindInfo: Int = getColumnIndexOrThrow(_stmt, "windInfo")
      val _columnIndexOfObstacles: Int = getColumnIndexOrThrow(_stmt, "obstacles")
      val _columnIndexOfLeftStick: Int = getColumnIndexOrThrow(_stmt, "leftStick")
      val _columnIndexOfRightStick: Int = getColumnIndexOrThrow(_stmt, "rightStick")
      val _columnIndexOfMissionId: Int = getColumnIndexOrThrow(_stmt, "missionId")
      val _columnIndexOfMissionName: Int = getColumnIndexOrThrow(_stmt, "missionName")
      val _columnIndexOfMissionType: Int = getColumnIndexOrThrow(_stmt, "missionType")
      val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
      val _columnIndexOfTaskName: Int = getColumnIndexOrThrow(_stmt, "taskName")
      val _columnIndexOfTaskType: Int = getColumnIndexOrThrow(_stmt, "taskType")
      val _columnIndexOfJobId: Int = getColumnIndexOrThrow(_stmt, "jobId")
      val _columnIndexOfJobName: Int = getColumnIndexOrThrow(_stmt, "jobName")
      val _columnIndexOfBlade: Int = getColumnIndexOrThrow(_stmt, "blade")
      val _columnIndexOfBladeSerial: Int = getColumnIndexOrThrow(_stmt, "bladeSerial")
      val _columnIndexOfBladeSide: Int = getColumnIndexOrThrow(_stmt, "bladeSide")
      val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
      val _columnIndexOfUserComment: Int = getColumnIndexOrThrow(_stmt, "userComment")
      val _columnIndexOfMediaInfoId: Int = getColumnIndexOrThrow(_stmt, "mediaInfoId")
      val _columnIndexOfGeofenceState: Int = getColumnIndexOrThrow(_stmt, "geofenceState")
      val _columnIndexOfConductor: Int = getColumnIndexOrThrow(_stmt, "conductor")
      // An offset beyond the last matching row gives an empty page, which callers can use to
      // detect the end.
      val _result: MutableList<FlightRecordFrameEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: FlightRecordFrameEntity
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpTime: Long
        _tmpTime = _stmt.getLong(_columnIndexOfTime)
        val _tmpFlyTime: Long
        _tmpFlyTime = _stmt.getLong(_columnIndexOfFlyTime)
        val _tmpLongitude: Double
        _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
        val _tmpLatitude: Double
        _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
        val _tmpGcsLocation: String?
        if (_stmt.isNull(_columnIndexOfGcsLocation)) {
          _tmpGcsLocation = null
        } else {
          _tmpGcsLocation = _stmt.getText(_columnIndexOfGcsLocation)
        }
        val _tmpGcsLocation_1: AutoflyLocationCoordinate2D? = locationConverter.stringToAction(_tmpGcsLocation)
        val _tmpHomeLocation: String?
        if (_stmt.isNull(_columnIndexOfHomeLocation)) {
          _tmpHomeLocation = null
        } else {
          _tmpHomeLocation = _stmt.getText(_columnIndexOfHomeLocation)
        }
        val _tmpHomeLocation_1: AutoflyLocationCoordinate2D? = locationConverter.stringToAction(_tmpHomeLocation)
        val _tmpHomeMaxDistance: Float?
        if (_stmt.isNull(_columnIndexOfHomeMaxDistance)) {
          _tmpHomeMaxDistance = null
        } else {
          _tmpHomeMaxDistance = _stmt.getDouble(_columnIndexOfHomeMaxDistance).toFloat()
        }
        val _tmpGcsDistance: Float?
        if (_stmt.isNull(_columnIndexOfGcsDistance)) {
          _tmpGcsDistance = null
        } else {
          _tmpGcsDistance = _stmt.getDouble(_columnIndexOfGcsDistance).toFloat()
        }
        val _tmpHomeDistance: Float?
        if (_stmt.isNull(_columnIndexOfHomeDistance)) {
          _tmpHomeDistance = null
        } else {
          _tmpHomeDistance = _stmt.getDouble(_columnIndexOfHomeDistance).toFloat()
        }
        val _tmpHeight: Float
        _tmpHeight = _stmt.getDouble(_columnIndexOfHeight).toFloat()
        val _tmpHeightAsl: Float?
        if (_stmt.isNull(_columnIndexOfHeightAsl)) {
          _tmpHeightAsl = null
        } else {
          _tmpHeightAsl = _stmt.getDouble(_columnIndexOfHeightAsl).toFloat()
        }
        val _tmpHeightRtk: Float?
        if (_stmt.isNull(_columnIndexOfHeightRtk)) {
          _tmpHeightRtk = null
        } else {
          _tmpHeightRtk = _stmt.getDouble(_columnIndexOfHeightRtk).toFloat()
        }
        val _tmpHeightRtkWgs: Float?
        if (_stmt.isNull(_columnIndexOfHeightRtkWgs)) {
          _tmpHeightRtkWgs = null
        } else {
          _tmpHeightRtkWgs = _stmt.getDouble(_columnIndexOfHeightRtkWgs).toFloat()
        }
        val _tmpIsRTKConnected: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfIsRTKConnected).toInt()
        _tmpIsRTKConnected = _tmp != 0
        val _tmpIsRTKHealthy: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfIsRTKHealthy).toInt()
        _tmpIsRTKHealthy = _tmp_1 != 0
        val _tmpRtkStatus: String?
        if (_stmt.isNull(_columnIndexOfRtkStatus)) {
          _tmpRtkStatus = null
        } else {
          _tmpRtkStatus = _stmt.getText(_columnIndexOfRtkStatus)
        }
        val _tmpRtkStatus_1: FlightRecordRtkStatus? =
            flightRecordRtkStatusConverter.stringToDto(_tmpRtkStatus)
        val _tmpAirLinkQuality: Int?
        if (_stmt.isNull(_columnIndexOfAirLinkQuality)) {
          _tmpAirLinkQuality = null
        } else {
          _tmpAirLinkQuality = _stmt.getLong(_columnIndexOfAirLinkQuality).toInt()
        }
        val _tmpSpeedX: Float
        _tmpSpeedX = _stmt.getDouble(_columnIndexOfSpeedX).toFloat()
        val _tmpSpeedY: Float
        _tmpSpeedY = _stmt.getDouble(_columnIndexOfSpeedY).toFloat()
        val _tmpSpeedZ: Float
        _tmpSpeedZ = _stmt.getDouble(_columnIndexOfSpeedZ).toFloat()
        val _tmpPitch: Int
        _tmpPitch = _stmt.getLong(_columnIndexOfPitch).toInt()
        val _tmpRoll: Int
        _tmpRoll = _stmt.getLong(_columnIndexOfRoll).toInt()
        val _tmpYaw: Int
        _tmpYaw = _stmt.getLong(_columnIndexOfYaw).toInt()
        val _tmpGimYaw: Int?
        if (_stmt.isNull(_columnIndexOfGimYaw)) {
          _tmpGimYaw = null
        } else {
          _tmpGimYaw = _stmt.getLong(_columnIndexOfGimYaw).toInt()
        }
        val _tmpGimRoll: Int?
        if (_stmt.isNull(_columnIndexOfGimRoll)) {
          _tmpGimRoll = null
        } else {
          _tmpGimRoll = _stmt.getLong(_columnIndexOfGimRoll).toInt()
        }
        val _tmpGimPitch: Int?
        if (_stmt.isNull(_columnIndexOfGimPitch)) {
          _tmpGimPitch = null
        } else {
          _tmpGimPitch = _stmt.getLong(_columnIndexOfGimPitch).toInt()
        }
        val _tmpSatellitesCount: Int
        _tmpSatellitesCount = _stmt.getLong(_columnIndexOfSatellitesCount).toInt()
        val _tmpGpsSignalQuality: Int
        _tmpGpsSignalQuality = _stmt.getLong(_columnIndexOfGpsSignalQuality).toInt()
        val _tmpBatteriesCapacity: String?
        if (_stmt.isNull(_columnIndexOfBatteriesCapacity)) {
          _tmpBatteriesCapacity = null
        } else {
          _tmpBatteriesCapacity = _stmt.getText(_columnIndexOfBatteriesCapacity)
        }
        val _tmpBatteriesCapacity_1: List<Int> =
            intListConverter.stringToDto(_tmpBatteriesCapacity)
        val _tmpBatteriesVoltage: String?
        if (_stmt.isNull(_columnIndexOfBatteriesVoltage)) {
          _tmpBatteriesVoltage = null
        } else {
          _tmpBatteriesVoltage = _stmt.getText(_columnIndexOfBatteriesVoltage)
        }
        val _tmpBatteriesVoltage_1: List<Int> =
            intListConverter.stringToDto(_tmpBatteriesVoltage)
        val _tmpBatteriesTemperature: String?
        if (_stmt.isNull(_columnIndexOfBatteriesTemperature)) {
          _tmpBatteriesTemperature = null
        } else {
          _tmpBatteriesTemperature = _stmt.getText(_columnIndexOfBatteriesTemperature)
        }
        val _tmpBatteriesTemperature_1: List<Float> =
            floatListConverter.stringToDto(_tmpBatteriesTemperature)
        val _tmpFlightMode: String
        _tmpFlightMode = _stmt.getText(_columnIndexOfFlightMode)
        val _tmpLrfInfo: String?
        if (_stmt.isNull(_columnIndexOfLrfInfo)) {
          _tmpLrfInfo = null
        } else {
          _tmpLrfInfo = _stmt.getText(_columnIndexOfLrfInfo)
        }
        val _tmpLrfInfo_1: AutoflyLaserInfo? = autoflyLaserInfoConverter.stringToDto(_tmpLrfInfo)
        val _tmpWindInfo: String?
        if (_stmt.isNull(_columnIndexOfWindInfo)) {
          _tmpWindInfo = null
        } else {
          _tmpWindInfo = _stmt.getText(_columnIndexOfWindInfo)
        }
        val _tmpWindInfo_1: AutoflyWindInfo? = autoflyWindInfoConverter.stringToDto(_tmpWindInfo)
        val _tmpObstacles: String?
        if (_stmt.isNull(_columnIndexOfObstacles)) {
          _tmpObstacles = null
        } else {
          _tmpObstacles = _stmt.getText(_columnIndexOfObstacles)
        }
        val _tmpObstacles_1: FlightRecordObstacleInfo? =
            flightRecordObstacleInfoConverter.stringToDto(_tmpObstacles)
        val _tmpLeftStick: String?
        if (_stmt.isNull(_columnIndexOfLeftStick)) {
          _tmpLeftStick = null
        } else {
          _tmpLeftStick = _stmt.getText(_columnIndexOfLeftStick)
        }
        val _tmpLeftStick_1: AutoflyStickState? = autoflyStickStateConverter.stringToDto(_tmpLeftStick)
        val _tmpRightStick: String?
        if (_stmt.isNull(_columnIndexOfRightStick)) {
          _tmpRightStick = null
        } else {
          _tmpRightStick = _stmt.getText(_columnIndexOfRightStick)
        }
        val _tmpRightStick_1: AutoflyStickState? = autoflyStickStateConverter.stringToDto(_tmpRightStick)
        val _tmpMissionId: String?
        if (_stmt.isNull(_columnIndexOfMissionId)) {
          _tmpMissionId = null
        } else {
          _tmpMissionId = _stmt.getText(_columnIndexOfMissionId)
        }
        val _tmpMissionName: String?
        if (_stmt.isNull(_columnIndexOfMissionName)) {
          _tmpMissionName = null
        } else {
          _tmpMissionName = _stmt.getText(_columnIndexOfMissionName)
        }
        val _tmpMissionType: String?
        if (_stmt.isNull(_columnIndexOfMissionType)) {
          _tmpMissionType = null
        } else {
          _tmpMissionType = _stmt.getText(_columnIndexOfMissionType)
        }
        val _tmpTaskId: String?
        if (_stmt.isNull(_columnIndexOfTaskId)) {
          _tmpTaskId = null
        } else {
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
        }
        val _tmpTaskName: String?
        if (_stmt.isNull(_columnIndexOfTaskName)) {
          _tmpTaskName = null
        } else {
          _tmpTaskName = _stmt.getText(_columnIndexOfTaskName)
        }
        val _tmpTaskType: String?
        if (_stmt.isNull(_columnIndexOfTaskType)) {
          _tmpTaskType = null
        } else {
          _tmpTaskType = _stmt.getText(_columnIndexOfTaskType)
        }
        val _tmpTaskType_1: TaskType? = taskTypeConverter.stringToDto(_tmpTaskType)
        val _tmpJobId: String?
        if (_stmt.isNull(_columnIndexOfJobId)) {
          _tmpJobId = null
        } else {
          _tmpJobId = _stmt.getText(_columnIndexOfJobId)
        }
        val _tmpJobName: String?
        if (_stmt.isNull(_columnIndexOfJobName)) {
          _tmpJobName = null
        } else {
          _tmpJobName = _stmt.getText(_columnIndexOfJobName)
        }
        val _tmpBlade: String?
        if (_stmt.isNull(_columnIndexOfBlade)) {
          _tmpBlade = null
        } else {
          _tmpBlade = _stmt.getText(_columnIndexOfBlade)
        }
        val _tmpBladeSerial: String?
        if (_stmt.isNull(_columnIndexOfBladeSerial)) {
          _tmpBladeSerial = null
        } else {
          _tmpBladeSerial = _stmt.getText(_columnIndexOfBladeSerial)
        }
        val _tmpBladeSide: String?
        if (_stmt.isNull(_columnIndexOfBladeSide)) {
          _tmpBladeSide = null
        } else {
          _tmpBladeSide = _stmt.getText(_columnIndexOfBladeSide)
        }
        val _tmpAction: String?
        if (_stmt.isNull(_columnIndexOfAction)) {
          _tmpAction = null
        } else {
          _tmpAction = _stmt.getText(_columnIndexOfAction)
        }
        val _tmpAction_1: Action? = flightLogActionConverter.fromStringToAction(_tmpAction)
        val _tmpUserComment: String?
        if (_stmt.isNull(_columnIndexOfUserComment)) {
          _tmpUserComment = null
        } else {
          _tmpUserComment = _stmt.getText(_columnIndexOfUserComment)
        }
        val _tmpMediaInfoId: Long?
        if (_stmt.isNull(_columnIndexOfMediaInfoId)) {
          _tmpMediaInfoId = null
        } else {
          _tmpMediaInfoId = _stmt.getLong(_columnIndexOfMediaInfoId)
        }
        val _tmpGeofenceState: String?
        if (_stmt.isNull(_columnIndexOfGeofenceState)) {
          _tmpGeofenceState = null
        } else {
          _tmpGeofenceState = _stmt.getText(_columnIndexOfGeofenceState)
        }
        val _tmpGeofenceState_1: FlightLogGeofenceState? =
            flightLogGeofenceStateConverter.stringToDto(_tmpGeofenceState)
        val _tmpConductor: String?
        if (_stmt.isNull(_columnIndexOfConductor)) {
          _tmpConductor = null
        } else {
          _tmpConductor = _stmt.getText(_columnIndexOfConductor)
        }
        val _tmpConductor_1: ConductorFlightLog? =
            conductorFlightLogConverter.stringToDto(_tmpConductor)
        // Each paged row goes through the same positional construction as the other full-row
        // readers.
        _item = FlightRecordFrameEntity(_tmpId,_tmpTime,_tmpFlyTime,_tmpLongitude,_tmpLatitude,_tmpGcsLocation_1,_tmpHomeLocation_1,_tmpHomeMaxDistance,_tmpGcsDistance,_tmpHomeDistance,_tmpHeight,_tmpHeightAsl,_tmpHeightRtk,_tmpHeightRtkWgs,_tmpIsRTKConnected,_tmpIsRTKHealthy,_tmpRtkStatus_1,_tmpAirLinkQuality,_tmpSpeedX,_tmpSpeedY,_tmpSpeedZ,_tmpPitch,_tmpRoll,_tmpYaw,_tmpGimYaw,_tmpGimRoll,_tmpGimPitch,_tmpSatellitesCount,_tmpGpsSignalQuality,_tmpBatteriesCapacity_1,_tmpBatteriesVoltage_1,_tmpBatteriesTemperature_1,_tmpFlightMode,_tmpLrfInfo_1,_tmpWindInfo_1,_tmpObstacles_1,_tmpLeftStick_1,_tmpRightStick_1,_tmpMissionId,_tmpMissionName,_tmpMissionType,_tmpTaskId,_tmpTaskName,_tmpTaskType_1,_tmpJobId,_tmpJobName,_tmpBlade,_tmpBladeSerial,_tmpBladeSide,_tmpAction_1,_tmpUserComment,_tmpMediaInfoId,_tmpGeofenceState_1,_tmpConductor_1)
        _result.add(_item)
      }
      // Rows are appended in the order the query returns them, so the list is already newest first
      // and callers need not sort it.
      _result
    }
  }

  /**
   * The argument named flightPathId is compared with the taskId column; despite its name, this
   * method matches tasks. Frames stored with a NULL taskId never match, because = with NULL is
   * never true. Row order is not defined.
   */
  public override suspend fun getFlightRecordsByTaskId(flightPathId: String):
      List<FlightRecordFrameEntity> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM flightrecordframeentity WHERE taskId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // The text argument is bound as given, so the match is exact against whatever string bind
      // stored for taskId.
      _stmt.bindText(_argIndex, flightPathId)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
      val _columnIndexOfFlyTime: Int = getColumnIndexOrThrow(_stmt, "flyTime")
      val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
      val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
      val _columnIndexOfGcsLocation: Int = getColumnIndexOrThrow(_stmt, "gcsLocation")
      val _columnIndexOfHomeLocation: Int = getColumnIndexOrThrow(_stmt, "homeLocation")
      val _columnIndexOfHomeMaxDistance: Int = getColumnIndexOrThrow(_stmt, "homeMaxDistance")
      val _columnIndexOfGcsDistance: Int = getColumnIndexOrThrow(_stmt, "gcsDistance")
      val _columnIndexOfHomeDistance: Int = getColumnIndexOrThrow(_stmt, "homeDistance")
      val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
      val _columnIndexOfHeightAsl: Int = getColumnIndexOrThrow(_stmt, "heightAsl")
      val _columnIndexOfHeightRtk: Int = getColumnIndexOrThrow(_stmt, "heightRtk")
      val _columnIndexOfHeightRtkWgs: Int = getColumnIndexOrThrow(_stmt, "heightRtkWgs")
      val _columnIndexOfIsRTKConnected: Int = getColumnIndexOrThrow(_stmt, "isRTKConnected")
      val _columnIndexOfIsRTKHealthy: Int = getColumnIndexOrThrow(_stmt, "isRTKHealthy")
      val _columnIndexOfRtkStatus: Int = getColumnIndexOrThrow(_stmt, "rtkStatus")
      val _columnIndexOfAirLinkQuality: Int = getColumnIndexOrThrow(_stmt, "airLinkQuality")
      val _columnIndexOfSpeedX: Int = getColumnIndexOrThrow(_stmt, "speedX")
      val _columnIndexOfSpeedY: Int = getColumnIndexOrThrow(_stmt, "speedY")
      val _columnIndexOfSpeedZ: Int = getColumnIndexOrThrow(_stmt, "speedZ")
      val _columnIndexOfPitch: Int = getColumnIndexOrThrow(_stmt, "pitch")
      val _columnIndexOfRoll: Int = getColumnIndexOrThrow(_stmt, "roll")
      val _columnIndexOfYaw: Int = getColumnIndexOrThrow(_stmt, "yaw")
      val _columnIndexOfGimYaw: Int = getColumnIndexOrThrow(_stmt, "gimYaw")
      val _columnIndexOfGimRoll: Int = getColumnIndexOrThrow(_stmt, "gimRoll")
      val _columnIndexOfGimPitch: Int = getColumnIndexOrThrow(_stmt, "gimPitch")
      val _columnIndexOfSatellitesCount: Int = getColumnIndexOrThrow(_stmt, "satellitesCount")
      val _columnIndexOfGpsSignalQuality: Int = getColumnIndexOrThrow(_stmt, "gpsSignalQuality")
      val _columnIndexOfBatteriesCapacity: Int = getColumnIndexOrThrow(_stmt, "batteriesCapacity")
      val _columnIndexOfBatteriesVoltage: Int = getColumnIndexOrThrow(_stmt, "batteriesVoltage")
      val _columnIndexOfBatteriesTemperature: Int = getColumnIndexOrThrow(_stmt, "batteriesTemperature")
      val _columnIndexOfFlightMode: Int = getColumnIndexOrThrow(_stmt, "flightMode")
      val _columnIndexOfLrfInfo: Int = getColumnIndexOrThrow(_stmt, "lrfInfo")
      val _columnIndexOfWindInfo: Int = getColumnIndexOrThrow(_stmt, "windInfo")
      val _columnIndexOfObstacles: Int = getColumnIndexOrThrow(_stmt, "obstacles")
      val _columnIndexOfLeftStick: Int = getColumnIndexOrThrow(_stmt, "leftStick")
      val _columnIndexOfRightStick: Int = getColumnIndexOrThrow(_stmt, "rightStick")
      val _columnIndexOfMissionId: Int = getColumnIndexOrThrow(_stmt, "missionId")
      val _columnIndexOfMissionName: Int = getColumnIndexOrThrow(_stmt, "missionName")
      val _columnIndexOfMissionType: Int = getColumnIndexOrThrow(_stmt, "missionType")
      val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
      val _columnIndexOfTaskName: Int = getColumnIndexOrThrow(_stmt, "taskName")
      val _columnIndexOfTaskType: Int = getColumnIndexOrThrow(_stmt, "taskType")
      val _columnIndexOfJobId: Int = getColumnIndexOrThrow(_stmt, "jobId")
      val _columnIndexOfJobName: Int = getColumnIndexOrThrow(_stmt, "jobName")
      val _columnIndexOfBlade: Int = getColumnIndexOrThrow(_stmt, "blade")
      val _columnIndexOfBladeSerial: Int = getColumnIndexOrThrow(_stmt, "bladeSerial")
      val _columnIndexOfBladeSide: Int = getColumnIndexOrThrow(_stmt, "bladeSide")
      val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
      val _columnIndexOfUserComment: Int = getColumnIndexOrThrow(_stmt, "userComment")
      val _columnIndexOfMediaInfoId: Int = getColumnIndexOrThrow(_stmt, "mediaInfoId")
      val _columnIndexOfGeofenceState: Int = getColumnIndexOrThrow(_stmt, "geofenceState")
      val _columnIndexOfConductor: Int = getColumnIndexOrThrow(_stmt, "conductor")
      val _result: MutableList<FlightRecordFrameEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: FlightRecordFrameEntity
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpTime: Long
        _tmpTime = _stmt.getLong(_columnIndexOfTime)
        val _tmpFlyTime: Long
        _tmpFlyTime = _stmt.getLong(_columnIndexOfFlyTime)
        val _tmpLongitude: Double
        _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
        val _tmpLatitude: Double
        _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
        val _tmpGcsLocation: String?
        if (_stmt.isNull(_columnIndexOfGcsLocation)) {
          _tmpGcsLocation = null
        } else {
          _tmpGcsLocation = _stmt.getText(_columnIndexOfGcsLocation)
        }
        val _tmpGcsLocation_1: AutoflyLocationCoordinate2D? = locationConverter.stringToAction(_tmpGcsLocation)
        val _tmpHomeLocation: String?
        if (_stmt.isNull(_columnIndexOfHomeLocation)) {
          _tmpHomeLocation = null
        } else {
          _tmpHomeLocation = _stmt.getText(_columnIndexOfHomeLocation)
        }
        val _tmpHomeLocation_1: AutoflyLocationCoordinate2D? = locationConverter.stringToAction(_tmpHomeLocation)
        val _tmpHomeMaxDistance: Float?
        if (_stmt.isNull(_columnIndexOfHomeMaxDistance)) {
          _tmpHomeMaxDistance = null
        } else {
          _tmpHomeMaxDistance = _stmt.getDouble(_columnIndexOfHomeMaxDistance).toFloat()
        }
        val _tmpGcsDistance: Float?
        if (_stmt.isNull(_columnIndexOfGcsDistance)) {
          _tmpGcsDistance = null
        } else {
          _tmpGcsDistance = _stmt.getDouble(_columnIndexOfGcsDistance).toFloat()
        }
        val _tmpHomeDistance: Float?
        if (_stmt.isNull(_columnIndexOfHomeDistance)) {
          _tmpHomeDistance = null
        } else {
          _tmpHomeDistance = _stmt.getDouble(_columnIndexOfHomeDistance).toFloat()
        }
        val _tmpHeight: Float
        _tmpHeight = _stmt.getDouble(_columnIndexOfHeight).toFloat()
        val _tmpHeightAsl: Float?
        if (_stmt.isNull(_columnIndexOfHeightAsl)) {
          _tmpHeightAsl = null
        } else {
          _tmpHeightAsl = _stmt.getDouble(_columnIndexOfHeightAsl).toFloat()
        }
        val _tmpHeightRtk: Float?
        if (_stmt.isNull(_columnIndexOfHeightRtk)) {
          _tmpHeightRtk = null
        } else {
          _tmpHeightRtk = _stmt.getDouble(_columnIndexOfHeightRtk).toFloat()
        }
        val _tmpHeightRtkWgs: Float?
        if (_stmt.isNull(_columnIndexOfHeightRtkWgs)) {
          _tmpHeightRtkWgs = null
        } else {
          _tmpHeightRtkWgs = _stmt.getDouble(_columnIndexOfHeightRtkWgs).toFloat()
        }
        val _tmpIsRTKConnected: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfIsRTKConnected).toInt()
        _tmpIsRTKConnected = _tmp != 0
        val _tmpIsRTKHealthy: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfIsRTKHealthy).toInt()
        _tmpIsRTKHealthy = _tmp_1 != 0
        val _tmpRtkStatus: String?
        if (_stmt.isNull(_columnIndexOfRtkStatus)) {
          _tmpRtkStatus = null
        } else {
          _tmpRtkStatus = _stmt.getText(_columnIndexOfRtkStatus)
        }
        val _tmpRtkStatus_1: FlightRecordRtkStatus? =
            flightRecordRtkStatusConverter.stringToDto(_tmpRtkStatus)
        val _tmpAirLinkQuality: Int?
        if (_stmt.isNull(_columnIndexOfAirLinkQuality)) {
          _tmpAirLinkQuality = null
        } else {
          _tmpAirLinkQuality = _stmt.getLong(_columnIndexOfAirLinkQuality).toInt()
        }
        val _tmpSpeedX: Float
        _tmpSpeedX = _stmt.getDouble(_columnIndexOfSpeedX).toFloat()
        val _tmpSpeedY: Float
        _tmpSpeedY = _stmt.getDouble(_columnIndexOfSpeedY).toFloat()
        val _tmpSpeedZ: Float
        _tmpSpeedZ = _stmt.getDouble(_columnIndexOfSpeedZ).toFloat()
        val _tmpPitch: Int
        _tmpPitch = _stmt.getLong(_columnIndexOfPitch).toInt()
        val _tmpRoll: Int
        _tmpRoll = _stmt.getLong(_columnIndexOfRoll).toInt()
        val _tmpYaw: Int
        _tmpYaw = _stmt.getLong(_columnIndexOfYaw).toInt()
        val _tmpGimYaw: Int?
        if (_stmt.isNull(_columnIndexOfGimYaw)) {
          _tmpGimYaw = null
        } else {
          _tmpGimYaw = _stmt.getLong(_columnIndexOfGimYaw).toInt()
        }
        val _tmpGimRoll: Int?
        if (_stmt.isNull(_columnIndexOfGimRoll)) {
          _tmpGimRoll = null
        } else {
          _tmpGimRoll = _stmt.getLong(_columnIndexOfGimRoll).toInt()
        }
        val _tmpGimPitch: Int?
        if (_stmt.isNull(_columnIndexOfGimPitch)) {
          _tmpGimPitch = null
        } else {
          _tmpGimPitch = _stmt.getLong(_columnIndexOfGimPitch).toInt()
        }
        val _tmpSatellitesCount: Int
        _tmpSatellitesCount = _stmt.getLong(_columnIndexOfSatellitesCount).toInt()
        val _tmpGpsSignalQuality: Int
        _tmpGpsSignalQuality = _stmt.getLong(_columnIndexOfGpsSignalQuality).toInt()
        val _tmpBatteriesCapacity: String?
        if (_stmt.isNull(_columnIndexOfBatteriesCapacity)) {
          _tmpBatteriesCapacity = null
        } else {
          _tmpBatteriesCapacity = _stmt.getText(_columnIndexOfBatteriesCapacity)
        }
        val _tmpBatteriesCapacity_1: List<Int> =
            intListConverter.stringToDto(_tmpBatteriesCapacity)
        val _tmpBatteriesVoltage: String?
        if (_stmt.isNull(_columnIndexOfBatteriesVoltage)) {
          _tmpBatteriesVoltage = null
        } else {
          _tmpBatteriesVoltage = _stmt.getText(_columnIndexOfBatteriesVoltage)
        }
        val _tmpBatteriesVoltage_1: List<Int> =
            intListConverter.stringToDto(_tmpBatteriesVoltage)
        val _tmpBatteriesTemperature: String?
        if (_stmt.isNull(_columnIndexOfBatteriesTemperature)) {
          _tmpBatteriesTemperature = null
        } else {
          _tmpBatteriesTemperature = _stmt.getText(_columnIndexOfBatteriesTemperature)
        }
        val _tmpBatteriesTemperature_1: List<Float> =
            floatListConverter.stringToDto(_tmpBatteriesTemperature)
        val _tmpFlightMode: String
        _tmpFlightMode = _stmt.getText(_columnIndexOfFlightMode)
        val _tmpLrfInfo: String?
        if (_stmt.isNull(_columnIndexOfLrfInfo)) {
          _tmpLrfInfo = null
        } else {
          _tmpLrfInfo = _stmt.getText(_columnIndexOfLrfInfo)
        }
        val _tmpLrfInfo_1: AutoflyLaserInfo? = autoflyLaserInfoConverter.stringToDto(_tmpLrfInfo)
        val _tmpWindInfo: String?
        if (_stmt.isNull(_columnIndexOfWindInfo)) {
          _tmpWindInfo = null
        } else {
          _tmpWindInfo = _stmt.getText(_columnIndexOfWindInfo)
        }
        val _tmpWindInfo_1: AutoflyWindInfo? = autoflyWindInfoConverter.stringToDto(_tmpWindInfo)
        val _tmpObstacles: String?
        if (_stmt.isNull(_columnIndexOfObstacles)) {
          _tmpObstacles = null
        } else {
          _tmpObstacles = _stmt.getText(_columnIndexOfObstacles)
        }
        val _tmpObstacles_1: FlightRecordObstacleInfo? =
            flightRecordObstacleInfoConverter.stringToDto(_tmpObstacles)
        val _tmpLeftStick: String?
        if (_stmt.isNull(_columnIndexOfLeftStick)) {
          _tmpLeftStick = null
        } else {
          _tmpLeftStick = _stmt.getText(_columnIndexOfLeftStick)
        }
        val _tmpLeftStick_1: AutoflyStickState? = autoflyStickStateConverter.stringToDto(_tmpLeftStick)
        val _tmpRightStick: String?
        if (_stmt.isNull(_columnIndexOfRightStick)) {
          _tmpRightStick = null
        } else {
          _tmpRightStick = _stmt.getText(_columnIndexOfRightStick)
        }
        val _tmpRightStick_1: AutoflyStickState? = autoflyStickStateConverter.stringToDto(_tmpRightStick)
        val _tmpMissionId: String?
        if (_stmt.isNull(_columnIndexOfMissionId)) {
          _tmpMissionId = null
        } else {
          _tmpMissionId = _stmt.getText(_columnIndexOfMissionId)
        }
        val _tmpMissionName: String?
        if (_stmt.isNull(_columnIndexOfMissionName)) {
          _tmpMissionName = null
        } else {
          _tmpMissionName = _stmt.getText(_columnIndexOfMissionName)
        }
        val _tmpMissionType: String?
        if (_stmt.isNull(_columnIndexOfMissionType)) {
          _tmpMissionType = null
        } else {
          _tmpMissionType = _stmt.getText(_columnIndexOfMissionType)
        }
        val _tmpTaskId: String?
        if (_stmt.isNull(_columnIndexOfTaskId)) {
          _tmpTaskId = null
        } else {
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
        }
        val _tmpTaskName: String?
        if (_stmt.isNull(_columnIndexOfTaskName)) {
          _tmpTaskName = null
        } else {
          _tmpTaskName = _stmt.getText(_columnIndexOfTaskName)
        }
        val _tmpTaskType: String?
        if (_stmt.isNull(_columnIndexOfTaskType)) {
          _tmpTaskType = null
        } else {
          _tmpTaskType = _stmt.getText(_columnIndexOfTaskType)
        }
        val _tmpTaskType_1: TaskType? = taskTypeConverter.stringToDto(_tmpTaskType)
        val _tmpJobId: String?
        if (_stmt.isNull(_columnIndexOfJobId)) {
          _tmpJobId = null
        } else {
          _tmpJobId = _stmt.getText(_columnIndexOfJobId)
        }
        val _tmpJobName: String?
        if (_stmt.isNull(_columnIndexOfJobName)) {
          _tmpJobName = null
        } else {
          _tmpJobName = _stmt.getText(_columnIndexOfJobName)
        }
        val _tmpBlade: String?
        if (_stmt.isNull(_columnIndexOfBlade)) {
          _tmpBlade = null
        } else {
          _tmpBlade = _stmt.getText(_columnIndexOfBlade)
        }
        val _tmpBladeSerial: String?
        if (_stmt.isNull(_columnIndexOfBladeSerial)) {
          _tmpBladeSerial = null
        } else {
          _tmpBladeSerial = _stmt.getText(_columnIndexOfBladeSerial)
        }
        val _tmpBladeSide: String?
        if (_stmt.isNull(_columnIndexOfBladeSide)) {
          _tmpBladeSide = null
        } else {
          _tmpBladeSide = _stmt.getText(_columnIndexOfBladeSide)
        }
        val _tmpAction: String?
        if (_stmt.isNull(_columnIndexOfAction)) {
          _tmpAction = null
        } else {
          _tmpAction = _stmt.getText(_columnIndexOfAction)
        }
        val _tmpAction_1: Action? = flightLogActionConverter.fromStringToAction(_tmpAction)
        val _tmpUserComment: String?
        if (_stmt.isNull(_columnIndexOfUserComment)) {
          _tmpUserComment = null
        } else {
          _tmpUserComment = _stmt.getText(_columnIndexOfUserComment)
        }
        val _tmpMediaInfoId: Long?
        if (_stmt.isNull(_columnIndexOfMediaInfoId)) {
          _tmpMediaInfoId = null
        } else {
          _tmpMediaInfoId = _stmt.getLong(_columnIndexOfMediaInfoId)
        }
        val _tmpGeofenceState: String?
        if (_stmt.isNull(_columnIndexOfGeofenceState)) {
          _tmpGeofenceState = null
        } else {
          _tmpGeofenceState = _stmt.getText(_columnIndexOfGeofenceState)
        }
        val _tmpGeofenceState_1: FlightLogGeofenceState? =
            flightLogGeofenceStateConverter.stringToDto(_tmpGeofenceState)
        val _tmpConductor: String?
        if (_stmt.isNull(_columnIndexOfConductor)) {
          _tmpConductor = null
        } else {
          _tmpConductor = _stmt.getText(_columnIndexOfConductor)
        }
        val _tmpConductor_1: ConductorFlightLog? =
            conductorFlightLogConverter.stringToDto(_tmpConductor)
        // Rows matching the task are rebuilt in full with the same positional order as every other
        // reader.
        _item = FlightRecordFrameEntity(_tmpId,_tmpTime,_tmpFlyTime,_tmpLongitude,_tmpLatitude,_tmpGcsLocation_1,_tmpHomeLocation_1,_tmpHomeMaxDistance,_tmpGcsDistance,_tmpHomeDistance,_tmpHeight,_tmpHeightAsl,_tmpHeightRtk,_tmpHeightRtkWgs,_tmpIsRTKConnected,_tmpIsRTKHealthy,_tmpRtkStatus_1,_tmpAirLinkQuality,_tmpSpeedX,_tmpSpeedY,_tmpSpeedZ,_tmpPitch,_tmpRoll,_tmpYaw,_tmpGimYaw,_tmpGimRoll,_tmpGimPitch,_tmpSatellitesCount,_tmpGpsSignalQuality,_tmpBatteriesCapacity_1,_tmpBatteriesVoltage_1,_tmpBatteriesTemperature_1,_tmpFlightMode,_tmpLrfInfo_1,_tmpWindInfo_1,_tmpObstacles_1,_tmpLeftStick_1,_tmpRightStick_1,_tmpMissionId,_tmpMissionName,_tmpMissionType,_tmpTaskId,_tmpTaskName,_tmpTaskType_1,_tmpJobId,_tmpJobName,_tmpBlade,_tmpBladeSerial,_tmpBladeSide,_tmpAction_1,_tmpUserComment,_tmpMediaInfoId,_tmpGeofenceState_1,_tmpConductor_1)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * Deletes frames whose time is within from..to, both included, inside a read-write transaction.
   * It returns how many rows were removed, which is 0 if nothing matched or if from is greater
   * than to.
   */
  public override suspend fun deleteFlightRecords(from: Long, to: Long): Int = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM flightrecordframeentity WHERE time BETWEEN ? AND ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // from and to are bound in the same order as in the range queries, so a range passed here
      // removes exactly the frames getFlightRecords(from, to) would return.
      _stmt.bindLong(_argIndex, from)
      _argIndex = 2
      _stmt.bindLong(_argIndex, to)
      // A DELETE produces no result rows, so a single step runs the whole statement.
      _stmt.step()
      // getTotalChangedRows asks the same connection how many rows the last statement changed,
      // which is the delete just run. The count must be read before another write runs on this
      // connection.
      getTotalChangedRows(_connection)
    }
  }

  /**
   * Removes only frames strictly earlier than to that also have no taskId. With to = 5000, an
   * untagged frame at 4999 is deleted, while frames at exactly 5000 and any frame with a taskId
   * are kept. It returns the number of rows removed.
   */
  public override suspend fun deleteFlightRecordsWithoutTask(to: Long): Int = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM flightrecordframeentity WHERE time < ? AND taskId IS NULL"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // Only one placeholder is bound; the taskId IS NULL condition is fixed in the SQL.
      _stmt.bindLong(_argIndex, to)
      _stmt.step()
      // The count reflects only this delete because it is read on the same connection right after
      // the step.
      getTotalChangedRows(_connection)
    }
  }

  /**
   * Reports the converters that would have to be supplied from outside this class. The list is
   * empty because every converter used here is constructed directly as a field.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
