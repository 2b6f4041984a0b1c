package com.cymezo.idpicture.bean

import com.cymezo.idpicture.bean.photo.Version

/**
 * The banners shown on the home screen; always present, possibly empty. latestRelease is the newest
 * release of the app, which the update check compares.
 */
class Configs(
	val banners: List<Ad>,
	val search: Search? = null,
	val latestRelease: Version? = null
) {
	/** The hot search words shown on the search screen. */
	class Search(val keywords: List<String>? = null)
}
