package com.cymezo.idpicture.ui.activity.main

/** 用户昵称最短长度 */
private const val NICKNAME_MIN_LENGTH = 1

/** 用户昵称最大长度 */
private const val NICKNAME_MAX_LENGTH = 128
