/*
 * Holds one immutable snapshot of the screen-share view as plain values: session flags, stats
 * text, account fields, tag input and recent tags. As a data class, it compares by value and
 * yields changed versions through copy.
 */
package com.dorsalix.icarus.ui_screen_share.compose

/**
 * Built with no arguments, it gives an idle state: every flag false, every text empty, the tag
 * label "Tag", a null selected tag and upload status, and no recent tags.
 */
data class ScreenShareUiState(
    val running: Boolean = false,
    val starting: Boolean = false,
    val savingTag: Boolean = false,
    val audioEnabled: Boolean = false,
    val statsVisible: Boolean = false,
    val statsText: String = "",
    val email: String = "",
    val deviceName: String = "",
    val shareVisible: Boolean = false,
    val sdkWarnVisible: Boolean = false,
    val restartVisible: Boolean = false,
    val streamTagFeatureAvailable: Boolean = false,
    val tagLabel: String = "Tag",
    val selectedTagName: String? = null,
    val uploadStatusText: String? = null,
    val incidentNumber: String = "",
    val dateDigits: String = "",
    val recentTags: List<String> = emptyList(),
)
