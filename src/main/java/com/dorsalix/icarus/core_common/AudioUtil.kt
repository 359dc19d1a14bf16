/*
 * Plays a sound from a raw resource, a Uri or a file path, keeping the current MediaPlayer in the
 * shared `player` field. Each call launches on defaultCoroutineScope and first stops and releases
 * the held player, unless ignoreWhenBusy is set and it is still playing, in which case the call
 * returns with no sound. Loudness comes from the music stream's current level divided by its
 * maximum, raised to MIN_RATIO when lower. Listeners release a player when it finishes and clear
 * the field only if it still holds that same instance, so a newer player is kept. stopPlaying
 * releases whatever is held and reports failures as a Result.
 */
package com.dorsalix.icarus.core_common

import android.app.Application
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import timber.log.Timber

class AudioUtil(
    private val context: Application
) : BaseManager() {
    private var player: MediaPlayer? = null

    /**
     * Never skips: any sound already playing is stopped and replaced.
     */
    fun playAudio(resId: Int) {
        playAudio(resId, false)
    }

    fun playAudio(resId: Int, ignoreWhenBusy: Boolean) {
        // Exceptions thrown inside the block reach this empty handler, so a failing call ends with
        // no sound and no log.
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ ->
        }) {
            if (player != null) {
                // if it's currently playing, stop it
                if (player?.isPlaying == true) {
                    // ignoreWhenBusy only matters while sound is playing; a paused or idle held
                    // player is still released and replaced.
                    if (ignoreWhenBusy) {
                        return@launch  // Skip playback if audio is already being played
                    }
                    player?.stop()
                }
                // release the MediaPlayer resources
                player?.release()
                player = null
            }
            // create a new MediaPlayer instance
            player = MediaPlayer.create(context, resId)
            player?.setOnCompletionListener { mp ->
                mp.release()
                // Identity check: by the time this fires, `player` may already hold a newer
                // instance, which must not be cleared.
                if (player == mp) player = null
            }

            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

            // 获取当前音量和最大音量
            val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

            // 计算相对音量
            val relativeVolume = currentVolume.toFloat() / maxVolume
            var adjustedVolume = relativeVolume

            // 固定最低音量为0.3
            val minVolume = MIN_RATIO
            if (adjustedVolume < minVolume) {
                adjustedVolume = minVolume
            }
            // Left and right gains applied on top of the stream volume.
            player?.setVolume(adjustedVolume, adjustedVolume)

            player?.start()
        }
    }

    /**
     * Same steps as the resource version, with the sound loaded from a Uri.
     */
    fun playAudio(uri: Uri, ignoreWhenBusy: Boolean) {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ ->
        }) {
            if (player != null) {
                // if it's currently playing, stop it
                if (player?.isPlaying == true) {
                    if (ignoreWhenBusy) {
                        return@launch
                    }
                    player?.stop()
                }
                // release the MediaPlayer resources
                player?.release()
                player = null
            }
            // create a new MediaPlayer instance
            player = MediaPlayer.create(context, uri)
            player?.setOnCompletionListener { mp ->
                mp.release()
                if (player == mp) player = null
            }

            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

            // 获取当前音量和最大音量
            val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

            // 计算相对音量
            val relativeVolume = currentVolume.toFloat() / maxVolume
            var adjustedVolume = relativeVolume

            // 固定最低音量为0.3
            val minVolume = MIN_RATIO
            if (adjustedVolume < minVolume) {
                adjustedVolume = minVolume
            }
            player?.setVolume(adjustedVolume, adjustedVolume)

            player?.start()
        }
    }

    /**
     * Unlike the other overloads, this one defaults ignoreWhenBusy to true, logs failures, reads
     * volume through the passed context and starts playback only after asynchronous preparation.
     */
    fun playAudio(
        context: Context,
        filePath: String,
        ignoreWhenBusy: Boolean = true
    ) {
        // Logs and releases the held player if the coroutine throws.
        val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
            Timber.tag("AudioUtil").e("Coroutine Exception: ${throwable.localizedMessage}")
            player?.release()
        }

        defaultCoroutineScope.launch(coroutineExceptionHandler) {
            if (player?.isPlaying == true) {
                if (ignoreWhenBusy) return@launch
                // stop() can throw IllegalStateException in some player states; it is caught so
                // that the release below still runs.
                runCatching {
                    player?.stop()
                }.onFailure {
                    Timber.tag("AudioUtil").e("Error stopping player: ${it.localizedMessage}")
                }
            }
            player?.release()
            player = null

            // Built with the constructor rather than create, so audio attributes are set before
            // the data source.
            val mediaPlayer = MediaPlayer()

            // 设置音频属性为媒体播放
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build()
            mediaPlayer.setAudioAttributes(audioAttributes)

            mediaPlayer.setOnCompletionListener { mp ->
                // 播放完成后立即释放
                mp.release()
                if (player == mp) player = null
            }

            mediaPlayer.setOnErrorListener { mp, what, extra ->
                Timber.tag("AudioUtil").e("MediaPlayer Error: What: $what, Extra: $extra")
                mp.release()
                if (player == mp) player = null
                // Returning true marks the error as handled, so the completion listener is not
                // also called.
                true
            }

            mediaPlayer.setOnPreparedListener { mp ->
                // 固定最低音量为0.3
                val minVolume = MIN_RATIO

                val audioManager =
                    context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

                // A zero maximum falls back to the floor instead of dividing by zero; a level of 0
                // of 15 gives 0, which is then raised to 0.3.
                val calculatedVolume = if (maxVolume > 0) {
                    currentVolume.toFloat() / maxVolume.toFloat()
                } else {
                    minVolume // 如果无法获取最大音量
                }

                // 确保音量不低于固定最低音量
                val adjustedVolume = if (calculatedVolume < minVolume) minVolume else calculatedVolume
                mp.setVolume(adjustedVolume, adjustedVolume)

                runCatching {
                    mp.start()
                }.onFailure {
                    Timber.tag("AudioUtil").e("Error starting playback: ${it.localizedMessage}")
                    mp.release()
                    if (player == mp) player = null
                }
            }

            runCatching {
                mediaPlayer.setDataSource(filePath)
                // 使用异步准备，准备完成后在 OnPreparedListener 中开始播放
                mediaPlayer.prepareAsync()
                // Stored only after preparation has been queued, so a failed setup leaves the
                // field null; a later call during preparation sees isPlaying false and releases
                // this player.
                player = mediaPlayer
            }.onFailure { e ->
                Timber.tag("AudioUtil")
                    .e("MediaPlayer general Exception during setup: Path: $filePath. Error: ${e.localizedMessage}")
                mediaPlayer.release()
                player = null
            }
        }
    }

    /**
     * release runs even when stop throws, and any exception comes back as a failed Result instead
     * of propagating.
     */
    fun stopPlaying(): Result<Unit> = runCatching {
        try {
            player?.stop()
        } finally {
            player?.release()
            player = null
        }
    }

    companion object {
        /**
         * Lowest gain, as a fraction of full scale, so sound stays audible when the stream is
         * quiet or muted.
         */
        private const val MIN_RATIO: Float = 0.3f
    }
}
