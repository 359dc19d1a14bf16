/*
 * Shared helpers for the app's Android and coroutine code: enum cycling, localized labels for app
 * enums and command text, null-tolerant cancellation, and wrappers that run a suspending block
 * inside supervisorScope and turn failures into defaults, nulls or retries. Most wrappers route
 * through runCatchingCancellable, so coroutine cancellation still propagates while other
 * throwables are absorbed. Flow operators add throttling, an idle timeout and lifecycle-bound
 * collection. The rest covers install-source checks, storage-size text, a rounded drawable, a text
 * check, executor shutdown and reading a timestamp from file names, where djiTimeFromFileName
 * chains the two parsers after it.
 */
package com.dorsalix.icarus.core_common

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorsalix.icarus.core_models.local.ConfirmMessage
import com.dorsalix.icarus.core_models.local.IotCommand
import com.dorsalix.icarus.core_models.local.RemoteAccess
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.transform
import timber.log.Timber

/**
 * Cycles through the enum in declaration order and wraps from the last constant back to the first;
 * e.g. with three constants, ordinal 2 gives index 0 and ordinal 0 gives index 1.
 */
inline fun <reified T : Enum<T>> T.getNext(): T {
    val list = enumValues<T>()
    val nextValue = if (ordinal == list.size - 1) 0 else ordinal + 1
    return list[nextValue]
}
/**
 * Returns the receiver as List<T> only when it is a List whose every element is a T; the check is
 * real at runtime because T is reified. An empty list passes, since all is true for no elements,
 * and null elements pass only when T is nullable.
 */
inline fun <reified T> Any?.asListOfType(): List<T>? {
    if (this is List<*>) return if (this.all { it is T }) this as List<T> else null
    return null
}

/**
 * With no context there is nothing to load strings from, so an empty string is returned; otherwise
 * each access level maps to its own string resource.
 */
fun RemoteAccess.visibleName(context: Context? = null) : String {
    return if (context == null) "" else {
        return when(this) {
            RemoteAccess.NO_BROADCAST -> context.getString(R.string.none)
            RemoteAccess.BROADCAST_ONLY -> context.getString(R.string.broadcast_only)
            RemoteAccess.CAMERA_CONTROL -> context.getString(R.string.camera_control)
            RemoteAccess.FULL_CONTROL -> context.getString(R.string.camera_and_drone_control)
        }
    }
}
/**
 * The when is exhaustive, so adding a constant to the enum fails to compile until it is mapped
 * here and in message.
 */
fun ConfirmMessage.title(context: Context) : String {
    return when(this) {
        ConfirmMessage.CONFIRM_TAKE_OFF_WARNING -> context.getString(R.string.confirm_take_off_warning_title)
        ConfirmMessage.CONFIRM_TAKE_OFF -> context.getString(R.string.confirm_take_off_title)
        ConfirmMessage.CONFIRM_LAND -> context.getString(R.string.confirm_land_title)
        ConfirmMessage.CONFIRM_LANDING_CANCEL -> context.getString(R.string.confirm_landing_cancel_title)
        ConfirmMessage.CONFIRM_RETURN_HOME -> context.getString(R.string.confirm_return_home)
        ConfirmMessage.CONFIRM_CANCELING_RETURN_HOME -> context.getString(R.string.confirm_canceling_return_home_title)
        ConfirmMessage.CONFIRM_START_MISSION -> context.getString(R.string.confirm_start_mission_title)
        ConfirmMessage.CONFIRM_END_MISSION -> context.getString(R.string.confirm_end_mission_title)
        ConfirmMessage.CONFIRM_END_MISSION_START_NEW -> context.getString(R.string.confirm_end_mission_and_load_new_title)
        ConfirmMessage.CONFIRM_REMOTE_CAM_CONTROL -> context.getString(R.string.confirm_remote_cam_title)
        ConfirmMessage.CONFIRM_REMOTE_FULL_CONTROL -> context.getString(R.string.confirm_full_control_title)
        ConfirmMessage.CONFIRM_LOW_TO_GROUND_LANDING -> context.getString(R.string.confirm_low_to_ground_landing_title)
        ConfirmMessage.CONFIRM_ARUCO_LANDING_ERROR -> context.getString(R.string.confirm_aruco_landing_error_title)
        ConfirmMessage.CONFIRM_ARUCO_LANDING_TIME_ELAPSED -> context.getString(R.string.confirm_aruco_landing_time_elapsed_title)
    }
}
/**
 * Only two kinds read param: the take-off warning puts it before the not-safe-to-fly text, e.g.
 * "Low battery" gives "Low battery. " followed by that text, and the start-mission kind passes it
 * as a format argument; with the default empty param the warning starts with ". ".
 */
