/*
 * Lists the events a megaphone panel reports to its host: closing, auto-play, volume, play and
 * work modes, text-to-speech input, recording, play/stop, file upload, and renaming or deleting
 * recent files by name.
 */
package com.dorsalix.icarus.ui_common.megaphone

import com.dorsalix.icarus.core_models.local.megaphone.MegaphonePlayMode
import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneWorkMode

interface MegaphoneViewCallback {

    fun onClose()
    fun onAutoPlayChanged(isAutoPlay: Boolean)
    fun onVolumeChanged(volume:Int)
    fun onPlayModeChanged(newMode: MegaphonePlayMode)
    fun onWorkModeClick(newMode: MegaphoneWorkMode)
    fun onTtsSubmit(text:String)
    fun onSelectFileClick()
    fun onRecordClick(isStartRecording:Boolean)
    fun onPlayStopClick(isStartPlay:Boolean)
    fun uploadFile(fileName:String)
    fun stopFileUpload()
    fun deleteRecentFile(fileName: String)
    fun renameRecentFile(fileName:String,newName:String)
    fun showError(error:String)
}
