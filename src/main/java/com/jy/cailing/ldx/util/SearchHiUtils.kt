/*
 * Every operation reads the whole list through MmkvUtil, changes it and writes the whole list back
 * as JSON through Gson. Nothing is cached, so every instance sees the same data.
 */
package com.jy.cailing.ldx.util

import com.google.gson.Gson

/**
 * The ring search history, oldest first, kept as a JSON array under "search_history".
 */
class SearchHiUtils {

    /**
     * A new list on each read, so callers may reverse or change it freely.
     */
    val historyList: MutableList<String>
        get() {
            val json = MmkvUtil.getString(KEY)
            if (json.isNullOrEmpty()) {
                return ArrayList()
            }
            // Gson returns null for a JSON null, which also yields an empty list.
            return Gson().fromJson(json, Array<String>::class.java)?.toMutableList() ?: ArrayList()
        }

    /**
     * Adds the word as the newest entry; an equal older entry is moved rather than repeated.
     */
    fun insertHistory(word: String) {
        val list = historyList
        // For [a, b, c], inserting b gives [a, c, b].
        list.remove(word)
        list.add(word)
        save(list)
    }

    /**
     * Removes the word and returns the entries left.
     */
    fun deleteHistoryList(name: String): List<String> {
        val list = historyList
        list.remove(name)
        save(list)
        return list
    }

    fun clearHistory() {
        save(ArrayList())
    }

    private fun save(list: List<String>) {
        MmkvUtil.set(KEY, Gson().toJson(list))
    }

    companion object {
        private const val KEY = "search_history"
    }
}
