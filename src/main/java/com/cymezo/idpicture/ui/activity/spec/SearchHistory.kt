/*
 * Keeps up to five recent distinct strings, newest first, read from preferences as JSON on
 * construction; addHistory changes memory only, so saveHistory must follow to persist.
 */
package com.cymezo.idpicture.ui.activity.spec

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cymezo.idpicture.util.SharedPreferenceHelper
import java.util.LinkedList

class SearchHistory(private val gson: Gson) {
  private class HistoryListType : TypeToken<LinkedList<String>>()

  val history: LinkedList<String>

  init {
    val type = HistoryListType().type
    val savedHistory = SharedPreferenceHelper.getString("SEARCH_HISTORY")
    history = if (savedHistory.isEmpty()) {
      LinkedList()
    } else {
      gson.fromJson(savedHistory, type)
    }
  }

  fun addHistory(item: String) {
    // Removing any earlier copy moves a repeated string to the front instead of duplicating it.
    history.remove(item)
    history.addFirst(item)
    while (history.size > 5) {
      history.removeLast()
    }
  }

  fun saveHistory() {
    val savedHistory = gson.toJson(history)
    SharedPreferenceHelper.putString("SEARCH_HISTORY", savedHistory)
  }

  fun clearHistory() {
    history.clear()
    saveHistory()
  }
}
