/*
 * Connection states of the IoT MQTT client, matched by name to the SDK's status enum.
 */
package com.dorsalix.icarus.feature_aws

enum class AutoflyIotStatus {
    Connecting,
    Connected,
    ConnectionLost,
    Reconnecting,
}
