/*
 * Wraps a list of orders_infos entries, empty by default.
 */
package com.cymezo.idpicture.bean

data class TeamOrderImageResult(
    val orders: List<orders_infos> = emptyList()
)
