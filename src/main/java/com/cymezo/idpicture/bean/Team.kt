/*
 * A list of TeamGroup entries together with a total count.
 */
package com.cymezo.idpicture.bean

data class Team(
    val groups: List<TeamGroup> = emptyList(),
    val total: Int = 0
)
