/*
 * Wraps a nullable langeuageResult as this data class's only field.
 */
package com.cymezo.idpicture.bean

data class dataLanguageResult(
        val result: langeuageResult?
)
