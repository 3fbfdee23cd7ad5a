/*
 * Formats dates with SimpleDateFormat in the default locale, either by a given pattern or as a
 * today/yesterday/date label followed by a Chinese weekday name.
 */
package app.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 日期和时间格式化工具类
 */
object DateUtil {

    /**
     * 按指定格式格式化日期，失败时返回当前时间的默认格式
     */
    fun formatDate(date: Date?, pattern: String?): String {
        return try {
            val formatter = SimpleDateFormat(pattern, Locale.getDefault())
            formatter.format(date)
        } catch (e: Exception) {
            // A null or bad pattern or a null date lands here, and the fixed pattern keeps the
            // recursive call from failing again.
            formatDate(Date(), "yyyy-MM-dd HH:mm:ss")
        }
    }

    /**
     * 格式化为相对天数（今天/昨天/日期）加星期
     */
    fun formatRelativeDay(date: Date?): String {
        val now = Date()
        val calendar = Calendar.getInstance()
        calendar.time = now
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        val dayMap = mapOf(
            0 to "星期天", 1 to "星期一", 2 to "星期二", 3 to "星期三",
            4 to "星期四", 5 to "星期五", 6 to "星期六"
        )
        
        val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
        val today = sdf.format(now)
        val yesterday = sdf.format(calendar.time)
        // A null date throws here and is not caught.
        val dateStr = sdf.format(date)
        
        // Comparing formatted day strings ignores the time of day.
        val dayStr = when (dateStr) {
            today -> "今天"
            yesterday -> "昨天"
            else -> sdf.format(date)
        }
        
        val cal = Calendar.getInstance()
        cal.time = date
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one hits the map keys: Monday is
        // 2, which gives 1 and 星期一.
        return "$dayStr ${dayMap[cal.get(Calendar.DAY_OF_WEEK)-1]}"
    }
}
