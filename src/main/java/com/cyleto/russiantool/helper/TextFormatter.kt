/*
 * Turns dictionary text into display forms. It classifies strings by character range, marks
 * stressed letters and counts with red font tags that Html.fromHtml turns into Spanned, and
 * formats clock and duration strings. It also pulls distinct word forms out of table markup, where
 * extractForms relies on stripTables to keep only the table blocks before splitting them. The
 * object holds no state, and instance returns the object itself.
 */
package com.cyleto.russiantool.helper

import android.content.Context
import android.text.Html
import android.text.Spanned
import com.cyleto.russiantool.R
import com.cyleto.russiantool.model.WordBean
import java.util.Locale

object TextFormatter {
    val instance get() = this


    class PinyinTable {
        val keys: MutableList<String> = ArrayList()
        val values: MutableList<String> = ArrayList()
    }

    fun loadPinyin(context: Context): PinyinTable {
        val pinyinTable = PinyinTable()
        val stream = context.resources.openRawResource(R.raw.pinyin)
        val lines = AssetCopier.readLines(stream, "utf-8")
        for (line in lines) {
            // Each line splits at its first #. The left part becomes a key and the rest becomes
            // the value at the same index.
            val key = line.substring(0, line.indexOf("#"))
            val value = line.substring(line.indexOf("#") + 1)
            pinyinTable.keys.add(key)
            pinyinTable.values.add(value)
        }
        return pinyinTable
    }

    fun isPlainText(text: String?): Boolean {
        if (text.isNullOrEmpty()) return false
        for (c in text.toCharArray()) {
            if ("~!:';?@#$%^&*()/<>[]{}|\\".contains(c.toString())) return false
        }
        return true
    }

    fun isCyrillic(text: String?): Boolean {
        return if (text.isNullOrEmpty()) false
        else text.matches(Regex("^[\u0430-\u0451].*"))
    }

    fun isMostlyCyrillic(text: String?): Boolean {
        if (text.isNullOrEmpty()) return false
        var cyrillic = 0
        var other = 0
        for (c in text.toCharArray()) {
            // Characters with codes 1000 to 1200 count on one side and all others on the other. A
            // tie returns true.
            if (c.code in 1000..1200) cyrillic++ else other++
        }
        return cyrillic >= other
    }

    fun startsWithCyrillicLetter(key: String): Boolean {
        return key.matches(Regex("^[\u0401-\u0451\u0301].*"))
    }

    fun highlightStress(text: String?): String {
        if (text == null) return ""
        val sb = StringBuffer()
        for (i in text.toCharArray().indices) {
            val c = text.toCharArray()[i]
            // A caret marks the character before it, so the last character appended gets wrapped
            // in the red font tags. For example, ма^ма yields м, then а inside the tags, then ма.
            if (c == '^') {
                sb.insert(sb.length - 1, "<font color='red'>")
                sb.append("</font>")
            } else {
                sb.append(c)
            }
        }
        return sb.toString()
    }

    fun formatClock(millis: Int): String {
        // Adding 200 ms rounds up from 800 ms into the next second: 59850 gives 60 seconds, shown
        // as 01:00. Minutes are not capped at 59.
        val rawSecond = ((millis + 200) / 1000)
        val sec = rawSecond % 60
        val secondStr = if (sec < 10) "0$sec" else "$sec"
        val minute = rawSecond / 60
        val minuteStr = if (minute < 10) "0$minute" else "$minute"
        return "$minuteStr:$secondStr"
    }

    fun formatDuration(duration: Long): String {
        var resultString: String
        var totalSecond = (duration / 1000).toInt()
        val totalMint = totalSecond / 60
        val hour: Int = totalMint / 60
        // Seconds are dropped once there is a full hour. For example, 3725000 ms is 3725 s or 62
        // minutes, giving hour 1 and minute 2 with their unit literals. Under an hour the result
        // is minutes and seconds, and under a minute it is seconds only.
        if (hour > 0) {
            val minutes: Int = totalMint % 60
            resultString = if (minutes == 0) {
                hour.toString() + "\u5c0f\u65f6"
            } else {
                hour.toString() + "\u5c0f\u65f6" + minutes + "\u5206\u949f"
            }
        } else if (totalMint > 0) {
            val second = totalSecond % 60
            resultString = if (second == 0) {
                totalMint.toString() + "\u5206\u949f"
            } else {
                totalMint.toString() + "\u5206\u949f" + second + "\u79d2"
            }
        } else {
            resultString = totalSecond.toString() + "\u79d2"
        }
        return resultString
    }

