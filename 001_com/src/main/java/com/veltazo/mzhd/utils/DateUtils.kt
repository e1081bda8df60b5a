/*
 * Converts "yyyy-MM-dd HH:mm:ss" strings to epoch milliseconds and reformats dates for display,
 * with a fallback when conversion fails.
 */
package com.veltazo.mzhd.utils

import java.text.SimpleDateFormat
import java.util.Date

object DateUtils {

    fun transToTimeStamp(date: String): Long {

        // Throws on unparseable input, and transYYMMDD relies on that to fall back.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).time

    }

    fun transTimeLongToString(time: Long) = try {
        SimpleDateFormat("yyyy-MM-dd").format(Date(time))
    } catch (e: Exception) {
        "--"
    }

    fun transYYMMDD(date: String) = try {
        SimpleDateFormat("yyyy/MM/dd").format(Date(transToTimeStamp(date)))
    } catch (e: Exception) {
        // For example, "2020-01-05" lacks the time part, so it is returned unchanged.
        date
    }
}
