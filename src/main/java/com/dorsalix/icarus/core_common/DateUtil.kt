/*
 * Formats and compares epoch-millisecond timestamps for display, file names and relative "time
 * ago" labels, using SimpleDateFormat with the default locale and the device's default time zone.
 * The public formatters pick a pattern, sometimes based on private checks for today, yesterday,
 * this year or this calendar week, and then format the timestamp. Most methods catch failures and
 * return a fallback instead of throwing: the raw millisecond number, Date.toString(), zero, false
 * or null. Formatters and Calendar instances are created on each call, so no mutable state is
 * shared.
 */
package com.dorsalix.icarus.core_common

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class DateUtil {
    companion object {
        const val DJI_V5_NAME_PATTERN = "yyyyMMddHHmmss"
        /**
         * Used by dateFormattedDebug; the other pattern constants are not referenced inside this
         * class.
         */
        const val AFL_NAME_PATTERN = "yyyy-MM-dd_[HH-mm-ss]"
        const val AFL_USER_VISIBLE_NAME_PATTERN = "dd.MM HH:mm:ss"
        const val SYNC_FOLDER_PATTERN = "dd.MM.yyyy"
        const val INSPECTION_FOLDER_DATE_PATTERN = "ddMMyyyyHHmmss"

        fun getCurrentDateWithTimeFormatted(): String {
            return try {
                val currentTime = Date().time
                SimpleDateFormat("dd-MMMM-yyyy HH:mm:ss", Locale.getDefault()).format(currentTime)
            } catch (e: Exception) {
                // If formatting fails, the result is the raw epoch milliseconds as a decimal
                // string rather than an exception.
                Date().time.toString()
            }
        }

        fun getCurrentDateFormatted(): String {
            return try {
                val currentTime = Date().time
                SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(currentTime)
            } catch (e: Exception) {
                Date().time.toString()
            }
        }

        fun currentDateFormatted(pattern: String): String {
            return try {
                val currentTime = Date().time
                SimpleDateFormat(pattern, Locale.getDefault()).format(currentTime)
            } catch (e: Exception) {
                Date().time.toString()
            }
        }

        /**
         * The default pattern matches INSPECTION_FOLDER_DATE_PATTERN, so 3 Feb 2024 14:05:09
         * becomes "03022024140509".
         */
        fun dateFormattedPatterned(date: Long, pattern: String = "ddMMyyyyHHmmss"): String {
            return runCatching {
                SimpleDateFormat(pattern, Locale.getDefault()).format(date)
            }.getOrNull() ?: date.toString()
        }

        /**
         * A null date skips formatting, and the elvis fallback then returns the string "null".
         */
        fun dateFormattedDebug(date: Long?): String {
            return runCatching {
                date?.let {
                    SimpleDateFormat(AFL_NAME_PATTERN, Locale.getDefault()).format(it)
                }
            }.getOrNull() ?: date.toString()
        }

        fun dateFormatted(
            date: Long = System.currentTimeMillis(),
            withYearCheck: Boolean? = null,
            separator: String = " "
        ): String {
            return try {
                // Only an explicit true can drop the year, so both null and false keep the full
                // "dd.MM.yyyy" form.
                val pattern = if (withYearCheck == true && isDateInThisYear(date)) {
                    "dd.MM${separator}HH:mm"
                } else {
                    "dd.MM.yyyy${separator}HH:mm"
                }
                SimpleDateFormat(pattern, Locale.getDefault()).format(date)
            } catch (e: Exception) {
                Date(date).toString()
            }
        }

        /**
         * Gives "today" or "yesterday" resources first, and otherwise the weekday name plus the
         * date, for example "Monday 03.02" for a date in the current year.
         */
        fun userFriendlyDateFormatted(
            context: Context,
            date: Long,
            withYearCheck: Boolean = true,
            withTime: Boolean = false,
            separator: String = " "
        ): String {
            return runCatching {
                when {
                    isToday(date) -> context.getString(R.string.today)
                    isYesterday(date) -> context.getString(R.string.yesterday)
                    else -> {
                        val timeString = if (withTime) "${separator}HH:mm" else ""
                        val pattern = buildString {
                            append("EEEE ")
                            append(if (withYearCheck && isDateInThisYear(date)) "dd.MM" else "dd.MM.yyyy")
                            append(timeString)
                        }
                        SimpleDateFormat(pattern, Locale.getDefault()).format(date)
                    }
                }
            }.getOrNull() ?: Date(date).toString()
        }

        /**
         * The difference is taken as an absolute value, so argument order does not matter, and it
         * is truncated to whole days: 47 hours gives 1.
         */
        fun getDateDiffDays(date1: Long, date2: Long): Long {
            return runCatching {
                val diff = abs(date1 - date2)
                TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)
            }.getOrElse { 0 }
        }

        private fun isDateInThisYear(date: Long): Boolean {
            val dateCalendar = Calendar.getInstance().apply { timeInMillis = date }
            val nowCalendar = Calendar.getInstance()
            return dateCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)
        }

        /**
         * The days are compared as "ddMMyyyy" strings in the default time zone, so 23:59 and 00:01
         * on the next day count as different days.
         */
        fun isDatesSameDay(firstDate: Long, secondDate: Long): Boolean {
            return runCatching {
                val formatter = SimpleDateFormat("ddMMyyyy", Locale.getDefault())
                formatter.format(firstDate) == formatter.format(secondDate)
            }.getOrElse { false }
        }

        private fun isToday(date: Long): Boolean {
            return isDatesSameDay(date, System.currentTimeMillis())
        }

        private fun isYesterday(date: Long): Boolean {
            return runCatching {
                // Keeps the current time of day, and a lenient Calendar turns day 0 into the last
                // day of the previous month, so 1 March gives the end of February.
                val yesterdayCalendar = Calendar.getInstance().apply {
                    timeInMillis = System.currentTimeMillis()
                    set(Calendar.DAY_OF_MONTH, get(Calendar.DAY_OF_MONTH) - 1)
                }
                val yesterday = yesterdayCalendar.timeInMillis
                isDatesSameDay(date, yesterday)
            }.getOrElse { false }
        }

        fun msFormatted(milliseconds: Long): String? {
            // Integer division truncates, so 1999 ms is shown as 1 second.
            return secondsFormatted((milliseconds / 1000).toInt())
        }
        /**
         * Hours are discarded by the modulo: 3725 s gives "2:05 min", and 45 s gives "0:45 s"
         * because the unit switches to "s" only when minutes are zero.
         */
        fun secondsFormatted(seconds: Int): String? {
            return runCatching {
                val min = (seconds % 3600) / 60
                val sec = (seconds % 60)
                buildString {
                    append("$min")
                    append(":")
                    append("${if (sec < 10) "0" else ""}$sec ")
                    append(if (min == 0) "s" else "min")
                }
            }.getOrNull()
        }

        fun elapsedSecondsFormatted(rawSeconds: Long): String {
            // Negative input shows as "0 s". For example, 3725 gives "1:02:05 h", 125 gives "2:05
            // m" and 7 gives "7 s"; Locale.US keeps the digits ASCII.
            val totalSecs = rawSeconds.coerceAtLeast(0)
            val hours = totalSecs / 3600
            val minutes = (totalSecs % 3600) / 60
            val seconds = totalSecs % 60

            return when {
                hours > 0 -> String.format(Locale.US, "%d:%02d:%02d h", hours, minutes, seconds)
                minutes > 0 -> String.format(Locale.US, "%d:%02d m", minutes, seconds)
                else -> "$seconds s"
            }
        }

        /**
         * The week starts Monday 00:00, resolved in the current Monday-first week. The date must
         * be at or after that start and strictly before seven days later at 00:00.
         */
        private fun isThisCalendarWeek(date: Long): Boolean {
            val dateCalendar = Calendar.getInstance().apply { timeInMillis = date }

            val nowCalendar = Calendar.getInstance()

            // Works on a clone so that nowCalendar is not moved to Monday.
            val weekStart = nowCalendar.clone() as Calendar
            weekStart.firstDayOfWeek = Calendar.MONDAY
            weekStart.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            weekStart.set(Calendar.HOUR_OF_DAY, 0)
            weekStart.set(Calendar.MINUTE, 0)
            weekStart.set(Calendar.SECOND, 0)
            weekStart.set(Calendar.MILLISECOND, 0)

            val weekEnd = weekStart.clone() as Calendar
            weekEnd.add(Calendar.DAY_OF_MONTH, 7)

            return !dateCalendar.before(weekStart) && dateCalendar.before(weekEnd)
        }

        /**
         * Requires both year and day-of-year to match in the default time zone.
         */
        private fun isSameCalendarDay(date1: Long, date2: Long): Boolean {
            val calendar1 = Calendar.getInstance().apply { timeInMillis = date1 }
            val calendar2 = Calendar.getInstance().apply { timeInMillis = date2 }

            return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                    calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)
        }

        /**
         * Returns null when the date is null or formatting fails. abs() makes future timestamps
         * use the same thresholds as past ones.
         */
        fun timeFromNowFormatted(
            context: Context,
            date: Long?,
            withYearCheck: Boolean = true,
            separator: String = " ",
            justNowIntervalMs: Long = 60_000L,
        ): String? {
            return runCatching {
                date?.let {
                    val nowTime = System.currentTimeMillis()
                    when {
                        abs(nowTime - date) <= justNowIntervalMs ->
                            context.getString(R.string.just_now)
                        // Inside one hour the minutes are truncated, so 150,000 ms apart shows
                        // "2".
                        abs(nowTime - date) <= 3_600_000L -> {
                            val minutesValue = TimeUnit.MINUTES.convert(
                                abs(nowTime - date),
                                TimeUnit.MILLISECONDS
                            ).toString()
                            context.getString(R.string.mins_ago, minutesValue)
                        }
                        else -> {
                            // Truncated whole days, for example 1 for a gap of 25 hours.
                            val diffDays = getDateDiffDays(nowTime, date)
                            when {
                                // Less than a full day apart may still fall on the previous calendar day
                                diffDays == 0L || (diffDays == 1L && isYesterday(date)) ->
                                    context.getString(
                                        if (diffDays == 0L && isSameCalendarDay(nowTime, date)) R.string.today_with_time
                                        else R.string.yesterday_with_time,
                                        SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)
                                    )
                                // Beyond today and yesterday, dates in the current Monday-first
                                // week show the weekday name and time; older dates fall through to
                                // a numeric date.
                                isThisCalendarWeek(date) ->
                                    SimpleDateFormat("EEEE HH:mm", Locale.getDefault()).format(date)
                                else ->
                                    SimpleDateFormat(
                                        if (withYearCheck && isDateInThisYear(date)) "dd.MM${separator}HH:mm"
                                        else "dd.MM.yyyy${separator}HH:mm",
                                        Locale.getDefault()
                                    ).format(date)
                            }
                        }
                    }
                }
            }.getOrNull()
        }

        /**
         * Returns null when the text does not match the pattern or parsing throws.
         */
        fun timeFromDatePatterned(date: String, pattern: String): Long? {
            return runCatching {
                SimpleDateFormat(pattern, Locale.getDefault()).parse(date)?.time
            }.getOrNull()
        }
    }
}
