/*
 * Robolectric tests check the bundled data layer: IndexDb search by Russian prefix and by Chinese
 * key, WTable saving and finding a word and its forms, NewCollectionTable groups and counts,
 * TextCodec's byte transform and the pinyin table loaded by TextFormatter. Each test calls its
 * class's singleton instance or static functions directly.
 */
package com.cyleto.russiantool.db

import org.robolectric.RuntimeEnvironment
import com.cyleto.russiantool.helper.TextFormatter
import com.cyleto.russiantool.model.CollectionGroup
import com.cyleto.russiantool.model.Word
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BundledDataTest {

    @Test
    fun suggestionsComeFromTheBundledIndex() {
        val hits = IndexDb.instance.search("по")
        assertEquals("名词，阳性\n火车；列车", hits.first { it.keyword == "поезд" }.meaning)
        assertTrue(hits.all { it.keyword.startsWith("по") })
    }

    @Test
    fun chineseKeysAreLookedUpInTheirOwnIndexTables() {
        assertEquals("спасибо；благодарю", IndexDb.instance.search("谢").single().meaning)
        assertEquals("вода", IndexDb.instance.search("水").single().meaning)
        assertTrue(IndexDb.instance.search("a").isEmpty())
    }

    @Test
    fun savedWordAndItsFormsAreFoundAgain() {
        val table = WTable.instance
        val before = table.countWords()
        table.saveWord(Word(0, "журнал", "журна^л", "杂志", "Это журнал.", "<table><tr><td>журналы</td></tr></table>", 1))
        table.saveVariants("журнал", listOf("журналы", "журнала"))

        // The capitalised query still finds the lowercase entry, and a form given to saveVariants
        // leads back to its indexword. With both saves countWords rises by exactly one, so the
        // forms are not counted as words.
        val found = table.queryWord("Журнал")!!
        assertEquals("журна^л", found.word)
        assertEquals("杂志", found.translation)
        assertEquals("журнал", table.findWordRecord("журнала")!!.indexword)
        assertEquals(before + 1, table.countWords())
    }

    @Test
    fun wordBookKeepsGroupsAndCounts() {
        val book = NewCollectionTable.instance
        book.insertGroup(CollectionGroup().apply { id = 2; title = "动词" })
        book.insertWord(Word(0, "читать", "чита^ть", "读", "", "", 0), 2)
        book.insertWord(Word(0, "дом", "дом", "房子", "", "", 0), 0)

        assertEquals(listOf("动词"), book.groups.map { it.title })
        assertEquals(listOf("чита^ть", "дом"), book.words.map { it.word })
        // Indexes 0 and 2 each hold 1, the same numbers as the groups the two words were inserted
        // under.
        val counts = book.stateCounts
        assertEquals(1, counts[0])
        assertEquals(1, counts[2])
    }

    @Test
    fun storedFormIsTheScrambledUtf8() {
        // The 14-letter input gives 28 hex digits, so scramble keeps the byte count for this text.
        assertEquals("6b6d6f717375776c6e7072747678",
            TextCodec.scramble("abcdefghijklmn").joinToString("") { "%02x".format(it) })
        val text = "привет, 你好 — 7 букв"
        assertEquals(text, TextCodec.unscramble(TextCodec.scramble(text)))
        assertArrayEquals(ByteArray(0), TextCodec.scramble(null))
    }

    @Test
    fun pinyinTableMapsSyllablesToRussian() {
        val table = TextFormatter.loadPinyin(RuntimeEnvironment.getApplication())
        // keys and values are parallel lists. indexOf gives -1 for a missing syllable, and
        // values[-1] then throws instead of failing the assertion.
        assertEquals("чжун", table.values[table.keys.indexOf("zhong")])
        assertEquals("люй", table.values[table.keys.indexOf("lü")])
    }
}
