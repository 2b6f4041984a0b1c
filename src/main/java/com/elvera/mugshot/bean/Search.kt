/*
 * Wraps a read-only list of keyword strings inside one immutable object.
 */
package com.elvera.mugshot.bean

class Search(
	val keywords: List<String>
)
