/*
 * Formats and parses dates in the device locale, creating a SimpleDateFormat on each call, and
 * derives the current year, month and quarter from Calendar.
 */
package hmjh.zhanyaa.com.hmjh.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Date formatting and the current year, quarter and month.
 */
object DateUtil {
    private const val DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss"

    fun getYYYYMMDDTime(millis: Long): String = date2Str(Date(millis), "yyyy-MM-dd")

    /**
     * Gives the same yyyy-MM-dd text as getYYYYMMDDTime.
     */
    fun getDay(millis: Long): String = date2Str(Date(millis), "yyyy-MM-dd")

    fun date2Str(date: Date?, pattern: String): String =
            if (date == null) "" else SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    fun str2Date(str: String?): Date? = StringToDate(str, DEFAULT_PATTERN)

    /**
     * Returns null for null, empty or unparsable text instead of throwing.
     */
    fun StringToDate(str: String?, pattern: String): Date? {
        if (str.isNullOrEmpty()) return null
        return try {
            SimpleDateFormat(pattern, Locale.getDefault()).parse(str)
        } catch (e: ParseException) {
            null
        }
    }

    /** Milliseconds as "mm:ss", or "HH:mm:ss" from one hour on. */
    fun changeDurationHour(millis: Long): String {
        val s = millis / 1000
        val h = s / 3600
        // Example: 3725000 ms is 3725 s, which is one hour, giving "01:02:05"; 65000 ms gives
        // "01:05".
        return if (h > 0) String.format(Locale.US, "%02d:%02d:%02d", h, s % 3600 / 60, s % 60)
        else String.format(Locale.US, "%02d:%02d", s / 60, s % 60)
    }

    fun changeDurationHour(millis: Int): String = changeDurationHour(millis.toLong())

    fun getCurYear(): Int = Calendar.getInstance().get(Calendar.YEAR)

    /**
     * Calendar months count from 0, hence the +1.
     */
    fun getCurMounth(): Int = Calendar.getInstance().get(Calendar.MONTH) + 1

    /**
     * Example: May is month 5, and (5 - 1) / 3 + 1 = 2, the second quarter.
     */
    fun getCurSeason(): Int = (getCurMounth() - 1) / 3 + 1
}
