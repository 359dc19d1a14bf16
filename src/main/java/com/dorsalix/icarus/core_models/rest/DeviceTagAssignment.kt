package com.dorsalix.icarus.core_models.rest

/**
 * A tag assigned to a device, together with its retained flag.
 */
data class DeviceTagAssignment(
    val deviceId: String? = null,
    val tagId: String? = null,
    val name: String? = null,
    val retained: Boolean? = null,
    val assignedAt: String? = null,
    val assignedBy: String? = null,
) {
    /**
     * Falls back to tagId when name is null; null only if both are.
     */
    val displayName: String? get() = name ?: tagId
}