fun ConfirmMessage.message(context: Context, param: String = "") : String {
    return when(this) {
        ConfirmMessage.CONFIRM_TAKE_OFF_WARNING -> "$param. ${context.getString(R.string.confirm_not_safe_to_fly)}"
        ConfirmMessage.CONFIRM_TAKE_OFF -> context.getString(R.string.confirm_take_off_message)
        ConfirmMessage.CONFIRM_LAND -> context.getString(R.string.confirm_land_message)
        ConfirmMessage.CONFIRM_LANDING_CANCEL -> context.getString(R.string.confirm_landing_cancel_message)
        ConfirmMessage.CONFIRM_RETURN_HOME -> context.getString(R.string.confirm_return_home_message)
        ConfirmMessage.CONFIRM_CANCELING_RETURN_HOME -> context.getString(R.string.confirm_canceling_return_home_message)
        ConfirmMessage.CONFIRM_START_MISSION -> context.getString(R.string.confirm_start_mission_message, param)
        ConfirmMessage.CONFIRM_END_MISSION -> context.getString(R.string.confirm_end_mission_message)
        ConfirmMessage.CONFIRM_END_MISSION_START_NEW -> context.getString(R.string.confirm_end_mission_and_load_new_message)
        ConfirmMessage.CONFIRM_REMOTE_CAM_CONTROL -> context.getString(R.string.confirm_remote_cam_message)
        ConfirmMessage.CONFIRM_REMOTE_FULL_CONTROL -> context.getString(R.string.confirm_full_control_message)
        ConfirmMessage.CONFIRM_LOW_TO_GROUND_LANDING -> context.getString(R.string.confirm_low_to_ground_landing_description)
        ConfirmMessage.CONFIRM_ARUCO_LANDING_ERROR -> context.getString(R.string.confirm_aruco_landing_error_description)
        ConfirmMessage.CONFIRM_ARUCO_LANDING_TIME_ELAPSED -> context.getString(R.string.confirm_aruco_landing_time_elapsed_description)
    }
}
/**
 * Matches the raw command text exactly, case included, and folds paired commands onto one shared
 * label (start and stop recording, resume and pause mission, all four lens commands, both
 * camera-mode changes); unmatched text is returned unchanged and the receiver is not read.
 */
fun IotCommand.displayName(context: Context, command: String) : String {
    return when (command) {
        "drone stop recording video" -> context.getString(R.string.iot_display_start_or_stop_recording)
        "drone start recording video" -> context.getString(R.string.iot_display_start_or_stop_recording)
        "drone camera zoom in" -> context.getString(R.string.iot_display_zoom_in)
        "drone change camera mode to video recording" -> context.getString(R.string.iot_display_camera_mode_change)
        "lens wide" -> context.getString(R.string.iot_display_swap_lens)
        "lens zoom" -> context.getString(R.string.iot_display_swap_lens)
        "drone resume mission" -> context.getString(R.string.iot_display_resume_pause_mission)
        "lens thermal" -> context.getString(R.string.iot_display_swap_lens)
        "drone pause mission" -> context.getString(R.string.iot_display_resume_pause_mission)
        "drone camera zoom out" -> context.getString(R.string.iot_display_zoom_out)
        "drone change camera mode to photo" -> context.getString(R.string.iot_display_camera_mode_change)
        "drone sync media" -> context.getString(R.string.iot_display_sync_media)
        "drone take picture" -> context.getString(R.string.iot_display_take_picture)
        "lens fpv" -> context.getString(R.string.iot_display_swap_lens)
        else -> command
    }
}

/**
 * Each cancel helper accepts null and wraps the call in runCatching, so an absent or finished
 * target is a no-op and any throwable from cancel is swallowed.
 */
fun CoroutineScope?.cancelScope() {
    runCatching { if (this != null && this.isActive) cancel() }
}
fun Job?.cancelCoroutine() {
    runCatching { if (this != null && isActive) cancel() }
}
/**
 * The channel is cancelled, which drops buffered elements, and then closed; only null is checked,
 * so both calls also run on a channel that is already closed.
 */
