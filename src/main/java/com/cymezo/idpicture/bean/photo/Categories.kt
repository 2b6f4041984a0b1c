package com.cymezo.idpicture.bean.photo

data class Categories(
    val categories: List<Category>? = null,
    val defaultCategories: List<Category>? = null
)
