/*
 * Holds process-wide mutable AWS IoT keystore, certificate, endpoint and flavor settings, all
 * empty strings until assigned.
 */
package com.dorsalix.icarus.feature_aws

object AutoflyAWSConfig {

    var iotKeystoreName: String = ""
    var iotKeystorePassword: String = ""
    var iotCertId: String = ""
    var iotEndpointPrefix: String = ""
    var flavor: String = ""
    /**
     * The JVM getter is renamed so it does not clash with the explicit getFlavorMode() below.
     */
    @get:JvmName("flavorModeValue")
    var flavorMode: String = ""

    fun getFlavorMode(): String = flavorMode

}