fun <T> Channel<T>?.cancelChannel() {
    runCatching {
        if (this != null) {
            cancel()
            close()
        }
    }
}
/**
 * Returns the layout manager's visible slice of allItems with both ends inclusive; e.g. first 3
 * and last 6 give indices 3 to 6, four items. An empty list comes back when the manager or list is
 * null, when either position is -1 (nothing laid out), or when the last position is past the
 * list's end. subList gives a view backed by allItems.
 */
fun <T> LinearLayoutManager?.visibleItems(allItems: List<T>?) : List<T> {
    val firstVisiblePosition = this?.findFirstVisibleItemPosition()
    val lastVisiblePosition = this?.findLastVisibleItemPosition()
    return if (
        firstVisiblePosition == null
        || firstVisiblePosition == -1
        || lastVisiblePosition == null
        || lastVisiblePosition == -1
        || allItems == null
        || lastVisiblePosition >= allItems.size
    ) emptyList() else {
        allItems.subList(firstVisiblePosition,lastVisiblePosition+1)
    }
}

/**
 * Finds the largest element not above input by scanning in list order, so the list need not be
 * sorted; e.g. [5, 12, 9] with input 10 gives 9, input 4 gives null, and an exact match ends the
 * scan early since nothing can beat it.
 */
inline fun List<Int>.findClosest(input: Int): Int? {
    var closest: Int? = null
    for (num in this) {
        if (num <= input && (closest == null || num > closest)) {
            closest = num
        }
        if (closest == input) return closest
    }
    return closest
}

/**
 * Runs executeBlock up to attemptsCount times, turns any throwable, cancellation included, into a
 * value through errorCheckBlock with the attempt index, and returns as soon as successCheckBlock
 * accepts the value. If no attempt is accepted, the last value is returned; the default check
 * accepts any non-null value. With attemptsCount zero or less the loop never runs and the initial
 * null is returned as T.
 */
suspend inline fun <T> safeLaunchWithRetry(
    crossinline errorCheckBlock: (Throwable, Int) -> T = { _, _ -> null as T },
    attemptsCount: Int = 1,
    attemptDelay: Long = 0L,
    crossinline successCheckBlock: (T, Int) -> Boolean = { value, _ -> value != null },
    crossinline executeBlock: suspend () -> T
): T {
    var result: T? = null
    for (i in 0 until attemptsCount) {
        // supervisorScope waits for every coroutine launched inside executeBlock to finish, and a
        // failing child does not cancel its siblings or the scope.
        supervisorScope {
            result = try {
                executeBlock()
            } catch (e: Throwable) {
                errorCheckBlock(e, i)
            }
        }
        if (successCheckBlock(result as T, i)) {
            return result as T
        } else {
            // The delay also follows the final rejected attempt, before the last value is
            // returned.
            delay(attemptDelay)
        }
    }
    return result as T
}

/**
 * Runs executeBlock up to attemptsNum times and returns its first result that does not throw;
 * defVal when every attempt throws (or attemptsNum is zero or less). Cancellation propagates.
 */
suspend inline fun <T> safeLaunchWithRetry(
    attemptsNum: Int,
    defVal: T,
    crossinline executeBlock: suspend () -> T
): T {
    for (i in 0 until attemptsNum) {
        // failed and result are reset on each pass, and attempts run back to back with no delay; a
        // successful attempt returns its own value even if that value equals defVal.
        var failed = false
        var result: T = defVal
        supervisorScope {
            runCatchingCancellable { executeBlock() }
                .onSuccess { result = it }
                .onFailure { if (it is CancellationException) throw it else failed = true }
        }
        if (!failed) return result
    }
    return defVal
}

/**
 * Works like runCatching, except that a CancellationException is rethrown rather than wrapped, so
 * a cancelled coroutine stays cancelled; every other throwable, Errors included, becomes a failed
 * Result. Being inline, it lets block call suspending functions when the caller is a suspend
 * function.
 */
inline fun <T> runCatchingCancellable(block: () -> T): Result<T> {
    return try {
        Result.success(block())
    } catch (ce: CancellationException) {
        throw ce
    } catch (e: Throwable) {
        Result.failure(e)
    }
}

/**
 * Runs executeBlock and passes any throwable other than cancellation to onException instead of
 * throwing it; cancellation still ends the caller.
 */
