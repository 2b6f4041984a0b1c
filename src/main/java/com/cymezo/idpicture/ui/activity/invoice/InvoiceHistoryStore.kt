/*
 * Holds a most-recent-first list of invoice search entries, read from shared preferences once on
 * construction; add changes only memory, so saveHistory must follow to persist it.
 */
package com.cymezo.idpicture.ui.activity.invoice

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cymezo.idpicture.bean.InvoiceHistoryBean
import com.cymezo.idpicture.util.SharedPreferenceHelper
import java.util.LinkedList

class InvoiceHistoryStore(
    private val gson: Gson,
) {
    private val history: LinkedList<InvoiceHistoryBean>

    init {
        val type = object : TypeToken<LinkedList<InvoiceHistoryBean>>() {}.type
        val json = SharedPreferenceHelper.getString("SEARCH_HISTORY_INVOICE")
        // An empty stored string yields a fresh list; otherwise Gson rebuilds the LinkedList from
        // the saved JSON.
        history = if (json.isEmpty()) LinkedList() else gson.fromJson(json, type)
    }

    private fun removeExisting(name: String) {
        val it = history.iterator()
        while (it.hasNext()) {
            if (name == it.next().name) {
                it.remove()
            }
        }
    }

    /**
     * Drops every entry with the same name first, so names stay unique and the newest is at the
     * front: [A, B] plus B gives [B, A].
     */
    fun add(item: InvoiceHistoryBean) {
        removeExisting(item.name)
        history.addFirst(item)
    }

    fun clearHistory() {
        history.clear()
        saveHistory()
    }

    fun saveHistory() {
        SharedPreferenceHelper.putString("SEARCH_HISTORY_INVOICE", gson.toJson(history))
    }

    /**
     * Returns the live list itself, so edits by the caller change what saveHistory later writes.
     */
    fun getHistory(): LinkedList<InvoiceHistoryBean> {
        return history
    }
}
