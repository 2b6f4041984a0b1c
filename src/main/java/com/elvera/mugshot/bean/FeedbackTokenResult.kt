/*
 * Bundles one imageKey string with a list of FeedbackToken key-and-token pairs.
 */
package com.elvera.mugshot.bean

class FeedbackTokenResult(
	val imageKey: String,
	val feedbackImages: List<FeedbackToken>
)
