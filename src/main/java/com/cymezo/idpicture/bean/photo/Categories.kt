/*
 * Holds a category list, empty by default, and an optional list of default categories.
 */
package com.cymezo.idpicture.bean.photo

data class Categories(
    val categories: List<Category> = emptyList(),
    val defaultCategories: List<Category>? = null
)
