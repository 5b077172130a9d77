/*
 * Formats Date values and epoch-millisecond timestamps as strings, using a SimpleDateFormat
 * pattern given by the caller, such as the two pattern constants here.
 */
package com.cyleto.russiantool.helper

import java.text.SimpleDateFormat
import java.util.Date

/**
 * 日期工具类
 */
class DateUtils {
    companion object {
        val dateTimeFormat = "yyyy-MM-dd HH:mm:ss"
        val dateFormat = "yyyy-MM-dd"

        init {
            SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss"
            )
            arrayOf<String>(
                "星期日", "星期一", "星期二", "星期三", "星期四",
                "星期五", "星期六"
            )
        }

        /**
         * 按指定格式格式化日期
         */
        fun formatDate(date: Date, format: String): String {
            // A new formatter is made on each call, so no SimpleDateFormat state is shared. An
            // invalid pattern throws here, before the try, and only a failing format call returns
            // an empty string.
            val formatter = SimpleDateFormat(format)
            return try {
                formatter.format(date)
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * 格式化当前日期
         */
        fun formatNow(format: String): String {
            return formatDate(Date(), format)
        }

        /**
         * 格式化时间戳
         */
        fun formatMillis(currentTimeMillis: Long, format: String): String {
            // Works like formatDate but without the try, so any formatting error reaches the
            // caller. The output uses the default locale and time zone.
            val date = Date(currentTimeMillis)
            val formatter = SimpleDateFormat(format)
            return formatter.format(date)
        }
    }
}
