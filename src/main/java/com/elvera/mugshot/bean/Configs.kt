/*
 * Groups ads, an announcement, search settings and an optional latestRelease, which may be null.
 */
package com.elvera.mugshot.bean

class Configs(
	val ads: List<Ad>,
	val announcement: Tips,
	val latestRelease: VersionInfo?,
	val search: Search
)
