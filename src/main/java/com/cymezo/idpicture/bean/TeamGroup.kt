package com.cymezo.idpicture.bean

import com.cymezo.idpicture.bean.photo.PhotoSpec

data class TeamGroup(
    val id: Int = 0,
    val groupName: String = "",
    val inviteCode: String? = null,
    val photoSpec: PhotoSpec? = null
) {
    fun teamName(): String = groupName

    fun shareCode(): String? = inviteCode
}
