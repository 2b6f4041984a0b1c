/*
 * Three nullable lists of TemplateResultItem: default, child and woman templates.
 */
package com.cymezo.idpicture.bean

data class TuringModel(
    val defaultTemplates: List<TemplateResultItem>? = null,
    val childTemplates: List<TemplateResultItem>? = null,
    val womanTemplates: List<TemplateResultItem>? = null
)
