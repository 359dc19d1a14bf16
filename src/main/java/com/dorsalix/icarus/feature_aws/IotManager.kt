/*
 * Keeps one AWS IoT MQTT connection for the signed-in user and exposes its state as a flow.
 * connectIfNeed launches connect, which builds the client and registers onStatusChanged as its
 * status callback. Each status becomes an ApiResource value, a Connected status triggers the
 * commands subscription, and every status is passed on to the listener. Incoming payloads are
 * parsed by onCommand, sendMessage publishes only while the flow reports connected, and onDestroy
 * disconnects, resets the status and cancels the scopes.
 */
package com.dorsalix.icarus.feature_aws

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager
import com.amazonaws.mobileconnectors.iot.AWSIotMqttMessageDeliveryCallback.MessageDeliveryStatus
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.dorsalix.icarus.core_common.ApiResource
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.extensions.cachedDeviceId
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyIotMqttQos
import com.dorsalix.icarus.core_models.local.IotMessage
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber

/**
 * The AWS IoT MQTT client: publishes flight data and messages on the device's topics and hands the
 * commands received on its commands topic to the listener. It connects over WebSocket with the
 * Cognito credentials of the signed-in user, to the endpoint named by AutoflyAWSConfig.
 */
class IotManager(
    private val identityRepository: IdentityRepository,
    private val dataStoreRepository: DataStoreRepository,
) : BaseManager() {

    enum class IotTopic(private val suffix: String) {
        FLIGHT_DATA("flight-data"),
        COMMANDS("commands"),
        MESSAGES("messages");

        /**
         * Topics are scoped per device, e.g. path("abc") on COMMANDS gives "autofly/abc/commands".
         */
        fun path(deviceId: String) = "autofly/$deviceId/$suffix"
    }

    /**
     * Gets status changes from onStatusChanged, parsed commands from onCommand, and the outcome of
     * each sendMessage, including refusals made before any publish.
     */
    interface IotListener {
        fun onConnectionStatusChanged(status: AutoflyIotStatus, error: String?)
        fun onCommandReceived(topic: IotTopic, command: String?, response: Boolean?)
        fun onCommandSend(success: Boolean, topic: IotTopic, error: String?)
    }

    /**
     * Starts as success(false), meaning not connected; onDestroy puts this value back.
     */
    private val _iotConnectionStatus = MutableStateFlow<ApiResource<Boolean>>(ApiResource.success(false))

    /** Connected is data true, connecting is loading, a lost connection is an error. */
    @get:JvmName("iotConnectionStatusFlow")
    val iotConnectionStatus: StateFlow<ApiResource<Boolean>> = _iotConnectionStatus.asStateFlow()

    fun getIotConnectionStatus(): Flow<ApiResource<Boolean>> = iotConnectionStatus

    @Volatile
    private var listener: IotListener? = null

    @Volatile
    private var mqttManager: AWSIotMqttManager? = null

    @Volatile
    private var deviceId: String? = null

    /**
     * Stays true while a connect coroutine is in flight, so overlapping calls launch at most one.
     */
    private val connecting = AtomicBoolean(false)

    fun setIotIotListener(listener: IotListener?) {
        this.listener = listener
    }

    /**
     * Connects once the user is signed in and the device is known, unless a connection exists or
     * is being made.
     */
    fun connectIfNeed() {
        // mqttManager is cleared only by the catch in connect and by onDestroy, so while it is set
        // this call does nothing.
        if (!identityRepository.isSignedIn() || mqttManager != null) return
        if (!connecting.compareAndSet(false, true)) return
        ioCoroutineScope.launch(IotConnectIfNeedExceptionHandler(CoroutineExceptionHandler)) {
            try {
                connect()
            } finally {
                // Reset in finally so a connect that returns early or throws still allows a later
                // attempt.
                connecting.set(false)
            }
        }
    }

    private suspend fun connect() {
        val device = dataStoreRepository.cachedDeviceId()
        // A missing device id returns quietly with no status change, so a later connectIfNeed can
        // try again.
        if (device.isNullOrBlank()) {
            Timber.tag(TAG).w("connect: no device id yet")
            return
        }
        if (AutoflyAWSConfig.iotEndpointPrefix.isBlank()) {
            onStatusChanged(AWSIotMqttClientStatus.ConnectionLost, IllegalStateException("IoT endpoint is not configured"))
            return
        }
        deviceId = device
        // Uses the identity id as MQTT client id, falling back to the device id when that is
        // blank.
        val clientId = AutoflyIdentityManager.getIdentityId().ifBlank { device }
        try {
            val manager = AWSIotMqttManager(clientId, Region.getRegion(Regions.AP_SOUTHEAST_2), AutoflyAWSConfig.iotEndpointPrefix)
            // Stored before connect so status callbacks and subscribeToCommands can reach the
            // client.
            mqttManager = manager
            manager.connect(AmplifyCredentialsProvider.instance) { status, throwable ->
                onStatusChanged(status, throwable)
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e("connect: ${e.message}")
            // Cleared so the next connectIfNeed is not blocked by a client that never connected.
            mqttManager = null
            onStatusChanged(AWSIotMqttClientStatus.ConnectionLost, e)
        }
    }

    private fun onStatusChanged(status: AWSIotMqttClientStatus, throwable: Throwable?) {
        Timber.tag(TAG).i("IoT status = $status; error = ${throwable?.message}")
        _iotConnectionStatus.value = when (status) {
            AWSIotMqttClientStatus.Connected -> ApiResource.success(true)
            AWSIotMqttClientStatus.Connecting, AWSIotMqttClientStatus.Reconnecting -> ApiResource.loading()
            AWSIotMqttClientStatus.ConnectionLost -> ApiResource.error(throwable ?: IllegalStateException("IoT connection lost"))
        }
        // Runs on every Connected status, so the subscription is made again after each reconnect.
        if (status == AWSIotMqttClientStatus.Connected) subscribeToCommands()
        listener?.onConnectionStatusChanged(status.toAutoflyIotStatus(), throwable?.message)
    }

    private fun subscribeToCommands() {
        val device = deviceId ?: return
        runCatching {
            mqttManager?.subscribeToTopic(IotTopic.COMMANDS.path(device), AWSIotMqttQos.QOS1) { _, data ->
                onCommand(String(data, Charsets.UTF_8))
            }
        }.onFailure { Timber.tag(TAG).e("subscribe: ${it.message}") }
    }

    /** A command arrives as {"command": "...", "response": true} or as plain text. */
    private fun onCommand(payload: String) {
        val json = runCatching { JSONObject(payload) }.getOrNull()
        // For {"command":"x","response":true} this gives "x" and true; for {} both are null; for
        // hello, which JSONObject rejects, the command is the raw text and response is null.
        val command = if (json != null) json.optString("command").takeIf { json.has("command") } else payload
        val response = json?.takeIf { it.has("response") }?.optBoolean("response")
        listener?.onCommandReceived(IotTopic.COMMANDS, command, response)
    }

    fun sendMessage(message: String, topic: IotTopic, qos: AutoflyIotMqttQos = AutoflyIotMqttQos.QOS0) {
        val manager = mqttManager
        val device = deviceId
        // Only a success(true) status, set when the client reports Connected, lets a message
        // through.
        if (manager == null || device == null || _iotConnectionStatus.value.data != true) {
            listener?.onCommandSend(false, topic, "IoT is not connected")
            return
        }
        try {
            // Delivery success reports a null error; any other delivery status reports "Delivery
            // failed".
            manager.publishString(message, topic.path(device), qos.toIotMqttQos(), { status, _ ->
                listener?.onCommandSend(status == MessageDeliveryStatus.Success, topic,
                    if (status == MessageDeliveryStatus.Success) null else "Delivery failed")
            }, null)
        } catch (e: Exception) {
            listener?.onCommandSend(false, topic, e.message)
        }
    }

    fun sendMessage(message: IotMessage) {
        // Structured messages go as JSON on the MESSAGES topic with QOS1 rather than the QOS0
        // default.
        sendMessage(message.toJson(), IotTopic.MESSAGES, AutoflyIotMqttQos.QOS1)
    }

    fun onDestroy() {
        // A failing disconnect is ignored so the reset below still runs.
        runCatching { mqttManager?.disconnect() }
        mqttManager = null
        _iotConnectionStatus.value = ApiResource.success(false)
        cancelScopes()
    }

    companion object {
        private const val TAG = "IotManager"
    }
}
