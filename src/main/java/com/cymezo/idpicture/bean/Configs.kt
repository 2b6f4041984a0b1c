package com.cymezo.idpicture.bean

/**
 * The banners shown on the home screen; always present, possibly empty.
 */
class Configs(
	val banners: List<Ad>,
	val search: Search? = null
) {
	/** The hot search words shown on the search screen. */
	class Search(val keywords: List<String>? = null)
}
