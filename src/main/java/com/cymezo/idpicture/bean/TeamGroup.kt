/*
 * A team group with its spec, status, member counts, deadline and optional items. teamName and
 * shareCode return groupName and inviteCode unchanged.
 */
package com.cymezo.idpicture.bean

import com.cymezo.idpicture.bean.photo.PhotoSpec

data class TeamGroup(
    val id: Int = 0,
    val groupName: String = "",
    val inviteCode: String? = null,
    val photoSpec: PhotoSpec? = null,
    val status: String = "",
    val memberCount: Int = 0,
    val maxMembers: Int = 0,
    val deadline: String? = null,
    val optionalInfos: List<Optional>? = null
) {
    fun teamName(): String = groupName

    fun shareCode(): String? = inviteCode
}
