package com.cymezo.idpicture.bean

/**
 * The banners shown on the home screen; always present, possibly empty.
 */
class Configs(
	val banners: List<Ad>
)
