/*
 * Keeps two in-memory lists. cachedWords is a lookup list loaded lazily from the
 * NewCollectionTable index words. historyWords is the search history, read from a JSON string in
 * PrefsManager. Only the history is written back: each change re-serializes the whole list without
 * HTML escaping and stores it. Changes to cachedWords stay in memory only.
 */
package com.cyleto.russiantool.core

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.cyleto.russiantool.db.NewCollectionTable
import com.cyleto.russiantool.helper.PrefsManager

object SearchHistory {

    private var cachedWords: MutableList<String>? = null
    private var historyWords: MutableList<String>? = null

    fun addWord(word: String) {
        if (cachedWords == null) {
            cachedWords = NewCollectionTable.instance.indexwords.toMutableList()
        }
        cachedWords?.add(word)
    }

    fun getHistory(): MutableList<String>? {
        if (historyWords == null) {
            val parser = Gson()
            historyWords = parser.fromJson(PrefsManager.getSearchHistoryJson(), HistoryListTypeToken().type) as MutableList<String>?
        }
        return historyWords
    }

    /**
     * A failed load is printed and leaves cachedWords null, so this returns false and the next
     * call tries to load again.
     */
    fun containsWord(word: String?): Boolean {
        if (cachedWords == null) {
            try {
                cachedWords = NewCollectionTable.instance.indexwords.toMutableList()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return cachedWords?.contains(word) ?: false
    }

    fun removeWord(word: String) {
        cachedWords?.remove(word)
    }

    fun removeHistoryItem(item: String?) {
        // Until getHistory or addHistory has loaded the list, removal is skipped and the stored
        // JSON is left unchanged.
        if (!TextUtils.isEmpty(item) && historyWords != null) {
            historyWords?.remove(item)
            val serializer = GsonBuilder()
            serializer.disableHtmlEscaping()
            val json = serializer.create().toJson(historyWords)
            PrefsManager.setSearchHistoryJson(json)
        }
    }

    fun clearHistory() {
        if (historyWords != null) {
            historyWords?.clear()
            val serializer = GsonBuilder()
            serializer.disableHtmlEscaping()
            val json = serializer.create().toJson(historyWords)
            PrefsManager.setSearchHistoryJson(json)
        }
    }

    fun addHistory(query: String?) {
        if (!TextUtils.isEmpty(query)) {
            if (historyWords == null) {
                val parser = Gson()
                historyWords = parser.fromJson(PrefsManager.getSearchHistoryJson(), HistoryTypeToken().type) as MutableList<String>?
            }
            // Gson returns null for missing or empty JSON, so the first search starts a new list.
            if (historyWords == null) {
                historyWords = ArrayList()
            }
            if (historyWords != null) {
                // Newest entry first, keeping at most 100 entries.
                historyWords?.remove(query)
                historyWords?.add(0, query.orEmpty())
                // The new entry sits at index 0, so a size of 101 drops the oldest entry at index
                // 100; for example, 100 stored plus 1 gives 101, then back to 100. A repeated
                // query was removed first, so the size stays at 100.
                if (historyWords?.size == 101) {
                    historyWords?.removeAt(100)
                }
                val serializer = GsonBuilder()
                serializer.disableHtmlEscaping()
                val json = serializer.create().toJson(historyWords)
                PrefsManager.setSearchHistoryJson(json)
            }
        }
    }

    class HistoryTypeToken : TypeToken<List<String?>?>()

    class HistoryListTypeToken : TypeToken<List<String?>?>()
}