    fun formatCategory(categoryKey: String): Spanned {
        val str = "\u751f\u8bcd\u7ec4:" + "<font size='3' color='red'>" + categoryKey + "</font>"
        return Html.fromHtml(str)
    }

    fun formatProgress(learnCount: Int, cardSize: Int): Spanned {
        val str = "\u5df2\u7d2f\u8ba1\u5b66\u4e60<font size='3' color='red'>" + learnCount + "</font>\u8bcd\uff0c" +
                "\u5f53\u524d\u751f\u8bcd\u672c<font size='3' color='red'>" + cardSize + "</font>\u8bcd"
        return Html.fromHtml(str)
    }

    fun formatWord(bean: WordBean): Spanned {
        if (bean.zhongyin == 0) {
            return Html.fromHtml(bean.ruword)
        } else {
            val sb = StringBuffer(bean.ruword)
            // zhongyin is the 1-based position of the stressed letter. The opening tag is 18
            // characters long, so zhongyin + 18 lands right after that letter: with мама and 2,
            // the second а is wrapped.
            sb.insert(bean.zhongyin - 1, "<font color='red'>")
            sb.insert(bean.zhongyin + 18, "</font>")
            return Html.fromHtml(sb.toString())
        }
    }

    fun extractForms(yx: String, bh: String): List<String> {
        var yx = yx
        // 去掉word.yx两边的空白字符
        var start = 0
        var end = yx.length - 1
        var meetZiMu = false
        // Trims characters with codes up to space at both ends, then lowercases the word so it can
        // be compared with each form.
        while (start <= end) {
            val ch = yx[if (!meetZiMu) start else end]
            if (!meetZiMu) {
                if (ch <= ' ') start++ else meetZiMu = true
            } else {
                if (ch <= ' ') end-- else break
            }
        }
        yx = yx.subSequence(start, end + 1).toString()
        yx = yx.lowercase(Locale.getDefault())

        // 截取bh中的表格部分
        var txt = stripTables(bh)

        // 去掉一些干扰词
        val list = ArrayList<String>()
        // Removes the digit 2, one fixed character, a fixed phrase and the table tags. Every row
        // or cell boundary, comma, space, full-width comma and slash becomes a line break, so each
        // form lands on its own line.
        txt = txt.replace("2".toRegex(), "")
        txt = txt.replace(("" + "\u0430\u0301"[1]).toRegex(), "")
        txt = txt.replace("同一或二格".toRegex(), "")
        txt = txt.replace("<table>".toRegex(), "")
        txt = txt.replace("</table>".toRegex(), "")
        txt = txt.replace("</tr>".toRegex(), "\n")
        txt = txt.replace("</td>".toRegex(), "\n")
        txt = txt.replace("<td>".toRegex(), "\n")
        txt = txt.replace(",".toRegex(), "\n")
        txt = txt.replace(" ".toRegex(), "\n")
        txt = txt.replace("，".toRegex(), "\n")
        txt = txt.replace("/".toRegex(), "\n")

        // 把关键词过滤出来
        val strings = txt.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (str in strings) {
            // 先去掉str两边的空白字符
            var i = 0
            var j = str.length - 1
            var zimuFound = false
            while (i <= j) {
                val ch = str[if (!zimuFound) i else j]
                if (!zimuFound) {
                    if (ch <= ' ') i++ else zimuFound = true
                } else {
                    if (ch <= ' ') j-- else break
                }
            }
            var formStr = str.subSequence(i, j + 1).toString()
            // 转换成小写
            formStr = formStr.lowercase(Locale.getDefault())
            formStr = formStr.replace("\\^".toRegex(), "")
            // 与当前单词相同的形式不需要显示
            if (formStr.length > 2 && isCyrillic(formStr) && !list.contains(formStr) && formStr != yx) {
                list.add(formStr)
            }
        }
        return list
    }

    private fun stripTables(xml: String): String {
        // Takes the text from the first opening tag through the first closing tag (8 is the
        // closing tag's length), then recurses on the rest while another opening tag remains. Text
        // between or after tables is dropped.
        val start = xml.indexOf("<table>")
        val end = xml.indexOf("</table>") + 8
        val tbl = xml.substring(start, end)
        val left = xml.substring(end)
        return if (!left.isNullOrEmpty() && left.contains("<table>")) {
            tbl + stripTables(left)
        } else {
            tbl
        }
    }
}
