/*
 * MQTT delivery levels: QOS0 delivers at most once, QOS1 at least once.
 */
package com.dorsalix.icarus.core_models.local

enum class AutoflyIotMqttQos { QOS0, QOS1 }
