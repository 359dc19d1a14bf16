/*
 * Connection settings for an NTRIP caster; by default every string is empty and the port is -1,
 * outside any valid port number.
 */
package com.dorsalix.icarus.core_models.local

data class AutoflyNTRIPConfig(
    val id: String = "",
    val host: String = "",
    val port: Int = -1,
    val user: String = "",
    val password: String = "",
    val mountPoint: String = "",
)
