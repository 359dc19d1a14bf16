/*
 * Sealed hierarchy of configuration events; ApiChangeEvent is its only case.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

sealed class ConfigEvent {
    object ApiChangeEvent : ConfigEvent()
}