suspend inline fun safeLaunch(
    crossinline onException: (Throwable) -> Unit = {},
    crossinline executeBlock: suspend () -> Unit
) {
    supervisorScope {
        runCatchingCancellable { executeBlock() }
            .onFailure { if (it is CancellationException) throw it else onException(it) }
    }
}

/**
 * Returns executeBlock's value, or element when the block throws anything but cancellation.
 */
suspend inline fun <T> safeLaunchOrElse(
    element: T,
    crossinline executeBlock: suspend () -> T
): T {
    var result: T = element
    supervisorScope {
        result = runCatchingCancellable { executeBlock() }
            .onFailure { if (it is CancellationException) throw it }
            .getOrDefault(element)
    }
    return result
}

/**
 * Gives null both when executeBlock throws and when it returns null, so callers cannot tell the
 * two apart.
 */
suspend inline fun <T> safeLaunchOrNull(
    crossinline executeBlock: suspend () -> T?
): T? {
    var result: T? = null
    supervisorScope {
        result = runCatchingCancellable { executeBlock() }
            .onFailure { if (it is CancellationException) throw it }
            .getOrNull()
    }
    return result
}

/**
 * Same as the overload above, but first passes any throwable other than cancellation to
 * onException.
 */
suspend inline fun <T> safeLaunchOrNull(
    crossinline onException: (Throwable) -> Unit = {},
    crossinline executeBlock: suspend () -> T?
): T? {
    var result: T? = null
    supervisorScope {
        result = runCatchingCancellable { executeBlock() }
            .onFailure { if (it is CancellationException) throw it else onException(it) }
            .getOrNull()
    }
    return result
}

/**
 * Retries until executeBlock returns true, and any throwable, cancellation included, counts as
 * false. It returns true, the last false, or null when attemptsCount is zero or less; e.g. three
 * attempts giving false, a throw and then true return true after two delays.
 */
suspend inline fun safeLaunchWithRetry(
    attemptsCount: Int = 1,
    attemptDelay: Long = 0L,
    crossinline executeBlock: suspend () -> Boolean
): Boolean? {
    var result: Boolean? = null
    for (i in 0 until attemptsCount) {
        supervisorScope {
            result = try {
                executeBlock()
            } catch (e: Throwable) {
                false
            }
        }
        if (result == true) {
            return result
        } else {
            delay(attemptDelay)
        }
    }
    return result
}

/**
 * conflate keeps only the newest value while transform is suspended in delay, so the first value
 * passes at once and then at most one value, the latest, per delayMillis; e.g. values at 0, 10 and
 * 20 ms with 100 ms emit the 0 ms value at once and the 20 ms value at about 100 ms.
 */
@ExperimentalCoroutinesApi
fun <T> Flow<T>.throttleLatest(delayMillis: Long): Flow<T> = conflate().transform { value ->
    emit(value)
    delay(delayMillis)
}

// Fails with IdleTimeoutException when no value arrives within timeoutMs.
@ExperimentalCoroutinesApi
fun <T> Flow<T>.idleTimeout(timeoutMs: Long): Flow<T> = channelFlow {
    // The upstream is collected in a child coroutine into a buffered channel so that the loop
    // below can time each receive on its own. Normal completion closes the channel, and an
    // upstream error closes it with that error as the cause.
    val channel = Channel<T>(Channel.BUFFERED)
    launch {
        try {
            this@idleTimeout.collect { channel.send(it) }
            channel.close()
        } catch (e: Throwable) {
            channel.close(e)
        }
    }
    while(true) {
        // The timeout restarts on each pass, so it limits the gap between values rather than the
        // whole flow; withTimeoutOrNull returns null only when the timeout expires.
        val received = withTimeoutOrNull(timeoutMs) {
            channel.receiveCatching()
        }
        if (received == null) {
            channel.cancel()
            throw IdleTimeoutException(timeoutMs)
        }
        val value = received.getOrNull()
        // A closed channel yields no value: a close cause is rethrown, and otherwise the flow ends
        // normally.
        if (value == null) {
            received.exceptionOrNull()?.let { throw it }
            return@channelFlow
        }
        send(value)
    }
}

/**
 * Collects in the owner's lifecycleScope only while the lifecycle is at least minActiveState.
 * repeatOnLifecycle cancels collection when the state drops below it and collects the flow anew
 * when the state returns. The returned Job stops it when cancelled, and it also ends when the
 * lifecycle is destroyed.
 */
