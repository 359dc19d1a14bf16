package com.dorsalix.icarus.ui_drawer

/**
 * Tracking information for a drawer item
 * Holds the hierarchical path for both leaf and folder items
 */
internal data class DrawerItemTrackingInfo(
    val path: String,          // Hierarchical path
    val itemLabel: String,     // Item label
    val itemId: String,        // Unique identifier
    val section: String,       // Section this item belongs to
    val level: Int,            // Depth level in hierarchy
    val isLeaf: Boolean,       // Whether this is a leaf item or folder/container
    val staticValue: String? = null // Optional static value
)
