/*
 * Converts between the app's connection-status enum and the AWS IoT SDK's MQTT client status,
 * mapping each constant to the one with the same name.
 */
package com.dorsalix.icarus.feature_aws

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus

fun AutoflyIotStatus.toIotStatus() = when (this) {
    AutoflyIotStatus.Connecting -> AWSIotMqttClientStatus.Connecting
    AutoflyIotStatus.Connected -> AWSIotMqttClientStatus.Connected
    AutoflyIotStatus.ConnectionLost -> AWSIotMqttClientStatus.ConnectionLost
    AutoflyIotStatus.Reconnecting -> AWSIotMqttClientStatus.Reconnecting
}

/**
 * Each branch reverses toIotStatus, so converting there and back returns the original value.
 */
fun AWSIotMqttClientStatus.toAutoflyIotStatus() = when (this) {
    AWSIotMqttClientStatus.Connecting -> AutoflyIotStatus.Connecting
    AWSIotMqttClientStatus.Connected -> AutoflyIotStatus.Connected
    AWSIotMqttClientStatus.ConnectionLost -> AutoflyIotStatus.ConnectionLost
    AWSIotMqttClientStatus.Reconnecting -> AutoflyIotStatus.Reconnecting
}