fun <T> Flow<T>.launchAndCollectIn(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    action: suspend CoroutineScope.(T) -> Unit,
): Job {
    return owner.lifecycleScope.launch {
        owner.repeatOnLifecycle(minActiveState) {
            collect { action(it) }
        }
    }
}

/**
 * Uses getInstallSourceInfo on API level R and later and the deprecated call below that; any
 * exception, such as an unknown package, gives null.
 */
private fun getInstallerPackageName(context: Context): String? =
    kotlin.runCatching {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getInstallerPackageName(context.packageName)
        }
    }.getOrNull()
/**
 * True only when an installer is reported and it is one of the two listed package names; a null
 * installer gives false.
 */
fun Context.isStoreApp(): Boolean  {
    val validInstallers: List<String> = listOf("com.android.vending", "com.google.android.feedback")
    val installer = getInstallerPackageName(this)
    return installer != null && validInstallers.contains(installer)
}
/**
 * Uses the MB-named string up to 1024 and, above that, divides by 1024 for the GB-named string;
 * e.g. 1536 gives 1.5, while exactly 1024 stays in the MB string.
 */
fun getSpaceWithUnit(context: Context, space: Int) : String {
    var spaceText = context.getString(R.string.storage_remaining_space_mb, space)
    val spaceInt = space
    if(spaceInt > 1024) {
        val fSpaceGb = (space) / 1024.0f
        spaceText = context.getString(R.string.storage_remaining_space_gb, fSpaceGb)
    }
    return spaceText
}

/**
 * All four corners get the same radius, because RoundRectShape takes eight values, an x and a y
 * radius per corner, and there is no inner cut-out; any failure while building it returns null
 * instead of throwing.
 */
fun createRoundedRectangleDrawable(context: Context, @ColorRes colorRes: Int, @DimenRes cornerRadiusRes: Int = R.dimen.half_padding): Drawable? {
    return runCatching {
        val roundedRectangleDrawable = ShapeDrawable()
        roundedRectangleDrawable.paint.color = context.color(colorRes)
        val radius = context.resources.getDimension(cornerRadiusRes)
        roundedRectangleDrawable.shape = RoundRectShape(FloatArray(8) { radius }, null, null)
        roundedRectangleDrawable
    }.getOrNull()
}
/**
 * True when at least one character falls in the regex range, so mixed text counts; the regex is
 * rebuilt on every call.
 */
fun String.isChineseText(): Boolean {
    val chineseRegex = Regex("[\\u4e00-\\u9fa5]")
    return chineseRegex.containsMatchIn(this)
}
/**
 * Stops new tasks, waits up to timeout, then interrupts running tasks with shutdownNow and waits
 * the same timeout again, logging if they are still running; in the worst case the caller blocks
 * for twice the timeout, 10 seconds with the defaults. If the waiting thread is interrupted, the
 * executor is forced down and the interrupt flag is restored for callers.
 */
fun ExecutorService.shutdownGracefully(timeout: Long = 5, unit: TimeUnit = TimeUnit.SECONDS) {
    shutdown()
    try {
        if (!awaitTermination(timeout, unit)) {
            shutdownNow()
            if (!awaitTermination(timeout, unit)) {
                Timber.e("Failed to terminate")
            }
        }
    } catch (ie: InterruptedException) {
        shutdownNow()
        Thread.currentThread().interrupt()
    }
}
/**
 * Null when the name has no matching prefix or its digits do not parse as a date.
 */
fun String.djiTimeFromFileName(): Long? {
    return djiFileNameDatePrefix()?.djiTimeFromDatePrefix()
}
fun String.djiFileNameDatePrefix(): String? {
    return kotlin.runCatching {
        // Finds the first "DJI_" followed by fourteen digits anywhere in the string; within a
        // longer run of digits, only the first fourteen are taken.
        Regex("(DJI_\\d{14})").find(this)?.value
    }.getOrNull()
}
/**
 * Drops the first four characters and parses the next fourteen with pattern yyyyMMddHHmmss:
 * exactly 18 characters keeps the rest, longer input is cut to indices 4 to 17, shorter input
 * gives null, and a parse exception also gives null.
 */
fun String.djiTimeFromDatePrefix(): Long? {
    return kotlin.runCatching {
        when {
            this.length == 18 -> this.substring(4)
            this.length > 18 -> this.substring(4, 18)
            else -> null
        }?.let { DateUtil.timeFromDatePatterned(it, "yyyyMMddHHmmss") }
    }.getOrNull()
}
