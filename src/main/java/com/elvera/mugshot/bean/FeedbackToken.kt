/*
 * Holds two immutable, non-null strings, feedbackKey and feedbackToken, as one value.
 */
package com.elvera.mugshot.bean

class FeedbackToken(
	val feedbackKey: String,
	val feedbackToken: String
)
