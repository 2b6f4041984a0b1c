/*
 * Request body for creating a team. Only name and phone are required, and isPublic defaults to
 * true.
 */
package com.cymezo.idpicture.bean

import com.cymezo.idpicture.bean.photo.Backdrop3
import com.cymezo.idpicture.bean.photo.PhotoSpec

data class CreateTeamRequest(
    val name: String,
    val type: Int? = null,
    val teamDesc: String? = null,
    val phone: String,
    val spec: PhotoSpec? = null,
    val spec_id: Int? = null,
    val color: List<Backdrop3>? = null,
    val isPublic: Boolean = true,
    val optionalInfos: List<Optional>? = null
)
