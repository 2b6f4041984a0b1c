/*
 * Wraps the list of feedback Category entries, empty by default.
 */
package com.cymezo.idpicture.bean

data class FeedbackCategories(val categories: List<Category> = emptyList())
