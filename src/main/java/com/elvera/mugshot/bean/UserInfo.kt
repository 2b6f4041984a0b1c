/*
 * Wraps a read-only list of TeamUser entries inside one immutable object.
 */
package com.elvera.mugshot.bean

class UserInfo(
	val teamUsers: List<TeamUser>
)
