package com.cymezo.idpicture.bean

/**
 * One token for the feedback itself and one upload URL per image, in image order.
 */
class FeedbackTokenResult(
	val imageKey: String,
	val token: String? = null,
	val tokens: List<Token> = emptyList()
) {
	class Token(val url: String)
}
